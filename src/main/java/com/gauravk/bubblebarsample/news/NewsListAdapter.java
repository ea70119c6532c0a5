/*
 * Binds the static NewsActivity.newsListArrayList to news_list_cell rows and opens
 * NewsDetailsActivity for the tapped item. It holds no data of its own: the item count and every
 * row come from that list, which NewsActivity fills before creating this adapter. Each bind reads
 * the theme text color from a new SessionManager, sets the title, image and HTML description, and
 * attaches a listener that copies the item's five fields into intent extras.
 */
package com.gauravk.bubblebarsample.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsListViewHolder> {
    private Context context;
    SessionManager sessionManager;


    public NewsListAdapter(Context context) {
        this.context = context;
    }




    @NonNull
    @Override
    public NewsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_cell, parent, false);
        return new NewsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsListViewHolder holder, final int position) {
        // Recreated on every bind, so theme changes in the session show up as rows are rebound.
        sessionManager = new SessionManager(context);

        holder.tv_news_title.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        holder.tv_news_title.setText(NewsActivity.newsListArrayList.get(position).get("title"));
        String image = AppUtils.getImagePath(NewsActivity.newsListArrayList.get(position).get("image"));
        // No Glide load is made when getImagePath returns an empty string.
        if (!image.isEmpty()) {
            Glide.with(context).load(image).thumbnail(1.0f).into(holder.iv_news_image);
        }
        holder.tv_news_details.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        // The description is rendered from HTML, the same way the detail screen renders it.
        holder.tv_news_details.setText(Html.fromHtml(NewsActivity.newsListArrayList.get(position).get("description")));

        // The position is captured at bind time, and the listener reads the list at that index
        // when the row is tapped.
        holder.news_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String news_title = NewsActivity.newsListArrayList.get(position).get("title");
                String news_image = NewsActivity.newsListArrayList.get(position).get("image");
                String news_details = NewsActivity.newsListArrayList.get(position).get("description");
                String button_name = NewsActivity.newsListArrayList.get(position).get("button_name");
                String button_link = NewsActivity.newsListArrayList.get(position).get("button_link");
                Intent intent = new Intent(context, NewsDetailsActivity.class);
                // These extra keys must match what NewsDetailsActivity reads. The raw image value
                // is passed along, and the detail screen runs it through getImagePath again.
                intent.putExtra("NewsImage",news_image);
                intent.putExtra("NewsTitle",news_title);
                intent.putExtra("NewsDetails",news_details);
                intent.putExtra("buttonName",button_name);
                intent.putExtra("buttonLink",button_link);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return NewsActivity.newsListArrayList.size();
    }

    public class NewsListViewHolder  extends RecyclerView.ViewHolder {
        ImageView iv_news_image;
        TextView tv_news_title, tv_news_details;
        ConstraintLayout news_layout;

        public NewsListViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_news_image = itemView.findViewById(R.id.iv_news_image);
            tv_news_title = itemView.findViewById(R.id.tv_news_title);
            tv_news_details = itemView.findViewById(R.id.tv_news_details);
            news_layout = itemView.findViewById(R.id.news_layout);
        }
    }
}
