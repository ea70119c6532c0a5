/*
 * Shows the user's cart as loaded from the server, and lets them change quantities, remove lines,
 * pick a delivery mode per line and then check out. Each time the screen resumes it posts the
 * session id and API token, rebuilds the static list of per-line string maps from the JSON, and
 * stores the fee and total strings in fields that later become intent extras. Three view-model
 * observers receive delimited strings and split them into the shared package_id, package_qty and
 * seatId fields; the request builders read those fields. A successful update, delete or delivery
 * change reloads the cart. Checkout either opens the package question screen, when stored answers
 * exist, or verifies the cart with the server and then starts payment. Every network call shows
 * the progress dialog first, and its callback dismisses it; all Volley requests share one queue,
 * which is stopped in onDestroy.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.gauravk.bubblebarsample.model.SeatDetailModel;
import com.gauravk.bubblebarsample.model.ShopPackQuestModel;
import com.gauravk.bubblebarsample.shopping.payment.PaymentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared between the observers, the click listeners and the Volley callbacks, all
 * of which run on the main thread.
 */
public class CartListActivity extends AppCompatActivity {
    private TextView tv_cart_count, btn_pay;
    private ConstraintLayout message_layout;
    private RecyclerView cart_items_rc;
    private TextView tv_error_message;
    private DeleteItemVM deleteItemVM;
    private UpdateCartVM updateCartVM;
    private DeliveryM deliveryM;
    /**
     * Both start as the stored session id; sessionID is the one sent with every cart, update,
     * delete, delivery and verify request.
     */
    String storedSessionID = "", sessionID = "";
    private String event_id = "", sub_category_id = "";
    /**
     * Set by the delete and update observers and read by the getParams of the update request, so
     * it holds the quantity of the most recent event.
     */
    private String package_qty = "";
    /**
     * Set by all three observers; the delete and update requests and the delivery choice on the
     * Done button all send this value.
     */
    private String package_id = "";
    private String seatId = ""; // for remove cart and delete package question answer
    /**
     * Both are copied from the cart response; at checkout totalOrder is replaced by the displayed
     * grand total, and both are passed on as intent extras.
     */
    private String subTotal = "", totalOrder = "";
    /**
     * Like the three fee fields below, this is taken as a string from the cart response and passed
     * unchanged to the question or payment screen.
     */
    private String vatfee = "";
    private String included_fee = "";
    private String gateway_fee = "";
    private String custom_package_fee = "";
    private SessionManager sessionManager;
    private RequestQueue queue;
    /**
     * Read once in onCreate and compared only in the home and back handlers.
     */
    private String stockType = "";
    private Toolbar toolbar;
    private ImageView iv_app_logo;
    /**
     * A new adapter is created on each successful cart load.
     */
    private CartAdapter cartAdapter;

    /**
     * Overlay that holds the delivery-mode picker; the delivery observer shows it, and Done hides
     * it once a mode is chosen.
     */
    ConstraintLayout clNumberPicker;
    TextView tvPack;
    View view;
    TextView tvVat;
    TextView tvVatValue;
    TextView tvGrandTotal;
    TextView tvShipFee;
    TextView tvGtotal;
    TextView tvShipValue;
    NumberPicker packagePicker;
    Button btnDone;

    String selectedDelivery;

    /**
     * Public and static, and cleared and refilled on each cart response; the delivery observer
     * looks up a row in it by the position it receives, so that position has to refer to the list
     * as it was last filled.
     */
    public static ArrayList<HashMap<String, String>> cartItemsListArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> sizesListArrayList = new ArrayList<>();

    /**
     * Both flags stay false unless the starting intent carries them, and only the home and back
     * handlers read them.
     */
    boolean isfromSeatPackage = false;
    boolean isfromNoSub = false;

    /**
     * Reloaded from the session manager in onCreate, on checkout and on each delete, so it
     * reflects whatever was last stored there.
     */
    List<ShopPackQuestModel> shopPackQuestModelList = new ArrayList<>();
    /**
     * Loaded once in onCreate; deleteItemQuestionById updates entries in it and writes the whole
     * list back.
     */
    List<SeatDetailModel> selectedSeatList = new ArrayList<>();

    /**
     * A LinkedHashMap keeps insertion order, so picker index i matches the i-th key when Done
     * copies the key set into a list.
     */
    HashMap<String, String> deliveryoptionList = new LinkedHashMap<>();

    /**
     * Sets up the views and theme colours, reads the session values and intent flags, and
     * registers the three observers and the click listeners; the cart is not loaded here but in
     * onResume, which runs right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);

        sessionManager = new SessionManager(this);
        deliveryM = ViewModelProviders.of(this).get(DeliveryM.class);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored theme codes must be colour strings such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        storedSessionID = sessionManager.getSessionId();
        sessionID = storedSessionID;
        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);
        event_id = sessionManager.getEventId();
        sub_category_id = sessionManager.getSubCatId();
        tv_cart_count = findViewById(R.id.tv_cart_count);
        btn_pay = findViewById(R.id.btn_pay);
        btn_pay.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        view = findViewById(R.id.view);
        tvVat = findViewById(R.id.tvVat);
        tvVatValue = findViewById(R.id.tvVatValue);
        tvGrandTotal = findViewById(R.id.tvGrandTotal);
        tvGtotal = findViewById(R.id.tvGtotal);
        packagePicker = findViewById(R.id.packagePicker);
        clNumberPicker = findViewById(R.id.clNumberPicker);
        btnDone = findViewById(R.id.btnDone);
        tvPack = findViewById(R.id.tvPack);
        tvShipFee = findViewById(R.id.tvShipFee);
        tvShipValue = findViewById(R.id.tvShipValue);

        view.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        tvGrandTotal.setTextColor(Color.parseColor(sessionManager.getSecondThemeCode()));
        tvGtotal.setTextColor(Color.parseColor(sessionManager.getSecondThemeCode()));

        clNumberPicker.setBackgroundColor(Color.LTGRAY);
        btnDone.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        stockType = sessionManager.getStockType();

        // If an extra is absent the flag keeps its false default.
        if (getIntent().hasExtra("isfromSeatPackage")) {
            isfromSeatPackage = getIntent().getBooleanExtra("isfromSeatPackage", false);
        }

        if (getIntent().hasExtra("isfromNoSub")) {
            isfromNoSub = getIntent().getBooleanExtra("isfromNoSub", false);
        }

        shopPackQuestModelList = sessionManager.getPackageAnsQuest();
        selectedSeatList = sessionManager.getSelectedSeat();

        deleteItemVM = ViewModelProviders.of(this).get(DeleteItemVM.class);
        // The delete event is "packageId&&qty&&seatIds", so "12&&3&&45,46" gives package_id "12",
        // package_qty "3" and seatId "45,46"; the fields must be set before deletePackageMethod,
        // because its params read package_id.
        deleteItemVM.getCartDetails().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {

                String split[] = s.split("&&");
                package_id = split[0];
                package_qty = split[1];
                seatId = split[2];

                // The response and error listeners of the delete request dismiss this dialog.
                showPb();

                deletePackageMethod();
                // The local answers and seats are cleared at once, without waiting for the
                // server's reply to the removal request.
                deleteItemQuestionById(package_id, seatId);
            }
        });

        updateCartVM = ViewModelProviders.of(this).get(UpdateCartVM.class);
        // The update event is "packageId-qty", so "12-4" gives package_id "12" and package_qty
        // "4"; neither part can contain a dash, or the fields shift.
        updateCartVM.getCartDetails().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                String split[] = s.split("-");
                package_id = split[0];
                package_qty = split[1];

                showPb();

                updateCartDetailsMethod();
            }
        });

        // The delivery event is "packageId---packageName---position", for example "12---VIP---0";
        // the position picks the cart row whose option labels are read below.
        deliveryM.getShipFee().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {

                String split[] = s.split("---");
                package_id = split[0];
                String packageName = split[1];
                String position = split[2];
                // A fresh map replaces the previous row's options so none of them carry over to
                // this row.
                deliveryoptionList = new LinkedHashMap<>();
                List<String> titleList = new ArrayList<String>();

                // Each of the five keys exists in a row map only when that cart line came with
                // delivery_options, so this lookup depends on the row having them; only options
                // with a non-empty label are kept, in the fixed order e-ticket, collect, standard,
                // recorded, next day.
                if (!cartItemsListArrayList.get(Integer.parseInt(position)).get("e-ticket").isEmpty()) {
                    deliveryoptionList.put("e-ticket", cartItemsListArrayList.get(Integer.parseInt(position)).get("e-ticket"));
                }
                if (!cartItemsListArrayList.get(Integer.parseInt(position)).get("collect").isEmpty()) {
                    deliveryoptionList.put("collect", cartItemsListArrayList.get(Integer.parseInt(position)).get("collect"));
                }
                if (!cartItemsListArrayList.get(Integer.parseInt(position)).get("standard").isEmpty()) {
                    deliveryoptionList.put("standard", cartItemsListArrayList.get(Integer.parseInt(position)).get("standard"));
                }
                if (!cartItemsListArrayList.get(Integer.parseInt(position)).get("recorded").isEmpty()) {
                    deliveryoptionList.put("recorded", cartItemsListArrayList.get(Integer.parseInt(position)).get("recorded"));
                }
                if (!cartItemsListArrayList.get(Integer.parseInt(position)).get("next day").isEmpty()) {
                    deliveryoptionList.put("next day", cartItemsListArrayList.get(Integer.parseInt(position)).get("next day"));
                }

                // The map values are the labels shown to the user; the keys are the mode codes
                // that Done sends to the server. With e-ticket "E-Ticket", collect "" and standard
                // "Post", the titles are ["E-Ticket", "Post"].
                for (Map.Entry<String, String> entry : deliveryoptionList.entrySet()) {
                    titleList.add(entry.getValue());
                }

                String[] optionTitles = titleList.toArray(new String[0]);

                // With no options the overlay stays hidden and nothing can be chosen for this row.
                if (optionTitles.length > 0) {
                    // The picker is filled and shown after 1000 ms through a Handler on the
                    // calling thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clNumberPicker.setVisibility(View.VISIBLE);

                            tvPack.setText("SELECT DELIVERY MODE: " + packageName.toUpperCase());

                            // A range of 0 to length-1 matches the label array, so picker value i
                            // is the index of both the i-th label and the i-th key; two labels
                            // give a range of 0 to 1.
                            packagePicker.setMaxValue(optionTitles.length - 1);
                            packagePicker.setMinValue(0);
                            packagePicker.setDisplayedValues(optionTitles);
                        }
                    }, 1000);
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key set is copied in insertion order, so with keys [e-ticket, standard] a
                // picker value of 1 selects "standard".
                List<String> keyList = new ArrayList<String>(deliveryoptionList.keySet());
                String key = keyList.get(packagePicker.getValue());
                String value = deliveryoptionList.get(key);

                // Only when the chosen label is non-empty is the overlay hidden and the mode sent.
                if (!value.isEmpty()) {
                    clNumberPicker.setVisibility(View.GONE);
                    Log.v("Selected", key + "/" + value + " -- " + packagePicker.getValue());

                    // The key, not its label, is sent, together with the package id the delivery
                    // observer last set.
                    updateDelivery(package_id, key);
                } else {
                    Toast.makeText(CartListActivity.this, "Please select delivery mode", Toast.LENGTH_SHORT).show();
                }
            }
        });


        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // strip the leading currency symbol from the total as loaded
                totalOrder = tvGtotal.getText().toString().substring(1);
                // For example, a displayed "$25.00" is stored and sent as "25.00", and this value
                // replaces the totalOrder that came with the cart response.
                sessionManager.setOrderTotal(totalOrder);

                // The answers are read again so that any stored on another screen are seen; any
                // stored answers send the user to the question screen with the fee extras,
                // otherwise the cart is verified first.
                shopPackQuestModelList = sessionManager.getPackageAnsQuest();
                if (shopPackQuestModelList != null && shopPackQuestModelList.size() != 0) {
                    Intent in = new Intent(CartListActivity.this, PackageQuestionActivity.class);
                    in.putExtra("vatfee", vatfee);
                    in.putExtra("included_fee", included_fee);
                    in.putExtra("gateway_fee", gateway_fee);
                    in.putExtra("custom_package_fee", custom_package_fee);
                    in.putExtra("subTotal", subTotal);
                    in.putExtra("totalOrder", totalOrder);
                    startActivity(in);
                } else {
                    // An empty list replaces a null result so the field is never left null after
                    // checkout.
                    shopPackQuestModelList = new ArrayList<>();
                    verifyCart();
                }
            }
        });

        cart_items_rc = findViewById(R.id.cart_items_rc);
        // One span in vertical orientation lays the cart out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        cart_items_rc.setLayoutManager(gridLayoutManager);
    }

    /**
     * Handles the verify request; the array variant does nothing, and the object variant reads
     * error_code and the error text.
     */
    RequestCallback verifyCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            Log.i("verifyCallback", response.toString());
            // The dialog is dismissed before parsing, so it closes on both outcomes and on a
            // JSONException.
            dismissPb();

            try {
                int error_code = response.getInt("error_code");
                String error_msg = response.getString("error");

                // Only error code 0 goes on to payment; any other code shows the server's error
                // text.
                if (error_code == 0) {
                    proceedPayment();
                } else {
                    Toast.makeText(CartListActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            dismissPb();
            Toast.makeText(CartListActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Passes the same six strings as the question screen gets; totalOrder here is the one taken
     * from the displayed total when Pay was tapped.
     */
    private void proceedPayment() {
        Intent in = new Intent(CartListActivity.this, PaymentActivity.class);
        in.putExtra("vatfee", vatfee);
        in.putExtra("included_fee", included_fee);
        in.putExtra("gateway_fee", gateway_fee);
        in.putExtra("custom_package_fee", custom_package_fee);
        in.putExtra("subTotal", subTotal);
        in.putExtra("totalOrder", totalOrder);
        startActivity(in);
    }

    /**
     * Sends the session id, API token and the stored customer name, email and address to the
     * verify service; when offline it shows a toast and never opens the dialog.
     */
    private void verifyCart() {
        if (AppUtils.isNetworkAvailable(this)) {
            showPb();

            new PostHandler().shopVerifyCart(verifyCallback, sessionID, sessionManager.getApiToken(), sessionManager.getEmail(), sessionManager.getFirstName(), sessionManager.getLastName(), sessionManager.getUserCountry(), sessionManager.getUserAddressLine(), sessionManager.getUserCity(), sessionManager.getUserPostcode());
        } else {
            Toast.makeText(CartListActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cart is reloaded on every resume, so coming back from the question or payment screen
     * shows the server's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showPb();
        getCartListMethod();
    }

    /**
     * Sends the chosen delivery mode for one package; when offline it returns without a toast, and
     * the overlay has already been hidden.
     */
    public void updateDelivery(String packId, String deliveryMode) {
        if (AppUtils.isNetworkAvailable(this)) {
            showPb();
            new PostHandler().updateShipFee(deliveryCallBack, sessionManager.getApiToken(), sessionID, packId, deliveryMode);
        }
    }

    /**
     * Shows the server's message whatever the result; on success the cart reload keeps the dialog
     * open and dismisses it when its own response arrives, and on failure or bad JSON it is
     * dismissed here.
     */
    RequestCallback deliveryCallBack = new RequestCallback() {
        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            Log.v("deliveryCallBack", response.toString());

            if (response != null) {
                try {
                    int error_code = response.getInt("error_code");
                    String error_msg = response.getString("error");

                    Toast.makeText(CartListActivity.this, error_msg, Toast.LENGTH_SHORT).show();

                    if (error_code == 0) {
                        getCartListMethod();
                    } else {
                        dismissPb();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissPb();
                }
            }
        }

        @Override
        public void onError(String error) {
            dismissPb();
            Toast.makeText(CartListActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Clears local state for a removed cart line: it drops every stored question-answer entry for
     * the package and marks the matching selected seats as not sent, then saves both lists back to
     * the session manager.
     */
    public void deleteItemQuestionById(String packId, String seatIds) {
        Log.v("deleteItemQuestionById", "-" + packId + "-" + seatIds);

        shopPackQuestModelList = sessionManager.getPackageAnsQuest();
        if (shopPackQuestModelList != null && shopPackQuestModelList.size() > 0) {
            // Removing through the iterator lets entries be dropped during traversal without a
            // ConcurrentModificationException.
            Iterator<ShopPackQuestModel> itr = shopPackQuestModelList.iterator();
            while (itr.hasNext()) {
                if (itr.next().package_inventory_id.equals(packId)) {
                    itr.remove();
                }
            }
            // The stored answers are deleted and the filtered list is written back in their place.
            sessionManager.deleteAnsPack();
            sessionManager.setPackageAnsQuest(shopPackQuestModelList);
        }

        if (selectedSeatList != null && selectedSeatList.size() > 0) {
            for (int i = 0; i < selectedSeatList.size(); i++) {
                SeatDetailModel seatDetailModel = selectedSeatList.get(i);

                // For packId "12" and seatIds "45,46", a seat with package id "12" and id 45 is
                // marked unsent, while seat 47 or a seat of another package is left as it is.
                String[] arraySeat = seatIds.split(",");
                for (String seatId : arraySeat) {
                    Log.v("cartDetails", seatId + " - " + packId);

                    // Both sides are compared as strings, and the seat id is matched ignoring
                    // case.
                    if (seatDetailModel.getPackageId().equals(String.valueOf(packId)) && (String.valueOf(seatDetailModel.getId())).equalsIgnoreCase(seatId)) {
                        seatDetailModel.setSent(false);
                        selectedSeatList.set(i, seatDetailModel);
                    }
                }
            }
            // The stored seats are deleted and replaced by the updated list.
            sessionManager.deleteSelectedSeat();
            sessionManager.setSelectedSeat(selectedSeatList);
        }
    }

    /*UPDATE CART ITEMS*/
    private void updateCartDetailsMethod() {
        if (AppUtils.isNetworkAvailable(this)) {
            // The screen's one request queue, created on the first call and stopped in onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("updateCartURL", "= " + AppUtils.UPDATE_CART_ITEMS_SERVICE);

            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.UPDATE_CART_ITEMS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The dismiss comes first inside the try so the dialog closes even
                                // if the body is not valid JSON.
                                dismissPb();
                                JSONObject jsonObject = new JSONObject(response);
                                Log.v("updateCartResponse", "= " + jsonObject.toString());

                                int error_code = jsonObject.getInt("error_code");

                                if (error_code == 0) {
                                    // The dialog is reopened because getCartListMethod only
                                    // dismisses it from its own callbacks.
                                    showPb();
                                    getCartListMethod();
                                } else {
                                    String message = jsonObject.getString("error");
                                    Toast.makeText(CartListActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("" + "response" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(CartListActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("session_id", sessionID);
                    params.put("package_id", package_id);
                    params.put("package_qty", package_qty);
                    params.put("api_token", sessionManager.getApiToken());

                    System.out.println("" + "params" + params);

                    return params;
                }
            };

            // 10000 ms is the initial timeout; the retry count and backoff multiplier stay at
            // Volley's defaults.
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            queue.add(request);
        } else {
            dismissPb();
            Toast.makeText(CartListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /*DELETE ITEM*/
    private void deletePackageMethod() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("deleteItemURL", "= " + AppUtils.REMOVE_CART_ITEMS_SERVICE);

            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.REMOVE_CART_ITEMS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                dismissPb();
                                JSONObject jsonObject = new JSONObject(response);
                                Log.v("DeleteItemResponse", "= " + jsonObject.toString());

                                int error_code = jsonObject.getInt("error_code");
                                String message = jsonObject.getString("error");
                                // On success the dialog is reopened for the reload, and the
                                // message is shown alongside it.
                                if (error_code == 0) {
                                    showPb();
                                    getCartListMethod();
                                    Toast.makeText(CartListActivity.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(CartListActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("" + "response" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(CartListActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("session_id", sessionID);
                    params.put("package_id", package_id);
                    params.put("api_token", sessionManager.getApiToken());
                    System.out.println("" + "params" + params);

                    return params;
                }
            };

            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            queue.add(request);
        } else {
            dismissPb();
            Toast.makeText(CartListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /*GET CART LIST*/
    private void getCartListMethod() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.i("getCartURL", "= " + AppUtils.GET_CART_ITEMS_SERVICE);

            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.GET_CART_ITEMS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                dismissPb();
                                // The list is cleared before parsing, so a nonzero error code
                                // leaves it empty.
                                cartItemsListArrayList.clear();
                                JSONObject jsonObject = new JSONObject(response);
                                Log.i("getCartResponse", "= " + jsonObject.toString());

                                int statusCode = jsonObject.getInt("error_code");
                                if (statusCode == 0) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("cart_items");
                                    // The count shown is the number of cart lines, not the sum of
                                    // their quantities.
                                    int cartLineCount = jsonArray.length();
                                    tv_cart_count.setText(String.valueOf(cartLineCount));

                                    if (cartLineCount > 0) {
                                        btn_pay.setVisibility(View.VISIBLE);
                                    } else {
                                        btn_pay.setVisibility(View.GONE);
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject innerObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> cartDetailsMap = new HashMap<String, String>();
                                        cartDetailsMap.put("package_id", innerObject.getString("package_id"));
                                        cartDetailsMap.put("package_name", innerObject.getString("package_name"));
                                        cartDetailsMap.put("package_qty", innerObject.getString("package_qty"));
                                        cartDetailsMap.put("package_price", innerObject.getString("package_price"));

                                        // Seat names are joined with commas and the trailing comma
                                        // is cut with setLength, so ["A1","A2"] becomes "A1,A2"; a
                                        // missing or empty array is stored as "-".
                                        if (innerObject.has("seat_names")) {
                                            StringBuilder joinedSeatNames = new StringBuilder();
                                            JSONArray arrayRow = innerObject.getJSONArray("seat_names");
                                            if (arrayRow.length() > 0) {
                                                for (int j = 0; j < arrayRow.length(); j++) {
                                                    String rowVal = String.valueOf(arrayRow.get(j));
                                                    joinedSeatNames.append(rowVal);
                                                    joinedSeatNames.append(',');
                                                }
                                                joinedSeatNames.setLength(joinedSeatNames.length() - 1);
                                                cartDetailsMap.put("seat_name", joinedSeatNames.toString());
                                            } else {
                                                cartDetailsMap.put("seat_name", "-");
                                            }
                                        } else {
                                            cartDetailsMap.put("seat_name", "-");
                                        }

                                        // Seat ids are joined the same way, and "0" stands for a
                                        // line without seats; deleteItemQuestionById splits this
                                        // form on commas.
                                        if (innerObject.has("seat_ids")) {
                                            StringBuilder joinedSeatIds = new StringBuilder();
                                            JSONArray arrayRow = innerObject.getJSONArray("seat_ids");
                                            Log.i("arraySeatId", " = " + arrayRow.length());

                                            if (arrayRow.length() > 0) {
                                                for (int j = 0; j < arrayRow.length(); j++) {
                                                    String rowVal = String.valueOf(arrayRow.get(j));
                                                    joinedSeatIds.append(rowVal);
                                                    joinedSeatIds.append(',');
                                                }
                                                joinedSeatIds.setLength(joinedSeatIds.length() - 1);
                                                cartDetailsMap.put("seat_id", joinedSeatIds.toString());
                                            } else {
                                                cartDetailsMap.put("seat_id", "0");
                                            }
                                        } else {
                                            cartDetailsMap.put("seat_id", "0");
                                        }

                                        // The five option keys are stored only when
                                        // delivery_options is present and not null, and a missing
                                        // option is stored as an empty label, which the delivery
                                        // observer skips.
                                        if (innerObject.has("delivery_options") && !innerObject.isNull("delivery_options")) {
                                            JSONObject deliveryOptions = innerObject.getJSONObject("delivery_options");

                                            if (deliveryOptions.has("e-ticket")) {
                                                cartDetailsMap.put("e-ticket", deliveryOptions.getString("e-ticket"));
                                            } else {
                                                cartDetailsMap.put("e-ticket", "");
                                            }

                                            if (deliveryOptions.has("collect")) {
                                                cartDetailsMap.put("collect", deliveryOptions.getString("collect"));
                                            } else {
                                                cartDetailsMap.put("collect", "");
                                            }

                                            if (deliveryOptions.has("standard")) {
                                                cartDetailsMap.put("standard", deliveryOptions.getString("standard"));
                                            } else {
                                                cartDetailsMap.put("standard", "");
                                            }

                                            if (deliveryOptions.has("recorded")) {
                                                cartDetailsMap.put("recorded", deliveryOptions.getString("recorded"));
                                            } else {
                                                cartDetailsMap.put("recorded", "");
                                            }

                                            if (deliveryOptions.has("next day")) {
                                                cartDetailsMap.put("next day", deliveryOptions.getString("next day"));
                                            } else {
                                                cartDetailsMap.put("next day", "");
                                            }
                                        }

                                        // An absent or null selection is stored as an empty
                                        // string, so the row always has this key.
                                        if (innerObject.has("selected_delivery_option") && !innerObject.isNull("selected_delivery_option")) {
                                            cartDetailsMap.put("selected_delivery_option", innerObject.getString("selected_delivery_option"));
                                        } else {
                                            cartDetailsMap.put("selected_delivery_option", "");
                                        }

                                        cartItemsListArrayList.add(cartDetailsMap);
                                    }

                                    Log.i("cartItemsListArrayList", " = " + cartItemsListArrayList.toString());

                                    // The adapter is created only after every row has been added
                                    // to the list.
                                    cartAdapter = new CartAdapter(CartListActivity.this);
                                    cart_items_rc.setAdapter(cartAdapter);
                                    cartAdapter.notifyDataSetChanged();

                                    // getString throws JSONException if one of these keys is
                                    // missing; the catch then shows the server-error toast, even
                                    // though the list and adapter have already been updated.
                                    vatfee = jsonObject.getString("vat");
                                    included_fee = jsonObject.getString("included_fees");
                                    gateway_fee = jsonObject.getString("gateway_fees");
                                    custom_package_fee = jsonObject.getString("custom_package_fees");
                                    subTotal = jsonObject.getString("sub_total");
                                    totalOrder = jsonObject.getString("total_order");
                                    // org.json returns the text "null" for a JSON null, so an empty
                                    // cart, an empty total and a null total hide the checkout button.
                                    if (cartLineCount == 0 || totalOrder.isEmpty() || totalOrder.equalsIgnoreCase("null")) {
                                        btn_pay.setVisibility(View.GONE);
                                    } else {
                                        btn_pay.setVisibility(View.VISIBLE);
                                    }
                                    btn_pay.setText("Checkout");

                                    // The VAT and grand total are shown exactly as the server
                                    // sends them; checkout later drops the first character of the
                                    // total.
                                    tvVatValue.setText(vatfee);
                                    tvGtotal.setText(totalOrder);

                                    // When shipping_fee is absent, the shipping views keep
                                    // whatever visibility they had before.
                                    if (jsonObject.has("shipping_fee")) {
                                        String shipping_fee = jsonObject.getString("shipping_fee");

                                        // value without the leading currency symbol
                                        String shipFeeRawValue = shipping_fee.substring(1);

                                        // For "$4.50" the value 4.5 is above zero, so the row
                                        // shows "$4.50"; for "$0.00" both shipping views are
                                        // hidden.
                                        if (Double.parseDouble(shipFeeRawValue) > 0) {
                                            tvShipFee.setVisibility(View.VISIBLE);
                                            tvShipValue.setVisibility(View.VISIBLE);
                                            tvShipValue.setText(shipping_fee);
                                        } else {
                                            tvShipFee.setVisibility(View.GONE);
                                            tvShipValue.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // A nonzero error code shows the server's text and leaves the
                                    // adapter and totals unchanged.
                                    Toast.makeText(CartListActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                dismissPb();
                                Toast.makeText(CartListActivity.this, "Server Error. Please try again later.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            System.out.println("" + "response" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Toast.makeText(CartListActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Only the session id and token are sent; the server decides which cart lines
                    // belong to them.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("session_id", sessionID);
                    params.put("api_token", sessionManager.getApiToken());
                    Log.i("GetCart", params.toString());
                    return params;
                }
            };

            int socketTimeout = 10000; // 10 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            queue.add(request);
        } else {
            dismissPb();
            Toast.makeText(CartListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (stockType.equalsIgnoreCase("bar")) {
                finish();
            } else if (stockType.equalsIgnoreCase("pre-order")) {
                finish();
            } else if (isfromSeatPackage) {
                finish();
            } else if (isfromNoSub) {
                finish();
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (stockType.equalsIgnoreCase("bar")) {
            finish();
        } else if (stockType.equalsIgnoreCase("pre-order")) {
            finish();
        } else if (isfromSeatPackage) {
            finish();
        } else if (isfromNoSub) {
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Dismisses the dialog held in TTUtils.progressDialog, the one that showPb opens.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    /**
     * Opens the progress dialog through TTUtils for this activity; every request path calls this
     * before or around its request.
     */
    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    /**
     * Shows a short toast for the given message on this activity.
     */
    public void showToast(String msg) {
        Toast.makeText(CartListActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
