/*
 * Binds each entry of TicketsFragment's static list of ticket maps to a row showing the event
 * title, a formatted date and a logo, on a background tinted by the entry's colour. The list is
 * read by index on every bind and for the item count, so whoever changes it must notify the
 * adapter afterwards; TicketsListActivity attaches a fresh adapter instead. Each row's two
 * controls open TicketDetailsActivity with the entry's fields as extras, or ShareTicketActivity
 * with its order reference and id.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;

public class TicketsListAdapter extends RecyclerView.Adapter<TicketsListAdapter.TicketsListViewHolder> {

    /**
     * Used for Glide, colour resources and starting the detail and share activities;
     * TicketsListActivity passes itself.
     */
    Context context;
    /**
     * Rebuilt on every bind; its only use here is the theme colour for the tickets button.
     */
    private SessionManager sessionManager;

    public TicketsListAdapter(Context mCtx) {
        context = mCtx;

    }

    @NonNull
    @Override
    public TicketsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tickets_item_row, parent, false);
        return new TicketsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketsListViewHolder holder, final int position) {

        sessionManager = new SessionManager(context);
        // Rows are recycled, so each view touched in this method is set on both branches of every
        // choice below; otherwise a reused row would keep the previous ticket's values.
        holder.tv_event_name.setText(TicketsFragment.ticketsListArrayList.get(position).get("event_title"));
        // The raw event_date string passes through AppUtils.setDateTicket before display.
        holder.tv_event_date.setText(AppUtils.setDateTicket(TicketsFragment.ticketsListArrayList.get(position).get("event_date")));

        // An empty path skips the Glide load and puts back the layout's placeholder, so a recycled
        // row drops the last ticket's logo.
        String imagePath = AppUtils.getImagePath(TicketsFragment.ticketsListArrayList.get(position).get("event_type_image"));
        if (!imagePath.isEmpty()) {
            Glide.with(context)
                    .load(imagePath).thumbnail(1.0f)
                    .into(holder.iv_event_logo);
        } else {
            Glide.with(context).clear(holder.iv_event_logo);
            holder.iv_event_logo.setImageResource(R.drawable.placeholder_image);
        }

        // The listener captures the position given to this bind and reads the entry again only
        // when clicked.
        holder.btn_tickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String eventName = TicketsFragment.ticketsListArrayList.get(position).get("event_title");
                String packageName = TicketsFragment.ticketsListArrayList.get(position).get("package_name");
                String eventDate = TicketsFragment.ticketsListArrayList.get(position).get("event_date");
                String orderRefer = TicketsFragment.ticketsListArrayList.get(position).get("order_reference");
                String eventVenue = TicketsFragment.ticketsListArrayList.get(position).get("event_venue");
                String priRefNum = TicketsFragment.ticketsListArrayList.get(position).get("private_reference_number");

                String facility = TicketsFragment.ticketsListArrayList.get(position).get("facility");
                String stand = TicketsFragment.ticketsListArrayList.get(position).get("stand");
                String seat = TicketsFragment.ticketsListArrayList.get(position).get("seat");
                String eventImage = TicketsFragment.ticketsListArrayList.get(position).get("event_type_image");
                String eventColour = TicketsFragment.ticketsListArrayList.get(position).get("event_type_colour");
                String proEventId = TicketsFragment.ticketsListArrayList.get(position).get("pro_event_id");
                String videoLink = TicketsFragment.ticketsListArrayList.get(position).get("video_url");
                String videoLabel = TicketsFragment.ticketsListArrayList.get(position).get("video_button_label");
                String ticketArrived = TicketsFragment.ticketsListArrayList.get(position).get("has_arrived");
                String arrivedTime = TicketsFragment.ticketsListArrayList.get(position).get("arrival_time");
                String attendeeName = TicketsFragment.ticketsListArrayList.get(position).get("attendee_name");
                String turnstileInstruction = TicketsFragment.ticketsListArrayList.get(position).get("turnstile_instructions");

                // The first five extras use their own names (EventName, TicketType, EventDate,
                // OrderRefNumber, EventVenue), while the rest reuse the map keys; the detail
                // screen has to read these exact names.
                Intent intent = new Intent(context, TicketDetailsActivity.class);
                intent.putExtra("EventName", eventName);
                intent.putExtra("TicketType", packageName);
                intent.putExtra("EventDate", eventDate);
                intent.putExtra("OrderRefNumber", orderRefer);
                intent.putExtra("EventVenue", eventVenue);
                intent.putExtra("private_reference_number", priRefNum);

                intent.putExtra("facility", facility);
                intent.putExtra("stand", stand);
                intent.putExtra("seat", seat);
                intent.putExtra("event_type_image", eventImage);
                intent.putExtra("event_type_colour", eventColour);
                intent.putExtra("pro_event_id", proEventId);
                intent.putExtra("video_url", videoLink);
                intent.putExtra("video_button_label", videoLabel);
                intent.putExtra("has_arrived", ticketArrived);
                intent.putExtra("arrival_time", arrivedTime);
                intent.putExtra("attendee_name", attendeeName);
                intent.putExtra("turnstile_instructions", turnstileInstruction);

                context.startActivity(intent);
            }
        });

        // A server null arrives here as the literal text "null", so both that and an empty string
        // give the layout's own plain row. Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and
        // throws on anything else.
        String eventColour = TicketsFragment.ticketsListArrayList.get(position).get("event_type_colour");
        // For example "#FF5722" tints the row and turns both texts white, while "null" or ""
        // removes the background and restores text_primary.
        if (!eventColour.equalsIgnoreCase("null") && !eventColour.isEmpty()) {
            holder.item_layout.setBackgroundColor(Color.parseColor(eventColour));
            holder.tv_event_name.setTextColor(context.getResources().getColor(R.color.white));
            holder.tv_event_date.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.item_layout.setBackground(null);
            holder.tv_event_name.setTextColor(context.getResources().getColor(R.color.text_primary));
            holder.tv_event_date.setTextColor(context.getResources().getColor(R.color.text_primary));
        }
        // The session's theme code goes through the same parseColor, so it has to be in one of
        // those formats before any row binds.
        holder.btn_tickets.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        // Sharing passes only the order reference and the ticket id.
        holder.iv_share_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String orderRefNumber = TicketsFragment.ticketsListArrayList.get(position).get("order_reference");
                String ticketId = TicketsFragment.ticketsListArrayList.get(position).get("id");
                Intent intent = new Intent(context, ShareTicketActivity.class);
                intent.putExtra("OrderRefNumber", orderRefNumber);
                intent.putExtra("id", ticketId);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Size of the shared static list at the moment RecyclerView asks; 0 before anything has
        // loaded, which shows an empty list.
        return TicketsFragment.ticketsListArrayList.size();
    }

    /**
     * Looks up the six views once per inflated row so binds skip findViewById.
     */
    public class TicketsListViewHolder extends RecyclerView.ViewHolder {

        /**
         * btn_tickets is a TextView used as a button, coloured from the session theme on each
         * bind.
         */
        TextView tv_event_name, tv_event_date, btn_tickets;
        ImageView iv_share_ticket, iv_event_logo;
        ConstraintLayout item_layout;


        public TicketsListViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_event_name = itemView.findViewById(R.id.tv_event_name);
            tv_event_date = itemView.findViewById(R.id.tv_event_date);
            btn_tickets = itemView.findViewById(R.id.btn_tickets);
            iv_share_ticket = itemView.findViewById(R.id.iv_share_ticket);
            iv_event_logo = itemView.findViewById(R.id.iv_event_logo);
            item_layout = itemView.findViewById(R.id.item_layout);
        }
    }

}
