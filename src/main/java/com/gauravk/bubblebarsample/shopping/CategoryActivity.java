/*
 * Loads the categories for the event id stored in the session and shows them as a one-column list.
 * onCreate sets up the toolbar, theme colour and recycler, opens the shared progress dialog, then
 * posts event_id and the session's api token to the categories service through Volley. The
 * response fills the static categoriesListArrayList, which CategoryAdapter reads directly by
 * position, so the list has to be filled before the adapter is attached. Both up navigation and
 * back pick the next screen from the session's stock type and then finish this one.
 */
package com.gauravk.bubblebarsample.shopping;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.gauravk.bubblebarsample.barCounter.EventListActivity;
import com.gauravk.bubblebarsample.barCounter.LocationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private SessionManager sessionManager;
    /**
     * Read from the session in onCreate and compared case-insensitively against "bar", "pre-order"
     * and "Events" to choose where up and back lead.
     */
    private String stockType = "";
    private String event_id = "";
    private RequestQueue queue;
    private RecyclerView category_rc;
    private CategoryAdapter categoryAdapter;
    /**
     * Static, and shared with CategoryAdapter, which reads rows from it by position. Each row is a
     * map with the string keys category_id, category_name, category_text_colour and
     * category_image. It outlives the activity and is emptied only when a new response arrives.
     */
    public static ArrayList<HashMap<String, String>> categoriesListArrayList = new ArrayList<HashMap<String, String>>();
    TextView tvNoData;
    Bundle extras;
    Intent intent;
    private ImageView iv_app_logo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);
        sessionManager    = new SessionManager(this);
        toolbar           = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        stockType         = sessionManager.getStockType();
        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);
        tvNoData =  findViewById(R.id.tvNoData);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The session's theme code is parsed as a colour string; Color.parseColor throws
        // IllegalArgumentException for text it cannot parse.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        event_id          = sessionManager.getEventId();
        category_rc = findViewById(R.id.category_rc);
        // A span count of 1 lays the items out as a single vertical column.
        GridLayoutManager manager = new GridLayoutManager(CategoryActivity.this, 1);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        category_rc.setLayoutManager(manager);

        // The dialog is closed as the first step of onResponse, before the body is parsed, or when
        // the request fails or the device is offline.
        showPb();

        getCategoriesMethod(event_id);
    }
    /**
     * Sends the request only when a network is available; otherwise it closes the dialog and shows
     * a toast. The argument, not the field, is what getParams sends as event_id.
     */
    private void getCategoriesMethod(String stockProEventId) {


        if (AppUtils.isNetworkAvailable(CategoryActivity.this)) {

            // The screen's one request queue, built on the first call and stopped in onDestroy.
            if (queue == null) queue    = Volley.newRequestQueue(CategoryActivity.this);
            String GET_CATEGORIES_SERVICE_URL = AppUtils.GET_CATEGORIES_SERVICE;

            Log.v("getCategoryURL","= "+GET_CATEGORIES_SERVICE_URL);
            StringRequest request = new StringRequest(Request.Method.POST, GET_CATEGORIES_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        // Closed before parsing, so the dialog is gone even when a JSONException
                        // ends this method early.
                        dismissPb();
                        // Cleared before parsing, so after any response the list holds only that
                        // response's rows; on an error code or a parse failure it stays empty.
                        categoriesListArrayList.clear();
                        JSONObject categoriesResponse = new JSONObject(s);
                        Log.v("getCategoryResponse","= "+categoriesResponse.toString());
                        int errorCode  = categoriesResponse.getInt("error_code");
                        // An error_code of 0 is success; any other code shows the server's "error"
                        // text as a long toast.
                        if (errorCode == 0) {

                            JSONArray jsonArray = categoriesResponse.getJSONArray("categories");
                            // An empty categories array shows tvNoData and attaches no adapter.
                            if (jsonArray.length()>0){
                                tvNoData.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    // getString throws JSONException when a key is missing, which
                                    // ends the loop. For example, if the second of three items
                                    // lacks category_image, one row stays in the list and no new
                                    // adapter is set.
                                    hashMap.put("category_id", jsonObject.getString("category_id"));
                                    hashMap.put("category_name", jsonObject.getString("category_name"));
                                    hashMap.put("category_text_colour", jsonObject.getString("category_text_colour"));
                                    hashMap.put("category_image", jsonObject.getString("category_image"));
                                    categoriesListArrayList.add(hashMap);
                                }
                                // A new adapter is made for each successful response; it keeps no
                                // copy of the rows and reads the static list.
                                categoryAdapter = new CategoryAdapter(CategoryActivity.this);
                                category_rc.setAdapter(categoryAdapter);
                                categoryAdapter.notifyDataSetChanged();
                            }else{
                                tvNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String errorMessage = categoriesResponse.getString("error");
                            Toast.makeText(CategoryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(CategoryActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                // Volley calls this when it builds the form-encoded POST body, so the api token is
                // read from the session at that moment.
                protected Map<String, String> getParams() {
                    Map<String, String> paramMap = new HashMap<String, String>();

                    paramMap.put("event_id", stockProEventId);
                    paramMap.put("api_token", sessionManager.getApiToken());
                    Log.v("getCategory_params", "event_id=" + stockProEventId);
                    return paramMap;
                }

            };
            // Each attempt times out after 10000 ms; the retry count and backoff multiplier are
            // Volley's defaults.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);

        } else {
            dismissPb();
            Toast.makeText(CategoryActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if (id == android.R.id.home) {

            // "bar" leads to LocationActivity, "pre-order" to EventListActivity, and "Events" to
            // BottomBarActivity with "position" 2; any other value only finishes this screen.
            if (stockType.equalsIgnoreCase("bar")) {

                Intent editActivity = new Intent(CategoryActivity.this, LocationActivity.class);
                startActivity(editActivity);
                finish();

            } else if (stockType.equalsIgnoreCase("pre-order")) {

                Intent editActivity = new Intent(CategoryActivity.this, EventListActivity.class);
                startActivity(editActivity);
                finish();

            } else if (stockType.equalsIgnoreCase("Events")) {
                extras = new Bundle();
                extras.putInt("position", 2);
                intent = new Intent(CategoryActivity.this, BottomBarActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            } else {
                finish();
            }

        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed runs first, then the same stock-type mapping as up navigation starts
        // the next screen.
        super.onBackPressed();
        if (stockType.equalsIgnoreCase("bar")) {

            Intent editActivity = new Intent(CategoryActivity.this, LocationActivity.class);
            startActivity(editActivity);
            finish();

        } else if (stockType.equalsIgnoreCase("pre-order")) {

            Intent editActivity = new Intent(CategoryActivity.this, EventListActivity.class);
            startActivity(editActivity);
            finish();

        } else if (stockType.equalsIgnoreCase("Events")) {
            extras = new Bundle();
            extras.putInt("position", 2);
            intent = new Intent(CategoryActivity.this, BottomBarActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue stays null when onCreate found no network, because it is only built inside the
        // network branch.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Relies on TTUtils.progressDialog having been set by showProgressDialog, as showPb does in
     * onCreate.
     */
    public void dismissPb() {

        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(CategoryActivity.this, true);
    }

    public void showToast(String message) {

        Toast.makeText(CategoryActivity.this, message, Toast.LENGTH_SHORT).show();
    }



}
