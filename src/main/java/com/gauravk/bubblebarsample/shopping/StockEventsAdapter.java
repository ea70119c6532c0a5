/*
 * Shows the events in ShopFragment.stockEventsListArrayList as image cards and routes a tap by the
 * event's "stock_type". A tap first writes the event id and stock type to SessionManager.
 * "merchandise" then opens CategoryActivity. "bar" saves the two images in the session and opens
 * StockMenuActivity, passing the table-booking and pre-order flags as extras. Any other stock type
 * stores the id and type but opens nothing.
 */
package com.gauravk.bubblebarsample.shopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.barCounter.StockMenuActivity;
import com.gauravk.bubblebarsample.fragment.ShopFragment;

public class StockEventsAdapter extends RecyclerView.Adapter<StockEventsAdapter.StockEventsViewHolder> {

    private SessionManager sessionManager;
    private Context context;

    public StockEventsAdapter(Context context) {
        this.context = context;

    }

    @NonNull
    @Override
    public StockEventsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_event_item_row, parent, false);
        return new StockEventsViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull StockEventsViewHolder holder, final int position) {
        // This field is overwritten on every bind, and the tap handlers of all rows use whichever
        // instance it holds when the tap happens.
        sessionManager = new SessionManager(context);

        String img_path = AppUtils.getImagePath(ShopFragment.stockEventsListArrayList.get(position).get("event_image"));

        // With no image path nothing is loaded: a recycled card drops the picture it showed for the
        // layout's placeholder, and the spinner is hidden instead of left running.
        if (img_path.isEmpty()){
            Glide.with(context).clear(holder.iv_stock_event_image);
            holder.iv_stock_event_image.setImageResource(R.drawable.placeholder_image);
            holder.progressBar.setVisibility(View.GONE);
        }else {
            // Loading into a view replaces any earlier Glide request on it, so a recycled card
            // does not later receive the previous row's image.
            Glide.with(context).load(img_path).thumbnail(1f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false leaves Glide to set the error or loaded drawable
                            // itself, while the callback only hides the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.iv_stock_event_image);
        }

        // The whole card is the tap target, and it uses the position captured at bind time.
        holder.stock_event_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String event_id = ShopFragment.stockEventsListArrayList.get(position).get("event_id");
                sessionManager.setEventId(event_id);

                String stock_type = ShopFragment.stockEventsListArrayList.get(position).get("stock_type");
                sessionManager.setStockType(stock_type);

                String buy_now_image = ShopFragment.stockEventsListArrayList.get(position).get("buy_now_image");
                String pre_order_image = ShopFragment.stockEventsListArrayList.get(position).get("pre_order_image");

                String enable_table_booking = ShopFragment.stockEventsListArrayList.get(position).get("enable_table_booking");
                String enable_pre_order = ShopFragment.stockEventsListArrayList.get(position).get("enable_pre_order");

                // equalsIgnoreCase makes "Merchandise" or "BAR" match the same way as the
                // lowercase values.
                if (stock_type.equalsIgnoreCase("merchandise")){
                    // For merchandise, both the stock product event id and the session id are
                    // blanked before the category screen opens.
                    sessionManager.setStockProEventId("");
                    sessionManager.setSessionId("");
                    Intent i = new Intent(context, CategoryActivity.class);
                    context.startActivity(i);

                }else if (stock_type.equalsIgnoreCase("bar")){
                    // For bar, the stock product event id is copied from the event id stored just
                    // above, and the session id is blanked.
                    sessionManager.setStockProEventId(sessionManager.getEventId());
                    sessionManager.setSessionId("");
                    Intent i = new Intent(context, StockMenuActivity.class);
                    i.putExtra("enable_table_booking", enable_table_booking);
                    i.putExtra("enable_pre_order", enable_pre_order);

                    // The two images travel through the session, while the booking and pre-order
                    // flags travel as intent extras.
                    sessionManager.setBuyNowImage(buy_now_image);
                    sessionManager.setPreOrderImage(pre_order_image);
                    context.startActivity(i);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the static list directly.
        return ShopFragment.stockEventsListArrayList.size();
    }

    public class StockEventsViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_stock_event_image;
        CardView stock_event_id;
        ProgressBar progressBar;
        public StockEventsViewHolder(@NonNull View itemView) {
            super(itemView);
           iv_stock_event_image = itemView.findViewById(R.id.iv_stock_event_image);
           stock_event_id = itemView.findViewById(R.id.stock_event_id);
           progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
