// Stand-in for the Bubble Navigation library (com.gauravk.bubblenavigation), which is not served here;
// only the members this app calls.
package com.gauravk.bubblenavigation.listener;

import android.view.View;

/** Told which item of the bottom bar the user tapped. */
public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
