// Stand-in for the Cardstream payment gateway SDK (com.cardstream.payment), which is not served here;
// only the members this app calls. Billing stand-in: no network call, every payment is declined
// unless test code has called approveForTesting(true).
package com.cardstream.payment;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class Gateway {

    private static volatile boolean approveForTesting = false;
    private static final AtomicLong counter = new AtomicLong();
    private static final Random random = new Random();

    /** Test code only: true makes directRequest approve every payment, false (the default) declines. */
    public static void approveForTesting(boolean approve) {
        approveForTesting = approve;
    }

    public Gateway(String directUrl, String merchantId, String merchantSecret) {
    }

    /** Answers the request without sending it anywhere: declined, or approved when a test asked for it. */
    public Map<String, String> directRequest(Map<String, String> request) {
        Map<String, String> response = new HashMap<>();
        String transactionId = "TX" + System.currentTimeMillis() + "-" + counter.incrementAndGet();
        if (approveForTesting) {
            response.put("responseCode", "0");
            response.put("responseMessage", String.format("AUTHCODE:%06d", random.nextInt(1000000)));
            response.put("state", "captured");
        } else {
            response.put("responseCode", "5");
            response.put("responseMessage", "CARD DECLINED");
            response.put("state", "declined");
        }
        response.put("transactionID", transactionId);
        if (request != null && request.get("amount") != null) {
            response.put("amount", request.get("amount"));
        }
        return response;
    }
}
