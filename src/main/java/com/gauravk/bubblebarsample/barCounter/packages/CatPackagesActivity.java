/*
 * Runs a screen that lists an event's categories and the packages of the first category, and sends
 * cart additions to the server. onCreate styles the toolbar from the session theme, observes
 * AddToCartVM and requests the categories. A successful categories reply fills the static category
 * list, builds PackCategoryAdapter and then requests packages for the first category; that reply
 * refills the shared packages list before a new CatPackageAdapter copies it. Each string the
 * adapter posts is split into id and quantity, given a session id and sent by POST, and the reply
 * sets the cart badge and checkout button.
 */
package com.gauravk.bubblebarsample.barCounter.packages;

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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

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
import com.gauravk.bubblebarsample.shopping.cartfunction.AddToCartVM;
import com.gauravk.bubblebarsample.shopping.cartfunction.CartListActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class CatPackagesActivity extends AppCompatActivity {

    private RequestQueue queue;
    private Toolbar toolbar;
    private RecyclerView categories_rc;
    private RecyclerView packages_rc;
    private CardView cat_list_card;
    private TextView tv_category_name;
    private TextView tv_cart_count;
    private ImageView iv_cart_list;
    private ConstraintLayout packages_layout;

    /**
     * Set from the first category in each successful categories reply and sent as the packages
     * request's category_id.
     */
    private String categoryID = "";
    private String categoryName = "";
    /**
     * These lists are shared through static fields. Each successful response clears and refills
     * them. The packages list is the one each new CatPackageAdapter copies.
     */
    public static ArrayList<HashMap<String, String>> categoriesListArrayList = new ArrayList<>();
    /**
     * This is the same list object as PackagesListActivity.packageListArrayList, not a copy, so
     * clearing or filling it here changes that field too.
     */
    public static ArrayList<HashMap<String, String>> packagesListArrayList = PackagesListActivity.packageListArrayList;

    private SessionManager sessionManager;
    private TextView tvNoData;
    /**
     * storedSessionID is what SessionManager held. sessionID is the value actually sent, and it is
     * saved back once chosen.
     */
    String storedSessionID = "";
    String sessionID = "";
    /**
     * Written by the cart observer and read in getParams, which Volley calls when it sends the
     * request rather than when it is queued.
     */
    private String package_qty = "";
    private String package_id = "";
    /**
     * Read once in onCreate, and it decides what the home and back buttons do.
     */
    private String stockType = "";
    private TextView tv_cat_name;
    private TextView btn_checkout;

    private AddToCartVM addToCartVM;
    Intent i;
    Bundle b;
    private ImageView iv_hide_menu;
    private ImageView iv_show_menu;
    private ImageView iv_app_logo;
    private CategoryFilterVM categoryFilterVM;
    private ScrollingPagerIndicator recyclerIndicator;
    private SnapHelper snapHelper;
    private PackCategoryAdapter packCategoryAdapter;
    private CatPackageAdapter catPackageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cat_packages_activity);

        sessionManager = new SessionManager(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // parseColor throws IllegalArgumentException if the stored theme code is not a colour
        // string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        categories_rc = findViewById(R.id.categories_rc);
        // A one-column vertical grid, so the categories lay out like a vertical list.
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(this, 1);
        mLayoutManager1.setOrientation(GridLayoutManager.VERTICAL);
        categories_rc.setLayoutManager(mLayoutManager1);

        cat_list_card = findViewById(R.id.cat_list_card);

        tv_category_name = findViewById(R.id.tv_category_name);
        tv_cart_count = findViewById(R.id.tv_cart_count);
        iv_cart_list = findViewById(R.id.iv_cart_list);
        packages_layout = findViewById(R.id.packages_layout);
        // Hidden until a packages reply succeeds, so the section stays hidden at start-up and
        // after an error code.
        packages_layout.setVisibility(View.GONE);
        stockType = sessionManager.getStockType();


        tv_cat_name = findViewById(R.id.tv_cat_name);
        tv_cat_name.setVisibility(View.GONE);
        tvNoData = findViewById(R.id.tvNoData);

        btn_checkout = findViewById(R.id.btn_checkout);
        btn_checkout.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        // Shown only once an add-to-cart reply lists at least one cart item.
        btn_checkout.setVisibility(View.GONE);

        recyclerIndicator = findViewById(R.id.recycler_indicator);
        snapHelper = new PagerSnapHelper();
        addToCartVM = ViewModelProviders.of(this).get(AddToCartVM.class);
        categoryFilterVM = ViewModelProviders.of(this).get(CategoryFilterVM.class);
        // Only the first two "---" fields are used. split throws ArrayIndexOutOfBoundsException if
        // a posted string has no separator.
        addToCartVM.getCartDetails().observe(this, s -> {
            // "inventoryId---count---name---packageId", as CatPackageAdapter posts it
            package_id = s.split("---")[0];
            package_qty = s.split("---")[1];
            storedSessionID = sessionManager.getSessionId();
            // A stored value that is empty or the text "null" in any case is replaced by a fresh
            // random id. Otherwise the stored id is reused, so later additions send the same
            // session_id.
            sessionID = storedSessionID.equalsIgnoreCase("null") || storedSessionID.isEmpty() ? SessionIDGenerator() : storedSessionID;
            sessionManager.setSessionId(sessionID);
            // The dialog opened here is closed by the cart reply, by its error handler, or at once
            // when there is no network.
            showPb();
            doAddtoCartMethod();
        });
        // The cart icon and the checkout button both open CartListActivity.
        View.OnClickListener openCart = v -> startActivity(new Intent(CatPackagesActivity.this, CartListActivity.class));
        iv_cart_list.setOnClickListener(openCart);
        btn_checkout.setOnClickListener(openCart);

        iv_show_menu = findViewById(R.id.iv_show_menu);
        iv_hide_menu = findViewById(R.id.iv_hide_menu);

            // The dialog is dismissed from the categories response or error handler, or at once
            // when there is no network.
            showPb();
            getCategoriesMethod();

        /* Packages RecyclerView */
        packages_rc = findViewById(R.id.packages_rc);
        // PagerSnapHelper and the page indicator are attached to this list when a packages reply
        // succeeds.
        packages_rc.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

    }

    /*API call for Adding items to cart*/
    private void doAddtoCartMethod() {


        if (AppUtils.isNetworkAvailable(this)) {
            // The screen's one request queue is made by its first request and stopped in onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("AddtoCartURL", "= " + AppUtils.ADD_TO_CART_SERVICE);
            StringRequest str = new StringRequest(Request.Method.POST, AppUtils.ADD_TO_CART_SERVICE, new Response.Listener<String>() {


                @Override
                public void onResponse(String response) {

                    try {

                        // The dialog is dismissed before parsing, so a malformed reply, caught
                        // below, doesn't leave it open.
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("addToCartResponse", "= " + jsonObject.toString());
                        if (jsonObject.getInt("error_code") == 0) {

                            /*show the number of items in the cart*/
                            JSONArray jsonArray = jsonObject.getJSONArray("cart_items");
                            // The badge counts entries in cart_items, not the sum of their
                            // quantities, so two lines of 3 each show 2.
                            int cartCount = jsonArray.length();
                            tv_cart_count.setText(String.valueOf(cartCount));
                            if (cartCount > 0) {
                                btn_checkout.setVisibility(View.VISIBLE);
                            } else {
                                btn_checkout.setVisibility(View.GONE);
                            }


                        } else {
                            // A non-zero error_code hides checkout and toasts the server's "error"
                            // text. getString throws JSONException, caught below, if that key is
                            // missing.
                            btn_checkout.setVisibility(View.GONE);
                            Toast.makeText(CatPackagesActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts and HTTP failures arrive here once the single retry is used up.
                    dismissPb();
                    Toast.makeText(CatPackagesActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("session_id", sessionID);
                    // package_id carries the first field of the posted string, the inventory id.
                    params.put("package_id", package_id);
                    params.put("package_qty", package_qty);
                    // logged before the token is added so it never reaches the log
                    System.out.println("params" + params);
                    params.put("api_token", sessionManager.getApiToken());
                    return params;
                }
            };

            // The first try times out after 10000 ms with one retry allowed. Volley adds timeout ×
            // multiplier on retry, so the second try waits 20000 ms, about 30 s in all before the
            // error listener runs.
            str.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(str);
        } else {
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /*API call to Get Packages based on category */

    private void getPackagesMethod(String categoryId) {


        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("getCatPackagesURL", "= " + AppUtils.GET_CAT_PACKAGES_SERVICE);
            StringRequest str = new StringRequest(Request.Method.POST, AppUtils.GET_CAT_PACKAGES_SERVICE, new Response.Listener<String>() {


                @Override
                public void onResponse(String response) {

                    try {

                        dismissPb();
                        // The list is cleared before parsing, so a malformed reply or a non-zero
                        // error_code leaves the shared list empty.
                        packagesListArrayList.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("getCatPackagesResponse", "= " + jsonObject.toString());
                        if (jsonObject.getInt("error_code") == 0) {

                            packages_layout.setVisibility(View.VISIBLE);

                            // Only packages without a sub-category are read. A missing key makes
                            // getString throw JSONException, which ends the loop and skips
                            // building the adapter.
                            JSONArray jsonArray = jsonObject.getJSONArray("no_sub_category_packages");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject packageObj = jsonArray.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("package_colour", packageObj.getString("package_colour"));
                                hashMap.put("package_inventory_id", packageObj.getString("package_inventory_id"));
                                hashMap.put("package_id", packageObj.getString("package_id"));
                                hashMap.put("package_name", packageObj.getString("package_name"));
                                hashMap.put("package_quantity", packageObj.getString("package_quantity"));
                                hashMap.put("package_min_quantity", packageObj.getString("package_min_quantity"));
                                hashMap.put("package_max_quantity", packageObj.getString("package_max_quantity"));
                                hashMap.put("package_image", packageObj.getString("package_image"));
                                hashMap.put("package_price", packageObj.getString("package_price"));
                                hashMap.put("package_vat", packageObj.getString("package_vat"));
                                hashMap.put("package_fee", packageObj.getString("package_fee"));
                                hashMap.put("required_package", packageObj.getString("required_package"));
                                hashMap.put("sort_order", packageObj.getString("sort_order"));

                                packagesListArrayList.add(hashMap);
                            }
                            // The adapter copies the list in its field initializer, so it must be
                            // built after the loop fills it. Each successful reply replaces the
                            // old adapter with a new one.
                            catPackageAdapter = new CatPackageAdapter(CatPackagesActivity.this);
                            packages_rc.setAdapter(catPackageAdapter);
                            // The indicator tracks positions in packages_rc, and the snap helper
                            // settles each scroll on one row.
                            recyclerIndicator.attachToRecyclerView(packages_rc);
                            snapHelper.attachToRecyclerView(packages_rc);

                        } else {
                            packages_layout.setVisibility(View.GONE);
                            Toast.makeText(CatPackagesActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only logs. No dialog is open here, because the categories reply closed it
                    // before this request was made.
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Packages use the same event as the categories.
                    params.put("event_id", sessionManager.getStockProEventId());
                    params.put("category_id", categoryId);
                    // logged before the token is added so it never reaches the log
                    System.out.println("params" + params);
                    params.put("api_token", sessionManager.getApiToken());
                    return params;
                }
            };

            str.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(str);
        } else {
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /*API call to Get Categories*/

    private void getCategoriesMethod() {

        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.i("getCategoryURL", "= " + AppUtils.GET_CATEGORIES_SERVICE);
            StringRequest str = new StringRequest(Request.Method.POST, AppUtils.GET_CATEGORIES_SERVICE, new Response.Listener<String>() {


                @Override
                public void onResponse(String response) {
                    try {

                        dismissPb();
                        // The list is cleared on each reply before parsing, so it never holds
                        // entries from an earlier reply.
                        categoriesListArrayList.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.i("getCategoryResponse", "= " + jsonObject.toString());

                        if (jsonObject.getInt("error_code") == 0) {

                            JSONArray jsonArray = jsonObject.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject categoryObj = jsonArray.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                // Only the first category sets categoryID and the two name labels.
                                // For [Drinks, Food], both labels read "Drinks" and Drinks'
                                // packages are requested.
                                if (i == 0) {
                                    categoryID = categoryObj.getString("category_id");
                                    categoryName = categoryObj.getString("category_name");
                                    tv_category_name.setText(categoryName);
                                    tv_cat_name.setText(categoryName);
                                }
                                hashMap.put("category_id", categoryObj.getString("category_id"));
                                hashMap.put("category_name", categoryObj.getString("category_name"));
                                hashMap.put("category_text_colour", categoryObj.getString("category_text_colour"));
                                hashMap.put("category_image", categoryObj.getString("category_image"));

                                categoriesListArrayList.add(hashMap);

                            }
                            // tvNoData is visible exactly when the reply holds no categories.
                            tvNoData.setVisibility(jsonArray.length() > 0 ? View.GONE : View.VISIBLE);


                            packCategoryAdapter = new PackCategoryAdapter(CatPackagesActivity.this);
                            categories_rc.setAdapter(packCategoryAdapter);
                            packCategoryAdapter.notifyDataSetChanged();
                            // The first category's packages show below the list.
                            if (jsonArray.length() > 0) getPackagesMethod(categoryID);
                        } else {
                            // A non-zero error_code only toasts. The category list is already
                            // cleared and no packages are requested.
                            Toast.makeText(CatPackagesActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request closes the dialog opened in onCreate here.
                    dismissPb();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("event_id", sessionManager.getStockProEventId());
                    // logged before the token is added so it never reaches the log
                    Log.i("getCategoryURL", "params = " + params);
                    params.put("api_token", sessionManager.getApiToken());

                    return params;
                }
            };

            str.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(str);
        } else {
            // Closes the dialog opened in onCreate, since no request will follow.
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button is handled. "bar" and "pre-order" just finish, "Events" first opens
        // BottomBarActivity with position 2 in its extras, and any other stock type does nothing
        // before falling through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:

                if (stockType.equalsIgnoreCase("bar")) {
                    finish();
                } else if (stockType.equalsIgnoreCase("pre-order")) {
                    finish();
                } else if (stockType.equalsIgnoreCase("Events")) {
                    b = new Bundle();
                    b.putInt("position", 2);

                    i = new Intent(CatPackagesActivity.this, BottomBarActivity.class);
                    i.putExtras(b);
                    startActivity(i);
                    finish();

                }
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. The branches after it repeat the home button's handling,
        // so for "Events" BottomBarActivity is still started.
        super.onBackPressed();
        if (stockType.equalsIgnoreCase("bar")) {
            finish();
        } else if (stockType.equalsIgnoreCase("pre-order")) {
            finish();
        } else if (stockType.equalsIgnoreCase("Events")) {
            b = new Bundle();
            b.putInt("position", 2);

            i = new Intent(CatPackagesActivity.this, BottomBarActivity.class);
            i.putExtras(b);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is null if no request was ever made. stop halts its dispatcher threads.
        if (queue != null) queue.stop();
    }

    /*generating session id */
    private String SessionIDGenerator() {
        String idLive = "";
        Random random = new SecureRandom();
        // nextInt(99999999) yields 0 to 99999998, written without padding. An id such as 4207 is
        // four digits long, so ids run from one to eight digits.
        int anyInteger = random.nextInt(99999999);
        idLive = String.valueOf(anyInteger);

        return idLive;

    }

    /**
     * Dismisses the dialog TTUtils keeps in its static progressDialog field, the one showPb opens.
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
