/*
 * Posts form-encoded requests to the backend and turns each answer into a single RequestCallback
 * call. The public methods build a field map, replacing null arguments with empty strings, and
 * pass it through post to send; GetHandler uses send as well. send queues a Volley StringRequest
 * on one process-wide queue, and deliver or errorMessage picks the callback. MyApp.context must be
 * set before the first request, because the queue and getRaceCard's session read depend on it.
 * Each finished request ends in exactly one of onSuccess(JSONArray), onSuccess(JSONObject) or
 * onError.
 */
package com.gauravk.bubblebarsample.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.OfflineFunctions.Utils.MyApp;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POSTs to the backend. Each method posts its values as form fields to baseURL + the
 * method's name and hands the parsed answer to the callback on the main thread.
 */
public class PostHandler {

    /**
     * getQueue creates this lazily, and it is shared by every request from both handlers.
     */
    private static RequestQueue requestQueue;

    public PostHandler() {
    }

    /** One Volley queue per process, built on the application context. */
    static synchronized RequestQueue getQueue() {
        // synchronized makes concurrent first calls build only one queue. The application context
        // keeps the queue from holding an activity alive.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MyApp.context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Sends a request and routes the answer: a body starting with '[' goes to
     * onSuccess(JSONArray), any other body to onSuccess(JSONObject); a network error or an
     * unparseable body goes to onError with a non-null message.
     */
    static void send(int method, final String url, final Map<String, String> params, final RequestCallback cb) {
        Log.v("ApiRequest", url + " " + (params == null ? "" : params.toString()));
        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        deliver(url, response, cb);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cb.onError(errorMessage(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // For POST, Volley encodes this map as the form body. GET requests from GetHandler
                // pass null and get an empty map.
                return params == null ? new HashMap<String, String>() : params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is read as UTF-8 unless the server names another charset.
                String parsed;
                try {
                    // Volley's StringRequest falls back to ISO-8859-1 when no charset is named;
                    // decoding with UTF-8 instead keeps non-ASCII text intact.
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // This is reached only when the named charset is unknown, and the bytes are
                    // then decoded with the platform default charset.
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Caching is off, so every call reaches the server and no stored answer is delivered
        // instead.
        request.setShouldCache(false);
        // The first attempt waits 10000 ms, then one retry runs with backoff multiplier 1.
        // DefaultRetryPolicy adds timeout × multiplier on each retry, so the retry waits 20000 ms
        // before onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f
        ));
        getQueue().add(request);
    }

    private static void deliver(String url, String response, RequestCallback cb) {
        Log.v("ApiResponse", url + " = " + response);
        // Trimming lets a body with leading whitespace or a newline still be recognised as an
        // array. A null or blank body becomes "" and fails JSONObject parsing below.
        String body = response == null ? "" : response.trim();
        Object parsed;
        try {
            if (body.startsWith("[")) {
                parsed = new JSONArray(body);
            } else {
                parsed = new JSONObject(body);
            }
        } catch (JSONException e) {
            // This catches empty bodies, non-JSON pages and bare values such as "true", none of
            // which parse as an object or an array.
            cb.onError("Server Error. Please try again later.");
            return;
        }
        // The instanceof test picks which onSuccess overload receives the parsed value.
        if (parsed instanceof JSONArray) {
            cb.onSuccess((JSONArray) parsed);
        } else {
            cb.onSuccess((JSONObject) parsed);
        }
    }

    private static String errorMessage(VolleyError error) {
        // An HTTP error status takes precedence: a 500 answer yields "Server Error (500). Please
        // try again later.". Timeouts and connection failures carry no networkResponse, so they
        // fall through to the exception's message or the generic network text.
        if (error != null && error.networkResponse != null) {
            return "Server Error (" + error.networkResponse.statusCode + "). Please try again later.";
        }
        if (error != null && error.getMessage() != null) {
            return error.getMessage();
        }
        return "Network Error. Please try again later.";
    }

    private void post(String path, Map<String, String> params, RequestCallback cb) {
        send(Request.Method.POST, AppUtils.baseURL + path, params, cb);
    }

    /**
     * Keeps every field present in the form, sent as an empty value when the caller passes null.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public void updateDeviceId(RequestCallback cb, String email, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("email", orEmpty(email));
        // The token argument is posted under device_id.
        params.put("device_id", orEmpty(token));
        post("updateDeviceId", params, cb);
    }

    public void getNotifQuest(RequestCallback cb, String apiToken, String campaignId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(apiToken));
        params.put("campaign_id", orEmpty(campaignId));
        params.put("user_id", orEmpty(userId));
        post("getNotifQuest", params, cb);
    }

    /**
     * answersJson is posted as one text field named answers and is not parsed or checked here.
     */
    public void sendNotifAns(RequestCallback cb, String apiToken, String answersJson) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(apiToken));
        params.put("answers", orEmpty(answersJson));
        post("sendNotifAns", params, cb);
    }

    public void checkDeviceQueue(RequestCallback cb, String apiToken, String queueId) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(apiToken));
        params.put("queue_id", orEmpty(queueId));
        post("checkDeviceQueue", params, cb);
    }

    public void addToCartSeat(RequestCallback cb, String apiToken, String sessionId, String packageId, String seatId, String qty) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(apiToken));
        params.put("session_id", orEmpty(sessionId));
        params.put("package_id", orEmpty(packageId));
        params.put("seat_id", orEmpty(seatId));
        params.put("package_qty", orEmpty(qty));
        post("addToCartSeat", params, cb);
    }

    public void manualCheckIn(RequestCallback cb, String reference, String proEventId, String apiToken, String pin) {
        Map<String, String> params = new HashMap<>();
        params.put("private_reference_number", orEmpty(reference));
        params.put("pro_event_id", orEmpty(proEventId));
        params.put("api_token", orEmpty(apiToken));
        params.put("pin", orEmpty(pin));
        post("manualCheckIn", params, cb);
    }

    /** The race card of the logged-in user's organisation; the ids come from the session. */
    public void getRaceCard(RequestCallback cb) {
        // The token, user id and org id are read from the stored session at each call instead of
        // being passed in; a null stored value is sent as an empty field.
        SessionManager sessionManager = new SessionManager(MyApp.context);
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(sessionManager.getApiToken()));
        params.put("user_id", orEmpty(sessionManager.getUserId()));
        params.put("org_id", orEmpty(sessionManager.getOrgId()));
        post("getRaceCard", params, cb);
    }

    /**
     * image is an ordinary string form field and is URL-encoded with the rest of the body.
     */
    public void postUpload(RequestCallback cb, String apiToken, String memberCardId, String image) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(apiToken));
        params.put("member_card_id", orEmpty(memberCardId));
        params.put("image", orEmpty(image));
        post("postUpload", params, cb);
    }

    public void getPackageQuest(RequestCallback cb, String apiToken, String packageId) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(apiToken));
        params.put("package_id", orEmpty(packageId));
        post("getPackageQuest", params, cb);
    }

    public void shopVerifyCart(RequestCallback cb, String sessionId, String apiToken, String email, String firstName,
                               String lastName, String country, String addressLine, String city, String postcode) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", orEmpty(sessionId));
        params.put("api_token", orEmpty(apiToken));
        params.put("email", orEmpty(email));
        params.put("first_name", orEmpty(firstName));
        params.put("last_name", orEmpty(lastName));
        params.put("country", orEmpty(country));
        params.put("address_line_1", orEmpty(addressLine));
        params.put("city", orEmpty(city));
        params.put("post_code", orEmpty(postcode));
        post("shopVerifyCart", params, cb);
    }

    public void updateShipFee(RequestCallback cb, String apiToken, String sessionId, String packageId, String deliveryMode) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(apiToken));
        params.put("session_id", orEmpty(sessionId));
        params.put("package_id", orEmpty(packageId));
        // deliveryMode is posted under the name delivery_option.
        params.put("delivery_option", orEmpty(deliveryMode));
        post("updateShipFee", params, cb);
    }

    public void shopCompleteOrder(RequestCallback cb, String sub_total, String address_line_1, String first_name,
                                  String transaction_id, String answerList, String email, String vat, String post_code,
                                  String api_token, String last_name, String mobile, String session_id,
                                  String custom_package_fees, String included_fees, String gateway_fees, String total_order,
                                  String is_pre_order, String city, String country, String stock_pro_event_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sub_total", orEmpty(sub_total));
        params.put("address_line_1", orEmpty(address_line_1));
        params.put("first_name", orEmpty(first_name));
        params.put("transaction_id", orEmpty(transaction_id));
        // Unlike the other fields, answerList is left out entirely when it is null or empty,
        // instead of being sent blank.
        if (answerList != null && !answerList.isEmpty()) {
            params.put("answerList", answerList);
        }
        params.put("email", orEmpty(email));
        params.put("vat", orEmpty(vat));
        params.put("post_code", orEmpty(post_code));
        params.put("api_token", orEmpty(api_token));
        params.put("last_name", orEmpty(last_name));
        params.put("mobile", orEmpty(mobile));
        params.put("session_id", orEmpty(session_id));
        params.put("custom_package_fees", orEmpty(custom_package_fees));
        params.put("included_fees", orEmpty(included_fees));
        params.put("gateway_fees", orEmpty(gateway_fees));
        params.put("total_order", orEmpty(total_order));
        params.put("is_pre_order", orEmpty(is_pre_order));
        params.put("city", orEmpty(city));
        params.put("country", orEmpty(country));
        // stock_pro_event_id is added only when is_pre_order is exactly "1"; for any other value,
        // including null, it is omitted, while is_pre_order itself is still sent.
        if ("1".equals(is_pre_order)) {
            params.put("stock_pro_event_id", orEmpty(stock_pro_event_id));
        }
        post("shopCompleteOrder", params, cb);
    }

    public void getShopEvent(RequestCallback cb, String apiToken) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", orEmpty(apiToken));
        post("getShopEvent", params, cb);
    }
}
