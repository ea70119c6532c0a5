/*
 * Shows one article on its own screen, using the strings passed as intent extras when a row in
 * ArticlesAdapter is tapped: a title, an HTML description, a main image and an optional booking
 * button. Colours for the action bar, the button and the text come from the theme codes stored in
 * SessionManager. The button opens BookTicketsActivity with the article's link, or shows a toast
 * when there is no link. Both Up and Back lead to BottomBarActivity with "position" 0.
 */
package com.gauravk.bubblebarsample.homePage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.EventsList.BookTicketsActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

public class ArticleDetailsActivity extends AppCompatActivity {

    private Toolbar article_detail_toolbar;

    private RequestQueue queue;

    Intent homeIntent;
    Bundle bundle;

    private SessionManager sessionManager;

    /**
     * These empty defaults hold only until onCreate replaces each one with the matching intent
     * extra.
     */
    String articleTitle = "";
    String articleDetails = "";
    String artMainImage = "";
    String buttonName="";
    String buttonLink="";

    private ImageView iv_article_main_image;
    private TextView tv_article_title,tv_article_desc;
    private TextView btn_book_now;
    private ImageView iv_app_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_details_activity);

        sessionManager = new SessionManager(this);

        article_detail_toolbar= findViewById(R.id.article_detail_toolbar);
        setSupportActionBar(article_detail_toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
        // stored theme code must be a colour string such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        // The keys artTitle, artDetails, mainImage, buttonName and buttonLink match the ones
        // ArticlesAdapter puts on the intent.
        articleTitle  = getIntent().getExtras().getString("artTitle");
        articleDetails  = getIntent().getExtras().getString("artDetails");
        artMainImage  = getIntent().getExtras().getString("mainImage");
        buttonName  = getIntent().getExtras().getString("buttonName");
        buttonLink  = getIntent().getExtras().getString("buttonLink");

        iv_app_logo=findViewById(R.id.iv_app_logo);
        // The logo is the static bitmap held in AppUtils, so it shows whatever was stored there
        // before this screen opened.
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        iv_article_main_image = findViewById(R.id.iv_article_main_image);

        tv_article_title = findViewById(R.id.tv_article_title);
        tv_article_desc = findViewById(R.id.tv_article_desc);
        btn_book_now=findViewById(R.id.btn_book_now);
        btn_book_now.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        // With an empty button name, the button keeps the label set in the layout.
        if (!buttonName.isEmpty()) {
            btn_book_now.setText(buttonName);
        }

        btn_book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is checked at click time. An empty link shows a toast and opens
                // nothing.
                if (buttonLink.isEmpty()) {
                    Toast.makeText(ArticleDetailsActivity.this, "No Link for booking", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent=new Intent(ArticleDetailsActivity.this, BookTicketsActivity.class);
                    // The booking screen gets the link under the extra key "EventURL".
                    intent.putExtra("EventURL",buttonLink);
                    startActivity(intent);
                }
            }
        });

        tv_article_title.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_article_desc.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

        tv_article_title.setText(articleTitle);
        // Html.fromHtml turns the description's markup into styled text, so tags appear as
        // formatting and not as literal text.
        tv_article_desc.setText(Html.fromHtml(articleDetails));

        // The raw image value goes through AppUtils.getImagePath first. Glide is called only when
        // the resolved path is non-empty, so an empty path leaves the view with its layout
        // content.
        artMainImage = AppUtils.getImagePath(artMainImage);

        if (!artMainImage.isEmpty()) {
             // thumbnail(1f) asks Glide for a thumbnail at the full size of the main request.
             Glide.with(this).load(artMainImage).thumbnail(1f).into(iv_article_main_image);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up starts BottomBarActivity with "position" 0 (the Home tab) and finishes this screen instead of
        // returning to the previous one. super is still called afterwards.
        if (id == android.R.id.home) {
            bundle = new Bundle();
            bundle.putInt("position", 0);

            homeIntent = new Intent(this, BottomBarActivity.class);
            homeIntent.putExtras(bundle);
            startActivity(homeIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first. After that, like Up, it starts
        // BottomBarActivity on position 0.
        super.onBackPressed();

        bundle = new Bundle();
        bundle.putInt("position", 0);

        homeIntent = new Intent(this, BottomBarActivity.class);
        homeIntent.putExtras(bundle);
        startActivity(homeIntent);
        finish();
    }
}
