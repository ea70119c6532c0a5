/*
 * Shows the session user's past orders. Setup applies the session theme to the toolbar, attaches a
 * vertical list with OrderHistAdapter, then requests the history if a network is available. The
 * callback parses the JSON array into the static orderHistoryList, shows or hides the empty
 * message, sorts the rows newest first and notifies the adapter. The adapter reads that same
 * static list, so the data passes between them through it, and the adapter must exist before the
 * callback runs.
 */
package com.gauravk.bubblebarsample.orderhistory;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.GetHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends AppCompatActivity {


    RecyclerView recyclerView;
    TextView tv_error_message, tvHeader;
    Toolbar toolbar;


    /**
     * Static, so it outlives this activity: it is cleared and refilled on each successful array
     * response, and keeps its previous rows when no request is made.
     */
    public static ArrayList<HashMap<String, String>> orderHistoryList = new ArrayList<>();
    private SessionManager sessionManager;
    OrderHistAdapter orderHistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);


        setUpView();
    }

    private void setUpView() {

        sessionManager = new SessionManager(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        tvHeader = findViewById(R.id.tvHeader);
        tvHeader.setText("Orders");

        tv_error_message = findViewById(R.id.tv_error_message);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        orderHistAdapter = new OrderHistAdapter(this);
        recyclerView.setAdapter(orderHistAdapter);

        // Called last because the callback notifies orderHistAdapter, which must already be
        // created and attached.
        showOrderHistory();

    }


    private void showOrderHistory() {

        // Offline, only a toast is shown: no dialog opens, and the list and empty message are left
        // as they are.
        if (AppUtils.isNetworkAvailable(this)) {

            TTUtils.showProgressDialog(this, true);
            // Both the array success path and onError dismiss the progress dialog opened above.
            new GetHandler().getOrderHistory(orderCallBack, sessionManager.getUserId(), sessionManager.getApiToken());
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    RequestCallback orderCallBack = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
        }

        @Override
        public void onSuccess(JSONArray jsonResponse) {
            Log.i("orderCallBack", jsonResponse.toString());
            TTUtils.progressDialog.dismiss();
            // Clearing first makes each response replace the list rather than append to it.
            orderHistoryList.clear();

            try {
                for (int i = 0; i < jsonResponse.length(); i++) {
                    JSONObject orderHistoryObj = jsonResponse.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<>();

                    // getString throws JSONException when a key is missing, which ends the loop:
                    // rows parsed so far stay in the list, but the empty message update, the sort
                    // and the adapter notification are all skipped.
                    String id = orderHistoryObj.getString("id");
                    String order_date = orderHistoryObj.getString("order_date");
                    String order_reference = orderHistoryObj.getString("order_reference");
                    String event = orderHistoryObj.getString("event");
                    String amount = orderHistoryObj.getString("amount");
                    String status = orderHistoryObj.getString("status");
                    String type = orderHistoryObj.getString("type");

                    hashMap.put("id", id);
                    hashMap.put("order_date", order_date);
                    hashMap.put("order_reference", order_reference);
                    hashMap.put("event", event);
                    hashMap.put("amount", amount);
                    hashMap.put("status", status);
                    hashMap.put("type", type);

                    orderHistoryList.add(hashMap);
                }

                // An empty array shows the error message view in place of rows.
                if (orderHistoryList.size() > 0) {
                    tv_error_message.setVisibility(View.GONE);
                } else {
                    tv_error_message.setVisibility(View.VISIBLE);
                }

                // newest orders first
                Collections.sort(orderHistoryList, new Comparator<HashMap<String, String>>() {

                    @Override
                    public int compare(HashMap<String, String> map1, HashMap<String, String> map2) {
                        // The pattern has no zone or fraction; parse reads only the leading part
                        // it matches, so extra trailing text does not make it fail.
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        int compare = 0;
                        try {
                            // map2 is parsed into d1 and map1 into d2, reversing the usual order:
                            // if map1 is the older order, d1 is later, compare is positive and
                            // map1 sorts after map2, giving newest first.
                            Date d1 = f.parse(map2.get("order_date"));
                            Date d2 = f.parse(map1.get("order_date"));
                            compare = d1.compareTo(d2);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return compare;
                    }

                });

                Log.i("orderCallBack", orderHistoryList.toString());

                // Notified only after sorting, so the adapter draws the rows in date order.
                orderHistAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String msg) {
            // On failure the list is left as it was and the given message is shown.
            TTUtils.progressDialog.dismiss();
            Toast.makeText(OrderHistory.this, msg, Toast.LENGTH_LONG).show();

        }
    };
}
