/*
 * Shows a fixed about-us text under an action bar, taking the bar's background colour and the text
 * colour from colour strings stored by SessionManager. The up arrow and the back key both close
 * the screen.
 */
package com.gauravk.bubblebarsample.aboutUs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

/**
 * Shows the organisation's "about us" text.
 */
public class AboutUsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tv_about_us;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        sessionManager = new SessionManager(AboutUsActivity.this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About Us");
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB"; a stored theme code
        // in any other form makes it throw IllegalArgumentException and onCreate fails.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        tv_about_us = findViewById(R.id.tv_about_us);
        tv_about_us.setText(R.string.about_us);
        tv_about_us.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; here it closes the screen instead
        // of opening a parent activity.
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
