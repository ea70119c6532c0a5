/*
 * Resolves the "video_url" extra through AppUtils.getImagePath, so a relative path is put under
 * the server's web root and an absolute http(s) URL plays as given. Playback starts at once in
 * onCreate and is paused in onPause.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

/**
 * Plays the stream or video at the extra "video_url" in a VideoView with media controls.
 */
public class VideoStreamActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private VideoView video_view;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);
        sessionManager = new SessionManager(VideoStreamActivity.this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Video");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        video_view = findViewById(R.id.video_view);
        // A missing extra, blank text or the text "null" all give "", which the early return below
        // handles.
        String videoUrl = AppUtils.getImagePath(getIntent().getStringExtra("video_url"));
        if (videoUrl.isEmpty()) {
            Toast.makeText(this, "No video available", Toast.LENGTH_SHORT).show();
            // Returning early leaves the toolbar working but gives the VideoView no source.
            return;
        }
        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the play and pause controls over the video.
        mediaController.setAnchorView(video_view);
        video_view.setMediaController(mediaController);
        video_view.setVideoURI(Uri.parse(videoUrl));
        video_view.requestFocus();
        video_view.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video_view != null) {
            // Pausing stops playback while the screen is not in the foreground.
            video_view.pause();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
