/*
 * Binds each row of ImageGalleryActivity.imagesListArrayList to a grid cell that loads the image
 * with Glide and hides the cell's progress bar when loading ends. Tapping a cell opens a zoom
 * dialog with the full image. The adapter holds no rows of its own: the item count and every bind
 * read the activity's static list, so that list must stay in step with notifyDataSetChanged calls.
 * The context passed in must be an activity that is a FragmentActivity, since binding and the
 * dialog cast it.
 */
package com.gauravk.bubblebarsample.imageGallery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImagesViewHolder> {
    Context context;
    private ImagesViewModel imagesViewModel;
    Bitmap image;
    String bigimageUrl;
    String zoomImage;

    public ImagesAdapter(Context context) {
        this.context= context;
    }

    @NonNull
    @Override
    public ImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.images_list_row, parent, false);
        return new ImagesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImagesViewHolder holder, final int position) {
        // The provider is scoped to the activity, so this is the same ImagesViewModel instance the
        // activity observes.
        imagesViewModel = ViewModelProviders.of((FragmentActivity) context).get(ImagesViewModel.class);
        final String img = ImageGalleryActivity.imagesListArrayList.get(position).get("image");
        // date_stored is the time the list was parsed, and it is used as the cache signature
        // below.
        final String date = ImageGalleryActivity.imagesListArrayList.get(position).get("date_stored");
        final String imageURL = AppUtils.getImagePath(img);
        // For an empty path no load starts, and the row's progress bar keeps showing.
        if (!imageURL.isEmpty()) {
            // ALL caches both the source data and the decoded result on disk. The ObjectKey
            // signature is part of the cache key, so a different date string means a cache miss.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey(date));
            // thumbnail(1.0f) requests a full-size thumbnail alongside the main load. Both
            // listener methods return false, so Glide still delivers the image or error drawable
            // to the target itself.
            Glide.with(context).load(imageURL).apply(requestOptions).thumbnail(1.0f).listener(new RequestListener<Drawable>() {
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
            }).into(holder.iv_gallery_image);
        }

        holder.iv_gallery_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is read again at click time, from the position captured at bind. The
                // path is resolved here and again inside showImageDialog.
                zoomImage = ImageGalleryActivity.imagesListArrayList.get(position).get("image");
                zoomImage = AppUtils.getImagePath(zoomImage);
                showImageDialog(zoomImage,date);
            }
        });
    }


    /**
     * Builds a dialog that closes on back, on a tap outside or on the Close button. It loads the
     * full image with the same cache options as the grid, so a row loaded with the same date
     * string is served from cache.
     */
    private void showImageDialog(String zoomImage,String date) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.image_zoom_dialog);
        ImageView iv_zoom_image = dialog.findViewById(R.id.iv_zoom_image);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        String imageURL = AppUtils.getImagePath(zoomImage);
        if (!imageURL.isEmpty()) {

            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey(date));

            Glide.with(context).load(imageURL).thumbnail(1.0f).apply(requestOptions).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(iv_zoom_image);
        }
        // The transparent window background means only the layout's own content shows. After
        // show(), the window is sized to AppUtils' screen width with the height wrapping content,
        // which needs context to be an Activity.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.getWindow().setLayout(AppUtils.getScreenWidth((Activity) context), ActionBar.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public int getItemCount() {
        return ImageGalleryActivity.imagesListArrayList.size();
    }


    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    public class ImagesViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_gallery_image;
        ProgressBar progressBar;

        public ImagesViewHolder(View listView) {
            super(listView);

            iv_gallery_image = listView.findViewById(R.id.iv_gallery_image);
            progressBar = listView.findViewById(R.id.progressBar);
        }
    }
}
