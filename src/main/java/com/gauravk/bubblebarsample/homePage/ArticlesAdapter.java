/*
 * Binds the rows of an article list. It reads them directly from the static list
 * HomeFragment.articlesListArrayList, where each entry is a map of string fields. Each row loads a
 * headline image with Glide and shows the title and the HTML description in the theme text colour
 * from SessionManager. A tap on the row, the title or the description starts
 * ArticleDetailsActivity with five fields of the same entry as extras. Row count, binding and
 * clicks all read the same shared list at the moment they run, so that list decides both what is
 * shown and what is opened.
 */
package com.gauravk.bubblebarsample.homePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.fragment.HomeFragment;

public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ArticlesViewHolder> {

    Context context;

    SessionManager sessionManager;

    /**
     * This context loads images, builds the SessionManager and starts ArticleDetailsActivity, so
     * it must be able to start activities.
     */
    public ArticlesAdapter (Context context) {
            this.context = context;
    }

    @Override
    public ArticlesAdapter.ArticlesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row its parent's layout
        // params. The RecyclerView then attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_list_row, parent, false);

        return new ArticlesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArticlesViewHolder holder, final int position) {
        // A new SessionManager is built on every bind, only to read the theme text colour.
        sessionManager = new SessionManager(context);
        String imgUrl;

        // The row uses the "headline_image" field. The detail screen gets "main_image" instead.
        imgUrl = AppUtils.getImagePath(HomeFragment.articlesListArrayList.get(position).get("headline_image"));

        // When the resolved path is empty, no Glide load is started for this holder.
        if (!imgUrl.isEmpty()) {
             Glide.with(context).load(imgUrl).thumbnail(1f).into(holder.iv_article_image);
        }

        holder.tv_article_title.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        holder.tv_article_desc.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

        holder.tv_article_title.setText(HomeFragment.articlesListArrayList.get(position).get("title"));
        // Html.fromHtml renders the description markup as styled text in the preview.
        holder.tv_article_desc.setText(Html.fromHtml(HomeFragment.articlesListArrayList.get(position).get("description")));

        // The row, the description and the title each get an identical listener. Whichever one is
        // tapped sends the same five extras.
        holder.layout_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the final bind-time index. The entry is looked up again in the
                // shared list when the click happens, so the values are the ones held at that
                // index at click time.
                String articleTitle  = HomeFragment.articlesListArrayList.get(position).get("title");
                String articleDetails  = HomeFragment.articlesListArrayList.get(position).get("description");
                String artMainImage  = HomeFragment.articlesListArrayList.get(position).get("main_image");
                String buttonName  = HomeFragment.articlesListArrayList.get(position).get("button_name");
                String buttonLink  = HomeFragment.articlesListArrayList.get(position).get("button_link");

                // The extra keys here must match the ones ArticleDetailsActivity.onCreate reads:
                // artTitle, artDetails, mainImage, buttonName and buttonLink.
                Intent intent = new Intent(context, ArticleDetailsActivity.class);
                intent.putExtra("artTitle",articleTitle);
                intent.putExtra("artDetails",articleDetails);
                intent.putExtra("mainImage",artMainImage);
                intent.putExtra("buttonName",buttonName);
                intent.putExtra("buttonLink",buttonLink);
                context.startActivity(intent);
            }
        });

        // Same action as the row listener, set on the description view.
        holder.tv_article_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String articleTitle  = HomeFragment.articlesListArrayList.get(position).get("title");
                String articleDetails  = HomeFragment.articlesListArrayList.get(position).get("description");
                String artMainImage  = HomeFragment.articlesListArrayList.get(position).get("main_image");
                String buttonName  = HomeFragment.articlesListArrayList.get(position).get("button_name");
                String buttonLink  = HomeFragment.articlesListArrayList.get(position).get("button_link");

                Intent intent = new Intent(context, ArticleDetailsActivity.class);
                intent.putExtra("artTitle",articleTitle);
                intent.putExtra("artDetails",articleDetails);
                intent.putExtra("mainImage",artMainImage);
                intent.putExtra("buttonName",buttonName);
                intent.putExtra("buttonLink",buttonLink);
                context.startActivity(intent);
            }
        });

        // Same action again, set on the title view.
        holder.tv_article_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String articleTitle  = HomeFragment.articlesListArrayList.get(position).get("title");
                String articleDetails  = HomeFragment.articlesListArrayList.get(position).get("description");
                String artMainImage  = HomeFragment.articlesListArrayList.get(position).get("main_image");
                String buttonName  = HomeFragment.articlesListArrayList.get(position).get("button_name");
                String buttonLink  = HomeFragment.articlesListArrayList.get(position).get("button_link");

                Intent intent = new Intent(context, ArticleDetailsActivity.class);
                intent.putExtra("artTitle",articleTitle);
                intent.putExtra("artDetails",articleDetails);
                intent.putExtra("mainImage",artMainImage);
                intent.putExtra("buttonName",buttonName);
                intent.putExtra("buttonLink",buttonLink);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the size of HomeFragment's static list, the same list used for binding.
        return HomeFragment.articlesListArrayList.size();
    }

    /**
     * Looks up each row's views once per holder, so that binds reuse them and do not search the
     * layout again.
     */
    public class ArticlesViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout layout_article;
        ImageView iv_article_image;
        TextView tv_article_title, tv_article_desc;
        CardView article_card;
        ConstraintLayout linear_layout_one;


        public ArticlesViewHolder(final View convertView) {
            super(convertView);

            layout_article = convertView.findViewById(R.id.layout_article);
            iv_article_image = convertView.findViewById(R.id.iv_article_image);
            tv_article_title = convertView.findViewById(R.id.tv_article_title);
            tv_article_desc = convertView.findViewById(R.id.tv_article_desc);
            article_card = convertView.findViewById(R.id.article_card);
            linear_layout_one = convertView.findViewById(R.id.linear_layout_one);
        }
    }
}
