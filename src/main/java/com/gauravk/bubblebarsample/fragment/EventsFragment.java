/*
 * Shows the upcoming-events list in a single-column RecyclerView, fetching it by Volley POST each
 * time the fragment resumes unless one of two flags says to skip. The response handler either
 * fills the static upcomingEventsListArrayList and attaches a fresh ComingEventsAdapter, or, for
 * the queue reply, stores a queue id in SessionManager and opens QueueActivity. getParams sends
 * that stored queue id on later requests, so the queue reply feeds the next fetch. onPause clears
 * both skip flags and onDestroy hands the RequestQueue to AppUtils.releaseQueue.
 */
package com.gauravk.bubblebarsample.fragment;

import android.app.Dialog;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.EventsList.ComingEventsAdapter;
import com.gauravk.bubblebarsample.EventsList.QueueActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment {

    private RecyclerView events_list_rc;
    TextView tvNoData;
    /**
     * Static, so its contents outlive this fragment instance and are shared by every
     * EventsFragment; each events response clears it before refilling it.
     */
    public static ArrayList<HashMap<String, String>> upcomingEventsListArrayList = new ArrayList<>();

    private RequestQueue queue;
    private SessionManager sessionManager;
    public boolean isFromTab = false;
    private ComingEventsAdapter comingEventsAdapter;

    /**
     * Set true when a queue reply opens QueueActivity; onResume skips fetching while it is true,
     * and onPause resets it to false.
     */
    public boolean isSetQueue = false;
    public static Dialog progressDialog;

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.events_fragment, container, false);
        sessionManager = new SessionManager(getContext());
        events_list_rc = rootView.findViewById(R.id.events_list_rc);
        // A span count of 1 with vertical orientation lays the events out as a plain one-column
        // list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        events_list_rc.setLayoutManager(gridLayoutManager);
        tvNoData = rootView.findViewById(R.id.tvNoData);

        if (isVisible()) {
            Log.v("setUserVisibleHint", "onCreateView ");
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both skip flags are cleared here, so the next onResume fetches again unless
        // AppUtils.isFromQ or isSetQueue is set true in between.
        AppUtils.isFromQ = false;
        isSetQueue = false;
        Log.v("setUserVisibleHint", "onPause " + isSetQueue);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("setUserVisibleHint", "onResume " + isSetQueue);
        // The fetch runs only when isSetQueue and AppUtils.isFromQ are both false.
        if (!isSetQueue) {
            if (!AppUtils.isFromQ) {
                getEventsList();
            }
        }
    }

    private void getEventsList() {

        // With no network only a toast is shown; the existing list, views and flags are left as
        // they are.
        if (AppUtils.isNetworkAvailable(getContext())) {

            Log.v("setUserVisibleHint", "getEventsList");

            // RequestQueue initialized
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            // The first call builds the RequestQueue; later calls reuse it until onDestroy stops it.
            Log.v("EventListurl", "= " + AppUtils.UPCOMING_EVENT_LIST_SERVICE);

            // Request a string response from the provided URL.
            StringRequest eventslistRequest = new StringRequest(Request.Method.POST, AppUtils.UPCOMING_EVENT_LIST_SERVICE,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A tab left before the answer came has no screen to show it on.
                            if (!isAdded()) return;
                            // Display the response string.
                            try {
                                events_list_rc.setVisibility(View.VISIBLE);
                                // The static list is cleared before any field is read, so a
                                // response that fails to parse or carries another error_code
                                // leaves it empty or partly filled.
                                upcomingEventsListArrayList.clear();
                                JSONObject jsonObject = new JSONObject(response);

                                Log.v("evenlistResponse", "= " + jsonObject.toString());
                                // getInt throws JSONException when error_code is absent or cannot
                                // be read as an int, which lands in the catch below with the list
                                // already cleared.
                                int errorCode = jsonObject.getInt("error_code");
                                if(errorCode==6) {
                                    JSONArray upcomingEventsArray = jsonObject.getJSONArray("upcoming_event_list");
                                    for (int i = 0; i < upcomingEventsArray.length(); i++) {
                                        JSONObject productObject = upcomingEventsArray.getJSONObject(i);
                                        HashMap<String, String> upcomingEventsHashMap = new HashMap<String, String>();
                                        String eventTypeStr = productObject.getString("event_type");
                                        // Entries whose event_type is bar or merchandise, in any
                                        // letter case, are skipped; for example types Concert, BAR
                                        // and Merchandise keep only the Concert entry.
                                        if(!eventTypeStr.equalsIgnoreCase("bar") && !eventTypeStr.equalsIgnoreCase("merchandise")) {
                                            // Each getString here throws JSONException if its key
                                            // is missing, which ends the whole loop; entries added
                                            // before that stay in the list but no adapter is
                                            // attached.
                                            upcomingEventsHashMap.put("title", productObject.getString("title"));
                                            upcomingEventsHashMap.put("venue", productObject.getString("venue"));
                                            upcomingEventsHashMap.put("description", productObject.getString("description"));
                                            upcomingEventsHashMap.put("link", productObject.getString("link"));
                                            upcomingEventsHashMap.put("event_type", productObject.getString("event_type"));
                                            upcomingEventsHashMap.put("event_id", productObject.getString("event_id"));
                                            upcomingEventsHashMap.put("event_type_id", productObject.getString("event_type_id"));
                                            upcomingEventsHashMap.put("event_image", productObject.getString("event_image"));
                                            upcomingEventsHashMap.put("event_type_colour", productObject.getString("event_type_colour"));
                                            upcomingEventsHashMap.put("hide_event_date", productObject.getString("hide_event_date"));
                                            upcomingEventsHashMap.put("app_book_now", productObject.getString("app_book_now"));
                                            // use_event_svg and hide_event_time are optional and
                                            // default to the string 0 when absent.
                                            if (productObject.has("use_event_svg"))
                                                upcomingEventsHashMap.put("use_event_svg", productObject.getString("use_event_svg"));
                                            else
                                                upcomingEventsHashMap.put("use_event_svg", "0");
                                            if (productObject.has("hide_event_time"))
                                                upcomingEventsHashMap.put("hide_event_time", productObject.getString("hide_event_time"));
                                            else
                                                upcomingEventsHashMap.put("hide_event_time", "0");
                                            upcomingEventsHashMap.put("date", productObject.getString("event_date"));

                                            // Only the first facility's id is kept as
                                            // target_facility; a missing or empty event_facilities
                                            // array gives 0.
                                            if (productObject.has("event_facilities")) {
                                                JSONArray facilityArray = productObject.getJSONArray("event_facilities");
                                                if (facilityArray.length() > 0) {
                                                    JSONObject firstFacility = facilityArray.getJSONObject(0);
                                                    String id = firstFacility.getString("id");
                                                    upcomingEventsHashMap.put("target_facility", id);
                                                } else
                                                    upcomingEventsHashMap.put("target_facility", "0");
                                            } else
                                                upcomingEventsHashMap.put("target_facility", "0");
                                            upcomingEventsListArrayList.add(upcomingEventsHashMap);
                                        }
                                    }

                                    // This tests the filtered list, so the text also shows when
                                    // every entry was bar or merchandise.
                                    if(upcomingEventsListArrayList.isEmpty())
                                        tvNoData.setVisibility(View.VISIBLE);
                                    else
                                        tvNoData.setVisibility(View.GONE);
                                    events_list_rc.setVisibility(View.VISIBLE);
                                    // A new adapter is built on each response from the Context
                                    // alone, after the static list has been filled.
                                    comingEventsAdapter = new ComingEventsAdapter(getContext());
                                    events_list_rc.setAdapter(comingEventsAdapter);
                                    comingEventsAdapter.notifyDataSetChanged();
                                } else if (errorCode==50) {
                                   /* for quueue text and image*/
                                    if (jsonObject.has("is_queue")) {
                                        // Reached only for error_code 50 with an is_queue key in
                                        // the response.
                                        boolean is_queue = jsonObject.getBoolean("is_queue");
                                        if (is_queue) {
                                            String queue_id = jsonObject.getString("queue_id");
                                            String q_image = jsonObject.getString("q_image");
                                            String q_text = jsonObject.getString("q_text");
                                            // isSetQueue is set before startActivity to mark that
                                            // this fragment opened the queue screen; the stored
                                            // queue_id then goes out in getParams on the next
                                            // request.
                                            isSetQueue = true;
                                            sessionManager.setQueueId(queue_id);
                                            Intent goToQueue = new Intent(getActivity(), QueueActivity.class);
                                            goToQueue.putExtra("q_image", q_image);
                                            goToQueue.putExtra("q_text", q_text);
                                            startActivity(goToQueue);
                                        }
                                        // The list is hidden whenever is_queue is present, even
                                        // when it is false and no activity opens; in that false
                                        // case the stored queue id is left unchanged.
                                        events_list_rc.setVisibility(View.GONE);
                                    } else {
                                        // Without is_queue the stored queue id is set to empty, so
                                        // getParams stops sending queue_id.
                                        sessionManager.setQueueId("");
                                    }
                                } else {
                                    // Any other error_code shows the no-data text but leaves the
                                    // RecyclerView visible with whatever adapter it already had.
                                    tvNoData.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("response" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and timeouts, after the retry set below, only print a stack
                    // trace; the list and views stay as they were.
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // org_id is always sent; queue_id only when the stored value is non-null and
                    // non-empty.
                    params.put("org_id", sessionManager.getOrgId());
                    if(sessionManager.getQueueId() !=null && !sessionManager.getQueueId().isEmpty())
                        params.put("queue_id",sessionManager.getQueueId());
                    Log.v("setUserVisibleHint", "params - " + params.toString());
                    return params;
                }
            };
            // 10000 ms first timeout, one retry, backoff multiplier 1.0; DefaultRetryPolicy adds
            // timeout times multiplier on retry, so the retry waits 10000 + 10000 = 20000 ms.
            eventslistRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

            // Add the request to the RequestQueue.
            queue.add(eventslistRequest);

        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field takes whatever releaseQueue returns, so a later getEventsList builds a new
        // queue only if that return value is null.
        queue = AppUtils.releaseQueue(queue);
    }

    /**
     * Dismisses TTUtils.progressDialog, not this class's progressDialog field; calling it while
     * that TTUtils field is null throws NullPointerException.
     */
    public void dismissPb() {
        //  Dismiss the progressbar after response
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        //  Display the loading screen
        TTUtils.showProgressDialog(getContext(), true);
    }

    public void showToast(String str) {
        //  Display the toast with string msg
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }
}
