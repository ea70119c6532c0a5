/*
 * Menu screen offering two ordering paths, buy-now at the bar and pre-order, each as a tappable
 * image inside a card. Flags in the launching intent's extras decide which cards are visible.
 * Images whose paths come from SessionManager are loaded with Glide, and each has its own progress
 * bar that is hidden when loading ends. Tapping an image writes the stock type and resets session
 * fields in SessionManager before opening either LocationActivity or EventListActivity.
 */
package com.gauravk.bubblebarsample.barCounter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;

public class StockMenuActivity extends AppCompatActivity {
    private RequestQueue queue;
    private SessionManager sessionManager;
    private ImageView iv_app_logo;
    private Toolbar toolbar;
    private Button btn_buynow,btn_preorder;
    private ImageView iv_buynow, iv_preorder;
    private String buyNowImage = "";
    private String preOrderImage = "";
    boolean enable_table_booking = false;
    boolean enable_pre_order = false;
    CardView buynow_card,preorder_card;
    ProgressBar progressBar1,progressBar2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stocke_menu_activity);
        sessionManager = new SessionManager(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));
        // getExtras returns null when the intent carries no extras, so the launcher must supply
        // them. The flags are read as strings, and Boolean.parseBoolean gives true only for "true"
        // in any letter case; a missing key or any other text gives false.
        Bundle extradata = getIntent().getExtras();
        enable_table_booking=Boolean.parseBoolean(extradata.getString("enable_table_booking"));
        enable_pre_order=Boolean.parseBoolean(extradata.getString("enable_pre_order"));
        btn_buynow=findViewById(R.id.btn_buynow);
        btn_preorder=findViewById(R.id.btn_preorder);
        iv_app_logo=findViewById(R.id.iv_app_logo);
        buynow_card=findViewById(R.id.buynow_card);
        preorder_card=findViewById(R.id.preorder_card);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);
        progressBar1=findViewById(R.id.progressBar1);
        progressBar2=findViewById(R.id.progressBar2);

        buyNowImage = sessionManager.getBuyNowImage();
        preOrderImage = sessionManager.getPreOrderImage();
        iv_buynow = findViewById(R.id.iv_buynow);
        // A card hidden by its flag also hides the image inside it, so a disabled path can't be
        // tapped.
        buynow_card.setVisibility(enable_table_booking ? View.VISIBLE : View.GONE);
        preorder_card.setVisibility(enable_pre_order ? View.VISIBLE : View.GONE);
        buyNowImage = AppUtils.getImagePath(buyNowImage);
        // An empty path skips Glide and just hides the progress bar.
        if (!buyNowImage.isEmpty()) {

        // Both callbacks hide progressBar1, so the bar disappears whether the load succeeds or
        // fails; returning false lets Glide still deliver the image, or its failure handling, to
        // the target view.
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                progressBar1.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                progressBar1.setVisibility(View.GONE);
                return false;
            }
        };
            // thumbnail(1.0f) requests a thumbnail at the full size of the main image alongside
            // the main load.
            Glide.with(this).load(buyNowImage).thumbnail(1.0f).listener(requestListener).into(iv_buynow);
        }else{
            progressBar1.setVisibility(View.GONE);

        }
        iv_buynow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Chooses the bar flow and clears any earlier session id before the location,
                // facility and table picks in LocationActivity.
                sessionManager.setStockType("bar");
                sessionManager.setSessionId("");
                Intent intent = new Intent(StockMenuActivity.this, LocationActivity.class);
                startActivity(intent);
            }
        });

        iv_preorder = findViewById(R.id.iv_preorder);
        preOrderImage = AppUtils.getImagePath(preOrderImage);
        if (!preOrderImage.isEmpty()) {
        // Same handling as the buy-now listener, for progressBar2.
        RequestListener<Drawable> requestListener2 = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar2.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                progressBar2.setVisibility(View.GONE);
                return false;
            }
        };
            Glide.with(this).load(preOrderImage).thumbnail(1.0f).listener(requestListener2).into(iv_preorder);
        }else{
            progressBar2.setVisibility(View.GONE);
        }

        iv_preorder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pre-order flow skips LocationActivity, so any facility and table ids stored
                // there earlier are cleared along with the session id.
                sessionManager.setStockType("pre-order");
                sessionManager.setFacilityId("");
                sessionManager.setTableId("");
                sessionManager.setSessionId("");

                Intent intent = new Intent(StockMenuActivity.this, EventListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    /**
     * Shows the shared TTUtils progress dialog that dismissPb closes.
     */
    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }
    public void showToast(String msgString) {
        Toast.makeText(StockMenuActivity.this, msgString,
                Toast.LENGTH_SHORT).show();
    }
}
