/*
 * Loads the user's upcoming events from the server and lists them with ComingEventsAdapter in a
 * single column. onCreate sets up the themed toolbar, the app logo and the RecyclerView, shows a
 * progress dialog and calls getEventsList. That method POSTs the session's user, org and token
 * through a Volley queue created on first use. A response with error code 6 rebuilds the static
 * event list shared with EventsFragment, skipping bar and merchandise events, and attaches a fresh
 * adapter to it. Leaving by the up button or by Back opens BottomBarActivity and finishes this
 * screen, and onDestroy stops the queue.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.fragment.EventsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsListActivity extends AppCompatActivity {

    private Toolbar eventslist_toolbar;
    private TextView tv_eventslist_title;
    private ImageView iv_app_logo;
    private RecyclerView events_list_rc;
    /**
     * Created lazily in getEventsList, and still null if no request was made because there was no
     * network.
     */
    private RequestQueue queue;
    private SessionManager sessionManager;
    private ComingEventsAdapter comingEventsAdapter;
    /**
     * The same static list as EventsFragment's, which ComingEventsAdapter reads. It is cleared and
     * refilled on each successful response.
     */
    public static ArrayList<HashMap<String, String>> upcomingEventsListArrayList = EventsFragment.upcomingEventsListArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list_activity);
        sessionManager = new SessionManager(EventsListActivity.this);

        eventslist_toolbar = findViewById(R.id.eventslist_toolbar);
        setSupportActionBar(eventslist_toolbar);
        // getSupportActionBar returns the toolbar set just above, so the up arrow and background
        // apply to it. The session theme code must be a colour string that Color.parseColor
        // accepts.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        tv_eventslist_title = findViewById(R.id.tv_eventslist_title);
        tv_eventslist_title.setText("Events");


        iv_app_logo = findViewById(R.id.iv_app_logo);
        // The logo comes from the static AppUtils.appLogoBitmap; a null bitmap leaves the view
        // empty.
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);


        events_list_rc = findViewById(R.id.events_list_rc);
        // A GridLayoutManager with a span count of 1 lays the rows out as a plain vertical list.
        GridLayoutManager grid = new GridLayoutManager( EventsListActivity.this,1);
        grid.setOrientation(GridLayoutManager.VERTICAL);
        events_list_rc.setLayoutManager(grid);

        // The progress dialog is shown before the request and dismissed when a response or an
        // error arrives, or at once when there is no network.
        showPb();
        getEventsList();

    }

    /**
     * POSTs user_id, org_id and api_token as form fields. With no network it closes the dialog,
     * shows a toast and sends nothing.
     */
    private void getEventsList() {
        if (AppUtils.isNetworkAvailable(EventsListActivity.this)) {
            // The queue is kept in the field and reused by later calls, rather than built again
            // for each request.
            if (queue == null) queue = Volley.newRequestQueue(EventsListActivity.this);
            Log.v("EventListurl", "= " + AppUtils.UPCOMING_EVENT_LIST_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    AppUtils.UPCOMING_EVENT_LIST_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        // The shared list is cleared before the error code is read. A code other
                        // than 6, or a JSONException thrown before the loop, leaves the list
                        // empty. An exception inside the loop keeps the rows added so far. In
                        // these cases no new adapter is set.
                        upcomingEventsListArrayList.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("evenlistResponse", "= " + jsonObject.toString());
                        int errorCode = jsonObject.getInt("error_code");
                        // Only error_code 6 fills the list. The server's "error" text is shown as
                        // a toast in both branches.
                        if (errorCode == 6) {
                            JSONArray jsonArray = jsonObject.getJSONArray("upcoming_event_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // As on the Events tab, bar and merchandise events are dropped.
                                if (obj.getString("event_type").equalsIgnoreCase("bar") || obj.getString("event_type").equalsIgnoreCase("merchandise")) continue;
                                // Each row map holds the fields ComingEventsAdapter shows and hands
                                // on, with event_date stored under the key "date".
                                HashMap<String, String> eventList = new HashMap<>();
                                eventList.put("title", obj.getString("title"));
                                eventList.put("link", obj.getString("link"));
                                eventList.put("event_image", obj.getString("event_image"));
                                eventList.put("date", obj.getString("event_date"));
                                eventList.put("venue", obj.getString("venue"));
                                eventList.put("description", obj.getString("description"));
                                eventList.put("event_id", obj.getString("event_id"));
                                eventList.put("event_type_colour", obj.getString("event_type_colour"));
                                eventList.put("hide_event_date", obj.getString("hide_event_date"));
                                eventList.put("app_book_now", obj.getString("app_book_now"));
                                // optString gives "0" when either of these two keys is missing.
                                // The other fields use getString, which throws JSONException for a
                                // missing key and stops the loop at that event.
                                eventList.put("use_event_svg", obj.optString("use_event_svg", "0"));
                                eventList.put("hide_event_time", obj.optString("hide_event_time", "0"));
                                // target_facility is the id of the first entry in
                                // event_facilities, or "0" when the key is absent or the array is
                                // empty. For example, facilities [{"id":"12"},{"id":"15"}] give
                                // "12".
                                eventList.put("target_facility", obj.has("event_facilities") && obj.getJSONArray("event_facilities").length() > 0 ? obj.getJSONArray("event_facilities").getJSONObject(0).getString("id") : "0");
                                upcomingEventsListArrayList.add(eventList);
                            }
                            // A new adapter is built and attached on every successful load.
                            // Because the adapter reads the static list, setAdapter already makes
                            // the RecyclerView read the new rows from scratch.
                            comingEventsAdapter = new ComingEventsAdapter(EventsListActivity.this);
                            events_list_rc.setAdapter(comingEventsAdapter);
                            comingEventsAdapter.notifyDataSetChanged();
                            Toast.makeText(EventsListActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(EventsListActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block whatever the outcome, a caught JSONException
                    // included.
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dismissPb();
                    showToast("Error. Please try again later.");
                }
            }
            ) {
                // For a POST, Volley sends this map as form-encoded body fields.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("org_id", sessionManager.getOrgId());
                    params.put("api_token", sessionManager.getApiToken());
                    return params;
                }
            };
            // 10000 ms is the timeout for each attempt, with Volley's default retry count and
            // backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            dismissPb();
            Toast.makeText(EventsListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow starts BottomBarActivity and finishes this screen, and the item is still
        // passed on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(EventsListActivity.this, BottomBarActivity.class);
                startActivity(i);
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then BottomBarActivity is started anyway, so it ends up
        // on top whatever screen was beneath.
        super.onBackPressed();
        Intent i = new Intent(EventsListActivity.this, BottomBarActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed; the null check covers the
        // case where no request was ever made.
        if (queue != null) queue.stop();
    }

    /**
     * Closes the dialog held in the static TTUtils.progressDialog. Both Volley callbacks and the
     * no-network branch call it after showPb has run in onCreate.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }


    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
