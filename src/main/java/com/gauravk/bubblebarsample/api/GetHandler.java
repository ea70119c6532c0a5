/*
 * Builds GET URLs for the backend's seat, order-event, order-history and receipt lookups and sends
 * them through PostHandler.send. That method owns the shared Volley queue and the timeouts, and it
 * routes each answer to the RequestCallback. Each public method puts its arguments into a map in a
 * fixed order and passes the map to the private get helper.
 */
package com.gauravk.bubblebarsample.api;

import android.net.Uri;

import com.android.volley.Request;
import com.gauravk.bubblebarsample.Utilities.AppUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET requests to the backend. Each method sends its values as a query string to baseURL + the
 * method's name and hands the parsed answer to the callback on the main thread.
 */
public class GetHandler {

    public GetHandler() {
    }

    private void get(String path, Map<String, String> params, RequestCallback cb) {
        // appendQueryParameter URL-encodes each value, and values appear in the order the
        // LinkedHashMap received them; a null value becomes an empty parameter. Example:
        // getSeatDetail(cb, "5", null) requests baseURL + "getSeatDetail?facility_id=5&org_id=".
        Uri.Builder builder = Uri.parse(AppUtils.baseURL + path).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // No form parameters are passed, because every value already travels in the query string.
        PostHandler.send(Request.Method.GET, builder.build().toString(), null, cb);
    }

    public void getSeatDetail(RequestCallback cb, String facilityId, String orgId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("facility_id", facilityId);
        params.put("org_id", orgId);
        get("getSeatDetail", params, cb);
    }

    public void getSeatPackages(RequestCallback cb, String seatId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("seat_id", seatId);
        get("getSeatPacages", params, cb);
    }

    public void getOrderEventList(RequestCallback cb, String orgId, String apiToken) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("org_id", orgId);
        params.put("api_token", apiToken);
        get("getOrderEventList", params, cb);
    }

    public void getOrderHistory(RequestCallback cb, String userId, String apiToken) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("api_token", apiToken);
        get("getOrderHistory", params, cb);
    }

    public void getOrderReceipt(RequestCallback cb, String orderId, String apiToken) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("order_id", orderId);
        params.put("api_token", apiToken);
        get("getOrderReceipt", params, cb);
    }
}
