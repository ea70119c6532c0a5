/*
 * Shows the signed-in user's tickets in a one-column list. When a network is available the list
 * comes from the server, and otherwise it comes from the local ticket database. Online, a form
 * POST carrying the session's user id and token returns a package array. Each package becomes a
 * string map in the list shared with TicketsFragment, which TicketsListAdapter reads, and is also
 * written to the database through the TicketsQuery after a delete-all call has been issued.
 * Offline, stored tickets are read into a private list shown with OFFTicketsListAdapter, and
 * leaving by back or the home button opens BottomBarActivity and finishes this one.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.TicketsQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryContract;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsListActivity extends AppCompatActivity {

    private RecyclerView tickets_list_rc;
    private Toolbar ticketslist_toolbar;

    /**
     * Online rows come from the shared static list and offline rows from ticketsList; onCreate
     * takes one path, so one of these is attached.
     */
    private TicketsListAdapter ticketsListAdapter;
    private OFFTicketsListAdapter offTicketsListAdapter;
    /**
     * This list is public and static, so it is shared by every instance and outlives the activity.
     * Each successful server response rewrites it. It is the tab's list, the one TicketsListAdapter reads.
     */
    public static ArrayList<HashMap<String, String>> ticketsListArrayList = TicketsFragment.ticketsListArrayList;
    /**
     * Created lazily by the first request and stopped in onDestroy; it stays null if only the
     * offline path ran.
     */
    private RequestQueue queue;
    private SessionManager sessionManager;

    private TextView tv_eventslist_title;

    /**
     * Database access used by both paths: a read on the offline path, and delete-all followed by
     * one create per ticket on the online path.
     */
    QueryContract.TicketsQuery ticketsQuery;
    /**
     * Backing list for OFFTicketsListAdapter, kept as one instance and refilled in place rather
     * than replaced.
     */
    private List<AppTickets> ticketsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickets_fragment);

        sessionManager = new SessionManager(this);
        tickets_list_rc = findViewById(R.id.tickets_list_rc);

        // A grid with span count 1 lays rows out as a single vertical column, like a linear list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        tickets_list_rc.setLayoutManager(gridLayoutManager);

        // Set before the branch below because both load paths call into it.
        ticketsQuery = new TicketsQueryImplementation();
        // Network availability picks the source once, at creation; nothing in this activity moves
        // between the two sources later.
        if (AppUtils.isNetworkAvailable(this)) {
            // The dialog is opened only on this branch because only the server request's callbacks
            // dismiss it.
            showPb();
            getTicketsList();

        } else {
            showToast("No Internet");
            getOfflineTickets();
        }
    }

    private void getOfflineTickets() {

        // On success the list is refilled and a fresh adapter attached; on failure only the error
        // text is shown, and the list keeps its earlier contents, empty on first load.
        ticketsQuery.readAllTickets(new QueryResponse<List<AppTickets>>() {
            @Override
            public void onSuccess(List<AppTickets> tickets) {
                ticketsList.clear();
                ticketsList.addAll(tickets);
                offTicketsListAdapter = new OFFTicketsListAdapter(TicketsListActivity.this, ticketsList);
                tickets_list_rc.setAdapter(offTicketsListAdapter);
                offTicketsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String s) {
                showToast(s);
            }
        });
    }

    /**
     * Posts the session's credentials to the tickets service and rebuilds the shared list and the
     * stored tickets from the reply; the network is checked again here before any request is
     * built.
     */
    private void getTicketsList() {

        if (AppUtils.isNetworkAvailable(this)) {
            // One queue is reused for the life of the activity.
            if (queue == null) queue = Volley.newRequestQueue(TicketsListActivity.this);
            Log.v("ticketsListURL", "= " + AppUtils.TICKETS_LIST_SERVICE);
            // The StringRequest hands the raw body to onResponse, which parses it itself; the
            // anonymous subclass below supplies the POST form fields through getParams.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.TICKETS_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Dismissed before parsing so the dialog closes even when parsing
                                // throws below.
                                dismissPb();
                                // Cleared before the error code is checked, so a reply with
                                // another code, or a JSONException partway through the loop,
                                // leaves the shared list empty or holding only the rows parsed
                                // before the failure.
                                ticketsListArrayList.clear();
                                JSONObject obj = new JSONObject(response);
                                Log.v("ticketslistResponse", "= " + obj.toString());
                                // Only error_code 4 rebuilds the list and the stored tickets; any
                                // other value just shows the server's "error" text.
                                if (obj.getInt("error_code") == 4) {
                                    JSONArray packageList = obj.getJSONArray("packages");
                                    // Stored tickets are deleted before the loop re-creates them
                                    // from this reply; success does nothing and failure only shows
                                    // a toast.
                                    ticketsQuery.deleteAllTickets(new QueryResponse<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean deleted) {

                                        }

                                        @Override
                                        public void onFailure(String s) {
                                            showToast(s);
                                        }
                                    });
                                    // Each package yields one map in the shared list for display
                                    // and one AppTickets for the database; a reply with three
                                    // packages gives three rows and three createTicket calls.
                                    for (int i = 0; i < packageList.length(); i++) {

                                        JSONObject jsonObject = packageList.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();

                                        // Every key from here through arrival_time is read with
                                        // getString, which throws JSONException when the key is
                                        // absent and sends the whole parse to the catch below.
                                        map.put("id", jsonObject.getString("id"));
                                        map.put("pro_order_item_id", jsonObject.getString("pro_order_item_id"));
                                        map.put("event_title", jsonObject.getString("event_title"));
                                        map.put("event_date", jsonObject.getString("event_date"));
                                        map.put("event_venue", jsonObject.getString("event_venue"));
                                        map.put("package_name", jsonObject.getString("package_name"));
                                        map.put("package_id", jsonObject.getString("package_id"));
                                        map.put("pro_order_id", jsonObject.getString("pro_order_id"));
                                        map.put("order_reference", jsonObject.getString("order_reference"));
                                        map.put("pro_event_id", jsonObject.getString("pro_event_id"));
                                        map.put("has_arrived", jsonObject.getString("has_arrived"));
                                        map.put("org_hide_tickets", jsonObject.getString("org_hide_tickets"));
                                        map.put("event_hide_tickets", jsonObject.getString("event_hide_tickets"));
                                        map.put("attendee_id", jsonObject.getString("attendee_id"));
                                        map.put("private_reference_number", jsonObject.getString("private_reference_number"));
                                        map.put("facility", jsonObject.getString("facility"));
                                        map.put("event_type_colour", jsonObject.getString("event_type_colour"));
                                        map.put("event_type_image", jsonObject.getString("event_type_image"));
                                        map.put("stand", jsonObject.getString("stand"));
                                        map.put("seat", jsonObject.getString("seat"));
                                        map.put("arrival_time", jsonObject.getString("arrival_time"));
                                        // These keys are optional and become "" when missing;
                                        // video_button_label is read only when video_url is
                                        // present and is "" otherwise.
                                        map.put("video_url", jsonObject.has("video_url") ? jsonObject.getString("video_url") : "");
                                        map.put("video_button_label", jsonObject.has("video_url") ? jsonObject.getString("video_button_label") : "");
                                        map.put("attendee_name", jsonObject.has("attendee_name") ? jsonObject.getString("attendee_name") : "");
                                        map.put("turnstile_instructions", jsonObject.has("turnstile_instructions") ? jsonObject.getString("turnstile_instructions") : "");

                                        // The database copy is built straight from the JSON
                                        // object, separately from the map above.
                                        AppTickets appTickets = AppTickets.fromJson(jsonObject);

                                        ticketsQuery.createTicket(appTickets, new QueryResponse<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean created) {
                                                Log.v("HAppTickets", " Created");
                                            }

                                            @Override
                                            public void onFailure(String s) {
                                                Log.v("HAppTickets", " failed to create ticket = " + s);
                                                showToast(s);
                                            }
                                        });
                                        // Keyed by the same strings TicketsListAdapter reads back
                                        // by position.
                                        ticketsListArrayList.add(map);

                                    }

                                    // The adapter takes no list argument; it reads
                                    // TicketsFragment's static list, the one this activity's field
                                    // was initialised from.
                                    ticketsListAdapter = new TicketsListAdapter(TicketsListActivity.this);
                                    tickets_list_rc.setAdapter(ticketsListAdapter);
                                    ticketsListAdapter.notifyDataSetChanged();
                                    // The server's "error" field is shown on this branch too.
                                    Toast.makeText(TicketsListActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(TicketsListActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged; the dialog is already closed and
                                // no adapter is attached in this pass.
                                e.printStackTrace();
                            }

                            System.out.println("response" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dismissPb();
                    showToast("Error. Please try again later.");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());
                    // The api token is left out of the log
                    System.out.println("params" + "{user_id=" + params.get("user_id") + "}");
                    return params;
                }
            };
            // The first attempt times out after 10 000 ms and one retry is allowed; with the
            // default multiplier of 1 the retry timeout grows to 10 000 + 10 000 × 1 = 20 000 ms
            // before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            // Reached only when this check fails after the one in onCreate passed.
            Toast.makeText(TicketsListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up button opens BottomBarActivity and finishes this screen; every item is
        // still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(TicketsListActivity.this, BottomBarActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then BottomBarActivity is started and this
        // activity finished.
        super.onBackPressed();
        startActivity(new Intent(TicketsListActivity.this, BottomBarActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the offline path ran, since the queue is created only inside getTicketsList.
        if (queue != null) queue.stop();
    }

    public void dismissPb() {
        // Closes TTUtils' shared dialog; its callers are the request callbacks, which run only
        // after onCreate's showPb.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

}
