/*
 * Binds each row of CategoryActivity.categoriesListArrayList to a row view that shows the name, an
 * optional text colour and an image loaded with Glide. Tapping the image saves the chosen category
 * in the session and opens SubCategoryActivity. The adapter keeps no data of its own, so the item
 * count and every bind read the static list at the time they are called.
 */
package com.gauravk.bubblebarsample.shopping;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.barCounter.packages.PackagesListActivity;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    private SessionManager sessionManager;


    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_row, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The field is replaced on every bind; click listeners read the field when they are
        // tapped, not the instance made for their own row.
        sessionManager = new SessionManager(context);

        holder.tv_category_name.setText(CategoryActivity.categoriesListArrayList.get(position).get("category_name"));
        // The colour is applied only when the value is neither empty nor the text "null", which is
        // what JSONObject.getString returns for a JSON null; otherwise the text keeps the colour
        // the view already has.
        if (!CategoryActivity.categoriesListArrayList.get(position).get("category_text_colour").equalsIgnoreCase("null") && !CategoryActivity.categoriesListArrayList.get(position).get("category_text_colour").isEmpty())
            holder.tv_category_name.setTextColor(Color.parseColor(CategoryActivity.categoriesListArrayList.get(position).get("category_text_colour")));


        // An empty path hides the spinner and skips Glide, so the image view is left as it is.
        String URL = AppUtils.getImagePath(CategoryActivity.categoriesListArrayList.get(position).get("category_image"));
        if (URL.isEmpty()) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(URL).listener(new RequestListener<Drawable>() {
                // Both callbacks hide the spinner; returning false lets Glide still put the loaded
                // image or the error drawable into the target.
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
            }).into(holder.iv_category_image);
        }

        holder.iv_category_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound, not one looked up again at
                // click time.
                String item_id = CategoryActivity.categoriesListArrayList.get(position).get("category_id");
                sessionManager.setCatId(item_id);
                // Copies the current event id into the stock-pro event slot before the category's
                // sub-categories (or, when it has none, its packages) open.
                sessionManager.setStockProEventId(sessionManager.getEventId());

                Intent packageItemsIntent = new Intent(context, SubCategoryActivity.class);
                packageItemsIntent.putExtra("isfromNoSub", true);
                context.startActivity(packageItemsIntent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return CategoryActivity.categoriesListArrayList.size();
    }

    /**
     * Returning the position as the view type gives each row its own type, so a recycled view is
     * only bound again at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_category_name;
        private ImageView iv_category_image;
        private ConstraintLayout category_layout;
        ProgressBar progressBar;


        public CategoryViewHolder(View itemView) {
            super(itemView);

            iv_category_image = itemView.findViewById(R.id.iv_category_image);
            tv_category_name = itemView.findViewById(R.id.tv_category_name);
            category_layout = itemView.findViewById(R.id.category_layout);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
