/*
 * Runs the checkout payment screen. onCreate reads the order's fee strings from the launching
 * Intent, sets up a card form and themed buttons, and may resume a retry countdown saved in
 * SessionManager. Pressing Pay passes a one-second debounce, card-form validation and the terms
 * checkbox, then calls doCardStreamPayment, which sends a SALE request to the Cardstream gateway
 * on a background AsyncTask. A gateway response code of "0" leads to doTransaction, which posts
 * the order through PostHandler; completeCallback then swaps the payment layout for the success
 * layout and clears session order state. Code "65554" instead saves the order total and starts a
 * countdown that keeps Pay disabled, while other codes show a message and re-enable Pay.
 */
package com.gauravk.bubblebarsample.shopping.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.braintreepayments.cardform.view.CardForm;
import com.cardstream.payment.Gateway;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {


    static final String DIRECT_URL = "https://gateway.cardstream.com/direct/";
    static final String TAG = PaymentActivity.class.getName();
    static final String MERCHANT_ID = AppUtils.merchentID;
    static final String MERCHANT_SECRET = AppUtils.merchentKey;

    /**
     * Built once when the class loads and shared by every instance of this activity, using the
     * merchant values read from AppUtils at that moment. doCardStreamPayment's background task
     * calls directRequest on it.
     */
    static final Gateway gateway = new Gateway(DIRECT_URL, MERCHANT_ID, MERCHANT_SECRET);

    private Toolbar toolbar;
    private ConstraintLayout payment_layout, success_layout;
    private SessionManager sessionManager;
    private RequestQueue queue;
    private ImageView iv_app_logo;
    private TextView btnBuy, tv_total_amount, tv_termsCoditions, btn_continue;
    private EditText et_postcode, et_address;
    private CheckBox cb_termscondition;
    private CardForm cardForm;
    private CardInputWidget cardInputWidget;
    /**
     * Set asynchronously by the onSuccess callback in generateStripeToken to the id of the token
     * Stripe returns; it starts empty.
     */
    private String stripeToken = "";
    private String publishableKey = "YOUR_PUBLISHABLE_KEY"; // Replace with your PUBLISHABLE KEY
    /**
     * Filled from the launching Intent's extras in onCreate and forwarded unchanged as strings to
     * doTransaction and the update requests. No arithmetic is done on them here.
     */
    private String subTotal = "", totalOrder = "", vatfee = "", included_fee = "", gateway_fee = "", custom_package_fee = "";
    private TextView tv_firstname, tv_lastname, tv_amount;
    /**
     * Stays non-null: onCreate sets it to the extra when present and to "" otherwise, so the
     * isEmpty checks in the update requests' getParams can't throw.
     */
    String answerObject = "";
    private String stockType = "";
    /**
     * "1" or "0", derived in onCreate from the session stock type. It is sent with every order,
     * and when it is "1" the update requests also add stock_pro_event_id.
     */
    private String is_pre_order = "";
    /**
     * Last remaining time reported by the countdown's onTick, in milliseconds.
     */
    long timeInMilliseconds;
    private Runnable runnable;
    /**
     * Debounce flag for Pay: the first click sets it, and a delayed runnable clears it one second
     * later, so further clicks in that second do nothing.
     */
    boolean isClicked = false;
    String  FORMAT = "%02d:%02d:%02d";
    Handler handler = new Handler();
    private String signatureKey = "YOUR_SIGNATURE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        sessionManager = new SessionManager(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Color.parseColor throws IllegalArgumentException if the stored theme code is not a
        // colour string it accepts, so the session must hold a valid one before this screen opens.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));
        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);


        btnBuy = findViewById(R.id.btnBuy);

        btnBuy.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        cardForm = findViewById(R.id.card_form);
        stockType = sessionManager.getStockType();
        // The comparison ignores case, so "Pre-Order" also counts as a pre-order; any other stock
        // type gives "0".
        if (stockType.equalsIgnoreCase("pre-order")) {
            is_pre_order = "1";
        } else {
            is_pre_order = "0";
        }

        btn_continue = findViewById(R.id.btn_continue);
        btn_continue.setVisibility(View.GONE);
        et_postcode = findViewById(R.id.et_postcode);
        et_address = findViewById(R.id.et_address);
        tv_total_amount = findViewById(R.id.tv_total_amount);
        // This view is hidden, but its text is still read: doCardStreamPayment parses it as a
        // BigDecimal before building the gateway request.
        tv_total_amount.setText(sessionManager.getOrderTotal());
        tv_total_amount.setVisibility(View.GONE);

        payment_layout = findViewById(R.id.payment_layout);
        success_layout = findViewById(R.id.success_layout);
        // The success layout stays hidden until one of the order-completion handlers receives
        // error_code 0 and swaps it in for payment_layout.
        success_layout.setVisibility(View.GONE);

        tv_firstname = findViewById(R.id.tv_firstname);
        tv_lastname = findViewById(R.id.tv_lastname);
        tv_amount = findViewById(R.id.tv_amount);

        cb_termscondition = findViewById(R.id.cb_termscondition);
        tv_termsCoditions = findViewById(R.id.tv_termsCoditions);

        tv_termsCoditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // getExtras() returns null when the Intent carries no extras, so this screen must be
        // started with a bundle. getString gives null for any key that is missing.
        subTotal = getIntent().getExtras().getString("subTotal");
        totalOrder = getIntent().getExtras().getString("totalOrder");
        vatfee = getIntent().getExtras().getString("vatfee");
        included_fee = getIntent().getExtras().getString("included_fee");
        gateway_fee = getIntent().getExtras().getString("gateway_fee");
        custom_package_fee = getIntent().getExtras().getString("custom_package_fee");
        // The hasExtra check keeps answerObject at "" rather than null when no answers were
        // passed.
        if (getIntent().hasExtra("answerObject")) {
            answerObject = getIntent().getExtras().getString("answerObject");
        } else {
            answerObject = "";
        }


        // Card number, expiry and CVV are required, while postal code and mobile are not, so
        // cardForm.isValid() below only checks the first three.
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .postalCodeRequired(false)
                .mobileNumberRequired(false)
                .mobileNumberExplanation("SMS is required on this number")
                .setup(this);
        // Makes the CVV field numeric and masked, like a password field.
        cardForm.getCvvEditText().setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored while isClicked is set. Accepted clicks always schedule the
                // reset, including ones that fail validation, so the user can retry one second
                // later.
                if (!isClicked) {
                    isClicked = true;
                    if (cardForm.isValid()) {

                        if (cb_termscondition.isChecked()) {
                            // Pay is disabled before the request so the card cannot be charged
                            // twice. It is re-enabled by onPostExecute for non-success codes, or
                            // by the order-completion handlers.
                            btnBuy.setEnabled(false);
                            btnBuy.setBackgroundColor(getResources().getColor(R.color.lightGray));

                            doCardStreamPayment();

                        } else {
                            showToast("Accept Terms & Conditions to continue");
                        }
                    } else {
                        Toast.makeText(PaymentActivity.this, "Please complete the form", Toast.LENGTH_LONG).show();
                    }

                    // Debounce: accept the next click after one second
                    new android.os.Handler().postDelayed(

                            () -> {
                                isClicked = false;
                            },
                            1000);


                }
            }
        });

        btn_continue.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        // Continue returns to BottomBarActivity and finishes this screen, so Back does not reopen
        // a completed payment.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentActivity.this, BottomBarActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Runs last so that a saved countdown can override the Pay button state set above.
        showTimer();
    }

    /**
     * A retry countdown resumes only when the saved countdown total is non-empty and equals this
     * order's totalOrder. A null total, or one that does not match, clears both saved values and
     * resets Pay to enabled and themed. An empty total changes nothing.
     */
    private void showTimer() {
        String countDownTotal = sessionManager.getCountDownTotal();
        if (countDownTotal != null) {
            if (!countDownTotal.isEmpty()) {
                // The totals are compared as plain strings, so a saved "10.00" does not match a
                // totalOrder of "10.0" and would clear the countdown.
                if (countDownTotal.equals(totalOrder)) {

                    long countDown = sessionManager.getCountDown();
                    Log.v("Countdown", String.valueOf(countDown));

                    // A saved remaining time of 0 starts a full 5×60×1000 = 300000 ms countdown.
                    // Any other value resumes from where the last countdown left off.
                    if (countDown == 0) {
                        long totalTime = 5*60*1000;
                            showCountDown(totalTime);

                    } else {
                        showCountDown(countDown);
                    }
                } else {
                    sessionManager.deleteCountDown();
                    sessionManager.deleteCountDownTotal();
                    btnBuy.setText("Pay");
                    btnBuy.setEnabled(true);
                    btnBuy.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

                }
            }
        } else {
            sessionManager.deleteCountDown();
            sessionManager.deleteCountDownTotal();
            btnBuy.setText("Pay");
            btnBuy.setEnabled(true);
            btnBuy.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));


        }

    }

    /**
     * Ticks every 1000 ms and saves the remaining time to the session on each tick, so showTimer
     * can resume it if the screen is reopened for the same total.
     */
    private void showCountDown(long countDown) {


        CountDownTimer countDownTimer = new CountDownTimer(countDown, 1000) {

            public void onTick(long millisUntilFinished) {
                timeInMilliseconds = millisUntilFinished;
                sessionManager.setCountDown(timeInMilliseconds);

                // Worked example: 125000 ms left gives minutes = 125000 / 60000 % 60 = 2 and
                // seconds = 125 % 60 = 5, so the button reads "Retry payment in 02:05".
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                long hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                String str = "Retry payment in " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                btnBuy.setText(str);
                btnBuy.setEnabled(false);
                // Each tick re-disables Pay, which keeps it locked even if another path enabled it
                // during the countdown.
                btnBuy.setBackgroundColor(Color.GRAY);

            }

            // Restores the themed, enabled Pay button and deletes both saved values, so the next
            // showTimer call does not restart the countdown.
            public void onFinish() {
                btnBuy.setText("Pay");
                btnBuy.setEnabled(true);
                btnBuy.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
                sessionManager.deleteCountDown();
                sessionManager.deleteCountDownTotal();
            }

        }.start();


    }

    /**
     * Builds the gateway request from the card form and session fields, then submits it off the
     * main thread. The response code decides between finishing the order, starting a retry
     * countdown, or showing a message.
     */
    private void doCardStreamPayment() {

        HashMap request = new HashMap();

        // BigDecimal throws NumberFormatException if the hidden total text is not a plain number,
        // which happens before any dialog or request.
        BigDecimal amount = new BigDecimal(tv_total_amount.getText().toString());
        request.put("action", "SALE");
        // The amount sent to the gateway is the totalOrder string exactly as the launching Intent
        // supplied it.
        request.put("amount", totalOrder);
        request.put("cardNumber", cardForm.getCardNumber());
        // Month and year are joined with a slash in the form the card form returns them.
        request.put("cardExpiryDate", cardForm.getExpirationMonth() + "/" + cardForm.getExpirationYear());
        request.put("cardCVV", cardForm.getCvv());
        // Address line, city and country are joined with single spaces into one address field.
        request.put("customerAddress", sessionManager.getUserAddressLine()+" "+sessionManager.getUserCity()+" "+sessionManager.getUserCountry());
        request.put("customerPostCode", sessionManager.getUserPostcode());
        request.put("customerName", sessionManager.getFirstName());
        request.put("customerPhone", sessionManager.getPhoneNumber());
        request.put("customerEmail", sessionManager.getEmail());
        request.put("countryCode", "826");
        request.put("currencyCode", "826");

        request.put("orderRef", "TotalTickets - ANDROID");
        request.put("type", "2");

        // Card details are left out of the log
        HashMap loggedRequest = new HashMap(request);
        loggedRequest.remove("cardNumber");
        loggedRequest.remove("cardExpiryDate");
        loggedRequest.remove("cardCVV");
        Log.v("doCardStreamPayment", "= " + loggedRequest.toString());



        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Shown in onPreExecute and hidden in onPostExecute, so it covers only the gateway call
        // itself.
        final ProgressDialog progress = new ProgressDialog(this);
        // doInBackground runs the blocking gateway call on a worker thread. onPreExecute and
        // onPostExecute run on the UI thread, which lets them touch views.
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected void onPreExecute() {
                progress.setMessage("Please wait");
                progress.show();
            }

            @Override
            protected Map<String, String> doInBackground(Void... voids) {

                try {
                    // Blocks until the gateway answers. Each key of the response is logged before
                    // the map is returned.
                    Map responseMap = gateway.directRequest(request);
                    for (Object key : responseMap.keySet()) {
                        Log.i(TAG, key + " = " + responseMap.get(key));
                    }
                    return responseMap;
                } catch (Exception e) {
                    Log.e(TAG, "Gateway submit failed", e);

                    // On any exception, a substitute map is returned with responseMessage set to
                    // the exception's message and state set to its class name. It has no
                    // responseCode, so onPostExecute falls through to the default branch and shows
                    // that message.
                    HashMap<String, String> responseMap = new HashMap<String, String>();
                    responseMap.put("responseMessage", e.getMessage());
                    responseMap.put("state", e.getClass().getName());

                    return responseMap;
                }
            }

            @Override
            protected void onPostExecute(Map<String, String> responseMap) {
                if (progress.isShowing()) {
                    progress.hide();
                }
                if (responseMap.containsKey("vcsResponseMessage"))
                    alert.setMessage(responseMap.get("vcsResponseMessage"));
                if (responseMap.containsKey("state"))
                    alert.setTitle(responseMap.get("state"));
                else
                    alert.setTitle("???");
                Log.i("PaymentResponse", "= " + responseMap.toString());
                String transactionId = responseMap.get("transactionID");
                String responseCode = responseMap.get("responseCode");
                String responseMessage = responseMap.get("responseMessage");
                // A null code becomes "" so the comparisons below cannot throw. An empty code
                // matches no branch and shows responseMessage.
                if (responseCode == null) {
                    responseCode = "";
                }
                // Code "0" shows the TTUtils progress dialog and hands the transaction id plus
                // session and fee values to doTransaction. Pay stays disabled until
                // completeCallback re-enables it.
                if (responseCode.equalsIgnoreCase("0")) {
                    showPb();
                    doTransaction(subTotal, sessionManager.getUserAddressLine(), sessionManager.getFirstName(),
                            transactionId, answerObject, sessionManager.getEmail(), vatfee, sessionManager.getUserPostcode(),
                            sessionManager.getApiToken(), sessionManager.getLastName(), sessionManager.getPhoneNumber(),
                            sessionManager.getSessionId(), custom_package_fee, included_fee, gateway_fee, sessionManager.getOrderTotal(), is_pre_order,
                            sessionManager.getUserCity(),sessionManager.getUserCountry(),sessionManager.getStockProEventId());
                } else if (responseCode.equalsIgnoreCase("2")) {
                    // Codes "2", "4" and "5" each show a fixed message, and Pay is re-enabled
                    // below.
                    showToast("Invalid Card Details");
                } else if (responseCode.equalsIgnoreCase("4")) {
                    showToast("Card Declined - Keep Card");
                } else if (responseCode.equalsIgnoreCase("5")) {
                    showToast("Card Declined");
                } else if (responseCode.equals("65554")) {
                    // Start a retry countdown tied to this order total
                    sessionManager.deleteCountDown();
                    // Clears any saved remaining time first so showTimer does not resume an old
                    // one. It then saves this order's total, so showTimer's equality check matches
                    // and starts the countdown.
                    sessionManager.setCountDownTotal(totalOrder);
                    showToast("Please wait for 5 minutes and retry payment. Thank you");
                    showTimer();


                } else {

                    // The default branch shows the gateway's responseMessage, or the exception
                    // message from the substitute map.
                    showToast(responseMessage);

                }
                // After a decline the user may correct the card and pay again.
                if (!responseCode.equalsIgnoreCase("0") && !responseCode.equals("65554")) {
                    // Code "0" is left out because the completion handlers re-enable Pay. Code
                    // "65554" is left out because its countdown keeps Pay disabled until onFinish.
                    btnBuy.setEnabled(true);
                    btnBuy.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
                }



            }
        }.execute();
    }

    /**
     * Takes every order field as a parameter and passes them to PostHandler.shopCompleteOrder,
     * whose result arrives in completeCallback. Without a network, it closes the progress dialog
     * that onPostExecute opened and leaves Pay disabled.
     */
    private void doTransaction(String total_order, String addres_line_1, String firstName, String transaction_id, String answerList, String email, String vat, String postCode, String apiToken, String lastName,
                               String mobile, String session_id, String custom_package_fee, String included_fee, String gateway_fee, String orderTotal,
                               String is_pre_order, String city, String country, String stockProEventId) {
        if (AppUtils.isNetworkAvailable(PaymentActivity.this)) {
            new PostHandler().shopCompleteOrder(completeCallback, total_order, addres_line_1, firstName, transaction_id, answerList,
                    email, vat, postCode, apiToken, lastName, mobile,
                    session_id, custom_package_fee, included_fee, gateway_fee, orderTotal, is_pre_order,
                    city, country,stockProEventId);

        } else {
            dismissPb();
            Toast.makeText(PaymentActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the completed order as form fields to AppUtils.UPDATE_PAYMENT_SERVICE through Volley.
     * The response is handled the same way as in completeCallback, except that error_code 18 has
     * no special case.
     */
    private void doBarUpdateTransaction(final String transaction_id) {
        if (AppUtils.isNetworkAvailable(PaymentActivity.this)) {
            // The queue is created lazily, shared with doUpdateTransaction, and stopped in
            // onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(PaymentActivity.this);

            // Initialize a new StringRequest
            Log.i("completeOrderURL", "= " + AppUtils.UPDATE_PAYMENT_SERVICE);
            StringRequest completeOrderRequest = new StringRequest(Request.Method.POST, AppUtils.UPDATE_PAYMENT_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // The progress dialog is dismissed before parsing, so it closes even when
                        // the body is not valid JSON.
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.i("completeOrderResponse", "= " + jsonObject.toString());
                        int error_code = jsonObject.getInt("error_code");

                        // error_code 0 swaps in the success layout, shows the returned order_total
                        // with a pound sign, and clears the session id, answers, seat selection
                        // and queue id.
                        if (error_code == 0) {
                            payment_layout.setVisibility(View.GONE);
                            success_layout.setVisibility(View.VISIBLE);
                            btn_continue.setVisibility(View.VISIBLE);
                            JSONObject order_data = jsonObject.getJSONObject("order_data");
                            String order_total = order_data.getString("order_total");
                            String order_reference = order_data.getString("order_reference");

                            tv_firstname.setText(sessionManager.getFirstName());
                            tv_lastname.setText(sessionManager.getLastName());
                            tv_amount.setText("\u00A3" + order_total);
                            sessionManager.setSessionId("");
                            sessionManager.deleteAnsPack();
                            sessionManager.deleteSelectedSeat();
                            sessionManager.setQueueId("");


                            // The server's "error" text is shown on success as well as on failure.
                            Toast.makeText(PaymentActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            success_layout.setVisibility(View.GONE);
                            btn_continue.setVisibility(View.GONE);
                            Toast.makeText(PaymentActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }

                        // A missing key above throws JSONException, which jumps to the catch and
                        // skips this re-enable of Pay.
                        btnBuy.setEnabled(true);
                        btnBuy.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Log.i("Payment_Params", error.toString());
                    Toast.makeText(PaymentActivity.this, getResources().getString(R.string.contact_support), Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("sub_total", subTotal);
                    params.put("address_line_1", sessionManager.getUserAddressLine());
                    params.put("first_name", sessionManager.getFirstName());
                    params.put("transaction_id", transaction_id);
                    // answerList is sent only when answers were passed in, and stock_pro_event_id
                    // only for pre-orders.
                    if (!answerObject.isEmpty()) {
                        params.put("answerList", answerObject);
                    }
                    params.put("email", sessionManager.getEmail());
                    params.put("vat", vatfee);
                    params.put("post_code", sessionManager.getUserPostcode());
                    params.put("api_token", sessionManager.getApiToken());
                    params.put("last_name", sessionManager.getLastName());
                    params.put("mobile", sessionManager.getPhoneNumber());
                    params.put("session_id", sessionManager.getSessionId());
                    params.put("custom_package_fees", custom_package_fee);
                    params.put("included_fees", included_fee);
                    params.put("gateway_fees", gateway_fee);
                    params.put("total_order", sessionManager.getOrderTotal());
                    params.put("is_pre_order", is_pre_order);
                    params.put("city", sessionManager.getUserCity());
                    params.put("country", sessionManager.getUserCountry());
                    if(is_pre_order.equals("1")) {
                        params.put("stock_pro_event_id", sessionManager.getStockProEventId());
                    }

                    // The API token is left out of the log
                    Map<String, String> loggedParams = new HashMap<>(params);
                    loggedParams.remove("api_token");
                    Log.i("Payment_Params", loggedParams.toString());
                    return params;
                }
            };
            // Uses a 200000 ms timeout with 0 retries, so a slow server is waited on rather than
            // sent the order a second time.
            completeOrderRequest.setRetryPolicy(new DefaultRetryPolicy(
                    200000,
                    0,
                    1.0f));

            queue.add(completeOrderRequest);


        } else {
            dismissPb();
            Toast.makeText(PaymentActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the same request and handles the reply the same way as doBarUpdateTransaction; only
     * the log tag on its parameters and errors differs.
     */
    private void doUpdateTransaction(final String transaction_id) {
        if (AppUtils.isNetworkAvailable(PaymentActivity.this)) {
            // Reuses the queue that doBarUpdateTransaction may already have created.
            if (queue == null) queue = Volley.newRequestQueue(PaymentActivity.this);

            Log.i("completeOrderURL", "= " + AppUtils.UPDATE_PAYMENT_SERVICE);
            StringRequest completeOrderRequest = new StringRequest(Request.Method.POST, AppUtils.UPDATE_PAYMENT_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // The progress dialog is closed first, so a body that fails to parse still
                        // leaves the UI usable.
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.i("completeOrderResponse", "= " + jsonObject.toString());
                        int error_code = jsonObject.getInt("error_code");

                        if (error_code == 0) {
                            payment_layout.setVisibility(View.GONE);
                            success_layout.setVisibility(View.VISIBLE);
                            btn_continue.setVisibility(View.VISIBLE);
                            JSONObject order_data = jsonObject.getJSONObject("order_data");
                            String order_total = order_data.getString("order_total");
                            String order_reference = order_data.getString("order_reference");

                            tv_firstname.setText(sessionManager.getFirstName());
                            tv_lastname.setText(sessionManager.getLastName());
                            tv_amount.setText("\u00A3" + order_total);
                            sessionManager.setSessionId("");
                            sessionManager.deleteAnsPack();
                            sessionManager.deleteSelectedSeat();
                            sessionManager.setQueueId("");


                            // The server's "error" text is shown on success as well as on failure.
                            Toast.makeText(PaymentActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            success_layout.setVisibility(View.GONE);
                            btn_continue.setVisibility(View.GONE);
                            Toast.makeText(PaymentActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }

                        // Skipped if parsing throws JSONException, which leaves Pay disabled.
                        btnBuy.setEnabled(true);
                        btnBuy.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    Log.i("paramsNewUpdate", error.toString());
                    Toast.makeText(PaymentActivity.this, getResources().getString(R.string.contact_support), Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("sub_total", subTotal);
                    params.put("address_line_1", sessionManager.getUserAddressLine());
                    params.put("first_name", sessionManager.getFirstName());
                    params.put("transaction_id", transaction_id);
                    if (!answerObject.isEmpty()) {
                        params.put("answerList", answerObject);
                    }
                    params.put("email", sessionManager.getEmail());
                    params.put("vat", vatfee);
                    params.put("post_code", sessionManager.getUserPostcode());
                    params.put("api_token", sessionManager.getApiToken());
                    params.put("last_name", sessionManager.getLastName());
                    params.put("mobile", sessionManager.getPhoneNumber());
                    params.put("session_id", sessionManager.getSessionId());
                    params.put("custom_package_fees", custom_package_fee);
                    params.put("included_fees", included_fee);
                    params.put("gateway_fees", gateway_fee);
                    params.put("total_order", sessionManager.getOrderTotal());
                    params.put("is_pre_order", is_pre_order);
                    params.put("city", sessionManager.getUserCity());
                    params.put("country", sessionManager.getUserCountry());
                    if(is_pre_order.equals("1")) {
                        params.put("stock_pro_event_id", sessionManager.getStockProEventId());
                    }

                    // The API token is left out of the log
                    Map<String, String> loggedParams = new HashMap<>(params);
                    loggedParams.remove("api_token");
                    Log.i("paramsNewUpdate", loggedParams.toString());
                    return params;
                }
            };
            // A single attempt with a 200000 ms timeout, so the order is never re-posted
            // automatically.
            completeOrderRequest.setRetryPolicy(new DefaultRetryPolicy(
                    200000,
                    0,
                    1.0f));

            queue.add(completeOrderRequest);


        } else {
            dismissPb();
            Toast.makeText(PaymentActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    ///////////////////////////////////////////////////////// Complete Orders REST Handler //////////////////////////////////////////////////////////////////////////////////

    RequestCallback completeCallback = new RequestCallback() {
        // Handles the shopCompleteOrder result started by doTransaction. "error" is read before
        // branching, so a reply without it throws and only the progress dialog is closed.
        // error_code 0 shows the success layout, 18 shows a dialog, and any other code shows a
        // toast. In all three cases Pay is then re-enabled.
        @Override
        public void onSuccess(JSONObject response) {
            Log.i("completeCallback", " = " + response.toString());
            dismissPb();
            try {
                int error_code = response.getInt("error_code");
                String error = response.getString("error");
                if (error_code == 0) {
                    payment_layout.setVisibility(View.GONE);
                    success_layout.setVisibility(View.VISIBLE);
                    btn_continue.setVisibility(View.VISIBLE);
                    JSONObject order_data = response.getJSONObject("order_data");
                    String order_total = order_data.getString("order_total");
                    String order_reference = order_data.getString("order_reference");

                    tv_firstname.setText(sessionManager.getFirstName());
                    tv_lastname.setText(sessionManager.getLastName());
                    tv_amount.setText("\u00A3" + order_total);
                    // Clears the session id, answers, seat selection and queue id so the finished
                    // order does not carry into the next purchase.
                    sessionManager.setSessionId("");
                    sessionManager.deleteAnsPack();
                    sessionManager.deleteSelectedSeat();
                    sessionManager.setQueueId("");


                    Toast.makeText(PaymentActivity.this, error, Toast.LENGTH_LONG).show();
                } else if (error_code == 18) {
                    // error_code 18 shows a blocking dialog. Its OK button opens BottomBarActivity
                    // with position 1 in the extras and finishes this screen.
                    new AlertDialog.Builder(PaymentActivity.this)
                            .setTitle("Failed")
                            .setMessage(error)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Bundle localBundle = new Bundle();
                                    localBundle.putInt("position", 1);
                                    Intent intent = new Intent(PaymentActivity.this, BottomBarActivity.class);
                                    intent.putExtras(localBundle);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();


                } else {
                    // Hides the success views again so a failed order keeps the payment form on
                    // screen.
                    Toast.makeText(PaymentActivity.this, error, Toast.LENGTH_LONG).show();
                    success_layout.setVisibility(View.GONE);
                    btn_continue.setVisibility(View.GONE);
                }
                btnBuy.setEnabled(true);
                btnBuy.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onError(String error) {
            // Transport failures only close the dialog and point the user to support. Pay is not
            // re-enabled here.
            dismissPb();
            Log.i("Payment_Params", error);
            Toast.makeText(PaymentActivity.this, getResources().getString(R.string.contact_support), Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Integer.valueOf throws NumberFormatException if the card form's month or year is not
     * numeric. A card that passes validateCard is sent to Stripe, and the token id arrives later
     * in the callback.
     */
    private void generateStripeToken() {
        Card card = new Card(cardForm.getCardNumber(),
                Integer.valueOf(cardForm.getExpirationMonth()),
                Integer.valueOf(cardForm.getExpirationYear()),
                cardForm.getCvv());

        boolean validation = card.validateCard();
        if (!validation) {
            Toast.makeText(this, "Invalid Card", Toast.LENGTH_SHORT).show();
        } else {
            Stripe stripe = new Stripe(this, publishableKey);
            stripe.createToken(
                    card,
                    new TokenCallback() {
                        public void onSuccess(Token token) {
                            // The callback runs after this method has returned, so stripeToken is
                            // only set once Stripe answers.
                            Log.v("StripeToken", " = " + token.getId());
                            stripeToken = token.getId();
                        }

                        public void onError(Exception error) {
                            // Show localized error message
                            dismissPb();
                            Toast.makeText(PaymentActivity.this, error.getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow finishes this screen, and the event is still passed to the
        // superclass.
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
     * queue is null here unless an update request was made, hence the check before stopping its
     * dispatchers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Dismisses the dialog held in TTUtils.progressDialog. showPb opens one through
     * TTUtils.showProgressDialog, and every completion and error path calls this method.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    /**
     * Opens the shared TTUtils progress dialog that covers the order-completion call.
     */
    public void showPb() {
        TTUtils.showProgressDialog(this, true);

    }


    /**
     * Shows a short toast; used for gateway decline messages and the terms check.
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
