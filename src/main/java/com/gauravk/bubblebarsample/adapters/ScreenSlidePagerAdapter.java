/*
 * Serves pages from a list of ScreenSlidePageFragment instances, stored as given, with the page
 * count tied to the list's size.
 */
package com.gauravk.bubblebarsample.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gauravk.bubblebarsample.fragment.ScreenSlidePageFragment;

import java.util.List;

/**
 * Pages over a fixed list of ScreenSlidePageFragment.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private final List<ScreenSlidePageFragment> fragmentList;

    public ScreenSlidePagerAdapter(List<ScreenSlidePageFragment> fragmentList, FragmentManager fm) {
        // With this behaviour only the page on screen is moved to the resumed state; the other
        // pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1, and the stored instance for that position is
        // returned.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
