/*
 * Shows stored tickets in a RecyclerView, one row per AppTickets entry with its event title and
 * date. Tapping a row's ticket button opens TicketDetailsActivity, passing the ticket's stored
 * fields as string extras and empty strings for the details the stored ticket lacks.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.R;

import java.util.List;

public class OFFTicketsListAdapter extends RecyclerView.Adapter<OFFTicketsListAdapter.OFFTicketsListViewHolder> {

    Context context;
    /**
     * The list is kept as given, not copied, so changes the caller makes to it are seen on the
     * next bind or count.
     */
    private List<AppTickets> appTicketsList;

    public OFFTicketsListAdapter(Context context, List<AppTickets> appTicketsList) {
        this.context = context;
        this.appTicketsList = appTicketsList;
    }

    @Override
    public OFFTicketsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tickets_item_row, parent, false);
        return new OFFTicketsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OFFTicketsListViewHolder holder, int position) {

        // Final so the click listener below captures this position's ticket. When the holder is
        // recycled, rebinding replaces the listener with one for the new ticket.
        final AppTickets appTickets = appTicketsList.get(position);
        holder.tv_event_name.setText(appTickets.getEventTitle());

        holder.tv_event_date.setText(appTickets.getEventDate());

        holder.btn_tickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String event_name = appTickets.getEventTitle();
                final String package_name = appTickets.getPackageName();
                final String eventDate = appTickets.getEventDate();
                final String orderReference = appTickets.getOrderReference();
                final String eventVenue = appTickets.getEventVenue();
                final  String privateRefNumber= appTickets.getPrivateRefNumber();

                // proEventID and hasArrivedID go under the JSON-style keys pro_event_id and
                // has_arrived, while the other values use keys such as EventName.
                Intent intent = new Intent(context, TicketDetailsActivity.class);
                intent.putExtra("EventName", event_name);
                intent.putExtra("TicketType", package_name);
                intent.putExtra("EventDate", eventDate);
                intent.putExtra("OrderRefNumber", orderReference);
                intent.putExtra("EventVenue", eventVenue);
                intent.putExtra("private_reference_number",privateRefNumber);
                intent.putExtra("pro_event_id", appTickets.getProEventID());
                intent.putExtra("has_arrived", appTickets.getHasArrivedID());
                // Not kept in the store: passed as empty, so the details screen hides them.
                for (String notStored : new String[]{"facility", "stand", "seat", "event_type_image", "event_type_colour",
                        "video_url", "video_button_label", "arrival_time", "attendee_name", "turnstile_instructions"}) {
                    intent.putExtra(notStored, "");
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list entry; an empty list shows no rows.
        return appTicketsList.size();
    }


    public class OFFTicketsListViewHolder extends RecyclerView.ViewHolder {
        /**
         * btn_tickets is a TextView used as the tap target.
         */
        TextView tv_event_name, tv_event_date,btn_tickets;

        public OFFTicketsListViewHolder(View itemView) {
            super(itemView);

            tv_event_name = itemView.findViewById(R.id.tv_event_name);
            tv_event_date = itemView.findViewById(R.id.tv_event_date);
            btn_tickets = itemView.findViewById(R.id.btn_tickets);
        }
    }
}
