/*
 * Builds a full-size page in code, without a layout file, that shows a centred title over an
 * optional background colour. newInstance stores both values in the argument Bundle and
 * onCreateView reads them back, so a fragment the system recreates through the empty constructor
 * shows the same page.
 */
package com.gauravk.bubblebarsample.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * A page that shows its title centred on a background colour.
 */
public class ScreenSlidePageFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_COLOR = "color";

    /**
     * The framework needs this public no-argument constructor to recreate the fragment, so page
     * data must travel through setArguments and not through constructor parameters.
     */
    public ScreenSlidePageFragment() {
    }

    public static ScreenSlidePageFragment newInstance(String title, @ColorRes int color) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String title = "";
        int color = 0;
        // A fragment made with new instead of newInstance has no arguments, so it shows an empty
        // title and no background.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE, "");
            color = getArguments().getInt(ARG_COLOR, 0);
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 0 is the "no resource" id, so a zero colour skips the background instead of making
        // ContextCompat.getColor throw for a missing resource.
        if (color != 0) {
            root.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), color));
        }
        TextView tvTitle = new TextView(inflater.getContext());
        tvTitle.setText(title);
        // The size is in scaled pixels (sp), the unit setTextSize(float) uses.
        tvTitle.setTextSize(24);
        tvTitle.setGravity(Gravity.CENTER);
        // Gravity CENTER in these layout params centres the wrapped TextView in the page. The
        // TextView's own gravity centres multi-line text inside it.
        root.addView(tvTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
