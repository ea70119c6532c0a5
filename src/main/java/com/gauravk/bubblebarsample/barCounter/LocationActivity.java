/*
 * Walks the user through a three-step pick of location, then facility, then table, and then moves
 * on to the package screen. Each step posts a form request through one lazily created Volley
 * queue. Its response handler refills a static list of maps and a parallel list of names, rebuilds
 * that step's dropdown adapter and reveals the next card. Each dropdown tap saves the chosen id in
 * SessionManager and starts the next request. A progress dialog is shown before each request and
 * closed once by whichever path ends it: the response handler, the error handler or the no-network
 * branch.
 */
package com.gauravk.bubblebarsample.barCounter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.barCounter.packages.CatPackagesActivity;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends AppCompatActivity {
    /**
     * Created by whichever fetch runs first and reused by all three; stopped in onDestroy, which
     * halts its dispatchers.
     */
    private RequestQueue queue;
    private SessionManager sessionManager;
    private ImageView iv_app_logo;
    private Toolbar toolbar;
    private CardView location_card, facility_card, table_card;
    private MaterialBetterSpinner location_spinner, facility_spinner, table_spinner;
    private TextView btn_proceed;
    /**
     * Names shown by each dropdown; index i names the same entry as index i of the matching static
     * map list, and the tap handlers rely on that when they look up an id by position.
     */
    private  ArrayList<String> tableNamesList;
    private  ArrayList<String> locationNamesList;
    private  ArrayList<String> facilityNamesList;

    /**
     * Last facility and table ids tapped, also saved to SessionManager; empty until a tap.
     */
    private String facilityId = "";
    private String tableID = "";
    /**
     * Static, so these outlive one instance and are shared by every instance of this screen; each
     * response handler clears its own list before refilling it, so entries from an earlier visit
     * remain until that step's response arrives. Location maps hold location_id, location_name,
     * location_name_full and location_google_place_id; facility maps hold id and name; table maps
     * hold id, name, capacity and number.
     */
    public static ArrayList<HashMap<String, String>> locationListArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> facilityListArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> tableListArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity);
        sessionManager = new SessionManager(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, so the
        // stored theme codes must be in a form it accepts, such as "#RRGGBB".
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));
        iv_app_logo=findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);
        facility_card=findViewById(R.id.facility_card);
        // The facility and table steps start hidden; each is revealed by the response of the step
        // before it.
        facility_card.setVisibility(View.GONE);
        table_card=findViewById(R.id.table_card);
        table_card.setVisibility(View.GONE);
        // The dialog shown here is dismissed by the location response or error handler, or at once
        // when there is no network.
        showPb();
        // The request is asynchronous and Volley delivers its result on the main thread, so the
        // response handler cannot run before onCreate returns; the name lists and spinners set up
        // below are therefore ready before the handler fills them.
        getLocationMethod();
        btn_proceed = findViewById(R.id.btn_proceed);
        btn_proceed.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // startActivity only queues the launch, so the event id copied below is already in
                // SessionManager when the new screen is created.
                Intent intent = new Intent(LocationActivity.this, CatPackagesActivity.class);
                startActivity(intent);
                sessionManager.setStockProEventId(sessionManager.getEventId());
            }
        });
        // The sizes only set initial capacity; each list starts empty and is filled by its
        // response handler.
        locationNamesList = new ArrayList<>(locationListArrayList.size());
        facilityNamesList = new ArrayList<>(facilityListArrayList.size());
        tableNamesList = new ArrayList<>(tableListArrayList.size());
        // The location dropdown gets an empty adapter now, before any data arrives; the location
        // response replaces it with a new adapter over the same list.
        ArrayAdapter<String> locationadapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, locationNamesList);
        location_spinner = findViewById(R.id.location_spinner);
        location_spinner.setAdapter(locationadapter);
        location_spinner.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        location_spinner.setMetHintTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        location_spinner.setHighlightColor(Color.parseColor(sessionManager.getThemeTextCode()));
        location_spinner.setPrimaryColor(Color.parseColor(sessionManager.getThemeTextCode()));
        location_spinner.setFloatingLabelTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        location_spinner.setHintTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        location_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the static map list, whose order matches the names list; with
                // two locations loaded, tapping the second name (position 1) reads location_id
                // from the second map.
                String locationId = LocationActivity.locationListArrayList.get(position).get("location_id");
                sessionManager.setLocationId(locationId);
                // Closed inside getFacilityMethod on every path.
                showPb();
                getFacilityMethod(locationId);
            }
        });
        facility_spinner = findViewById(R.id.facility_spinner);
        facility_spinner.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        facility_spinner.setMetHintTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        facility_spinner.setHighlightColor(Color.parseColor(sessionManager.getThemeTextCode()));
        facility_spinner.setPrimaryColor(Color.parseColor(sessionManager.getThemeTextCode()));
        facility_spinner.setFloatingLabelTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        facility_spinner.setHintTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

        facility_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Facility maps use the key "id", unlike location maps, which use "location_id".
                facilityId = LocationActivity.facilityListArrayList.get(position).get("id");
                sessionManager.setFacilityId(facilityId);
                showPb();
                getTablesMethod(facilityId);
            }
        });
        table_spinner = findViewById(R.id.table_spinner);
        table_spinner.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        table_spinner.setMetHintTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        table_spinner.setHighlightColor(Color.parseColor(sessionManager.getThemeTextCode()));
        table_spinner.setPrimaryColor(Color.parseColor(sessionManager.getThemeTextCode()));
        table_spinner.setFloatingLabelTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        table_spinner.setHintTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        table_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tableID = tableListArrayList.get(position).get("id");
                sessionManager.setTableId(tableID);
                // Proceed is made visible only here; reloading facilities or tables hides it
                // again.
                btn_proceed.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts facility_id and the api token to the table list service and, on success, fills the
     * table dropdown and shows its card. The parameter shadows the facilityId field.
     */
    private void getTablesMethod(String facilityId) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("getTablesURL", "= " + AppUtils.GET_TABLE_LIST_SERVICE);
            // This copy is captured by getParams, which Volley calls later when it builds the
            // request body.
            final String finalFacilityId = facilityId;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.GET_TABLE_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                {
                                    // Closed before any parsing, so a malformed response or a
                                    // missing key still closes the dialog.
                                    dismissPb();
                                    // Both lists are cleared together to keep their indexes
                                    // aligned.
                                    tableListArrayList.clear();
                                    tableNamesList.clear();
                                    // A table must be picked again from the new list before
                                    // proceeding.
                                    btn_proceed.setVisibility(View.GONE);
                                    JSONObject root = new JSONObject(response);
                                    Log.v("getTablesResponse", "= " + root.toString());
                                    // getInt throws JSONException if error_code is missing or not
                                    // a number, which ends the handler in the catch below with the
                                    // lists already cleared.
                                    int errorCode = root.getInt("error_code");
                                    if (errorCode == 0) {
                                        table_card.setVisibility(View.VISIBLE);
                                        JSONArray jsonArray = root.getJSONArray("tables");
                                        // Example: tables [{id "7", name "T1"}, {id "9", name
                                        // "T2"}] give names ["T1", "T2"], and tapping "T2" at
                                        // position 1 saves table id "9". Each entry needs all four
                                        // keys; a missing one throws and stops the loop, leaving
                                        // the entries added so far in place and the old adapter
                                        // still set.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject c = jsonArray.getJSONObject(i);
                                            HashMap<String, String> mapObj = new HashMap<String, String>();
                                            mapObj.put("id", c.getString("id"));
                                            mapObj.put("name", c.getString("name"));
                                            mapObj.put("capacity", c.getString("capacity"));
                                            mapObj.put("number", c.getString("number"));
                                            tableListArrayList.add(mapObj);
                                            tableNamesList.add(c.getString("name"));
                                        }
                                        // A new adapter is set on each load so the dropdown shows
                                        // the refreshed names.
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LocationActivity.this, android.R.layout.simple_dropdown_item_1line, tableNamesList);
                                        table_spinner.setAdapter(adapter);
                                    } else {
                                        // A nonzero error_code hides the table step and shows the
                                        // server's error text; getString throws if the "error" key
                                        // is absent.
                                        table_card.setVisibility(View.GONE);
                                       Toast.makeText(LocationActivity.this,root.getString("error"),Toast.LENGTH_LONG).show();
                                    }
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
                            // Runs on a network failure, a timeout or an error status once retries
                            // are used up: the dialog closes and the lists are left as they were.
                            dismissPb();
                            Toast.makeText(LocationActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields in the POST body.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("facility_id", finalFacilityId);
                    params.put("api_token", sessionManager.getApiToken());
                    // only the keys are printed so the api token stays out of the log
                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            // Initial timeout of 10000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            queue.add(stringRequest);
        } else {
            // No request is made, so the dialog opened by the caller is closed here.
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Posts the event id, location id and api token to the facility service; on success it shows
     * the facility card and hides the table card, because tables loaded for an earlier facility no
     * longer apply.
     */
    private void getFacilityMethod(String location_id) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("getFacilitiesURL", "= " + AppUtils.GET_FACILITY_LIST_SERVICE);
            final String finalLocation_id = location_id;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.GET_FACILITY_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                {
                                    dismissPb();
                                    facilityListArrayList.clear();
                                    facilityNamesList.clear();
                                    // A table picked before belongs to an earlier facility.
                                    btn_proceed.setVisibility(View.GONE);
                                    JSONObject root = new JSONObject(response);
                                    Log.v("getFacilitiesResponse", "= " + root.toString());
                                    int errorCode = root.getInt("error_code");
                                    if (errorCode == 0) {
                                        facility_card.setVisibility(View.VISIBLE);
                                        table_card.setVisibility(View.GONE);
                                        JSONArray jsonArray = root.getJSONArray("facilities");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject c = jsonArray.getJSONObject(i);
                                            HashMap<String, String> mapObj = new HashMap<String, String>();
                                            mapObj.put("name", c.getString("name"));
                                            mapObj.put("id", c.getString("id"));
                                            facilityListArrayList.add(mapObj);
                                            facilityNamesList.add(c.getString("name"));
                                        }
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LocationActivity.this, android.R.layout.simple_dropdown_item_1line, facilityNamesList);
                                        facility_spinner.setAdapter(adapter);
                                    } else {
                                        // On a server error both later steps are hidden, so no
                                        // selection from an earlier location stays on screen.
                                        facility_card.setVisibility(View.GONE);
                                        table_card.setVisibility(View.GONE);
                                        Toast.makeText(LocationActivity.this,root.getString("error"),Toast.LENGTH_LONG).show();
                                    }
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
                            dismissPb();
                            Toast.makeText(LocationActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sends whatever event id SessionManager holds at the moment Volley builds the
                    // body.
                    params.put("event_id", sessionManager.getEventId());
                    params.put("location_id", finalLocation_id);
                    params.put("api_token", sessionManager.getApiToken());
                    // only the keys are printed so the api token stays out of the log
                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            queue.add(stringRequest);
        } else {
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads locations with only the api token; called once, from onCreate.
     */
    private void getLocationMethod() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("getLocationsURL", "= " + AppUtils.GET_LOCATIONS_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.GET_LOCATIONS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                {

                                    // Closed before parsing, as in the other handlers.
                                    dismissPb();
                                    locationListArrayList.clear();
                                    locationNamesList.clear();
                                    JSONObject root = new JSONObject(response);
                                    Log.v("getLocationsResponse", "= " + root.toString());
                                    int errorCode = root.getInt("error_code");
                                    // This step changes no card visibility; the location card is
                                    // left as the layout sets it.
                                    if (errorCode == 0) {
                                        JSONArray jsonArray = root.getJSONArray("locations");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject c = jsonArray.getJSONObject(i);
                                            HashMap<String, String> mapObj = new HashMap<String, String>();
                                            // location_id is the key the location tap handler
                                            // reads back by position.
                                            mapObj.put("location_id", c.getString("location_id"));
                                            mapObj.put("location_name", c.getString("location_name"));
                                            mapObj.put("location_name_full", c.getString("location_name_full"));
                                            mapObj.put("location_google_place_id", c.getString("location_google_place_id"));

                                            locationListArrayList.add(mapObj);
                                            locationNamesList.add(c.getString("location_name"));
                                        }
                                        ArrayAdapter<String> locationadapter = new ArrayAdapter<String>(LocationActivity.this, android.R.layout.simple_dropdown_item_1line, locationNamesList);
                                        location_spinner.setAdapter(locationadapter);
                                    } else {
                                        Toast.makeText(LocationActivity.this,root.getString("error"),Toast.LENGTH_LONG).show();
                                    }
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
                            dismissPb();
                            Toast.makeText(LocationActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("api_token", sessionManager.getApiToken());

                    // only the keys are printed so the api token stays out of the log
                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            queue.add(stringRequest);
        } else {
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The toolbar up arrow closes this screen; the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the no-network case, where no request was attempted and the queue
        // was never created.
        if (queue != null) queue.stop();
    }
    /**
     * Closes the dialog held in TTUtils.progressDialog; each request path calls this once, after a
     * matching showPb.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }
    public void showToast(String msgString) {
        Toast.makeText(LocationActivity.this, msgString,
                Toast.LENGTH_SHORT).show();
    }
}
