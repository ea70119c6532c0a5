/*
 * Shows an editable user profile screen. It fills the form from the values SessionManager holds
 * and colours the toolbar, labels and buttons with the theme strings SessionManager holds. Tapping
 * the update button checks six required fields in a fixed order, shows the shared progress dialog,
 * then posts every form field (passwords included) as a Volley form POST. On a response whose
 * error_code is not 14, the form values are written back into SessionManager. The Volley queue is
 * created on the first update, reused afterwards and stopped in onDestroy. The progress dialog
 * lives in TTUtils and is shared, so every path that opens it must also close it. Back and up
 * navigation both start BottomBarActivity and finish this screen.
 */
package com.gauravk.bubblebarsample.profile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {

    private Toolbar profile_toolbar;
    private ImageView iv_app_logo;
    /**
     * Label views that are only recoloured with the session's text theme colour, apart from
     * tv_dateofbirth, which opens the date picker, and tv_update_profile, which submits the form.
     */
    private TextView tv_dateofbirth, tv_eventslist_title, tv_update_profile,
            tv_firstname_label, tv_lastname_label, tv_email_label, tv_phone_label, tv_dob_label, tv_address_lone_label, tv_postcode_label
            , tv_cityname_label, tv_country_label,tv_employer_label , tv_certificate_label  , tv_newPassword_label, tv_confirmnewPassword_label ;

    /**
     * Form inputs; the update request reads their trimmed text both to build the POST body and, on
     * success, to store values in SessionManager.
     */
    private EditText et_firstname, et_lastname, et_emailid, et_dateofbirth, et_address_lone, et_postcode, et_cityname, et_country_name, et_employer, et_certificate,
            et_phoneNumber , et_newPassword, et_confirmnewPassword ;
    private SessionManager sessionManager;
    /**
     * Holds the most recently built date picker; each tap on tv_dateofbirth replaces it with a new
     * dialog.
     */
    DatePickerDialog picker;

    /**
     * Created lazily by updateUserProfile, so it stays null if the user never submits; onDestroy
     * checks for that.
     */
    private RequestQueue queue;
    private TextView tv_profile_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_fragment);
        sessionManager = new SessionManager(this);

        profile_toolbar = findViewById(R.id.profile_toolbar);
        setSupportActionBar(profile_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // colour it can parse, so a bad theme value stops onCreate here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        et_firstname = findViewById(R.id.et_firstname);
        et_lastname = findViewById(R.id.et_lastname);
        et_emailid = findViewById(R.id.et_emailid);
        et_dateofbirth = findViewById(R.id.et_dateofbirth);
        et_address_lone = findViewById(R.id.et_address_lone);
        et_postcode = findViewById(R.id.et_postcode);
        et_cityname = findViewById(R.id.et_cityname);
        et_country_name = findViewById(R.id.et_country_name);
        et_phoneNumber = findViewById(R.id.et_phoneNumber);
        et_employer = findViewById(R.id.et_employer);
        et_certificate = findViewById(R.id.et_certificate);
        tv_dateofbirth = findViewById(R.id.tv_dateofbirth);
        et_newPassword = findViewById(R.id.et_newPassword);
        et_confirmnewPassword = findViewById(R.id.et_confirmnewPassword);

        tv_profile_label = findViewById(R.id.tv_profile_label);
        tv_firstname_label = findViewById(R.id.tv_firstname_label);
        tv_lastname_label = findViewById(R.id.tv_lastname_label);
        tv_email_label = findViewById(R.id.tv_email_label);
        tv_phone_label = findViewById(R.id.tv_phone_label);
        tv_dob_label = findViewById(R.id.tv_dob_label);
        tv_address_lone_label = findViewById(R.id.tv_address_lone_label);
        tv_postcode_label = findViewById(R.id.tv_postcode_label);
        tv_cityname_label = findViewById(R.id.tv_cityname_label);
        tv_country_label = findViewById(R.id.tv_country_label);
        tv_employer_label = findViewById(R.id.tv_employer_label);
        tv_certificate_label = findViewById(R.id.tv_certificate_label);
        tv_newPassword_label = findViewById(R.id.tv_newPassword_label);
        tv_confirmnewPassword_label = findViewById(R.id.tv_confirmnewPassword_label);


        // getThemeTextCode is read and parsed once per label, so all fourteen labels take the same
        // colour only as long as the session value stays the same during onCreate.
        tv_profile_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_firstname_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_lastname_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_email_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_phone_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_dob_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_address_lone_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_postcode_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_cityname_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_country_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_employer_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_certificate_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_newPassword_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_confirmnewPassword_label.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_dateofbirth.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        tv_dateofbirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on today's date. Calendar.MONTH is zero-based, as
                // DatePickerDialog expects, so month goes in unchanged.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(UserProfileActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Shown as day-month-year without zero padding. onDateSet's month
                                // is zero-based, hence the +1: picking 5 March 1990 gives
                                // monthOfYear 2 and the text "5-3-1990".
                                et_dateofbirth.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            }
                        }, year, month, day);
                picker.show();
            }
        });

        // Pre-fills the form from the session so an unchanged submit sends back the stored values.
        et_firstname.setText(sessionManager.getFirstName());
        et_lastname.setText(sessionManager.getLastName());
        et_emailid.setText(sessionManager.getEmail());
        et_dateofbirth.setText(sessionManager.getUserDob());
        et_address_lone.setText(sessionManager.getUserAddressLine());
        et_postcode.setText(sessionManager.getUserPostcode());
        et_cityname.setText(sessionManager.getUserCity());
        et_country_name.setText(sessionManager.getUserCountry());
        et_employer.setText(sessionManager.getUserEmployer());

        et_certificate.setText(sessionManager.getCertificateNumber());
        et_phoneNumber.setText(sessionManager.getPhoneNumber());


        tv_update_profile = findViewById(R.id.tv_update_profile);
        tv_update_profile.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        tv_update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in the order first name, last name, email, phone, address
                // line, date of birth. The first failure shows its toast and nothing is sent.
                // trim() makes whitespace-only input count as empty. Postcode, city, country,
                // employer, certificate and both password fields are not checked.
                if (!TextUtils.isEmpty(et_firstname.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(et_lastname.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(et_emailid.getText().toString().trim())) {
                            if (!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())) {
                                if (!TextUtils.isEmpty(et_address_lone.getText().toString().trim())) {
                                    // The date check compares against the four-letter text "null"
                                    // rather than testing for emptiness.
                                    if (!et_dateofbirth.getText().toString().equals("null")) {
                                        // The progress dialog is shown before the network check in
                                        // updateUserProfile runs, which closes it when offline.
                                        showPb();
                                        updateUserProfile();
                                    } else {
                                        showToast("Enter Date of Birth");
                                    }
                                } else {
                                    showToast("Enter Address Line One");
                                }
                            } else {
                                showToast("Enter Phone Number");
                            }
                        } else {
                            showToast("Enter Email");
                        }
                    } else {
                        showToast("Enter Last Name");
                    }
                } else {
                    showToast("Enter First Name");
                }


            }
        });


    }


    private void updateUserProfile() {
        // The offline branch closes the dialog that the click handler opened, so showPb and
        // dismissPb stay paired on every path.
        if (AppUtils.isNetworkAvailable(this)) {
            // One request queue serves every update; onDestroy stops it.
            if (queue == null) queue = Volley.newRequestQueue(this);

            String url = AppUtils.UPDATE_PROFILE_SERVICE;
            Log.v("updateProfileURL", "= " + AppUtils.UPDATE_PROFILE_SERVICE);
            // Volley delivers the listener and error listener on the main thread, so they can
            // touch views and show toasts directly.
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // Closes the dialog before parsing, so it closes even if the body is not
                        // JSON or has no error_code.
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("profileUpdateResponse", "= " + jsonObject.toString());
                        int errorCode = jsonObject.getInt("error_code");
                        // error_code 14 only shows the server's "error" text. Any other code shows
                        // the same text and also saves the form locally.
                        if (errorCode == 14) {
                            Toast.makeText(UserProfileActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(UserProfileActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            // Eleven profile values are saved from the current form text; the two
                            // password fields are sent to the server but never stored in the
                            // session.
                            sessionManager.setEmail(et_emailid.getText().toString().trim());
                            sessionManager.setFirstName(et_firstname.getText().toString().trim());
                            sessionManager.setLastName(et_lastname.getText().toString().trim());
                            sessionManager.setPhoneNumber(et_phoneNumber.getText().toString().trim());
                            sessionManager.setUserCountry(et_country_name.getText().toString().trim());
                            sessionManager.setUserAddressLine(et_address_lone.getText().toString().trim());
                            sessionManager.setUserCity(et_cityname.getText().toString().trim());
                            sessionManager.setUserPostcode(et_postcode.getText().toString().trim());
                            sessionManager.setUserDob(et_dateofbirth.getText().toString().trim());
                            sessionManager.setUserEmployer(et_employer.getText().toString().trim());
                            sessionManager.setCertificateNumber(et_certificate.getText().toString().trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try block, so the raw body is printed whether or not parsing
                    // succeeded.
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure ends here, including timeouts after the retries run out
                    // and non-2xx responses, so all failures show one generic message.
                    dismissPb();
                    Toast.makeText(UserProfileActivity.this, "Server is not responding. Try Again", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The token, user id and organiser id come from the session, not the form, so
                    // they stay the same across edits.
                    params.put("api_token", sessionManager.getApiToken());
                    params.put("user_id", sessionManager.getUserId());
                    params.put("organiser_id", sessionManager.getOrgId());
                    // The email typed in the form, which a success response also stores locally.
                    params.put("email", et_emailid.getText().toString().trim());
                    params.put("phone", et_phoneNumber.getText().toString().trim());
                    params.put("first_name", et_firstname.getText().toString().trim());
                    params.put("last_name", et_lastname.getText().toString().trim());
                    params.put("country",et_country_name.getText().toString().trim());
                    params.put("address_line_1",et_address_lone.getText().toString().trim());
                    params.put("city", et_cityname.getText().toString().trim());
                    params.put("postcode",et_postcode.getText().toString().trim());
                    params.put("employer",et_employer.getText().toString().trim());
                    params.put("date_of_birth", et_dateofbirth.getText().toString().trim());
                    params.put("certificate_number", et_certificate .getText().toString().trim());
                    // Both password fields are always sent, empty strings included when the user
                    // left them blank.
                    params.put("new_password", et_newPassword.getText().toString().trim());
                    params.put("new_password_confirmation",et_confirmnewPassword.getText().toString().trim());

                    // only the keys are logged, the values hold the token and passwords
                    Log.v("profileUpdateResponse", "= " + params.keySet().toString());
                    return params;
                }
            };
            // The timeout is 10 * 1000 = 10000 ms per attempt, with Volley's default retry count
            // and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        } else {
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button starts BottomBarActivity and finishes this screen. The call still
            // falls through to the superclass and returns its result.
            startActivity(new Intent(UserProfileActivity.this, BottomBarActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. This activity then starts BottomBarActivity itself and
        // finishes, so back leads to a newly started main screen.
        super.onBackPressed();
        startActivity(new Intent(UserProfileActivity.this, BottomBarActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop halts the queue's dispatchers so queued requests are not processed after the screen
        // is gone. The null check covers the case where no update was ever attempted.
        if (queue != null) queue.stop();
    }

    public void dismissPb(){
        // Relies on the static TTUtils.progressDialog set by showPb, so it should only run after
        // showPb on the same path.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb(){
        // Opens the app-wide progress dialog for this activity. The true flag is passed straight
        // to TTUtils and its meaning is defined there.
        TTUtils.showProgressDialog(UserProfileActivity.this,true);
    }

    public void showToast(String message){
        // Short toast used for the validation messages; the network paths build their own toasts
        // with their own durations.
        Toast.makeText(UserProfileActivity.this,message,Toast.LENGTH_SHORT).show();
    }
}
