/*
 * Shows one news item that NewsListAdapter passes in through intent extras: the image, headline,
 * HTML body and a read-more button. The button opens BookTicketsActivity with the item's link, or
 * shows a "No Link" toast when the link is empty. Colors come from the session theme. Leaving by
 * back or by the up arrow starts NewsActivity again, and its onCreate reloads the list from the
 * server.
 */
package com.gauravk.bubblebarsample.news;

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

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.EventsList.BookTicketsActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

public class NewsDetailsActivity extends AppCompatActivity {
    private Toolbar news_details_toolbar;
    private TextView tv_news_details_title, tv_news_headline,tv_news_details, tv_read_more;
    private ImageView iv_news_image;
    /**
     * These start as empty strings, but onCreate replaces each one with the extra of the matching
     * key.
     */
    private String newsImage="", newsTitle="", newsDetails="", buttonName="", buttonLink="";
    private SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details_activity);

        sessionManager = new SessionManager(NewsDetailsActivity.this);

        news_details_toolbar = findViewById(R.id.news_details_toolbar);
        setSupportActionBar(news_details_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));


        tv_news_details_title = findViewById(R.id.tv_news_details_title);
        tv_news_details_title.setText("News");

        tv_read_more = findViewById(R.id.tv_read_more);
        // The theme color used as the toolbar background is also the button's background, so the
        // button matches the bar.
        tv_read_more.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        iv_news_image = findViewById(R.id.iv_news_image);
        tv_news_headline = findViewById(R.id.tv_news_headline);
        tv_news_details = findViewById(R.id.tv_news_details);

        // These extra keys must match the ones NewsListAdapter puts on the intent.
        newsImage = getIntent().getExtras().getString("NewsImage");
        newsTitle = getIntent().getExtras().getString("NewsTitle");
        newsDetails = getIntent().getExtras().getString("NewsDetails");
        buttonName = getIntent().getExtras().getString("buttonName");
        buttonLink = getIntent().getExtras().getString("buttonLink");

        tv_read_more.setText(buttonName);

        tv_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty link shows a toast instead of starting BookTicketsActivity. Otherwise
                // the link travels to BookTicketsActivity as the extra "EventURL".
                if(buttonLink.isEmpty()){
                    Toast.makeText(NewsDetailsActivity.this, "No Link", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(NewsDetailsActivity.this, BookTicketsActivity.class);
                    intent.putExtra("EventURL", buttonLink);
                    startActivity(intent);
                }
            }
        });

            // The raw image value goes through AppUtils.getImagePath, and Glide loads it only when
            // the result is not empty. thumbnail(1.0f) asks for a thumbnail at the full size of
            // the target.
            newsImage = AppUtils.getImagePath(newsImage);
            if (!newsImage.isEmpty()) {
                Glide.with(NewsDetailsActivity.this).load(newsImage).thumbnail(1.0f).into(iv_news_image);
            }


            tv_news_headline.setText(newsTitle);
            tv_news_headline.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

            tv_news_details.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
            // Html.fromHtml renders the description's HTML tags as styled text instead of showing
            // them as raw markup.
            tv_news_details.setText(Html.fromHtml(newsDetails));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This starts a new NewsActivity rather than returning to an old one, so the list is
            // fetched again.
            Intent intent = new Intent(NewsDetailsActivity.this, NewsActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(NewsDetailsActivity.this, NewsActivity.class);
        startActivity(intent);
        finish();
    }
}
