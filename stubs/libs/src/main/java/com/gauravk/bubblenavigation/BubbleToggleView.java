// Stand-in for the Bubble Navigation library (com.gauravk.bubblenavigation), which is not served here;
// only the members this app calls.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One item of the bottom bar. Its title is the layout's android:text (or android:contentDescription).
 * The active item is shown with a tinted background and a bold title, and reports isActivated().
 */
public class BubbleToggleView extends LinearLayout {

    private static final int ACTIVE_BACKGROUND = Color.argb(0x40, 0x80, 0x80, 0x80);

    private final TextView title;
    private Typeface typeface;
    private boolean active;

    public BubbleToggleView(Context context) {
        this(context, null);
    }

    public BubbleToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        CharSequence text = null;
        if (attrs != null) {
            // Sorted ids, as obtainStyledAttributes wants: text (0x0101014f) < contentDescription (0x01010273).
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.text, android.R.attr.contentDescription});
            text = a.getText(0);
            if (text == null) {
                text = a.getText(1);
            }
            a.recycle();
        }
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(text == null ? "" : text);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showState();
    }

    /** Sets whether this item starts out as the active one. */
    public void setInitialState(boolean isActive) {
        setActive(isActive);
    }

    void setActive(boolean isActive) {
        active = isActive;
        showState();
    }

    void setTitleTypeface(Typeface tf) {
        typeface = tf;
        showState();
    }

    private void showState() {
        setActivated(active);
        setSelected(active);
        setBackgroundColor(active ? ACTIVE_BACKGROUND : Color.TRANSPARENT);
        title.setTypeface(typeface, active ? Typeface.BOLD : Typeface.NORMAL);
    }
}
