// Stand-in for the Cardstream payment gateway SDK (com.cardstream.payment), which is not served here;
// only the members this app calls. Billing stand-in: no network call, every payment is declined.
// It has no switch to approve: the tests that need an approved payment shadow directRequest in src/test
// (CheckoutTest.ApprovingGateway).
package com.cardstream.payment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Gateway {

    private static final AtomicLong counter = new AtomicLong();

    public Gateway(String directUrl, String merchantId, String merchantSecret) {
    }

    /** Answers the request without sending it anywhere: declined. */
    public Map<String, String> directRequest(Map<String, String> request) {
        Map<String, String> response = new HashMap<>();
        String transactionId = "TX" + System.currentTimeMillis() + "-" + counter.incrementAndGet();
        response.put("responseCode", "5");
        response.put("responseMessage", "CARD DECLINED");
        response.put("state", "declined");
        response.put("transactionID", transactionId);
        if (request != null && request.get("amount") != null) {
            response.put("amount", request.get("amount"));
        }
        return response;
    }
}
