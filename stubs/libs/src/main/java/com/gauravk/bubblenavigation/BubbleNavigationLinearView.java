// Stand-in for the Bubble Navigation library (com.gauravk.bubblenavigation), which is not served here;
// only the members this app calls.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar of BubbleToggleView children. Tapping a child makes it the only active one and
 * tells the listener (view, position); position counts BubbleToggleView children in layout order.
 */
public class BubbleNavigationLinearView extends LinearLayout {

    private BubbleNavigationChangeListener listener;
    private Typeface typeface;

    public BubbleNavigationLinearView(Context context) {
        this(context, null);
    }

    public BubbleNavigationLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof BubbleToggleView) {
            final BubbleToggleView item = (BubbleToggleView) child;
            if (typeface != null) {
                item.setTitleTypeface(typeface);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = items().indexOf(item);
                    activate(position);
                    if (listener != null) {
                        listener.onNavigationChanged(item, position);
                    }
                }
            });
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        for (BubbleToggleView item : items()) {
            item.setTitleTypeface(typeface);
        }
    }

    /** Makes the item at position the active one; does not call the listener. */
    public void setCurrentActiveItem(int position) {
        activate(position);
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener listener) {
        this.listener = listener;
    }

    private void activate(int position) {
        List<BubbleToggleView> items = items();
        if (position < 0 || position >= items.size()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setActive(i == position);
        }
    }

    private List<BubbleToggleView> items() {
        List<BubbleToggleView> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BubbleToggleView) {
                items.add((BubbleToggleView) child);
            }
        }
        return items;
    }
}
