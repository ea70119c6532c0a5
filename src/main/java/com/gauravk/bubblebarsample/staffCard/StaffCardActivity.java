/*
 * Shows a staff member's card. On creation it themes the views, opens the shared progress dialog
 * and posts the user's id and token to a card-list endpoint. Each listed card then triggers a
 * second POST for that card's details, whose answer fills the organiser, name, membership number
 * and secret code and is turned into a QR bitmap by CodeGenerator. Both calls share one queue
 * created on first use and stopped in onDestroy. The error-code, empty-list, network-error and
 * offline branches close the dialog, and all but the offline branch also hide the ticket layout.
 */
package com.gauravk.bubblebarsample.staffCard;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.gauravk.bubblebarsample.memberCards.CodeGenerator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffCardActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    /**
     * Created by whichever request method runs first and then reused, so list and details requests
     * go through the same queue. It stays null until then, which onDestroy checks.
     */
    private RequestQueue queue;
    ConstraintLayout ticket_layout;
    private TextView tv_organizer, tv_package, tv_name, tv_membership_number, tv_secret_code;
    private ImageView iv_qr_code, iv_app_logo;
    /**
     * Hold the latest QR bitmap and the string it encodes, both written by the generateCode
     * callback.
     */
    private Bitmap output;
    private String inputStr;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_card);
        // Order matters here. sessionManager must exist before setupView reads the theme colour,
        // and setupView must find the views before setUpDefault colours them. showPb runs before
        // the request because the response paths call dismissPb on the dialog it opens.
        sessionManager = new SessionManager(this);
        setupView();
        setUpDefault();
        showPb();
        getMemberCardsList();
    }

    /**
     * Posts user_id and api_token and, when error_code is 0, calls getCardDetails once per listed
     * card with its member_card_id and member_id. With two cards, two detail requests run and both
     * write into the same views, so the card whose response arrives last is the one shown.
     */
    private void getMemberCardsList() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("StaffCardList", "= " + AppUtils.APP_STAFF_MEMBER_CARD_LIST);
            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.APP_STAFF_MEMBER_CARD_LIST, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        Log.v("StaffCardListResponse", "= " + jobj.toString());
                        // getInt throws JSONException when the key is missing or not numeric,
                        // which drops into the catch below.
                        int errorcode = jobj.getInt("error_code");

                        if (errorcode == 0) {
                            JSONArray jresult_array = jobj.getJSONArray("member_card_list");
                            // An empty list starts no details request, so the dialog is closed here.
                            if (jresult_array.length() == 0) {
                                dismissPb();
                                ticket_layout.setVisibility(View.GONE);
                                Toast.makeText(StaffCardActivity.this, jobj.getString("error"), Toast.LENGTH_LONG).show();
                            }
                            for (int i = 0; i < jresult_array.length(); i++) {
                                JSONObject jCard = jresult_array.getJSONObject(i);
                                HashMap<String, String> hash = new HashMap<String, String>();
                                hash.put("member_card_id", jCard.getString("member_card_id"));
                                hash.put("member_id", jCard.getString("member_id"));
                                hash.put("secret_code", jCard.getString("secret_code"));

                                // The dialog stays open here; the details response closes it.
                                getCardDetails(jCard.getString("member_card_id"), jCard.getString("member_id"));
                            }
                        } else {
                            dismissPb();
                            ticket_layout.setVisibility(View.GONE);
                            Toast.makeText(StaffCardActivity.this, jobj.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    error.printStackTrace();
                    ticket_layout.setVisibility(View.GONE);
                    Toast.makeText(StaffCardActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());

                    return params;

                }
            };
            // The first attempt waits 10 s and one retry is allowed. Volley grows the timeout by
            // timeout × multiplier, so the retry waits 20 s (10 + 10 × 1.0) before the error
            // listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(request);
        } else {
            dismissPb();
            Toast.makeText(StaffCardActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the session credentials plus one card's two ids. Only error_code 28 is taken as
     * success and fills the card views; any other code hides the layout and shows the server's
     * error text.
     */
    private void getCardDetails(String memberCardId, String memberId) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("StaffCardInfo", "= " + AppUtils.APP_STAFF_MEMBER_CARD_INFO);
            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.APP_STAFF_MEMBER_CARD_INFO, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Closed before parsing, so a JSONException below still leaves no dialog
                        // on screen.
                        dismissPb();
                        JSONObject jobj = new JSONObject(response);
                        Log.v("StaffCardInfoResponse", "= " + jobj.toString());
                        int errorcode = jobj.getInt("error_code");

                        if (errorcode == 28) {
                            JSONObject mResultObj = jobj.getJSONObject("member_card_data");
                            tv_organizer.setText(mResultObj.getString("organiser"));
                            tv_name.setText("Name : " + mResultObj.getString("name"));
                            tv_membership_number.setText("Membership No.: " + mResultObj.getString("membership_number"));

                            // Colours are applied again after the text is set. Color.parseColor
                            // accepts forms such as #RRGGBB and throws IllegalArgumentException
                            // for anything it cannot parse.
                            tv_organizer.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            tv_package.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            tv_name.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            tv_membership_number.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            // The QR image is set from generateCode's listener, not here.
                            generateCode(mResultObj.getString("qr_data"));

                            tv_secret_code.setText(mResultObj.getString("secret_code"));
                            tv_secret_code.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                        } else {
                            ticket_layout.setVisibility(View.GONE);
                            Toast.makeText(StaffCardActivity.this, jobj.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    error.printStackTrace();
                    ticket_layout.setVisibility(View.GONE);
                    Toast.makeText(StaffCardActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());

                    params.put("member_card_id", memberCardId);
                    params.put("member_id", memberId);

                    return params;

                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(request);
        } else {
            dismissPb();
            Toast.makeText(StaffCardActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the qr_data string to CodeGenerator. When its listener receives the bitmap, the bitmap
     * and its input are stored in fields and the bitmap is shown in iv_qr_code.
     */
    private void generateCode(final String input) {
        CodeGenerator codeGenerator = new CodeGenerator();
        codeGenerator.generateQRFor(input);
        codeGenerator.setResultListener(new CodeGenerator.ResultListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                output = bitmap;
                inputStr = input;
                iv_qr_code.setImageBitmap(bitmap);
            }
        });
        codeGenerator.execute();
    }


    /**
     * Finds every view the rest of the class uses, so it must run before setUpDefault or any
     * response handler. setSupportActionBar comes first so that getSupportActionBar returns the
     * toolbar's bar, whose background takes the session theme colour.
     */
    private void setupView() {
        ticket_layout = findViewById(R.id.ticket_layout);
        tv_organizer = findViewById(R.id.tv_organizer);
        tv_package = findViewById(R.id.tv_package);
        tv_name = findViewById(R.id.tv_name);
        tv_membership_number = findViewById(R.id.tv_membership_number);
        tv_secret_code = findViewById(R.id.tv_secret_code);
        iv_qr_code = findViewById(R.id.iv_qr_code);
        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));
    }

    /**
     * Gives the labels the theme text colour before any data arrives; the details handler sets the
     * same colour again on success.
     */
    private void setUpDefault() {  /*Setting default values*/

        tv_organizer.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_package.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_name.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_membership_number.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_secret_code.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

    }
    /**
     * super.onBackPressed already finishes this activity. BottomBarActivity is then started
     * explicitly so that back lands on it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(StaffCardActivity.this, BottomBarActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The toolbar's up arrow (android.R.id.home) goes to BottomBarActivity in the same way; other
     * items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(StaffCardActivity.this, BottomBarActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the dialog held statically by TTUtils, so showPb must have created it first, as
     * onCreate does.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    /**
     * Stopping the queue ends its dispatchers, so requests still pending are not processed after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }
}
