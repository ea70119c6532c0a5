/*
 * Binds the rows of SubCategoryActivity.subCatListArrayList to cards showing a name, description
 * and image, plus a themed "see more" button. Tapping the button stores the row's sub-category id
 * in SessionManager and opens PackagesActivity, passing whether the row's dropdown filter is on.
 * Rows are read from the static list at bind time and again at tap time, using the position
 * captured when the card was bound.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    private SessionManager sessionManager;
    private Context context;

    public SubCategoryAdapter(Context context) {
        this.context = context;

    }

    @NonNull
    @Override
    public SubCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_item_row, parent, false);
        return new SubCategoryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull SubCategoryViewHolder holder, int position) {
        // This field is replaced on every bind, and taps from any row use the latest instance.
        sessionManager = new SessionManager(context);
        holder.tv_sub_category.setText(SubCategoryActivity.subCatListArrayList.get(position).get("sub_category_name"));
        holder.tv_description.setText(SubCategoryActivity.subCatListArrayList.get(position).get("description"));

        /*image load*/

        String img_path = AppUtils.getImagePath(SubCategoryActivity.subCatListArrayList.get(position).get("image"));

        // With an empty image path no load starts and the spinner is hidden straight away.
        if (img_path.isEmpty()) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(img_path)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false from both callbacks lets Glide still fill the image
                            // view. The callbacks only hide the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.iv_sub_category_image);
        }

        // Color.parseColor throws unless the session's theme code is a valid color string such as
        // "#RRGGBB".
        holder.btn_see_more.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        holder.btn_see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subCategoryId = SubCategoryActivity.subCatListArrayList.get(position).get("sub_category_id");
                // The sub-category id goes through the session, while the dropdown flag travels as
                // an intent extra.
                sessionManager.setSubCatId(subCategoryId);

                String enable_dropdown_filter = SubCategoryActivity.subCatListArrayList.get(position).get("enable_dropdown_filter");
                // Only the exact text "1" enables the filter. "1" gives true, while "0", "true" or
                // " 1" give false.
                boolean enableDropDownBoolean = enable_dropdown_filter.equals("1");
                Intent i = new Intent(context, PackagesActivity.class);
                i.putExtra("isDropDown",enableDropDownBoolean);
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never rebound to a different row.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count follows the static list directly.
        return SubCategoryActivity.subCatListArrayList.size();
    }

    /**
     * Holds the card's child views, looked up once for each inflated row.
     */
    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_sub_category, tv_description;
        private ImageView iv_sub_category_image;
        private TextView btn_see_more;
        ProgressBar progressBar;


        public SubCategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_sub_category = itemView.findViewById(R.id.tv_sub_category);
            iv_sub_category_image = itemView.findViewById(R.id.iv_sub_category_image);
            tv_description = itemView.findViewById(R.id.tv_description);
            btn_see_more = itemView.findViewById(R.id.btn_see_more);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

}
