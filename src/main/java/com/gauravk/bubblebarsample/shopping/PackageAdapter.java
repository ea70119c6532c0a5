/*
 * Shows the packages in PackagesActivity.packageListArrayList as cards with name, price, image and
 * a quantity counter that plus and minus buttons step. The counter lives only in each card's count
 * text. Every click reads that text back, checks it against the row's "package_max_quantity" or
 * "package_min_quantity", and writes the new value. Add to cart joins the row's ids, name and
 * current count into one string and hands it to the activity-scoped AddToCartVM. Rows are read
 * from the static list both at bind time and at click time.
 */
package com.gauravk.bubblebarsample.shopping;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {

    private SessionManager sessionManager;
    private Context context;

    /**
     * One count is shared by every row. Each listener reloads it from its own card's text before
     * using it, so the value left between clicks belongs to no particular row.
     */
    int inItemCount = 0;
    private AddToCartVM addToCartVM;

    public PackageAdapter(Context context) {
        this.context = context;

    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item_row, parent, false);
        return new PackageViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        sessionManager = new SessionManager(context);
        // The cast requires the adapter's context to be a FragmentActivity. The ViewModel is
        // scoped to that activity, so every row, and anything else in the activity that asks for
        // AddToCartVM, gets the same instance.
        addToCartVM = ViewModelProviders.of((FragmentActivity)context).get(AddToCartVM.class);

        /*Setting data to views*/
        holder.tv_package_name.setText(PackagesActivity.packageListArrayList.get(position).get("package_name"));
        holder.tv_package_price.setText(PackagesActivity.packageListArrayList.get(position).get("package_price"));

        /*image load*/

        String img_path = AppUtils.getImagePath(PackagesActivity.packageListArrayList.get(position).get("package_image"));

         // With an empty image path no load starts and the spinner is simply hidden.
         if (img_path.isEmpty()){
            holder.progressBar.setVisibility(View.GONE);
          }else {
            Glide.with(context).load(img_path).thumbnail(1f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide still put the loaded or error drawable
                            // into the image view. Both callbacks only hide the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.iv_package_image);
        }

        /*reading item quantity from card*/

        inItemCount = Integer.valueOf(holder.tv_item_count.getText().toString().trim());

        /*increase item quantity up to the package maximum*/
        holder.iv_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item_count = holder.tv_item_count.getText().toString().trim();
                inItemCount = Integer.valueOf(item_count);

                // The maximum is read from the row on every click. For example, count 4 with max 5
                // becomes 5, and a further click leaves it at 5.
                int maxValue = Integer.valueOf(PackagesActivity.packageListArrayList.get(position).get("package_max_quantity"));

                if (inItemCount < maxValue) {
                    inItemCount++;
                    holder.tv_item_count.setText(String.valueOf(inItemCount));
                }
            }
        });

        /*decrease item quantity down to the package minimum*/

        holder.iv_remove_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item_count = holder.tv_item_count.getText().toString().trim();
                inItemCount = Integer.valueOf(item_count);

                // The minimum works the same way. Count 2 with min 1 becomes 1, and a further
                // press changes nothing.
                int minValue = Integer.valueOf(PackagesActivity.packageListArrayList.get(position).get("package_min_quantity"));

                if (inItemCount > minValue) {
                    inItemCount--;
                    holder.tv_item_count.setText(String.valueOf(inItemCount));
                }

            }
        });

        /*Button set*/
        holder.btn_add_to_cart.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        holder.btn_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inItemCount = Integer.valueOf(holder.tv_item_count.getText().toString().trim());
                // A count of zero sends nothing to the cart.
                if (inItemCount > 0){
                    String packageInventoryId = PackagesActivity.packageListArrayList.get(position).get("package_inventory_id");
                    String packageName = PackagesActivity.packageListArrayList.get(position).get("package_name");
                    String packageId = PackagesActivity.packageListArrayList.get(position).get("package_id");


                    // The fields are joined with "---". For example, inventory id "12", count 3,
                    // name "Gold" and id "5" give "12---3---Gold---5".
                    String combine = packageInventoryId+"---"+inItemCount+"---"+packageName+"---"+packageId;

                    // Every press posts a fresh string, and repeated presses for the same row are
                    // not merged here.
                    addToCartVM.setCartDetails(combine);
                }

            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the row it was
        // created for. Its count text therefore survives the row being scrolled away and back.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count follows the static list directly.
        return PackagesActivity.packageListArrayList.size();
    }

    /**
     * Holds the card's child views, looked up once for each inflated row.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_package_image;
        ImageView iv_remove_item;
        ImageView iv_add_item;
        ProgressBar progressBar;
        TextView tv_item_count;

        TextView tv_package_name;
        TextView tv_package_price;
        TextView btn_add_to_cart;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_package_image = itemView.findViewById(R.id.iv_package_image);

            iv_remove_item = itemView.findViewById(R.id.iv_remove_item);
            iv_add_item = itemView.findViewById(R.id.iv_add_item);
            tv_item_count = itemView.findViewById(R.id.tv_item_count);

            tv_package_name = itemView.findViewById(R.id.tv_package_name);
            tv_package_price = itemView.findViewById(R.id.tv_package_price);

            btn_add_to_cart = itemView.findViewById(R.id.btn_add_to_cart);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
