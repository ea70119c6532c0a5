/*
 * Fetches the sub-categories of the category and event stored in SessionManager and shows them in
 * a one-column list through SubCategoryAdapter. onCreate only builds the themed toolbar and the
 * list. Each onResume opens the progress dialog and sends a POST, so the list is refreshed on
 * every return to the screen. The reply refills the static subCatListArrayList that the adapter
 * reads. An empty successful reply moves on to PackagesListActivity and closes this screen, and a
 * non-zero error_code shows the server's message instead.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.gauravk.bubblebarsample.barCounter.packages.PackagesListActivity;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private Toolbar toolbar;

    /**
     * These static lists are read directly by other classes. SubCategoryAdapter binds its rows
     * from subCatListArrayList.
     */
    public static ArrayList<HashMap<String, String>> packageListArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> subCatListArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> sizesListArrayList = new ArrayList<>();

    private RequestQueue queue;

    private String event_id = "";
    /**
     * Read once from the session in onCreate. Both the request parameters and the no-sub-category
     * branch use this copy.
     */
    private String category_id = "";

    private TextView tv_error_message;
    private ConstraintLayout message_layout;
    private ImageView iv_app_logo;

    private RecyclerView sub_category_rc;
    private SubCategoryAdapter subCategoryAdapter;
    private PackageAdapter packageAdapter;

    private ArrayList<String> sizesNamesList;
    private MaterialBetterSpinner materialDesignSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_category_activity);

        sessionManager = new SessionManager(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws unless the theme code is a valid color string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));


        event_id = sessionManager.getEventId();
        category_id = sessionManager.getCatId();

        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        tv_error_message = findViewById(R.id.tv_error_message);
        message_layout = findViewById(R.id.message_layout);
        message_layout.setVisibility(View.GONE);
        sub_category_rc = findViewById(R.id.sub_category_rc);

        // A vertical grid with one column lays rows out like a plain list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,1);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        sub_category_rc.setLayoutManager(gridLayoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog opens before the request, and every path of getSubCategoryMethod closes it:
        // no network, a reply, or a Volley error.
        showPb();
        getSubCategoryMethod();
    }

    private void getSubCategoryMethod() {
        if (AppUtils.isNetworkAvailable(SubCategoryActivity.this)) {

            // The screen's one request queue, created on the first call and stopped in onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(SubCategoryActivity.this);

            Log.i("getSubCategoryURL", "= " + AppUtils.GET_SUB_CATEGORIES_SERVICE);

            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    AppUtils.GET_SUB_CATEGORIES_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                                try {
                                    // The dialog is closed first, so it is gone even when parsing
                                    // below throws.
                                    dismissPb();
                                    // Clearing first keeps repeated resumes from appending
                                    // duplicate rows. The adapter already showing the list is told,
                                    // so it never shows rows that are gone.
                                    subCatListArrayList.clear();
                                    if (subCategoryAdapter != null) subCategoryAdapter.notifyDataSetChanged();

                                    JSONObject jsonObject_response = new JSONObject(response);
                                    Log.i("getSubCategoryResponse", "= " + jsonObject_response.toString());

                                    // A missing "error_code" throws JSONException into the catch,
                                    // which leaves the list cleared and shows no message.
                                    int error_code = jsonObject_response.getInt("error_code");

                                    if (error_code == 0){

                                        message_layout.setVisibility(View.GONE);

                                        JSONArray jsonArray = jsonObject_response.getJSONArray("sub_category_list");

                                        // Every item must carry all five keys. A missing key
                                        // throws JSONException and ends parsing before any new
                                        // adapter is attached.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject category_obj = jsonArray.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();

                                            map.put("sub_category_id", category_obj.getString("sub_category_id"));
                                            map.put("sub_category_name", category_obj.getString("sub_category_name"));
                                            map.put("image", category_obj.getString("image"));
                                            map.put("description", category_obj.getString("description"));
                                            // The flag is kept as text, and SubCategoryAdapter
                                            // treats only "1" as enabled.
                                            map.put("enable_dropdown_filter", category_obj.getString("enable_dropdown_filter"));

                                            subCatListArrayList.add(map);

                                        }


                                        if (subCatListArrayList.size() > 0) {
                                            // A fresh adapter is attached after each successful
                                            // fetch. It reads the static list, so nothing is
                                            // passed to it.
                                            subCategoryAdapter = new SubCategoryAdapter(SubCategoryActivity.this);
                                            sub_category_rc.setAdapter(subCategoryAdapter);
                                            subCategoryAdapter.notifyDataSetChanged();
                                        }else {
                                            // no sub categories: go straight to the category's packages
                                            sessionManager.setCatId(category_id);
                                            // The category id read in onCreate is written back,
                                            // the stock product event id is set to the current
                                            // event id, and PackagesListActivity opens with
                                            // "isfromNoSub" set to true.
                                            sessionManager.setStockProEventId(sessionManager.getEventId());
                                            Intent i = new Intent(SubCategoryActivity.this, PackagesListActivity.class);
                                            i.putExtra("isfromNoSub", true);
                                            startActivity(i);
                                            // Finishing removes this empty screen from the back
                                            // stack, so back from the packages list does not
                                            // return to it.
                                            finish();

                                        }

                                    }else {

                                        message_layout.setVisibility(View.VISIBLE);

                                        // The spinner is only hidden when it has been set up.
                                        if (materialDesignSpinner != null) {
                                            materialDesignSpinner.setVisibility(View.GONE);
                                        }

                                        // Shows the server's "error" text. If that key is missing,
                                        // getString throws and the catch absorbs it.
                                        tv_error_message.setText(jsonObject_response.getString("error"));


                                    }





                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            System.out.println("response" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only the dialog and a toast change. The rows
                    // from the previous fetch stay, because clearing happens only when a reply
                    // arrives.
                    dismissPb();
                    Toast.makeText(SubCategoryActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the request body. The event id and api
                    // token are therefore read from the session at send time, while category_id is
                    // the copy taken in onCreate.
                    Map<String, String> params = new HashMap<>();
                    params.put("category_id", category_id);
                    params.put("event_id", sessionManager.getEventId());
                    params.put("api_token", sessionManager.getApiToken());

                    System.out.println("params" + params);
                    return params;
                }
            };

            // Each attempt has a 10-second timeout, with Volley's default retry count and backoff
            // multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(postRequest);
        } else {
            // Without a network no request is made: the dialog is closed and a toast is shown.
            dismissPb();
            Toast.makeText(SubCategoryActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow closes the screen, as back does.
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
        // Stopping the queue halts its dispatch threads when the screen is destroyed. The queue is
        // still null if no fetch ever ran while a network was available.
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    /*hide progress bar*/
    public void dismissPb() {
        // Closes the dialog held in TTUtils.progressDialog, which showPb opens through
        // TTUtils.showProgressDialog.
        TTUtils.progressDialog.dismiss();
    }

    /*show progress bar*/
    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    /*Show toast*/
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


}
