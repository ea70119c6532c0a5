/*
 * Builds the list of events the user can pick from two requests chained in a fixed order. The
 * first fetches the order events (id and name) for the session's organisation into orderEventList.
 * Only after that list is filled does the second fetch the shop events, keeping those that
 * AppUtils.containEvent accepts against orderEventList. Both lists are public static fields, and
 * EventsListAdapter reads eventsListArrayList directly rather than holding a copy. The toolbar
 * colour comes from the session theme code, and a progress dialog covers both requests.
 */
package com.gauravk.bubblebarsample.barCounter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.GetHandler;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends AppCompatActivity {


    private RequestQueue queue;
    private ImageView iv_app_logo;
    private RecyclerView events_rc;
    private EventsListAdapter eventsListAdapter;
    /**
     * Shared with EventsListAdapter and kept across activity instances, so each response clears it
     * before refilling; the adapter's row count is this list's size.
     */
    public static ArrayList<HashMap<String, String>> eventsListArrayList = new ArrayList<>();
    /**
     * Filled by the order-event callback and read only as the filter for shop events, so it must
     * be complete before getShopEventList runs.
     */
    public static ArrayList<HashMap<String, String>> orderEventList = new ArrayList<>();
    private Toolbar toolbar;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_list_activity);

        // Supplies the theme code, organisation id and API token used by both requests.
        sessionManager = new SessionManager(this);


        events_rc = findViewById(R.id.events_rc);
        events_rc.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException if the stored theme code is not a valid
        // colour string such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));


        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        // The dialog is dismissed by the shop-event callback, by either onError, on a nonzero
        // order-event code or when there is no network.
        showPb();
        getOrderEventList();

        eventsListAdapter = new EventsListAdapter(this);

        events_rc.setAdapter(eventsListAdapter);

    }

    /**
     * Without a network the dialog is closed, a toast is shown and no request is made.
     */
    private void getOrderEventList() {
        if (AppUtils.isNetworkAvailable(this)) {
            GetHandler getHandler = new GetHandler();
            // Sends the organisation id and API token; the reply arrives in orderEventCallback.
            getHandler.getOrderEventList(orderEventCallback, sessionManager.getOrgId(), sessionManager.getApiToken());
        } else {
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Expects {error_code, events:[{id, name}]}. Only error_code 0 fills the list and starts the
     * shop-event request; any other code closes the dialog and shows the server's "error" text.
     */
    RequestCallback orderEventCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            Log.i("EventList", "Order = " + jsonObject.toString());
            try {
                // A missing or non-integer error_code throws here and lands in the catch below,
                // which only prints the trace, with no dismiss and no toast on that path.
                int error_code = jsonObject.getInt("error_code");

                // Cleared before the code is checked, so a nonzero code leaves the list empty
                // rather than holding ids from an earlier response.
                orderEventList.clear();
                if (error_code == 0) {
                    JSONArray event_array = jsonObject.getJSONArray("events");
                    for (int i = 0; i < event_array.length(); i++) {
                        JSONObject event_obj = event_array.getJSONObject(i);
                        HashMap<String, String> temp = new HashMap<>();
                        // A row missing "id" or "name" throws mid-loop, leaving the list partly
                        // filled and the shop request never sent.
                        String event_id = event_obj.getString("id");
                        String event_name = event_obj.getString("name");

                        temp.put("id", event_id);
                        temp.put("name", event_name);

                        orderEventList.add(temp);

                    }

                    Log.i("EventList", "Order = " + orderEventList.toString());
                    // Started here and not in onCreate, because the shop-event filter needs the
                    // finished order list.
                    getShopEventList();

                } else {
                    dismissPb();
                    Toast.makeText(EventListActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Responses for this request are handled only in the object form; array results are
        // ignored.
        @Override
        public void onSuccess(JSONArray jsonArray) {

        }

        @Override
        public void onError(String error) {
            // Unlike the nonzero-code path, the server or transport message is shown as a long
            // toast.
            Log.i("EventList", "Order = " + error);
            dismissPb();
            Toast.makeText(EventListActivity.this, error, Toast.LENGTH_LONG).show();
        }

    };

    private void getShopEventList() {
        if (AppUtils.isNetworkAvailable(this)) {
            PostHandler postHandler = new PostHandler();
            // Only the API token is sent; narrowing to this organisation's events happens on the
            // client against orderEventList.
            postHandler.getShopEvent(shopEventCallback, sessionManager.getApiToken());
        } else {
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    RequestCallback shopEventCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            Log.i("EventList", "= " + jsonObject.toString());
            // Dismissed first, so every outcome of this callback, including a parse failure,
            // leaves the dialog closed.
            dismissPb();
            // Cleared before parsing, and the adapter told at once. A missing field or a nonzero
            // error_code therefore leaves the list empty, with no rows from an earlier visit shown.
            eventsListArrayList.clear();
            eventsListAdapter.notifyDataSetChanged();
            try {
                int error_code = jsonObject.getInt("error_code");
                // Read before the code is checked, so a response with error_code 0 but no "error"
                // key throws and the list stays empty.
                String error = jsonObject.getString("error");

                if (error_code == 0) {
                    JSONArray event_array = jsonObject.getJSONArray("events");
                    for (int i = 0; i < event_array.length(); i++) {
                        JSONObject event_obj = event_array.getJSONObject(i);
                        HashMap<String, String> temp = new HashMap<>();
                        String stock = event_obj.getString("stock_type");
                        // The stock type does not filter the list; every ordered event is added
                        if (!stock.equalsIgnoreCase("bar")) {
                            stock.equalsIgnoreCase("merchandise");
                        }
                        String event_id = event_obj.getString("event_id");
                        String event_name = event_obj.getString("event_name");
                        String event_img = event_obj.getString("event_image");
                        String location_id = event_obj.getString("location_id");
                        String event_clr = event_obj.getString("event_text_colour");
                        String stock_type = event_obj.getString("stock_type");
                        String buy_now_image = event_obj.getString("buy_now_image");
                        String pre_order_image = event_obj.getString("pre_order_image");
                        String event_app_image = event_obj.getString("event_app_image");
                        // Stored under the key "date", which is the key the adapter formats.
                        String date = event_obj.getString("event_date");

                        String temp_event_id = event_obj.getString("event_id");

                        // Rows are kept in shop-response order. If the check matches by id, order
                        // ids 3 and 7 against shop events 3, 5 and 7 give two rows, 3 then 7.
                        if (AppUtils.containEvent(orderEventList, temp_event_id)) {
                            // The adapter reads event_name, date, event_text_colour, event_image
                            // and event_id from these keys; the other values are stored but not
                            // bound by it.
                            temp.put("event_id", event_id);
                            temp.put("event_name", event_name);
                            temp.put("event_image", event_img);
                            temp.put("location_id", location_id);
                            temp.put("event_text_colour", event_clr);
                            temp.put("stock_type", stock_type);
                            temp.put("buy_now_image", buy_now_image);
                            temp.put("pre_order_image", pre_order_image);
                            temp.put("event_app_image", event_app_image);
                            temp.put("date", date);

                            eventsListArrayList.add(temp);
                        }

                    }
                    // The adapter is notified again when at least one row matched. Otherwise a
                    // toast is shown.
                    if (eventsListArrayList.size() > 0) {
                        eventsListAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(EventListActivity.this, "No Events Available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A nonzero code shows the server's "error" text; the list has already been
                    // cleared and the adapter notified above.
                    Toast.makeText(EventListActivity.this, error, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONArray jsonArray) {

        }

        @Override
        public void onError(String error) {
            Log.i("EventList", " = " + error);
            dismissPb();
            Toast.makeText(EventListActivity.this, error, Toast.LENGTH_LONG).show();
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Dismisses the static TTUtils.progressDialog. In this class every call follows the showPb in
     * onCreate.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    /**
     * Display toast
     *
     * @param message get the message
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
