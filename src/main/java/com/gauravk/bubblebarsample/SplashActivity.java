/*
 * Applies any stored theme at once and shows a cached logo, then asks ORG_SETTINGS_SERVICE for the
 * organisation settings. A good reply stores them, repaints the theme and downloads the logo. The
 * logo request then calls route, whether it succeeds or fails. The routed flag makes route start
 * the next screen once, whichever callback reaches it first. On any failure the screen routes only
 * when an earlier run left a theme in the session; otherwise it stays on the splash with a toast.
 */
package com.gauravk.bubblebarsample;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Loads the organisation settings (org id, theme colours, logo) into the session and
 * AppUtils.appLogoBitmap, then opens BottomBarActivity when logged in, else LandingActivity.
 */
public class SplashActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private RequestQueue queue;
    private ImageView iv_splash_logo;
    /**
     * Set by the first route call, so any later call returns early.
     */
    private boolean routed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sessionManager = new SessionManager(this);
        iv_splash_logo = findViewById(R.id.iv_splash_logo);
        // Runs before the request, so a user who has a stored theme sees its colour straight away.
        applyTheme();
        if (AppUtils.appLogoBitmap != null) {
            iv_splash_logo.setImageBitmap(AppUtils.appLogoBitmap);
        }
        getOrgSettings();
    }

    private void getOrgSettings() {
        if (AppUtils.isNetworkAvailable(this)) {
            queue = Volley.newRequestQueue(this);
            Log.v("orgSettingsURL", "= " + AppUtils.ORG_SETTINGS_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, AppUtils.ORG_SETTINGS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing or non-numeric error_code throws and is handled as a
                                // server error.
                                if (jsonObject.getInt("error_code") == 0) {
                                    JSONObject settings = jsonObject.getJSONObject("settings");
                                    sessionManager.setOrgId(settings.optString("org_id"));
                                    sessionManager.setThemeCode(settings.optString("theme_code"));
                                    sessionManager.setThemeTextCode(settings.optString("theme_text_code"));
                                    sessionManager.setSecondThemeCode(settings.optString("second_theme_code"));
                                    sessionManager.setLogoUrl(settings.optString("logo_url"));
                                    // Applied again because the stored theme code may have just
                                    // changed.
                                    applyTheme();
                                    // The logo URL is read back from the session rather than taken
                                    // from the reply.
                                    loadLogo(sessionManager.getLogoUrl());
                                } else {
                                    failed(jsonObject.optString("error", "Could not load the settings"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                failed("Server Error. Please try again later.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // A null error message is replaced by a generic text.
                            failed(error.getMessage() != null ? error.getMessage() : "Error. Please try again later.");
                        }
                    });
            // The timeout is 10000 ms with one retry. The backoff multiplier of 1 doubles the
            // timeout, so the retry waits 20000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1f
            ));
            queue.add(stringRequest);
        } else {
            failed("Check your Internet connection");
        }
    }

    private void loadLogo(String logoUrl) {
        // An empty or "null" logo path gives "". Routing then goes on without a download.
        String url = AppUtils.getImagePath(logoUrl);
        if (url.isEmpty()) {
            route();
            return;
        }
        // maxWidth and maxHeight of 0 ask Volley for the image at full size. CENTER_INSIDE and
        // ARGB_8888 matter only when it would be scaled.
        ImageRequest imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Cached in the static field, where LandingActivity and the next splash
                        // read it.
                        AppUtils.appLogoBitmap = bitmap;
                        iv_splash_logo.setImageBitmap(bitmap);
                        route();
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Without a logo the screens show an empty logo view.
                        error.printStackTrace();
                        route();
                    }
                });
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f
        ));
        queue.add(imageRequest);
    }

    /** Shows the message and, if a theme is already stored, carries on with it. */
    private void failed(String message) {
        // LENGTH_LONG keeps the message visible longer, since with no stored theme the splash
        // stays on screen.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // With no stored theme, nothing is routed and the user stays on the splash screen with the
        // message.
        if (!sessionManager.getThemeCode().isEmpty()) {
            route();
        }
    }

    private void route() {
        // isFinishing stops a late callback from starting a screen while this activity is closing.
        if (routed || isFinishing()) {
            return;
        }
        routed = true;
        Intent intent;
        if (sessionManager.isLoggedIn()) {
            intent = new Intent(SplashActivity.this, BottomBarActivity.class);
            // A notification launch carries campaign_id; BottomBarActivity fetches its questions.
            Bundle extras = getIntent().getExtras();
            // A launch from a notification carries campaign_id. Any other launch passes nothing
            // extra.
            if (extras != null && extras.getString("campaign_id") != null) {
                String campaignId = extras.getString("campaign_id");
                intent.putExtra("campaign_id", campaignId);
                intent.putExtra("isFromNotif", true);
                // The campaign id is stored in the session and the static AppUtils.isFromNotif
                // flag is set, in addition to the intent extras.
                sessionManager.setCampaign(campaignId);
                AppUtils.isFromNotif = true;
            }
        } else {
            intent = new Intent(SplashActivity.this, LandingActivity.class);
        }
        startActivity(intent);
        // Finishing keeps the back key from returning to the splash screen.
        finish();
    }

    private void applyTheme() {
        String themeCode = sessionManager.getThemeCode();
        if (!themeCode.isEmpty()) {
            try {
                // The catch handles a stored theme that Color.parseColor can't read. The splash
                // then keeps its layout colour.
                View root = findViewById(R.id.splash_layout);
                root.setBackgroundColor(Color.parseColor(themeCode));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
