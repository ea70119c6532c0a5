/*
 * Binds each entry of VideoGalleryActivity's static video list to a row that has a thumbnail and a
 * watch button. The button opens YoutubeActivity with the entry's video_url. The adapter holds no
 * list of its own, so its count and contents follow that shared list.
 */
package com.gauravk.bubblebarsample.videoGallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    Context context;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_list_row,
                parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, final int position) {

        // The listener captures the bound position and reads the URL from the shared list only
        // when tapped. TextUtils.isEmpty treats both null and "" as missing, and in that case the
        // no-trailer dialog is shown instead.
        holder.btn_watch_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = VideoGalleryActivity.videosListArrayList.get(position)
                        .get("video_url");
                if (!TextUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    Intent intent;
                    bundle.putString("url", url);
                    // Open the YouTube player for the video URL
                    intent = new Intent(context, YoutubeActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    AppUtils.showDialogbox(context, context.getString(R.string.notrailerurl));
                }
            }
        });

        String thumbnail = AppUtils.getImagePath(VideoGalleryActivity.videosListArrayList
                .get(position).get("thumbnail"));
        // Empty paths and the text "null" (what org.json's getString yields for a JSON null) are
        // skipped, which leaves the image view as it was.
        if (!thumbnail.isEmpty() && !thumbnail.equalsIgnoreCase("null")) {
            Glide.with(context).load(thumbnail).thumbnail(1.0f).into(holder.iv_video_thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return VideoGalleryActivity.videosListArrayList.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView btn_watch_video;
        ImageView iv_video_thumbnail;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_watch_video = itemView.findViewById(R.id.btn_watch_video);
            iv_video_thumbnail = itemView.findViewById(R.id.iv_video_thumbnail);
        }
    }
}
