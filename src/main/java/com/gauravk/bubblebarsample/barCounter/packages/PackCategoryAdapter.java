/*
 * Binds one row per entry of the static category list held by CatPackagesActivity, showing each
 * category's name, optional text colour and image. Each row is a map read by its keys
 * "category_name", "category_text_colour", "category_image" and "category_id". Tapping a row's
 * image stores that category's id in SessionManager and opens PackagesListActivity, which reads
 * the id back to choose which packages to load. The row's progress bar stays up until the image
 * load ends or there is no image to load.
 */
package com.gauravk.bubblebarsample.barCounter.packages;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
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

public class PackCategoryAdapter extends RecyclerView.Adapter<PackCategoryAdapter.PackCategoryViewHolder> {
    private SessionManager sessionManager;
    private Context context;
    private CategoryFilterVM categoryFilterVM;

    /**
     * The context must be a FragmentActivity, because onBindViewHolder casts it to obtain the
     * activity-scoped view model; any other context throws ClassCastException there.
     */
    public PackCategoryAdapter(Context context) {
     this.context = context;
    }

    @Override
    public PackCategoryViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflate the custom layout
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pack_category_item_row, parent, false);

        // Return a new holder instance
        return new PackCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PackCategoryAdapter.PackCategoryViewHolder holder, final int position) {
        // Both objects are obtained again on every bind; ViewModelProviders returns the same
        // CategoryFilterVM instance for one activity each time.
        sessionManager = new SessionManager(context);
        categoryFilterVM = ViewModelProviders.of((FragmentActivity)context).get(CategoryFilterVM.class);

        final String category_name = CatPackagesActivity.categoriesListArrayList.get(position).get("category_name");
        holder.tv_category_name.setText(category_name);

        // The colour is skipped when the server sent the literal text "null" or an empty string; a
        // missing key yields null and the equalsIgnoreCase call throws, and a malformed colour
        // makes Color.parseColor throw IllegalArgumentException.
        String category_text_colour = CatPackagesActivity.categoriesListArrayList.get(position).get("category_text_colour");
        if(!category_text_colour.equalsIgnoreCase("null") && !category_text_colour.isEmpty()){
            holder.tv_category_name.setTextColor(Color.parseColor(category_text_colour));
        }

        // The raw image value is turned into a full path by AppUtils before the empty check, so an
        // empty result means no image to fetch.
        String category_image = AppUtils.getImagePath(CatPackagesActivity.categoriesListArrayList.get(position).get("category_image"));
        if(!category_image.isEmpty() && !category_image.equals("")){
            // Both listener methods return false so Glide still performs its default handling and
            // places the image or error state into the view; they only hide the spinner.
            Glide.with(context).load(category_image).thumbnail(1).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(ProgressBar.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(ProgressBar.GONE);
                    return false;
                }
            }).into(holder.iv_category_image);
        }else{
            // No image path means nothing will finish loading, so the spinner is hidden here
            // directly.
            holder.progressBar.setVisibility(ProgressBar.GONE);
        }

        holder.iv_category_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time picks the entry, so the click uses whatever
                // map is at that index of the static list when tapped.
                String category_name = CatPackagesActivity.categoriesListArrayList.get(position).get("category_name");
                String category_id = CatPackagesActivity.categoriesListArrayList.get(position).get("category_id");
                // The stored id is what PackagesListActivity sends as "category_id" in its
                // packages request, so it must be set before the activity starts.
                sessionManager.setCatId(category_id);

                Intent intent = new Intent(context, PackagesListActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared static list, so the adapter needs notifying or
        // replacing whenever that list changes size.
        return CatPackagesActivity.categoriesListArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never reuses a
        // holder made for one position at another.
        return position;
    }

    /**
     * Looks up the row's views once at creation; the progress bar is package-visible so the Glide
     * listener in onBindViewHolder can hide it.
     */
    public class PackCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_category_name;
        private ConstraintLayout category_layout;
        private ImageView iv_category_image;
        ProgressBar progressBar;

        public PackCategoryViewHolder(View itemView) {
            super(itemView);
            tv_category_name = itemView.findViewById(R.id.tv_category_name);
            category_layout = itemView.findViewById(R.id.category_layout);
            iv_category_image = itemView.findViewById(R.id.iv_category_image);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
