/*
 * Binds one row per package with its name, price, image, a quantity stepper and an add-to-cart
 * button. Each bind loads the image through Glide and wires three click handlers. The plus and
 * minus handlers only rewrite the row's count text. The cart button reads that text and posts one
 * "---"-joined string to the AddToCartVM shared with the host activity, which observes it and
 * makes the network call.
 */
package com.gauravk.bubblebarsample.barCounter.packages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.shopping.cartfunction.AddToCartVM;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds rows from a copy of the static PackagesListActivity.packageListArrayList taken when the
 * adapter is made, so another screen refilling that list doesn't change these rows. Each row's
 * quantity lives only in its tv_item_count text, which every handler parses back.
 */
public class CatPackageAdapter extends RecyclerView.Adapter<CatPackageAdapter.CatPackageViewHolder>{

    private Context context;
    private int inItemCount = 0;
    private SessionManager sessionManager;
    private AddToCartVM addToCartVM;
    private int count;
    private ArrayList<HashMap<String, String>> packageListArrayList = new ArrayList<>(PackagesListActivity.packageListArrayList);

    public CatPackageAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public CatPackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_package_item_row, parent, false);
        return new CatPackageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CatPackageViewHolder holder, int position) {

        // The cast needs a FragmentActivity as context or it throws ClassCastException.
        // ViewModelProviders.of returns the same AddToCartVM instance for that activity on every
        // bind, so when CatPackagesActivity builds this adapter, this is the instance it observes.
        addToCartVM = ViewModelProviders.of(((FragmentActivity)context)).get(AddToCartVM.class);
        sessionManager = new SessionManager(context);
        holder.tv_package_name.setText(packageListArrayList.get(position).get("package_name"));
        holder.tv_package_price.setText(packageListArrayList.get(position).get("package_price"));

        // An empty image path skips Glide and only hides the spinner, leaving whatever the image
        // view already shows.
        String img_url = AppUtils.getImagePath((packageListArrayList.get(position).get("package_image")));

        if (img_url.isEmpty()) {

            holder.progressBar.setVisibility(View.GONE);

        } else {

            // Both callbacks hide the spinner and return false, so Glide still hands the drawable,
            // or its own failure handling, to the image view.
            Glide.with(context).load(img_url).thumbnail(1f).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

            }).into(holder.iv_package_image);

        }

        // The count view must hold an integer string. Integer.valueOf throws NumberFormatException
        // on anything else, including empty text.
        inItemCount = Integer.valueOf(holder.tv_item_count.getText().toString().trim());

        holder.iv_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The maximum is read from the row's map on each click, and the count only rises
                // while it is below it. With a max of "3", a count of 3 stays 3.
                int maxQty = Integer.valueOf(packageListArrayList.get(position).get("package_max_quantity"));
                String inItemCount_str = holder.tv_item_count.getText().toString().trim();
                inItemCount = Integer.valueOf(inItemCount_str);
                if (inItemCount < maxQty) {
                    inItemCount++;
                    holder.tv_item_count.setText(String.valueOf(inItemCount));

                }
            }
        });


        holder.iv_remove_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String inItemCount_str = holder.tv_item_count.getText().toString().trim();
                inItemCount = Integer.valueOf(inItemCount_str);

                // The floor is 1, so tapping minus at 1 changes nothing, and this stepper can't
                // bring the count to 0.
                if (inItemCount > 1) {

                    inItemCount--;
                    holder.tv_item_count.setText(String.valueOf(inItemCount));

                }
            }
        });
        // The theme code must be a colour string Color.parseColor accepts, such as "#FF5722", or
        // it throws IllegalArgumentException.
        holder.btn_add_to_cart.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        holder.btn_add_to_cart.setTextColor(context.getResources().getColor(R.color.white));
        holder.btn_add_to_cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // inItemCount is one field for the whole adapter, so this row's count is read again.
                inItemCount = Integer.valueOf(holder.tv_item_count.getText().toString().trim());
                // Inventory "12", count 2, name "Gold" and id "7" are posted as
                // "12---2---Gold---7". The row then resets to 1 at once, whatever the cart call
                // later returns.
                if (inItemCount > 0) {
                    String packageInvId = packageListArrayList.get(position).get("package_inventory_id");
                    String packageName = packageListArrayList.get(position).get("package_name");
                    String package_Id = packageListArrayList.get(position).get("package_id");
                    String addCart = packageInvId + "---"+String.valueOf(inItemCount)+"---" + packageName + "---"+package_Id;
                    addToCartVM.setCartDetails(addCart);
                    holder.tv_item_count.setText("1");
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return packageListArrayList.size();
    }

    /**
     * Every position gets its own view type, so a holder is only ever rebound to the position it
     * was made for. When a holder is reused, its count text is the one that same row last showed.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the row's views, looked up once in the constructor so each bind can reuse them.
     */
    public class CatPackageViewHolder extends  RecyclerView.ViewHolder {
        private ImageView iv_package_image;
        private TextView tv_package_name;
        private TextView tv_package_price;
        private LinearLayout itemcount_layout;
        private ImageView iv_remove_item;
        private TextView tv_item_count;
        private ImageView iv_add_item;
        private TextView btn_add_to_cart;
        ProgressBar progressBar;

        public CatPackageViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_package_image = itemView.findViewById(R.id.iv_package_image);
            tv_package_name = itemView.findViewById(R.id.tv_package_name);
            tv_package_price = itemView.findViewById(R.id.tv_package_price);
            itemcount_layout = itemView.findViewById(R.id.itemcount_layout);
            iv_remove_item = itemView.findViewById(R.id.iv_remove_item);
            tv_item_count= itemView.findViewById(R.id.tv_item_count);
            iv_add_item = itemView.findViewById(R.id.iv_add_item);
            btn_add_to_cart =  itemView.findViewById(R.id.btn_add_to_cart);
            progressBar = itemView.findViewById(R.id.progressBar);

        }
    }


}
