/*
 * Shows a venue map in a WebView. onCreate opens the shared progress dialog, and getMapsMethod
 * posts to the maps service through Volley. A response with error_code 21 yields a map URL that is
 * loaded into the WebView. Every parsed response shows its "error" text as a toast. Back
 * navigation first steps through the WebView's history, then returns to BottomBarActivity.
 */
package com.gauravk.bubblebarsample.Maps;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.fragment.WebViewClientImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity  {

    private WebView webView = null;

    private Toolbar maps_toolbar;
    private TextView tv_maps_title;
    private RequestQueue queue;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        webView = findViewById(R.id.webview);
        // JavaScript is enabled so pages loaded into the view can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        // The progress dialog is dismissed in both the response and the error callback, and
        // without a network right away.
        showPb();
        getMapsMethod();
    }

    private void getMapsMethod() {
        if (AppUtils.isNetworkAvailable(MapsActivity.this)) {

            // A new request queue is created on each call.
            queue = Volley.newRequestQueue(MapsActivity.this);
            Log.v("aboutusListURL", "= " + AppUtils.MAPS_SERVICE);
            StringRequest sr = new StringRequest(Request.Method.POST,
                    AppUtils.MAPS_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Closed before parsing, so the dialog goes away even when the body is not
                        // valid JSON and the JSONException is caught below.
                        dismissPb();
                        JSONObject obj = new JSONObject(response);
                        Log.v("mapsResponse", "= " + obj.toString());
                        // Only for code 21 is the "map" field read and loaded; any other code just
                        // shows the message. A missing "error" or "map" key throws JSONException,
                        // caught below with the dialog already closed.
                        if (obj.getInt("error_code") == 21) {
                            String mapsUrl = obj.getString("map");
                            // The map document is shown through the Google Docs viewer
                            webView.loadUrl("https://docs.google.com/viewer?url=" + mapsUrl);
                            Toast.makeText(MapsActivity.this,obj.getString("error"), Toast.LENGTH_LONG).show();

                        }
                        else {

                            Toast.makeText(MapsActivity.this,obj.getString("error"), Toast.LENGTH_LONG).show();
                        }

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dismissPb();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The POST is sent with no form parameters.
                    Map<String, String> params = new HashMap<>();
                    System.out.println("params" + params);
                    return params;
                }
            };
            // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
            // multiplier.
            sr.setRetryPolicy(new DefaultRetryPolicy( 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(sr);

        } else {
            dismissPb();
            Toast.makeText(MapsActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through pages opened inside the WebView; only once that
        // history is empty does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, BottomBarActivity is started explicitly and this
        // activity is finished.
        super.onBackPressed();
        startActivity(new Intent(MapsActivity.this, BottomBarActivity.class));
        finish();
    }

    public void dismissPb() {
        // Closes whatever dialog the static TTUtils.progressDialog field holds; showPb, called
        // first in onCreate, opens the dialog through TTUtils.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
