/*
 * Lists the packages of the category stored in SessionManager as a horizontal, one-page-at-a-time
 * pager, shows the cart count, and adds packages to the cart. Add-to-cart events arrive through
 * AddToCartVM as one delimited string; the observer ensures a session id exists, posts the
 * add-to-cart request and, when the returned cart is non-empty, requests package questions once
 * per unit added. Each question response is appended to the list kept in SessionManager. All
 * Volley requests share one queue field, and the session id field set by the observer is what both
 * cart requests send.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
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
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.gauravk.bubblebarsample.model.PackageQuestModel;
import com.gauravk.bubblebarsample.model.ShopPackQuestModel;
import com.gauravk.bubblebarsample.shopping.cartfunction.AddToCartVM;
import com.gauravk.bubblebarsample.shopping.cartfunction.CartListActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class PackagesListActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView iv_app_logo;
    private RecyclerView packages_rc;

    /**
     * Cleared and refilled by every successful packages response, so its contents always reflect
     * the latest category request.
     */
    public static ArrayList<HashMap<String, String>> packageListArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> sizesListArrayList = new ArrayList<>();

    private SessionManager sessionManager;
    private String event_id = "";
    private String sub_category_id = "";

    private TextView tv_error_message;
    private String categoryID = "", categoryName = "";
    private CatPackageAdapter catPackageAdapter;
    private TextView tv_cat_name, tv_category_name;
    private ImageView iv_cart_list;
    private TextView tv_cart_count, btn_checkout;
    /**
     * storedSessionID is what SessionManager last held; sessionID is the value actually sent as
     * "session_id" in the cart and add-to-cart requests.
     */
    String storedSessionID = "";
    String sessionID = "";

    private AddToCartVM addToCartVM;
    /**
     * These four fields are filled from the last add-to-cart event and read later by
     * doAddtoCartMethod's parameters and by getPackageQuest.
     */
    private String package_qty = "";
    private String package_id = "";
    private RequestQueue queue;
    private SnapHelper snapHelper;
    private ScrollingPagerIndicator recyclerIndicator;
    private ConstraintLayout message_layout, packages_layout;
    private String stockType = "";
    boolean isfromNoSub = false;
    String packageName = "";

    String packageID = "";
    /**
     * packageQuestModelList is shared by every question callback and cleared at the start of each
     * response before being refilled.
     */
    List<ShopPackQuestModel> shopPackQuestModelList = new LinkedList<>();
    List<PackageQuestModel> packageQuestModelList = new LinkedList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packages_list_activity);
        sessionManager = new SessionManager(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        // Add the back button to the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException if the stored theme code is not a valid
        // colour string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        btn_checkout = findViewById(R.id.btn_checkout);
        btn_checkout.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        // Checkout stays hidden until a cart response reports at least one item.
        btn_checkout.setVisibility(View.GONE);

        storedSessionID = sessionManager.getSessionId();
        sessionID = storedSessionID;

        //Sub category related items
        if(getIntent().hasExtra("isfromNoSub")){
            isfromNoSub = getIntent().getBooleanExtra("isfromNoSub", false);
        }

        tv_cart_count = findViewById(R.id.tv_cart_count);
        iv_cart_list = findViewById(R.id.iv_cart_list);
        iv_cart_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackagesListActivity.this, CartListActivity.class);
                intent.putExtra("isfromNoSub", true);
                startActivity(intent);
            }
        });

        recyclerIndicator = findViewById(R.id.recycler_indicator);
        snapHelper = new PagerSnapHelper();
        packages_rc = findViewById(R.id.packages_rc);
        // The pager indicator and snap helper are attached only after the packages adapter exists,
        // in getPackagesMethod.
        packages_rc.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        addToCartVM = ViewModelProviders.of(this).get(AddToCartVM.class);
        addToCartVM.getCartDetails().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // The event string must have at least four parts separated by "---", in the order
                // inventory id, quantity, name, package id; for example "12---2---Gold---5" gives
                // package_id "12", package_qty "2", packageName "Gold" and packageID "5". Fewer
                // parts throw ArrayIndexOutOfBoundsException.
                String[] details = s.split("---");
                package_id = details[0];
                package_qty = details[1];
                packageName = details[2];
                packageID = details[3];
                storedSessionID = sessionManager.getSessionId();
                // A new id is made only when SessionManager holds nothing or the literal text
                // "null"; otherwise the stored id is reused so every add goes to the same cart.
                if(storedSessionID.equalsIgnoreCase("null") || storedSessionID.isEmpty()){
                    sessionID = SessionIDGenerator();
                    // nextInt(99999999) gives 0 to 99999998, so the text can be shorter than eight
                    // digits, for example 1234567 gives "1234567"; one more draw is then taken and
                    // stored without checking its length.
                    if(sessionID.length() != 8){
                        sessionID = SessionIDGenerator();
                    }else{
                        sessionManager.setSessionId(sessionID);
                    }
                    sessionManager.setSessionId(sessionID);
                }else{
                    sessionID = storedSessionID;
                }
                // The spinner shown here is closed by the add-to-cart response, its error, or the
                // offline branch.
                showPb();
                doAddtoCartMethod();
            }
        });
        // The spinner shown here is closed by whichever of the packages or cart responses arrives
        // first. Each response calls dismissPb() before parsing; a failed or offline package
        // request closes it too.
        showPb();
        getPackagesMethod();

        btn_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackagesListActivity.this, CartListActivity.class);
                intent.putExtra("isfromNoSub", true);
                startActivity(intent);
            }
        });

        // Runs after getPackagesMethod, so the request queue already exists if the packages call
        // was made.
        getCartListMethod();
    }

    /**
     * Sends one question request per unit: a quantity of "3" sends three requests, each producing
     * its own numbered entry. A non-numeric quantity makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void getPackageQuest() {
        for(int i=0; i < Integer.parseInt(package_qty); i++){
            storedSessionID = sessionManager.getSessionId();
            // The callback captures the current package values, so each response is recorded under
            // the package that was added when it was sent, even if a later event changes the
            // fields.
            new PostHandler().getPackageQuest(getPackQuestCallback(packageID, packageName, package_id, package_qty), sessionManager.getApiToken(), packageID);
        }
    }

    /**
     * Counts non-empty question responses for the life of the activity and is never reset here, so
     * numbering continues across adds: a second add after two units starts at "(3)".
     */
    int count = 0;
    /**
     * Handles one question response per requested unit, recorded under the package that was added
     * when it was requested. Error and array responses are ignored.
     */
    RequestCallback getPackQuestCallback(final String packageID, final String packageName,
            final String package_id, final String package_qty) { return new RequestCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            Log.v("getPackQuestCallback", jsonObject.toString());
            try {
                int errorCode = jsonObject.getInt("error_code");
                packageQuestModelList.clear();
                if(errorCode == 0){
                    JSONArray jsonArray = jsonObject.getJSONArray("package_questions");
                    // A response with no questions does not advance the count and adds nothing to
                    // SessionManager.
                    if(jsonArray.length() > 0){
                        count = count+1;
                        for(int i=0; i < jsonArray.length(); i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            PackageQuestModel packageQuestModel = new PackageQuestModel();
                            packageQuestModel.question_title = jsonObject1.getString("question_title");
                            packageQuestModel.input_fields = jsonObject1.getString("input_fields");
                            packageQuestModel.id = jsonObject1.getString("id");
                            packageQuestModel.is_mandatory = jsonObject1.getInt("is_mandatory");
                            packageQuestModel.package_id = packageID;
                            // The count is read once per response, so every question from one
                            // response shares the same label, such as "(2) - Gold".
                            packageQuestModel.package_name = "("+count+") - "+packageName;
                            packageQuestModelList.add(packageQuestModel);
                        }

                        // The group records the inventory id as package_inventory_id and the
                        // package id as packageId; its name ends as the plain packageName since
                        // the second assignment overwrites the numbered one.
                        ShopPackQuestModel shopPackQuestModel = new ShopPackQuestModel();
                        shopPackQuestModel.packageId = packageID;
                        shopPackQuestModel.package_name = "("+count+") - "+packageName;
                        shopPackQuestModel.package_name = packageName;
                        shopPackQuestModel.package_inventory_id = package_id;
                        shopPackQuestModel.packageQuestModelList = packageQuestModelList;
                        shopPackQuestModel.quantity = package_qty;

                        // Appends to whatever SessionManager already holds; on the first response,
                        // when it returns null, a new one-element list is stored instead.
                        List<ShopPackQuestModel> prevPackages = sessionManager.getPackageAnsQuest();
                        if(prevPackages != null){
                            prevPackages.add(shopPackQuestModel);
                            sessionManager.setPackageAnsQuest(prevPackages);
                            List<ShopPackQuestModel> recentNew = sessionManager.getPackageAnsQuest();
                            Log.v("recentNew", recentNew.toString());
                        }else{
                            List<ShopPackQuestModel> newPackages = new ArrayList<>();
                            newPackages.add(shopPackQuestModel);
                            sessionManager.setPackageAnsQuest(newPackages);
                        }
                    }
                }
            }catch (JSONException exception){
                exception.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONArray jsonArray) {

        }

        @Override
        public void onError(String msgError) {

        }
    }; }

    /**
     * Fetches the cart for the current session id and shows its item count; failures only print
     * the error.
     */
    private void getCartListMethod() {
        if (AppUtils.isNetworkAvailable(PackagesListActivity.this)) {
            // The screen's one request queue is made by its first request and stopped in onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(PackagesListActivity.this); // this = context
            Log.v("getCartURL", "= " + AppUtils.GET_CART_ITEMS_SERVICE);
            // getParams runs when the request is sent, so the session id used is the value of the
            // field at that moment.
            StringRequest sr = new StringRequest(Request.Method.POST, AppUtils.GET_CART_ITEMS_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("getCartResponse", "= " + jsonObject.toString());
                        int error_code = jsonObject.getInt("error_code");
                        if (error_code == 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("cart_items");
                            int cartItems = jsonArray.length();
                            // The count is the length of the "cart_items" array, for example three
                            // items shows "3" and reveals checkout.
                            tv_cart_count.setText(String.valueOf(cartItems));
                            if(cartItems > 0){
                                btn_checkout.setVisibility(View.VISIBLE);
                            }else{
                                btn_checkout.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(PackagesListActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() { // Error listener
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("session_id", sessionID);
                    params.put("api_token", sessionManager.getApiToken());
                    System.out.println("params" + params);
                    return params;
                }
            };
            // Each request waits 10000 ms before timing out, with Volley's default retry count and
            // backoff multiplier.
            sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        } else {
            Toast.makeText(PackagesListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the session id, package inventory id and quantity from the last add-to-cart event; the
     * response carries the whole cart, whose size updates the count.
     */
    private void doAddtoCartMethod() {
        if (AppUtils.isNetworkAvailable(PackagesListActivity.this)) {
            if (queue == null) queue = Volley.newRequestQueue(PackagesListActivity.this); // this = context
            Log.v("AddtoCartURL", "= " + AppUtils.ADD_TO_CART_SERVICE);
            StringRequest sr = new StringRequest(Request.Method.POST, AppUtils.ADD_TO_CART_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("addToCartResponse", "= " + jsonObject.toString());
                        int error_code = jsonObject.getInt("error_code");
                        if (error_code == 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("cart_items");
                            int cartItems = jsonArray.length();
                            tv_cart_count.setText(String.valueOf(cartItems));
                            if(cartItems > 0){
                                btn_checkout.setVisibility(View.VISIBLE);
                                // Questions are fetched only after the server confirms a non-empty
                                // cart, so a failed or empty add never records questions.
                                getPackageQuest();
                            }else{
                                btn_checkout.setVisibility(View.GONE);
                            }
                        } else {
                            // A server-reported failure hides checkout and shows the server's
                            // "error" text.
                            btn_checkout.setVisibility(View.GONE);
                            Toast.makeText(PackagesListActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() { // Error listener
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(PackagesListActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("session_id", sessionID);
                    params.put("package_id", package_id);
                    params.put("package_qty", package_qty);
                    params.put("api_token", sessionManager.getApiToken());
                    System.out.println("addToCartParams" + params);
                    return params;
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        } else {
            // The observer showed the spinner before calling here, so the offline branch must
            // close it.
            dismissPb();
            Toast.makeText(PackagesListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private String SessionIDGenerator(){
        return String.valueOf(new SecureRandom().nextInt(99999999));
    }

    /**
     * Loads the packages for the stored event and category, rebuilds the pager from them, and
     * shows the server's error text when error_code is non-zero.
     */
    private void getPackagesMethod() {
        if (AppUtils.isNetworkAvailable(PackagesListActivity.this)) {
            if (queue == null) queue = Volley.newRequestQueue(PackagesListActivity.this); // this = context
            Log.v("getCatPackagesURL", "= " + AppUtils.GET_CAT_PACKAGES_SERVICE);
            StringRequest sr = new StringRequest(Request.Method.POST, AppUtils.GET_CAT_PACKAGES_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        // The list is cleared before parsing, so a JSON error partway leaves it
                        // empty or partly filled and no new adapter is set.
                        packageListArrayList.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("getCatPackagesResponse", "= " + jsonObject.toString());
                        int error_code = jsonObject.getInt("error_code");
                        if (error_code == 0) {
                            // Each element must carry all thirteen keys read below;
                            // JSONObject.getString throws JSONException on a missing one, which
                            // stops the whole parse.
                            JSONArray jsonArray = jsonObject.getJSONArray("no_sub_category_packages");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                HashMap<String, String> packHashMap = new HashMap<>();
                                packHashMap.put("package_colour", jsonObject1.getString("package_colour"));
                                packHashMap.put("package_inventory_id", jsonObject1.getString("package_inventory_id"));
                                packHashMap.put("package_id", jsonObject1.getString("package_id"));
                                packHashMap.put("package_name", jsonObject1.getString("package_name"));
                                packHashMap.put("package_quantity", jsonObject1.getString("package_quantity"));
                                packHashMap.put("package_min_quantity", jsonObject1.getString("package_min_quantity"));
                                packHashMap.put("package_max_quantity", jsonObject1.getString("package_max_quantity"));
                                packHashMap.put("package_image", jsonObject1.getString("package_image"));
                                packHashMap.put("package_price", jsonObject1.getString("package_price"));
                                packHashMap.put("package_vat", jsonObject1.getString("package_vat"));
                                packHashMap.put("package_fee", jsonObject1.getString("package_fee"));
                                packHashMap.put("required_package", jsonObject1.getString("required_package"));
                                packHashMap.put("sort_order", jsonObject1.getString("sort_order"));
                                packageListArrayList.add(packHashMap);
                            }

                            // A fresh adapter is made on every successful response; the indicator
                            // and snap helper are attached to the pager each time.
                            catPackageAdapter = new CatPackageAdapter(PackagesListActivity.this);
                            packages_rc.setAdapter(catPackageAdapter);
                            recyclerIndicator.attachToRecyclerView(packages_rc);
                            snapHelper.attachToRecyclerView(packages_rc);
                        } else {
                            Toast.makeText(PackagesListActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() { // Error listener
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(PackagesListActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("event_id", sessionManager.getStockProEventId());
                    // The category id comes from SessionManager, where PackCategoryAdapter stores
                    // it when a category is tapped.
                    params.put("category_id", sessionManager.getCatId());

                    params.put("api_token", sessionManager.getApiToken());
                    Log.v("Packages_Param", params.toString());
                    return params;
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        } else {
            dismissPb();
            Toast.makeText(PackagesListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue so no further request is dispatched once the activity is gone.
        if (queue != null) queue.stop();
    }

    public void dismissPb() {
        // Closes the shared dialog held statically by TTUtils, which showPb opens; it relies on
        // showPb having run first.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(PackagesListActivity.this, true);
    }

    public void showToast(String message) {
        Toast.makeText(PackagesListActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
