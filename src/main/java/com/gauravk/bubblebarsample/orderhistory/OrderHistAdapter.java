/*
 * Binds each row of the order history list, held statically by OrderHistory, to an
 * item_order_history row. The adapter keeps no data of its own, so its count and contents follow
 * that shared list, and it redraws only when notified. Each row is a map of strings keyed by the
 * JSON field names. Tapping a row starts OrderReceipt with that row's "id" as the "order_id"
 * extra.
 */
package com.gauravk.bubblebarsample.orderhistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

public class OrderHistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    SessionManager sessionManager;

    public OrderHistAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_history, parent, false);

        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        MyHolder viewHolder = (MyHolder) holder;
        sessionManager = new SessionManager(context);

        viewHolder.tvEvent.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

        String event = OrderHistory.orderHistoryList.get(position).get("event");
        // getString returns a JSON null as the text "null", so such rows hide the event label
        // instead of showing that word.
        viewHolder.tvEvent.setVisibility(event.equals("null") ? View.GONE : View.VISIBLE);
        viewHolder.tvEvent.setText(event);
        viewHolder.tvRef.setText("Ref. # " + OrderHistory.orderHistoryList.get(position).get("order_reference"));
        viewHolder.tvType.setText(OrderHistory.orderHistoryList.get(position).get("type"));
        viewHolder.tvDate.setText(AppUtils.setFormatDateOrder(OrderHistory.orderHistoryList.get(position).get("order_date")));
        viewHolder.tvStatus.setText(OrderHistory.orderHistoryList.get(position).get("status"));
        // Amounts are shown as received, after a pound sign and a space, with no number formatting
        // applied.
        viewHolder.tvAmount.setText("\u00A3 " + OrderHistory.orderHistoryList.get(position).get("amount"));


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The id is read from the shared list when the row is tapped, not when the row was
                // bound.
                String order_id = OrderHistory.orderHistoryList.get(position).get("id");
                Intent goTo = new Intent(context, OrderReceipt.class);
                goTo.putExtra("order_id", order_id);
                context.startActivity(goTo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return OrderHistory.orderHistoryList.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never hands a
     * holder created for one position to another; onCreateViewHolder ignores the type and always
     * inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView tvEvent, tvRef, tvType, tvDate, tvStatus, tvAmount;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            tvEvent = itemView.findViewById(R.id.tvEvent);
            tvRef = itemView.findViewById(R.id.tvRef);
            tvType = itemView.findViewById(R.id.tvType);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAmount = itemView.findViewById(R.id.tvAmount);

        }
    }
}
