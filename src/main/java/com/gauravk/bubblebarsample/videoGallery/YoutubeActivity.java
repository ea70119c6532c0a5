/*
 * Plays the YouTube video whose URL arrives in the "url" extra. The URL is reduced to a video id
 * by AppUtils.getVideoId, and the video is cued once the YouTubePlayerView finishes initialising.
 * An initialisation failure either shows the library's recovery dialog, whose result triggers a
 * fresh initialise, or shows a toast with the reason.
 */
package com.gauravk.bubblebarsample.videoGallery;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * Request code for the recovery dialog; onActivityResult initialises again only for this code.
     */
    private static final int RECOVERY_REQUEST = 1;
    YouTubePlayerView videoView;
    private String url, video_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtubeactivity);
        videoView = findViewById(R.id.videoView);

        // Without extras, url stays null and is passed to getVideoId as null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
        }

        /*Get YouTube id from URL*/
        video_id = AppUtils.getVideoId(url);
        videoView.initialize("YOUR_YOUTUBE_API_KEY", this);
        // The second initialisation answers as the activity does, so a restored player is kept and
        // a failure still shows its dialog or toast.
        videoView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                YouTubePlayer youTubePlayer, boolean b) {
              YoutubeActivity.this.onInitializationSuccess(provider, youTubePlayer, b);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult youTubeInitializationResult) {
              YoutubeActivity.this.onInitializationFailure(provider, youTubeInitializationResult);
            }
        });
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // cueVideo loads the video without starting playback. A restored player already has its
        // video, so it is not cued again.
        if (!wasRestored) {
            player.cueVideo(video_id);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            // The reason's toString is formatted into the player_error string resource.
            String error = String.format(getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Initialises again with this activity as the listener, so success cues the same
            // video_id.
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * The view doubles as the provider used for the repeated initialisation.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return videoView;
    }
}
