/*
 * Loads the packages for the session's event and subcategory and lets the user add one package to
 * the cart. A successful packages response fills two static lists and either a dropdown spinner or
 * a recycler list. In dropdown mode, picking an entry fills a detail card whose plus and minus
 * buttons keep the quantity within that package's limits. Add to cart encodes the choice into a
 * string and hands it to AddToCartVM. The observer on that view model copies the parts into
 * fields, makes sure a session ID exists, and posts the add-to-cart request. After the server
 * confirms a non-empty cart, one question request is sent per unit of quantity, and each answer
 * group is appended to the list kept in SessionManager. All three POST requests share one lazily
 * created Volley queue.
 */
package com.gauravk.bubblebarsample.shopping;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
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
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView iv_app_logo,iv_cart_list;
   /**
    * Holds one map per package from the last successful packages response, keyed by the JSON field
    * names. It is static, so every instance of this activity shares it, and it is cleared before
    * each refill. The spinner handler finds a package here by package_id and then keeps its index
    * for the quantity and cart buttons.
    */
   public static ArrayList<HashMap<String, String>> packageListArrayList = new ArrayList<HashMap<String, String>>();
    private MaterialBetterSpinner materialDesignSpinner;
  /**
   * Holds one map per dropdown entry, with package_id and package_name. It is filled only when the
   * response enables the dropdown filter. It is appended in the same loop as sizesNamesList, so a
   * spinner position indexes both lists alike.
   */
  public   static ArrayList<HashMap<String, String>> sizesListArrayList = new ArrayList<HashMap<String, String>>();
    private SessionManager sessionManager;
    /**
     * Both values are read from the session in onCreate and sent as parameters of the packages
     * request.
     */
    private String event_id = "", sub_category_id = "";
    private RequestQueue queue;
    private RecyclerView packages_rc;
    /**
     * Holds the names shown in the spinner. The ArrayAdapter built in onCreate wraps this list,
     * and the packages response appends to it.
     */
    private ArrayList<String>  sizesNamesList;
    ImageView iv_add_item, iv_remove_item, iv_package_image;
    TextView tv_item_count, tv_package_name, tv_package_price;
    private TextView btn_checkout;
    private  AddToCartVM addToCartVM;
    CardView cvItem;
    private ConstraintLayout message_layout;
    private TextView tv_error_message, tv_cart_count;
    TextView btn_add_to_cart;
    private  PackageAdapter packageAdapter;
    /**
     * storedSessionID is the raw value from SessionManager. sessionID is the value sent with the
     * cart requests, and it is replaced by a generated one when the stored value is empty or the
     * text null.
     */
    String storedSessionID = "";
    String sessionID = "";
    /**
     * These fields are set by the cart details observer from the last add-to-cart string. They are
     * read later by the add-to-cart parameters, by the loop in getPackageQuest and by the question
     * callback.
     */
    private String package_qty = "";
    private String packageInventoryId = "";
    /**
     * This is the quantity on the detail card, read again from tv_item_count whenever a package is
     * picked or plus or minus is tapped. Add to cart goes ahead only when it is above zero.
     */
    int inItemCount = 0;
    /**
     * Dropdown mode is the default and is replaced only when the starting intent carries the
     * isDropDown extra.
     */
    boolean isDropDown = true;
    ShopPackQuestModel shopPackQuestModel;
    List<ShopPackQuestModel> shopPackQuestModelList = new LinkedList<>();
    List<PackageQuestModel> packageQuestModelList = new LinkedList<>();
    String packageName;
    /**
     * Numbers the question groups over this activity's lifetime. Each question response that has
     * at least one question raises it by one. Three such responses for a package named Gold give
     * the labels (1) - Gold, (2) - Gold and (3) - Gold.
     */
    int count = 0;
    String packageID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packages_activity);
        sessionManager = new SessionManager(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException if the stored theme code is not a color
        // string such as #RRGGBB.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));
        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);
        event_id = sessionManager.getEventId();
        sub_category_id = sessionManager.getSubCatId();
        tv_error_message = findViewById(R.id.tv_error_message);
        tv_cart_count = findViewById(R.id.tv_cart_count);
        message_layout = findViewById(R.id.message_layout);
        message_layout.setVisibility(View.GONE);
        iv_cart_list = findViewById(R.id.iv_cart_list);
        btn_checkout = findViewById(R.id.btn_checkout);
        btn_checkout.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        // Checkout stays hidden until a cart response reports at least one item.
        btn_checkout.setVisibility(View.GONE);
        btn_checkout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackagesActivity.this, CartListActivity.class);
                startActivity(intent);
            }
        });
        iv_package_image = findViewById(R.id.iv_package_image);

        iv_remove_item = findViewById(R.id.iv_remove_item);
        iv_add_item = findViewById(R.id.iv_add_item);
        tv_item_count = findViewById(R.id.tv_item_count);
        tv_package_name = findViewById(R.id.tv_package_name);
        tv_package_price = findViewById(R.id.tv_package_price);
        btn_add_to_cart = findViewById(R.id.btn_add_to_cart);
        cvItem = findViewById(R.id.cvItem);
        packages_rc = findViewById(R.id.packages_rc);
        GridLayoutManager layoutManager = new GridLayoutManager(PackagesActivity.this, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        packages_rc.setLayoutManager(layoutManager);
        // The size given here is only the starting capacity; the list starts empty and is filled
        // by the packages response.
        sizesNamesList = new ArrayList<String>(sizesListArrayList.size());
        storedSessionID = sessionManager.getSessionId();
        // Until the user adds something, the cart list request goes out with the stored session ID
        // exactly as it is.
        sessionID = storedSessionID;
        // One dialog covers both requests below. Each response, failure or offline branch dismisses
        // it, so the first one to return hides it.
        showPb();
        // Both requests go to the same queue, and their responses may arrive in either order.
        getPackagesMethod();
        getCartItemsList();
         // The view model is scoped to this activity. The observer is tied to its lifecycle and
         // receives each cart details string that the Add to cart button passes on.
         addToCartVM = ViewModelProviders.of(this).get(AddToCartVM.class);
         addToCartVM.getCartDetails().observe(this, new Observer<String>() {
             @Override
             public void onChanged(final String s) {
                 // Format: inventory id---quantity---package name---package id
                 String[] cartDetailParts = s.split("---");
                 // For 12---3---Gold---5 the parts are inventory id 12, quantity 3, name Gold and
                 // package id 5.
                 packageInventoryId  = cartDetailParts[0];

                 package_qty = cartDetailParts[1];
                 packageName = cartDetailParts[2];
                 packageID = cartDetailParts[3];

                 storedSessionID = sessionManager.getSessionId();
                 // The stored ID counts as missing when it is empty or equals the text null,
                 // compared without regard to case.
                 if (storedSessionID.equalsIgnoreCase("null") || storedSessionID.isEmpty()) {
                     sessionID = SessionIDGenerator();
                     // nextInt(99999999) returns a value from 0 to 99999998, so the text can be
                     // shorter than eight digits, for example 4521. In that case one more value is
                     // drawn. The store after this branch saves whichever value sessionID then
                     // holds.
                     if (sessionID.length() != 8) {
                         sessionID = SessionIDGenerator();
                     } else {
                         sessionManager.setSessionId(sessionID);
                     }
                     sessionManager.setSessionId(sessionID);
                 } else {
                     sessionID = storedSessionID;
                 }
                 Log.v("DropDownAddToCart", sessionID);
                 // The dialog shown here is closed by the add-to-cart response, by its error
                 // handler or by the offline branch.
                 showPb();
                 doAddtoCartMethod();


             }
         });
        iv_cart_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackagesActivity.this, CartListActivity.class);
                startActivity(intent);
            }
        });
        // Without the extra, isDropDown keeps its default of true.
        if (getIntent().hasExtra("isDropDown")) {
            isDropDown = getIntent().getBooleanExtra("isDropDown", false);
        }
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, sizesNamesList);
        materialDesignSpinner = findViewById(R.id.android_material_design_spinner);
        materialDesignSpinner.setAdapter(adapter);
        materialDesignSpinner.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        materialDesignSpinner.setMetHintTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        materialDesignSpinner.setHighlightColor(Color.parseColor(sessionManager.getThemeTextCode()));
        materialDesignSpinner.setPrimaryColor(Color.parseColor(sessionManager.getThemeTextCode()));
        materialDesignSpinner.setFloatingLabelTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        // Dropdown mode shows the spinner and keeps the detail card hidden until an entry is
        // picked. List mode shows only the recycler, and the card stays hidden.
        if (isDropDown) {
            materialDesignSpinner.setVisibility(View.VISIBLE);
            cvItem.setVisibility(View.GONE);
            packages_rc.setVisibility(View.GONE);
        } else {
            packages_rc.setVisibility(View.VISIBLE);
            materialDesignSpinner.setVisibility(View.GONE);
            cvItem.setVisibility(View.GONE);
        }
        materialDesignSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cvItem.setVisibility(View.VISIBLE);
                // position indexes sizesListArrayList, which lines up with the spinner's names.
                // Its package_id then selects the full record in packageListArrayList.
                final String package_id = sizesListArrayList.get(position).get("package_id");
                for (int i = 0; i < packageListArrayList.size(); i++) {
                     // The copy of i lets the listeners below read min, max and ids from this
                     // record's index when they are clicked.
                     final int itemIndex = i;
                    if (package_id.equalsIgnoreCase(packageListArrayList.get(i).get("package_id"))) {
                        tv_package_name.setText(packageListArrayList.get(i).get("package_name"));
                        tv_package_price.setText(packageListArrayList.get(i).get("package_price"));
                        // Glide loads the image only when getImagePath returns non-empty text;
                        // otherwise the image view keeps whatever it showed before.
                        String package_image = AppUtils.getImagePath(packageListArrayList.get(i).get("package_image"));
                        if (!package_image.isEmpty()) {
                            Glide.with(PackagesActivity.this).load(package_image).thumbnail(1.0f).into(iv_package_image);

                        }


                        String strItemCount = tv_item_count.getText().toString().trim();
                        // Integer.valueOf throws NumberFormatException if the count text is not a
                        // whole number.
                        inItemCount = Integer.valueOf(strItemCount);
                        // Each pick replaces all three click listeners, so they always act on the
                        // package picked most recently.
                        iv_add_item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String strItemCount = tv_item_count.getText().toString().trim();
                                inItemCount = Integer.valueOf(strItemCount);
                                int maxQty = Integer.valueOf(packageListArrayList.get(itemIndex).get("package_max_quantity"));
                                // With max 4, a count of 3 becomes 4. A further tap leaves it at
                                // 4, because 4 < 4 is false.
                                if (inItemCount < maxQty) {
                                    inItemCount = inItemCount + 1;
                                    tv_item_count.setText(String.valueOf(inItemCount));
                                }
                            }
                        });
                        iv_remove_item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String strItemCount = tv_item_count.getText().toString().trim();
                                inItemCount = Integer.valueOf(strItemCount);
                                int minQty = Integer.valueOf(packageListArrayList.get(itemIndex).get("package_min_quantity"));
                                // With min 1, a count of 2 drops to 1. A further tap leaves it at
                                // 1.
                                if (inItemCount > minQty) {
                                    inItemCount = inItemCount - 1;
                                    tv_item_count.setText(String.valueOf(inItemCount));
                                }
                            }
                        });
                        btn_add_to_cart.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
                        btn_add_to_cart.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                 // inItemCount holds the value read when the package was picked or
                                 // when plus or minus was last tapped, so a count of zero adds
                                 // nothing.
                                 if (inItemCount> 0){
                                    String package_inventory_id = packageListArrayList.get(itemIndex).get("package_inventory_id");
                                    String packageName =   packageListArrayList.get(itemIndex).get("package_name");
                                    String packageID =   packageListArrayList.get(itemIndex).get("package_id");
                                    // Builds the four-part string that the observer in onCreate
                                    // splits apart: inventory id, quantity, name and package id.
                                    String cartDetails = package_inventory_id+"---"+String.valueOf(inItemCount)+"---"+packageName+"---"+packageID;
                                    addToCartVM.setCartDetails(cartDetails);

                                 }

                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Handles each question response that getPackageQuest requests. It reads packageID,
     * packageName, packageInventoryId and package_qty from the activity fields at the moment the
     * response arrives.
     */
    RequestCallback getPackQuestCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            Log.v("getPackQuestCallback", response.toString());
            try {
                int error_code = response.getInt("error_code");
                // The list is cleared at the start of every response, whatever error_code says.
                packageQuestModelList.clear();
                if (error_code == 0) {
                    JSONArray jsonArray = response.getJSONArray("package_questions");
                    // Only a response with at least one question raises count and stores a group.
                    if (jsonArray.length() > 0){
                        count = count + 1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PackageQuestModel packageQuestModel = new PackageQuestModel();
                            packageQuestModel.question_title = jsonObject.getString("question_title");
                            packageQuestModel.input_fields = jsonObject.getString("input_fields");
                            packageQuestModel.id = jsonObject.getString("id");
                            packageQuestModel.is_mandatory = jsonObject.getInt("is_mandatory");
                            // packageID, packageName, packageInventoryId and package_qty are read
                            // when the response arrives, from the fields last set by the observer.
                            packageQuestModel.package_id = packageID;
                            packageQuestModel.package_name = "(" + count + ") - " + packageName;
                            packageQuestModelList.add(packageQuestModel);
                        }
                        ShopPackQuestModel shopPackQuestModel = new ShopPackQuestModel();
                        shopPackQuestModel.packageId = packageID;
                        shopPackQuestModel.package_name = "(" + count + ") - " + packageName;
                        shopPackQuestModel.package_inventory_id = packageInventoryId;
                        shopPackQuestModel.packageQuestModelList = packageQuestModelList;
                        shopPackQuestModel.quantity = package_qty;
                        List<ShopPackQuestModel> storedShopPackQuestModels;
                        // The null check treats a null result as nothing stored yet. Otherwise the
                        // new group is appended and the whole list written back, so groups build
                        // up in the session across adds.
                        storedShopPackQuestModels = sessionManager.getPackageAnsQuest();
                        if (storedShopPackQuestModels != null) {
                            storedShopPackQuestModels.add(shopPackQuestModel);
                            sessionManager.setPackageAnsQuest(storedShopPackQuestModels);
                        }else {
                            List<ShopPackQuestModel> newShopPackQuestModels = new ArrayList<>();
                            newShopPackQuestModels.add(shopPackQuestModel);
                            sessionManager.setPackageAnsQuest(newShopPackQuestModels);
                        }
                        Log.v("recentNew", sessionManager.getPackageAnsQuest().toString());
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Errors are ignored: no toast is shown and the progress dialog is not touched.
        @Override
        public void onError(String error) {

        }
    };
    private void getPackageQuest(){
        // Sends one question request per unit, so a package_qty of 3 sends three requests for the
        // same packageID. parseInt throws if package_qty is not numeric; the spinner path always
        // builds it from an int.
        for (int i =0; i <Integer.parseInt( package_qty); i++){
            storedSessionID = sessionManager.getSessionId();
            new PostHandler().getPackageQuest(getPackQuestCallback, sessionManager.getApiToken(), packageID);

        }

    }
    /**
     * Posts the session ID and API token to the cart service. It shows the number of cart items in
     * the counter and reveals checkout only when there is at least one item.
     */
    private void getCartItemsList() {
        if (AppUtils.isNetworkAvailable(this)) {
            // The queue is created on first use by any of the three request methods and reused
            // after that.
            if (queue == null) queue = Volley.newRequestQueue(PackagesActivity.this);
            Log.v("getCartURL", "= " + AppUtils.GET_CART_ITEMS_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.GET_CART_ITEMS_SERVICE, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Dismissed before parsing, so the dialog also closes when the JSON is
                        // malformed.
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("getCartResponse", "= " + jsonObject.toString());
                        if (jsonObject.getInt("error_code") == 0) {
                             // getJSONArray throws JSONException when cart_items is missing. The
                             // catch below logs it and leaves the counter and checkout button as
                             // they were.
                             int itemsArraySize = jsonObject.getJSONArray("cart_items").length();
                             tv_cart_count.setText(String.valueOf(itemsArraySize));
                            if (itemsArraySize >0){
                                btn_checkout.setVisibility(View.VISIBLE);

                            }else {
                                btn_checkout.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(PackagesActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(PackagesActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the request body, so sessionID is read
                    // when the request is sent rather than when it is queued.
                    Map<String, String> params = new HashMap<>();
                    params.put("session_id", sessionID);
                    params.put("api_token", sessionManager.getApiToken());
                    System.out.println("params" + params);
                    return params;
                }
            };
            // Sets a 10-second initial timeout with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            dismissPb();
            Toast.makeText(this,"Check your Internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the observer's inventory ID and quantity with the session ID. On success it updates
     * the cart counter and checkout button the same way the cart list request does.
     */
    private void doAddtoCartMethod() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(PackagesActivity.this);
            Log.v("AddtoCartURL", "= " + AppUtils.ADD_TO_CART_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.ADD_TO_CART_SERVICE, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();

                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("addToCartResponse", "= " + jsonObject.toString());
                        if (jsonObject.getInt("error_code") == 0) {
                            int itemsArraySize = jsonObject.getJSONArray("cart_items").length();
                            tv_cart_count.setText(String.valueOf(itemsArraySize));
                            if (itemsArraySize >0){
                                btn_checkout.setVisibility(View.VISIBLE);
                                // Questions are fetched only after the server confirms a non-empty
                                // cart, using package_qty and packageID as the observer last set
                                // them.
                                getPackageQuest();
                            }else {
                                btn_checkout.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(PackagesActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(PackagesActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("session_id", sessionID);
                    // The server's package_id parameter receives the inventory ID, not packageID.
                    params.put("package_id", packageInventoryId);
                    params.put("package_qty", package_qty);
                    params.put("api_token", sessionManager.getApiToken());
                    System.out.println("addToCartParams_Pack" + params);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            dismissPb();
            Toast.makeText(this,"Check your Internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the decimal text of a uniform value from 0 to 99999998. Values below 10000000 give
     * fewer than eight digits.
     */
    private String SessionIDGenerator() {
        SecureRandom rnd = new SecureRandom();
        return String.valueOf(rnd.nextInt(99999999));
    }

    //get packages Method
    private void getPackagesMethod() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(PackagesActivity.this);
            Log.v("getPackageURL", "= " + AppUtils.GET_PACKAGES_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.GET_PACKAGES_SERVICE, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        // Both static lists are cleared before parsing, so a response with an
                        // error or bad JSON leaves them empty.
                        packageListArrayList.clear();
                        sizesListArrayList.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("getPackageResponse", "= " + jsonObject.toString());
                        if (jsonObject.getInt("error_code") == 0) {
                            message_layout.setVisibility(View.GONE);
                            JSONArray data = jsonObject.getJSONArray("sub_category_packages");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("package_colour", obj.getString("package_colour"));
                                map.put("package_inventory_id", obj.getString("package_inventory_id"));
                                map.put("package_id", obj.getString("package_id"));
                                map.put("package_name", obj.getString("package_name"));
                                map.put("package_quantity", obj.getString("package_quantity"));
                                map.put("package_min_quantity", obj.getString("package_min_quantity"));
                                map.put("package_max_quantity", obj.getString("package_max_quantity"));
                                map.put("package_image", obj.getString("package_image"));
                                map.put("package_price", obj.getString("package_price"));
                                map.put("package_vat", obj.getString("package_vat"));
                                map.put("package_fee", obj.getString("package_fee"));
                                map.put("required_package", obj.getString("required_package"));
                                map.put("sort_order", obj.getString("sort_order"));
                                packageListArrayList.add(map);                            }
                            // Dropdown entries are filled only when enable_dropdown_filter equals
                            // the text 1; otherwise the spinner has nothing to show.
                            if (jsonObject.getString("enable_dropdown_filter").equalsIgnoreCase("1")) {
                                JSONArray sizesArray = jsonObject.getJSONArray("package_dropdown_array");
                                for (int j = 0; j < sizesArray.length(); j++) {
                                    JSONObject obj = sizesArray.getJSONObject(j);
                                    HashMap<String, String> sizesMap = new HashMap<String, String>();
                                    sizesMap.put("package_id", obj.getString("package_id"));
                                    sizesMap.put("package_name", obj.getString("package_name"));
                                    sizesListArrayList.add(sizesMap);
                                    sizesNamesList.add(obj.getString("package_name"));
                                }
                            }
                            // A new adapter is attached to the recycler on every successful
                            // response, even in dropdown mode where the recycler is hidden.
                            packageAdapter = new PackageAdapter(PackagesActivity.this);
                            packages_rc.setAdapter(packageAdapter);
                            packageAdapter.notifyDataSetChanged();

                        } else {
                            // On a server error the message layout replaces the spinner, and the
                            // error text comes straight from the response.
                            message_layout.setVisibility(View.VISIBLE);
                            materialDesignSpinner.setVisibility(View.GONE);
                            tv_error_message.setText(jsonObject.getString("error"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(PackagesActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("event_id", event_id);
                    params.put("sub_category_id", sub_category_id);
                    params.put("api_token", sessionManager.getApiToken());
                    System.out.println("params" + params);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            dismissPb();
            showToast("Check your Internet connection");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/Home closes this screen. Other items go on to the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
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
        // Stops the queue's dispatchers. The queue exists only if one of the request methods has
        // run.
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    //Dismiss Progress
    public void dismissPb() {
        // Each request path calls this once, whether it gets a response, hits an error or finds no
        // network.
        TTUtils.progressDialog.dismiss();
    }

    /**
     * Called before the first two requests in onCreate and again before each add to cart.
     */
    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
