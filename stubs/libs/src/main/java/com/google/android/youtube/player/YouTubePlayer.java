// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not served
// here and whose player cannot run here; only the members this app calls.
package com.google.android.youtube.player;

/** The player handed to OnInitializedListener. */
public interface YouTubePlayer {

    /** Loads the video's thumbnail without starting playback. */
    void cueVideo(String videoId);

    /** What a player is initialized from (the YouTubePlayerView). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
