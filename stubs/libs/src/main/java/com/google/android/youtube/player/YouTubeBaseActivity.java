// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not served
// here and whose player cannot run here; only the members this app calls.
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity a YouTubePlayerView lives in; a plain Activity here. */
public class YouTubeBaseActivity extends Activity {
}
