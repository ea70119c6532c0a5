/*
 * Backs a tab pager with two parallel lists, fragments and their titles, filled through
 * addFragment. It also builds custom tab views and swaps their icon and background when a tab is
 * selected or unselected. Icons arrive as decimal strings of drawable resource ids and are parsed
 * back to ints.
 */
package com.gauravk.bubblebarsample.homePage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gauravk.bubblebarsample.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAdapter extends FragmentPagerAdapter {

    /**
     * Index i here and in the title list below describe the same page, since addFragment appends
     * to both together.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    /**
     * These hold the views found by the most recent tab-view call, and each call overwrites them.
     */
    TextView text_title;

    RelativeLayout r1;
    Context context;
    ImageView img;

    public ViewPageAdapter(FragmentManager fm, Context app) {
        super(fm);

        this.context=app;
    }

    @Override
    public Fragment getItem(int position) {
       return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Call this before the adapter is set on a pager, because getCount reads the list size.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }


    /**
     * number must be a resource id written in decimal, e.g. String.valueOf(R.drawable.icon), or
     * Integer.parseInt throws NumberFormatException. Passing null as root means the layout's own
     * root params are not applied.
     */
    public View getTabView(String title,String number) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dynamic_tablayout, null, false);
        text_title = view.findViewById(R.id.text_title);
        img = view.findViewById(R.id.img);
        r1 = view.findViewById(R.id.r1);
        img.setImageResource(Integer.parseInt(number));
        text_title.setText(title);

        return view;
    }


    /**
     * The tab's custom view must come from getTabView, otherwise the r1 and img lookups find
     * nothing.
     */
    public void SetOnSelectView(TabLayout tabLayout, int position,String image) {
        View view = tabLayout.getTabAt(position).getCustomView();
        r1 = view.findViewById(R.id.r1);

        img = view.findViewById(R.id.img);
        img.setImageResource(Integer.parseInt(image));
        r1.setBackground(ContextCompat.getDrawable(context,R.drawable.movie_cat_white_round_back));
    }

    public void SetUnSelectView(TabLayout tabLayout, int position,String image) {


        View view = tabLayout.getTabAt(position).getCustomView();
        r1 = view.findViewById(R.id.r1);

        img = view.findViewById(R.id.img);
        img.setImageResource(Integer.parseInt(image));
        r1.setBackground(ContextCompat.getDrawable(context,R.drawable.transparent_movie_category_background));
    }
}
