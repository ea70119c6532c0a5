/*
 * Reads every event field from string extras through extra(), which turns a missing extra into "",
 * so the later isEmpty and equals checks never see null. A flag holding "1" hides the date or
 * time, or shows the Book button. The title colour falls back to the theme when the event has
 * none. bookNow then picks one of three routes: the seat picker when a target facility is set, a
 * toast when there is no link, or else the booking WebView with the link.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

/**
 * One upcoming event from the extras ComingEventsAdapter puts: title, venue, date and time,
 * image and description, and a Book button when the event allows booking in the app.
 */
public class ComingEventDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tv_event_title, tv_event_venue, tv_event_date, tv_event_time, tv_event_description;
    private ImageView iv_event_image;
    private Button btn_book_now;
    private SessionManager sessionManager;

    /**
     * Each of these holds "" rather than null once onCreate has read it. The flag fields are
     * compared with "1", and targetFacility with "0".
     */
    private String eventName, eventDate, eventVenue, eventDescription, eventImage, eventLink, eventTypeColour,
            eventId, appBookNow, hideEventDate, useEventSvg, targetFacility, hideEventTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_event_details);
        sessionManager = new SessionManager(ComingEventDetailsActivity.this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Event Details");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        eventName = extra("EventName");
        eventDate = extra("EventDate");
        eventVenue = extra("EventVenue");
        eventDescription = extra("EventDescription");
        eventImage = extra("EventImage");
        eventLink = extra("EventLink");
        eventTypeColour = extra("event_type_colour");
        eventId = extra("event_id");
        appBookNow = extra("app_book_now");
        hideEventDate = extra("hide_event_date");
        useEventSvg = extra("use_event_svg");
        targetFacility = extra("target_facility");
        hideEventTime = extra("hide_event_time");

        tv_event_title = findViewById(R.id.tv_event_title);
        tv_event_venue = findViewById(R.id.tv_event_venue);
        tv_event_date = findViewById(R.id.tv_event_date);
        tv_event_time = findViewById(R.id.tv_event_time);
        tv_event_description = findViewById(R.id.tv_event_description);
        iv_event_image = findViewById(R.id.iv_event_image);
        btn_book_now = findViewById(R.id.btn_book_now);

        tv_event_title.setText(eventName);
        // The literal text "null" is treated like an empty colour and falls back to the theme
        // code.
        if (eventTypeColour.isEmpty() || eventTypeColour.equalsIgnoreCase("null")) {
            tv_event_title.setTextColor(Color.parseColor(sessionManager.getThemeCode()));
        } else {
            tv_event_title.setTextColor(Color.parseColor(eventTypeColour));
        }
        tv_event_venue.setText(eventVenue);

        // Only the exact string "1" hides the date. Any other value, "" included, shows it.
        if (hideEventDate.equals("1")) {
            tv_event_date.setVisibility(View.GONE);
        } else {
            tv_event_date.setVisibility(View.VISIBLE);
            // Three separate parses of the same string give the day of month, the short month name
            // and the year, joined by spaces. If the date can't be parsed, each call returns it
            // unchanged, so the raw text appears three times.
            tv_event_date.setText(AppUtils.setEventDate(eventDate, "date") + " "
                    + AppUtils.setEventDate(eventDate, "month") + " "
                    + AppUtils.setEventDate(eventDate, "year"));
        }
        if (hideEventTime.equals("1")) {
            tv_event_time.setVisibility(View.GONE);
        } else {
            tv_event_time.setVisibility(View.VISIBLE);
            // The "time" part is formatted as 12-hour hours and minutes with an AM/PM marker.
            tv_event_time.setText(AppUtils.setEventDate(eventDate, "time"));
        }

        // getImagePath gives "" for an empty or "null" image path. In that case Glide is never
        // called and the image view is left as it is.
        String imageUrl = AppUtils.getImagePath(eventImage);
        if (!imageUrl.isEmpty()) {
            Glide.with(ComingEventDetailsActivity.this).load(imageUrl).thumbnail(1.0f).into(iv_event_image);
        }

        tv_event_description.setText(Html.fromHtml(eventDescription));

        if (appBookNow.equals("1")) {
            btn_book_now.setVisibility(View.VISIBLE);
            btn_book_now.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        } else {
            btn_book_now.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, and a GONE view receives no
        // clicks.
        btn_book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookNow();
            }
        });
    }

    private void bookNow() {
        // A facility id other than "" or "0" means seat booking. This check comes first, so such
        // an event opens the seat picker even when it also has a link.
        if (!targetFacility.isEmpty() && !targetFacility.equals("0")) {
            Intent intent = new Intent(ComingEventDetailsActivity.this, SeatPickerActivity.class);
            intent.putExtra("target_facility", targetFacility);
            // This flag tells the seat picker which screen launched it.
            intent.putExtra("isFromEventDetail", true);
            startActivity(intent);
        } else if (eventLink.isEmpty()) {
            Toast.makeText(ComingEventDetailsActivity.this, "No Link for booking", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(ComingEventDetailsActivity.this, BookTicketsActivity.class);
            // BookTicketsActivity loads EventURL before it looks at any venue map.
            intent.putExtra("EventURL", eventLink);
            startActivity(intent);
        }
    }

    /**
     * Maps a missing extra to "" so callers can use string methods on the result without a null
     * check.
     */
    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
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
