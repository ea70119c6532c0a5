/*
 * Checks the two fields locally, then posts them with Volley as form parameters to LOGIN_SERVICE
 * while a progress dialog is shown. The JSON reply decides the outcome. An error_code of 0 copies
 * the user object's fields into SessionManager and marks the session logged in, then opens
 * BottomBarActivity and finishes this screen. Any other code, bad JSON or a network error shows a
 * toast instead. The progress dialog lives in the static TTUtils.progressDialog field, so showPb
 * and dismissPb work as a pair through that field.
 */
package com.gauravk.bubblebarsample;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.signup.SignUpActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The log-in screen: email and password are posted to the login service; on success the user is
 * stored in the session and the home screen opens. "Sign up" opens SignUpActivity.
 */
public class LandingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView iv_app_logo;
    private EditText et_email, et_password;
    private Button btn_login;
    private TextView tv_sign_up;
    private RequestQueue queue;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        sessionManager = new SessionManager(LandingActivity.this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Log in");

        iv_app_logo = findViewById(R.id.iv_app_logo);
        // SplashActivity fills AppUtils.appLogoBitmap when the logo downloads. If it is still
        // null, setImageBitmap(null) leaves the logo view empty.
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        tv_sign_up = findViewById(R.id.tv_sign_up);

        // Theme colours are applied only when a theme is stored, since Color.parseColor throws on
        // an empty string. Otherwise the layout's own colours stay.
        if (!sessionManager.getThemeCode().isEmpty()) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));
            btn_login.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
            tv_sign_up.setTextColor(Color.parseColor(sessionManager.getThemeCode()));
        }

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is not, so spaces in a password are sent
                // exactly as typed.
                String email = et_email.getText().toString().trim();
                String password = et_password.getText().toString();
                // The email is checked before the password, so only one message shows at a time.
                if (email.isEmpty()) {
                    showToast("Please enter your email");
                } else if (password.isEmpty()) {
                    showToast("Please enter your password");
                } else {
                    login(email, password);
                }
            }
        });

        tv_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignUpActivity returns here by starting this screen again.
                startActivity(new Intent(LandingActivity.this, SignUpActivity.class));
                // Finishing removes this screen from the back stack while sign-up is open.
                finish();
            }
        });
    }

    private void login(final String email, final String password) {
        // Without a connected network, no request is made and no dialog is shown, only a toast.
        if (AppUtils.isNetworkAvailable(this)) {
            showPb();
            // A new request queue is created on every login attempt.
            queue = Volley.newRequestQueue(this);
            Log.v("loginURL", "= " + AppUtils.LOGIN_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.LOGIN_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dismissPb();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getInt throws JSONException when error_code is missing or not a
                                // number. That lands in the catch below, the same as malformed
                                // JSON.
                                if (jsonObject.getInt("error_code") == 0) {
                                    // getJSONObject also throws when "user" is absent. The
                                    // optString reads after it give "" for any missing field
                                    // instead of failing.
                                    JSONObject user = jsonObject.getJSONObject("user");
                                    sessionManager.setUserId(user.optString("id"));
                                    sessionManager.setApiToken(user.optString("api_token"));
                                    sessionManager.setFirstName(user.optString("first_name"));
                                    sessionManager.setLastName(user.optString("last_name"));
                                    sessionManager.setEmail(user.optString("email"));
                                    sessionManager.setPhoneNumber(user.optString("phone"));
                                    sessionManager.setUserCountry(user.optString("country"));
                                    sessionManager.setUserAddressLine(user.optString("address_line_1"));
                                    sessionManager.setUserCity(user.optString("city"));
                                    sessionManager.setUserPostcode(user.optString("postcode"));
                                    sessionManager.setUserDob(user.optString("date_of_birth"));
                                    sessionManager.setUserEmployer(user.optString("employer"));
                                    sessionManager.setCertificateNumber(user.optString("certificate_number"));
                                    sessionManager.setUserType(user.optString("user_type"));
                                    sessionManager.setIsMember(user.optString("is_member"));
                                    sessionManager.setMemberNum(user.optString("membership_number"));
                                    // The logged-in flag is set only after every profile field is
                                    // stored, and the home screen opens after that.
                                    sessionManager.setLogin(true);

                                    Intent intent = new Intent(LandingActivity.this, BottomBarActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Shows the server's "error" text when there is one, else
                                    // "Login failed".
                                    showToast(jsonObject.optString("error", "Login failed"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("Server Error. Please try again later.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog is dismissed first on both the success and the error
                            // path, so it never stays up after a reply.
                            dismissPb();
                            error.printStackTrace();
                            showToast("Error. Please try again later.");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    params.put("password", password);
                    return params;
                }
            };
            // The timeout is 10000 ms with one retry and a backoff multiplier of 1. The retry's
            // timeout grows by timeout × multiplier, so the second attempt waits 20000 ms, and
            // there are at most two attempts.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1f
            ));
            queue.add(stringRequest);
        } else {
            showToast("Check your Internet connection");
        }
    }

    public void dismissPb() {
        // The null check lets dismissPb run safely when no dialog has been created yet. It
        // dismisses whatever dialog TTUtils last stored.
        if (TTUtils.progressDialog != null) {
            TTUtils.progressDialog.dismiss();
        }
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }
}
