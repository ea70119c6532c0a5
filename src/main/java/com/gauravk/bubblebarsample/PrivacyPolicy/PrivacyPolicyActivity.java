/*
 * Shows the privacy policy in a WebView after fetching its address from a web service. onCreate
 * prepares the WebView with JavaScript on, opens a shared progress dialog, then calls
 * getPrivacyPolicyMethod. That method either posts a request through Volley or, with no network,
 * closes the dialog and shows a toast. A successful answer with error_code 23 loads the returned
 * document through the Google Docs viewer, while any other code only shows the answer's error
 * text. Back presses first step through WebView history and then leave for BottomBarActivity, as
 * does the toolbar home button.
 */
package com.gauravk.bubblebarsample.PrivacyPolicy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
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
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.fragment.WebViewClientImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private WebView webView = null;
    private RequestQueue queue;
    private TextView tv_policy_title;
    private Toolbar privacy_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        webView = findViewById(R.id.privacywebview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        // The progress dialog opens before the request; the success and error listeners and the
        // offline branch dismiss it.
        showPb();
        getPrivacyPolicyMethod();
    }

    //private methods start from here

    private void getPrivacyPolicyMethod() {
        if (AppUtils.isNetworkAvailable(this)) {
            // A new request queue is created on each call and kept in queue.
            queue = Volley.newRequestQueue(this);
            Log.v("privacyPolicyURL", "= " + AppUtils.PRIVACY_POLICIES_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.PRIVACY_POLICIES_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Dismissed before parsing, so the dialog closes even when the
                                // body is not valid JSON and the catch below only logs.
                                dismissPb();
                                JSONObject jsonObjectGetResponse = new JSONObject(response);
                                Log.v("privacyPolicy", "= " + jsonObjectGetResponse.toString());
                                // Only error_code 23 is treated as success. The "error" text is
                                // toasted in both branches, so a success also shows that message.
                                if (jsonObjectGetResponse.getInt("error_code") == 23) {
                                    String url = jsonObjectGetResponse.getString("privacy_policy");
                                    // The returned address is appended as the viewer's url query
                                    // parameter, so the WebView opens the viewer page rather than
                                    // the address itself.
                                    webView.loadUrl("https://docs.google.com/viewer?url=" + url);
                                    Toast.makeText(PrivacyPolicyActivity.this, jsonObjectGetResponse.getString("error"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(PrivacyPolicyActivity.this, jsonObjectGetResponse.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("response" + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            error.printStackTrace();
                            dismissPb();
                            Toast.makeText(PrivacyPolicyActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // No form fields are added, so the POST carries no parameters.
                    Map<String, String> params = new HashMap<>();

                    System.out.println("params" + params);
                    return params;
                }
            };
            // First timeout 10000 ms, one retry, multiplier 1. Volley grows the timeout by itself
            // times the multiplier, so the retry waits 10000 + 10000 × 1 = 20000 ms before the
            // error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1f
            ));
            queue.add(stringRequest);
        } else {
            // The dialog opened in onCreate must be closed here as well, because no listener will
            // run when no request is sent.
            dismissPb();
            showToast("Check your Internet connection");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow opens BottomBarActivity and closes this screen instead of using
        // plain up navigation.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, BottomBarActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then BottomBarActivity is started and this
        // activity finished, so back leads there whatever screen lay below.
        super.onBackPressed();
        startActivity(new Intent(PrivacyPolicyActivity.this, BottomBarActivity.class));
        finish();
    }

    /**
     * Closes the dialog held in the static TTUtils.progressDialog, which showPb must have opened
     * first.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }


    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

}
