/*
 * Shows the upcoming events held in the static list EventsFragment.upcomingEventsListArrayList as
 * rows, and opens a detail screen when a row is tapped. The adapter keeps no list of its own:
 * getItemCount and onBindViewHolder both read the shared list, so whoever changes that list must
 * notify the adapter, as EventsListActivity does after refilling it. Each row is a map of string
 * fields. Binding turns the raw "date" value into day, year, month and time text through
 * AppUtils.setEventDate, and takes colours from the row or from the session theme. A tap copies
 * the row's fields into Intent extras and stores the event id in the session before starting
 * ComingEventDetailsActivity.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.fragment.EventsFragment;

public class ComingEventsAdapter extends RecyclerView.Adapter<ComingEventsAdapter.ComingEventsViewHolder> {
    Context context;
    SessionManager sessionManager;

    public ComingEventsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ComingEventsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_event_row, parent, false);
        return new ComingEventsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComingEventsViewHolder holder, final int position) {
        // A new SessionManager is built on every bind and stored in the shared field, so the click
        // listener's later setEventId call uses the one from the most recent bind.
        sessionManager = new SessionManager(context);
        holder.tv_event_name.setText(EventsFragment.upcomingEventsListArrayList.get(position).get("title"));

        // The same raw "date" value feeds four AppUtils.setEventDate calls, each asking for one
        // part by key: "date", "year", "month" and "time".
        String receivedDate = EventsFragment.upcomingEventsListArrayList.get(position).get("date");
        holder.tv_date_name.setText(AppUtils.setEventDate(receivedDate, "date"));
        holder.tv_year_name.setText(AppUtils.setEventDate(receivedDate, "year"));

        // Only the flag "1" hides the date block; "0" and any other value, such as "" or "2", keep
        // it visible. The value must not be null, since equalsIgnoreCase is called on it.
        String hideEventDate = EventsFragment.upcomingEventsListArrayList.get(position).get("hide_event_date");
        if (hideEventDate.equalsIgnoreCase("0")) {
            holder.date_layout.setVisibility(View.VISIBLE);
        } else if (hideEventDate.equalsIgnoreCase("1")) {
            holder.date_layout.setVisibility(View.GONE);
        } else
            holder.date_layout.setVisibility(View.VISIBLE);

        // The stored path is turned into a loadable URL first. An empty result skips the Glide
        // load and puts back the layout's placeholder, so a recycled row drops the last picture.
        String eventImageUrl = EventsFragment.upcomingEventsListArrayList.get(position).get("event_image");
        eventImageUrl = AppUtils.getImagePath(eventImageUrl);
        if (!eventImageUrl.isEmpty()) {
            Glide.with(context).load(eventImageUrl).thumbnail(1f).into(holder.iv_event_image);
        } else {
            Glide.with(context).clear(holder.iv_event_image);
            holder.iv_event_image.setImageResource(R.drawable.placeholder_image);
        }

        // A missing colour may come as the literal text "null" or as an empty string, and both
        // fall back to the session theme colour. Otherwise the row's own colour tints both the
        // title text and the location strip. Color.parseColor accepts forms like "#RRGGBB" or
        // "#AARRGGBB" and throws IllegalArgumentException on text it can't parse, such as "#12".
        final String locationColour = EventsFragment.upcomingEventsListArrayList.get(position).get("event_type_colour");
        if (locationColour.equalsIgnoreCase("null") || locationColour.isEmpty()) {
            holder.tv_event_name.setTextColor(Color.parseColor(sessionManager.getThemeCode()));
            holder.location_layout.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        } else {
            holder.location_layout.setBackgroundColor(Color.parseColor(locationColour));
            holder.tv_event_name.setTextColor(Color.parseColor(locationColour));
        }
        holder.tv_location.setText(EventsFragment.upcomingEventsListArrayList.get(position).get("venue"));
        holder.tv_monthname.setText(AppUtils.setEventDate(receivedDate, "month"));
        String hideTime = EventsFragment.upcomingEventsListArrayList.get(position).get("hide_event_time");
        // Unlike the date flag, this check uses case-sensitive equals, and any value but "1" shows
        // the time row.
        holder.llTime.setVisibility(hideTime.equals("1") ? View.GONE : View.VISIBLE);
        holder.tv_event_time.setText(AppUtils.setEventDate(receivedDate, "time"));


        // The listener captures the position given to this bind, so a tap reads whatever map sits
        // at that index of the shared list at tap time, not the holder's current adapter position.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventDate = EventsFragment.upcomingEventsListArrayList.get(position).get("date");
                String eventName = EventsFragment.upcomingEventsListArrayList.get(position).get("title");
                String eventVenue = EventsFragment.upcomingEventsListArrayList.get(position).get("venue");
                String eventDescription = EventsFragment.upcomingEventsListArrayList.get(position).get("description");
                String eventImage = EventsFragment.upcomingEventsListArrayList.get(position).get("event_image");
                String eventLink = EventsFragment.upcomingEventsListArrayList.get(position).get("link");
                String eventType = EventsFragment.upcomingEventsListArrayList.get(position).get("event_type_colour");
                String event_id = EventsFragment.upcomingEventsListArrayList.get(position).get("event_id");
                String bookNowFlag = EventsFragment.upcomingEventsListArrayList.get(position).get("app_book_now");
                String hideDate = EventsFragment.upcomingEventsListArrayList.get(position).get("hide_event_date");
                String eventSvg = EventsFragment.upcomingEventsListArrayList.get(position).get("use_event_svg");
                String target_facility = EventsFragment.upcomingEventsListArrayList.get(position).get("target_facility");
                String hideEventTime = EventsFragment.upcomingEventsListArrayList.get(position).get("hide_event_time");
                // setEventId runs before startActivity, so the session already holds this id when
                // the detail screen starts. The extra carries the raw event_image value, not the
                // AppUtils.getImagePath result used for the row picture.
                sessionManager.setEventId(event_id);
                Intent intent = new Intent(context, ComingEventDetailsActivity.class);
                intent.putExtra("EventName", eventName);
                intent.putExtra("EventDate", eventDate);
                intent.putExtra("EventVenue", eventVenue);
                intent.putExtra("EventDescription", eventDescription);
                intent.putExtra("EventImage", eventImage);
                intent.putExtra("EventLink", eventLink);
                intent.putExtra("event_type_colour", eventType);
                intent.putExtra("event_id", event_id);
                intent.putExtra("app_book_now", bookNowFlag);
                intent.putExtra("hide_event_date", hideDate);
                intent.putExtra("use_event_svg", eventSvg);
                intent.putExtra("target_facility", target_facility);
                intent.putExtra("hide_event_time", hideEventTime);
                context.startActivity(intent);
                Log.v("EventPos", EventsFragment.upcomingEventsListArrayList.get(position).toString());
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so any change to that list changes what
        // this adapter reports.
        return EventsFragment.upcomingEventsListArrayList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so a rebind of a recycled row only sets
     * values and does not repeat findViewById.
     */
    public class ComingEventsViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_event_image;
        ConstraintLayout date_layout;
        ConstraintLayout item_layout;
        TextView btn_share, btn_book_now, tv_location, tv_monthname, tv_date_name, tv_event_time, tv_year_name, tv_event_name, tv_month_name;
        LinearLayout location_layout, llTime;

        public ComingEventsViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_event_image = itemView.findViewById(R.id.iv_event_image);
            date_layout = itemView.findViewById(R.id.date_layout);
            item_layout = itemView.findViewById(R.id.item_layout);
            tv_location = itemView.findViewById(R.id.tv_location);
            tv_monthname = itemView.findViewById(R.id.tv_monthname);
            tv_date_name = itemView.findViewById(R.id.tv_date_name);
            tv_event_time = itemView.findViewById(R.id.tv_event_time);
            tv_year_name = itemView.findViewById(R.id.tv_year_name);
            tv_event_name = itemView.findViewById(R.id.tv_event_name);
            location_layout = itemView.findViewById(R.id.location_layout);
            llTime = itemView.findViewById(R.id.llTime);
        }
    }
}
