/*
 * Sets up a themed toolbar and a WebView with JavaScript on, then chooses what to load from the
 * launching intent's extras, and the booking URL wins over the venue map. With neither extra set,
 * or both empty, nothing is loaded. The hardware back key walks the WebView's history before it
 * leaves the screen, and the toolbar's up arrow closes the screen.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.fragment.WebViewClientImpl;

/**
 * Booking page in a WebView. The extra "EventURL" is a booking link; the extra "svgFile" (passed
 * back by SeatPickerActivity) is the venue map, a URL or an SVG document, kept in AppUtils.svg_file.
 */
public class BookTicketsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_tickets);
        sessionManager = new SessionManager(BookTicketsActivity.this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Book Tickets");
        // The stored theme code must be a colour string that Color.parseColor accepts, such as
        // "#1A2B3C", or this line throws.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        webView = findViewById(R.id.book_tickets_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));

        String eventUrl = getIntent().getStringExtra("EventURL");
        String svgFile = getIntent().getStringExtra("svgFile");
        // An empty EventURL counts as absent, so the map extra is tried next.
        if (eventUrl != null && !eventUrl.isEmpty()) {
            webView.loadUrl(eventUrl);
        } else if (svgFile != null && !svgFile.isEmpty()) {
            AppUtils.svg_file = svgFile;
            // A value whose first non-blank character is '<' is taken as inline SVG markup and
            // loaded as data. Anything else is treated as a path or URL.
            if (svgFile.trim().startsWith("<")) {
                webView.loadDataWithBaseURL(AppUtils.getImagePath("/"), svgFile, "image/svg+xml", "UTF-8", null);
            } else {
                // A relative path is put under the web root, and an absolute http(s) URL passes
                // through unchanged.
                webView.loadUrl(AppUtils.getImagePath(svgFile));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while the page still has
        // history to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
