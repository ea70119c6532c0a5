/*
 * Shows events whose stock type is bar or merchandise in a one-column list, loaded from a server
 * with Volley. On view creation it fetches default settings and stores the merchant id and key in
 * the session and in static AppUtils fields. Each resume then posts for the events list unless a
 * queue flag is set. The events response either fills the public static list and sets a fresh
 * StockEventsAdapter, or, with error code 50 and is_queue true, saves the queue id and opens
 * QueueActivity; that saved id is sent with the next events request. Both requests share one
 * lazily created RequestQueue.
 */
package com.gauravk.bubblebarsample.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.EventsList.QueueActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.shopping.StockEventsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment {

    private StockEventsAdapter stockEventsAdapter;
    private RequestQueue queue;
    private RecyclerView stock_events_rc;
    private SessionManager sessionManager;
    /**
     * Set true just before QueueActivity is started and cleared on every pause, so it only blocks
     * a resume that comes with no pause after it was set.
     */
    public boolean isSetQueue = false;
    /**
     * Shared by all instances and written only by getEventsList. It is cleared as soon as any
     * events response arrives, before its error code is read, so a response with a non-zero code
     * or bad JSON also leaves it empty.
     */
    public static ArrayList<HashMap<String, String>> stockEventsListArrayList = new ArrayList<>();
    /**
     * Made visible when filtering leaves no events or the server returns an error code other than
     * 0 or 50.
     */
    TextView tvNoData;

    public ShopFragment() {
        // Required empty public constructor
    }

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_fragment, container, false);
        sessionManager = new SessionManager(getContext());
        stock_events_rc = view.findViewById(R.id.stock_events_rc);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager linearlayoutManager = new GridLayoutManager(getContext(), 1);
        linearlayoutManager.setOrientation(RecyclerView.VERTICAL);
        stock_events_rc.setLayoutManager(linearlayoutManager);
        tvNoData = view.findViewById(R.id.tvNoData);
        if (isVisible()) {
            Log.v("setUserVisibleHint_Shop", "onCreateView ");
        }

        // Only the settings are requested here; the events list is requested from onResume, which
        // runs after the view exists.
        getDefaultSettings();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both flags are cleared on each pause, so the next resume reloads the list unless one of
        // them is set true again after this point.
        AppUtils.isFromQ = false;
        isSetQueue = false;
        Log.v("setUserVisibleHint_Shop", "onPause " + isSetQueue);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("setUserVisibleHint_Shop", "onResume " + isSetQueue);
        // Skip reloading while a queue screen is pending or was just left
        if (!isSetQueue && !AppUtils.isFromQ) getEventsList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field takes the value releaseQueue returns, and a later request builds a new queue
        // only if that value is null.
        queue = AppUtils.releaseQueue(queue);
    }

    private void getDefaultSettings() {

        if (AppUtils.isNetworkAvailable(getContext())) {
            // The fragment's one request queue, created on the first call and stopped in onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("defaultSettingsurl", "= " + AppUtils.GET_DEFAULT_SETTINGS_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, AppUtils.GET_DEFAULT_SETTINGS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // If error_code is missing, getInt throws JSONException, which the
                                // catch below only logs, so no settings are stored.
                                int error_code = jsonObject.getInt("error_code");

                                if (error_code == 0) {
                                    JSONObject jo = jsonObject.getJSONObject("settings");
                                    // The same merchant id and key go to the session and to the
                                    // static AppUtils fields below.
                                    sessionManager.setCsMarchentId(jo.getString("card_stream_merchant_id"));
                                    sessionManager.setCsKey(jo.getString("card_stream_key"));

                                    AppUtils.merchentID = jo.getString("card_stream_merchant_id");
                                    AppUtils.merchentKey = jo.getString("card_stream_key");

                                } else {
                                    // The server's own error text is shown; if the "error" key is
                                    // missing, getString throws and the exception is only logged.
                                    Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    System.out.println("params" + params);
                    return params;
                }

            };

            // 10000 ms initial timeout, with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);
        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts for the events list and, depending on error_code, either rebuilds the list, opens the
     * queue screen, or shows the no-data text. Network failures are only logged and leave the
     * current list and views unchanged.
     */
    private void getEventsList() {
        Log.v("setUserVisibleHint_Shop", "getEventsList");
        if (AppUtils.isNetworkAvailable(getContext())) {
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("stockEventListurl", "= " + AppUtils.GET_STOCKE_EVENTS_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.GET_STOCKE_EVENTS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The list is made visible before parsing; only the queue branch
                                // below hides it again.
                                stock_events_rc.setVisibility(View.VISIBLE);
                                stockEventsListArrayList.clear();
                                JSONObject jsonObject = new JSONObject(response);
                                Log.v("stockeventsResponse", "= " + jsonObject.toString());
                                int error_code = jsonObject.getInt("error_code");

                                if (error_code == 0) {
                                    JSONArray ja = jsonObject.getJSONArray("events");
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        String stock_type = jo.getString("stock_type");
                                        // The match ignores case, so "Bar" and "MERCHANDISE" are
                                        // kept, while any other stock type, such as "tickets", is
                                        // skipped and never reaches the list.
                                        if (stock_type.equalsIgnoreCase("bar") || stock_type.equalsIgnoreCase("merchandise")) {

                                            hashMap.put("event_id", jo.getString("event_id"));
                                            hashMap.put("event_name", jo.getString("event_name"));
                                            hashMap.put("event_image", jo.getString("event_image"));
                                            hashMap.put("location_id", jo.getString("location_id"));
                                            hashMap.put("event_text_colour", jo.getString("event_text_colour"));
                                            hashMap.put("stock_type", jo.getString("stock_type"));

                                            hashMap.put("buy_now_image", jo.getString("buy_now_image"));
                                            hashMap.put("pre_order_image", jo.getString("pre_order_image"));
                                            hashMap.put("event_app_image", jo.getString("event_app_image"));
                                            // These two keys are left out of the map when absent,
                                            // instead of being stored as empty strings.
                                            if (jo.has("enable_table_booking"))
                                                hashMap.put("enable_table_booking", jo.getString("enable_table_booking"));
                                            if (jo.has("enable_pre_order"))
                                                hashMap.put("enable_pre_order", jo.getString("enable_pre_order"));
                                            // The server's event_date is stored under the key
                                            // "date".
                                            hashMap.put("date", jo.getString("event_date"));
                                            stockEventsListArrayList.add(hashMap);
                                        }
                                    }
                                    // For example, if all three returned events have stock type
                                    // "tickets", nothing passes the filter and the no-data text is
                                    // shown over an empty list.
                                    if (stockEventsListArrayList.size() == 0) {
                                        tvNoData.setVisibility(View.VISIBLE);
                                    } else tvNoData.setVisibility(View.GONE);
                                    stock_events_rc.setVisibility(View.VISIBLE);
                                    // A new adapter is set on every successful response instead of
                                    // updating the old one.
                                    stockEventsAdapter = new StockEventsAdapter(getContext());
                                    stock_events_rc.setAdapter(stockEventsAdapter);
                                    stockEventsAdapter.notifyDataSetChanged();


                                } else if (error_code == 50) {
                                    // Code 50 with is_queue true opens the queue screen. With
                                    // is_queue false, it only hides the list. Without is_queue, it
                                    // keeps the list visible and clears the saved queue id.
                                    if (jsonObject.has("is_queue")) {
                                        if (jsonObject.getBoolean("is_queue") == true) {
                                            String queue_id = jsonObject.getString("queue_id");
                                            String q_image = jsonObject.getString("q_image");
                                            String q_text = jsonObject.getString("q_text");
                                            // The flag is set before startActivity so that it is
                                            // already true when this fragment pauses and resumes
                                            // around the new screen.
                                            isSetQueue = true;
                                            // getParams sends this id as queue_id with every later
                                            // events request until it is replaced or cleared.
                                            sessionManager.setQueueId(queue_id);
                                            Intent intent = new Intent(getActivity(), QueueActivity.class);
                                            intent.putExtra("q_image", q_image);
                                            intent.putExtra("q_text", q_text);
                                            startActivity(intent);
                                        }
                                        // The list is hidden whether or not is_queue was true.
                                        stock_events_rc.setVisibility(View.GONE);
                                    } else {
                                        // An empty id fails the isEmpty check in getParams, so
                                        // queue_id is no longer sent.
                                        sessionManager.setQueueId("");
                                    }
                                } else {
                                    // Any other code shows the no-data text; the list was already
                                    // emptied above.
                                    tvNoData.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("response" + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // api_token is always sent. queue_id is added only when the session holds a
                    // non-null, non-empty id.
                    params.put("api_token", sessionManager.getApiToken());
                    if (sessionManager.getQueueId() != null && !sessionManager.getQueueId().isEmpty()) {
                        params.put("queue_id", sessionManager.getQueueId());
                    }
                    // Only the key names are logged, not the token value.
                    Log.v("setUserVisibleHint_Shop", "params - " + params.keySet().toString());

                    return params;
                }

            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);
        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

}
