/*
 * Draws one cart row per map in the static CartListActivity.cartItemsListArrayList and turns taps
 * into string messages on ViewModels shared across the activity. Binding copies name, quantity,
 * price, seat and delivery option from the row's map into the views. Plus and minus change the
 * displayed count within 1 to 20 and send "package_id-count" to UpdateCartVM. Delete sends a
 * message to DeleteItemVM, and tapping the delivery area sends one to DeliveryM. No code here
 * changes the list itself, so whoever observes those ViewModels has to change it and refresh the
 * adapter.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Must be a FragmentActivity, because onBindViewHolder casts it to one to get the ViewModels;
     * any other Context throws ClassCastException.
     */
    private Context context;
    /**
     * One field shared by every row: each bind overwrites it, and the +/- and delete handlers read
     * their own row's count into it before using it.
     */
    int inItemCount = 0;
    /**
     * These three ViewModels are scoped to the activity, so every row and the activity's observers
     * share the same instances.
     */
    private UpdateCartVM updateCartVM;
    private DeleteItemVM deleteItemVM;
    private SessionManager sessionManager;
    private DeliveryM deliveryM;

    public CartAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item_row, parent, false);
        return new CartViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, final int position) {
        // Fetched again on every bind, but ViewModelProviders.of returns the same cached instance
        // for this activity each time.
        sessionManager = new SessionManager(context);
        deleteItemVM = ViewModelProviders.of((FragmentActivity) context).get(DeleteItemVM.class);
        updateCartVM = ViewModelProviders.of((FragmentActivity) context).get(UpdateCartVM.class);
        deliveryM = ViewModelProviders.of((FragmentActivity) context).get(DeliveryM.class);

        // Each row is a map from string keys to string values, and the keys used here must be
        // present.
        holder.tv_package_name.setText(CartListActivity.cartItemsListArrayList.get(position).get("package_name"));

        holder.tv_item_count.setText(CartListActivity.cartItemsListArrayList.get(position).get("package_qty"));

        holder.tv_item_total.setText(CartListActivity.cartItemsListArrayList.get(position).get("package_price"));

        // Integer.valueOf throws NumberFormatException unless package_qty is a plain integer such
        // as "3".
        inItemCount = Integer.valueOf(holder.tv_item_count.getText().toString().trim());

        String seatName = CartListActivity.cartItemsListArrayList.get(position).get("seat_name");
        // An empty seat_name hides the seat label with INVISIBLE, which keeps its layout space,
        // while the quantity label stays visible.
        if (!seatName.isEmpty()) {
            holder.tv_item_quantity.setVisibility(View.VISIBLE);
            holder.tvSeatNum.setVisibility(View.VISIBLE);
            holder.tvSeatNum.setText(seatName);
        } else {
            holder.tv_item_quantity.setVisibility(View.VISIBLE);
            holder.tvSeatNum.setVisibility(View.INVISIBLE);
        }
        holder.tv_item_quantity.setText(CartListActivity.cartItemsListArrayList.get(position).get("package_qty"));

        // The quantity container is kept invisible but still takes up space in the row.
        holder.llQuantity.setVisibility(View.INVISIBLE);
        holder.iv_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from the row's own TextView, so repeated taps build on
                // the last shown value rather than on the list data.
                String itemCount = holder.tv_item_count.getText().toString().trim();
                inItemCount = Integer.valueOf(itemCount);
                // Upper limit of 20: a tap at 19 shows 20 and sends "12-20" for package 12, and a
                // tap at 20 does nothing.
                if (inItemCount < 20) {
                    inItemCount = inItemCount + 1;
                    holder.tv_item_count.setText(String.valueOf(inItemCount));
                    String payload = CartListActivity.cartItemsListArrayList.get(position).get("package_id") + "-" + String.valueOf(inItemCount);
                    updateCartVM.setCartDetails(payload);
                }
            }
        });

        holder.iv_remove_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemCount = holder.tv_item_count.getText().toString().trim();
                inItemCount = Integer.valueOf(itemCount);
                // Lower limit of 1: a tap at 2 shows 1, and a tap at 1 sends nothing, so the minus
                // button never removes an item.
                if (inItemCount > 1) {
                    inItemCount = inItemCount - 1;
                    holder.tv_item_count.setText(String.valueOf(inItemCount));
                    String payload = CartListActivity.cartItemsListArrayList.get(position).get("package_id") + "-" + String.valueOf(inItemCount);
                    updateCartVM.setCartDetails(payload);
                }
            }
        });

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inItemCount = Integer.valueOf(holder.tv_item_count.getText().toString().trim());
                // A count of 0 or below sends no delete message.
                if (inItemCount > 0) {
                    // Payload format is package_id&&count&&seat_id, for example "12&&3&&7". The
                    // count is this row's own, read just above.
                    String payload = CartListActivity.cartItemsListArrayList.get(position).get("package_id") + "&&" + String.valueOf(inItemCount) + "&&" + CartListActivity.cartItemsListArrayList.get(position).get("seat_id");
                    deleteItemVM.setCartDetails(payload);
                }
            }
        });


        //Add Delivery
        holder.llShipFee.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        // The background color comes from the session theme code; Color.parseColor throws
        // IllegalArgumentException if that code is not a valid color string.
        holder.llShipFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payload format is package_id---package_name---position, for example
                // "12---Gold---3", where the last field is this row's list index.
                String payload = CartListActivity.cartItemsListArrayList.get(position).get("package_id") + "---" + CartListActivity.cartItemsListArrayList.get(position).get("package_name") + "---" + String.valueOf(position);
                deliveryM.setShipFee(payload);
            }
        });

        //SHOW Delivery Option
        if (!CartListActivity.cartItemsListArrayList.get(position).get("selected_delivery_option").isEmpty()) {
            // The chosen option is shown in upper case, so "home" becomes "DELIVER TO : HOME".
            holder.tvDelivery.setText("DELIVER TO : " +
                    CartListActivity.cartItemsListArrayList.get(position).get("selected_delivery_option").toUpperCase());
            holder.llShipFee.setEnabled(true);
            holder.llShipFee.setVisibility(View.VISIBLE);
        } else {
            // With no delivery option the area is hidden and disabled, so that row cannot send a
            // DeliveryM message.
            holder.llShipFee.setEnabled(false);
            holder.llShipFee.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared static list, so any change to that list needs a
        // notify call before the next layout.
        return CartListActivity.cartItemsListArrayList.size();
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding can reuse them.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {

        TextView tv_package_name;

        TextView tv_item_quantity;

        TextView tv_item_total;

        Button btn_delete;

        TextView tv_item_count;

        ImageView iv_remove_item;

        ImageView iv_add_item;

        LinearLayout llQuantity;

        TextView tvSeatNum;

        LinearLayout llShipFee;

        TextView tvDelivery;

        ImageView imgProduct;

        public CartViewHolder(View itemView) {
            super(itemView);
            tv_package_name = itemView.findViewById(R.id.tv_package_name);
            tv_item_quantity = itemView.findViewById(R.id.tv_item_quantity);
            tv_item_total = itemView.findViewById(R.id.tv_item_total);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            tv_item_count = itemView.findViewById(R.id.tv_item_count);
            iv_remove_item = itemView.findViewById(R.id.iv_remove_item);
            iv_add_item = itemView.findViewById(R.id.iv_add_item);
            llQuantity = itemView.findViewById(R.id.llQuantity);
            tvSeatNum = itemView.findViewById(R.id.tvSeatNum);
            llShipFee = itemView.findViewById(R.id.llDel);
            tvDelivery = itemView.findViewById(R.id.tvDelivery);
            imgProduct = itemView.findViewById(R.id.imgProduct);
        }
    }
}
