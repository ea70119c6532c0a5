/*
 * Binds each row of EventListActivity.eventsListArrayList, reading the static list on every call
 * rather than a copy, so the row count and contents follow that list and the activity's notify
 * calls. A row shows the event name, a formatted date, an optional text colour and an image loaded
 * with Glide. Its spinner is hidden when the load ends either way. Tapping the image saves the
 * event id in the session and opens CatPackagesActivity.
 */
package com.gauravk.bubblebarsample.barCounter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.barCounter.packages.CatPackagesActivity;

public class EventsListAdapter extends RecyclerView.Adapter<EventsListAdapter.EventsListViewHolder> {

    private Context context;
    /**
     * Replaced on every bind; click listeners use whichever instance the field holds when they
     * run.
     */
    private SessionManager sessionManager;

    public EventsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public EventsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.events_list_item_row, parent, false);
        return (new EventsListViewHolder(view));
    }

    @Override
    public void onBindViewHolder(final EventsListViewHolder holder, final int position) {
        sessionManager = new SessionManager(context);

        holder.tv_event_name.setText(EventListActivity.eventsListArrayList.get(position).get("event_name"));

        String date = EventListActivity.eventsListArrayList.get(position).get("date");
        // The raw event_date string is passed to AppUtils.setDateEvent, and its result is shown as
        // is.
        String event_date = AppUtils.setDateEvent(date);
        holder.tvDate.setText(event_date);
        // This holds the text colour. The string "null" or an empty value keeps
        // the layout's colours. Any other value goes to Color.parseColor, which throws on a
        // malformed colour such as "red1".
        String event_text_colour = EventListActivity.eventsListArrayList.get(position).get("event_text_colour");
        if (!event_text_colour.equalsIgnoreCase("null") && !event_text_colour.isEmpty()) {
            holder.tv_event_name.setTextColor(Color.parseColor(event_text_colour));
            holder.tvDate.setTextColor(Color.parseColor(event_text_colour));
        }


        String image_url;
        String event_image = EventListActivity.eventsListArrayList.get(position).get("event_image");

        // An empty path from AppUtils.getImagePath means no image: the spinner is hidden at once
        // and Glide is not called.
        image_url = AppUtils.getImagePath(event_image);

        if (image_url.isEmpty()) {
            holder.progressBar.setVisibility(View.GONE);
        } else
            Glide.with(context)
                    .load(image_url)
                    .thumbnail(1.0f)
                    .listener(new RequestListener<Drawable>() {

                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling of the target; the listener only hides the spinner.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.iv_event_image);


        // position is the value captured at bind time, but the list is read again at click time,
        // so the id is whatever sits at that index when the image is tapped.
        holder.iv_event_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String event_id = EventListActivity.eventsListArrayList.get(position).get("event_id");
                // The intent carries no extras; the chosen event reaches the next screen only
                // through this session value.
                sessionManager.setStockProEventId(event_id);

                Intent intent = new Intent(context, CatPackagesActivity.class);
                context.startActivity(intent);

            }
        });


    }


    @Override
    public int getItemCount() {
        return EventListActivity.eventsListArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so RecyclerView reuses a holder only for a row
        // at the same position.
        return position;
    }

    /**
     * Holds the four views of events_list_item_row that onBindViewHolder fills.
     */
    public class EventsListViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_event_image;
        private TextView tv_event_name;
        private TextView tvDate;
        ProgressBar progressBar;


        public EventsListViewHolder(View itemView) {
            super(itemView);

            iv_event_image = itemView.findViewById(R.id.iv_event_image);
            tv_event_name = itemView.findViewById(R.id.tv_event_name);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
