/*
 * Loads a list of videos from a POST endpoint and shows them in a single-column RecyclerView
 * through VideoAdapter. The parsed entries live in a public static list that the adapter reads
 * directly. That list is cleared at the start of every response and refilled on success, and then
 * a new adapter is attached. The TTUtils progress dialog is opened in onCreate and closed by both
 * response listeners and by the offline branch.
 */
package com.gauravk.bubblebarsample.videoGallery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoGalleryActivity extends AppCompatActivity {

    private RequestQueue queue;
    private SessionManager sessionManager;
    private RecyclerView video_list_rc;
    /**
     * Shared with VideoAdapter, which indexes it by row position; each map holds video_url and
     * thumbnail. Being static, it outlives the activity until the next response clears it.
     */
    public static ArrayList<HashMap<String, String>> videosListArrayList = new ArrayList<>();
    private VideoAdapter videoAdapter;
    private Toolbar videos_toolbar;
    private TextView tv_videos_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_gallery_activity);
        sessionManager = new SessionManager(this);

        videos_toolbar = findViewById(R.id.videos_toolbar);
        setSupportActionBar(videos_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor needs a valid colour string from the session theme, or it throws
        // IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor
                (sessionManager.getThemeCode())));

        tv_videos_title = findViewById(R.id.tv_videos_title);
        tv_videos_title.setText("Video Gallery");

        video_list_rc = findViewById(R.id.video_list_rc);
        // A span count of 1 makes the grid a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        video_list_rc.setLayoutManager(layoutManager);

        showPb();
        getVideosList();
    }

    /**
     * Creates a new queue on each call and posts with no form parameters. Only error_code 19 fills
     * the list; any other code just shows the server's error text.
     */
    private void getVideosList() {
        if (AppUtils.isNetworkAvailable(this)) {
            queue = Volley.newRequestQueue(this);
            Log.v("videosListURL", "= " + AppUtils.VIDEOS_LIST_SERVICE);
            StringRequest str_media_list = new StringRequest(Request.Method.POST,
                    AppUtils.VIDEOS_LIST_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        // Cleared before parsing, so a reload replaces the entries instead of
                        // appending to them.
                        videosListArrayList.clear();
                        JSONObject jobj = new JSONObject(response);
                        Log.v("videoslistResponse", "= " + jobj.toString());
                        int errorcode = jobj.getInt("error_code");
                        if (errorcode == 19) {
                            JSONArray jresult_array = jobj.getJSONArray("videos");
                            for (int i = 0; i < jresult_array.length(); i++) {
                                JSONObject jVideo = jresult_array.getJSONObject(i);
                                HashMap<String, String> hash = new HashMap<String, String>();
                                // getString throws if either key is missing, which abandons the
                                // loop before the adapter is attached; entries already added stay
                                // in the list.
                                hash.put("video_url", jVideo.getString("video_url"));
                                hash.put("thumbnail", jVideo.getString("thumbnail"));

                                videosListArrayList.add(hash);
                            }
                            // A fresh adapter is attached only after the list is full, so it reads
                            // the complete list from the start.
                            videoAdapter = new VideoAdapter(VideoGalleryActivity.this);
                            video_list_rc.setAdapter(videoAdapter);
                            videoAdapter.notifyDataSetChanged();
                            // The server's error field is shown on success as well.
                            Toast.makeText(VideoGalleryActivity.this, jobj.getString("error"),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(VideoGalleryActivity.this, jobj.getString("error"),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    error.printStackTrace();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    System.out.println("params" + params);
                    return params;
                }
            };

            // The first attempt waits 10 s and one retry follows, whose timeout Volley grows to 20
            // s (10 s + 10 s × 1.0).
            str_media_list.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(str_media_list);
        } else {
            dismissPb();
            Toast.makeText(VideoGalleryActivity.this, "Check your Internet connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The up arrow returns to BottomBarActivity and finishes this screen; other items fall through
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(VideoGalleryActivity.this, BottomBarActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed already finishes the activity; BottomBarActivity is then started so that
     * back lands there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(VideoGalleryActivity.this, BottomBarActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Relies on showPb having created TTUtils.progressDialog, as onCreate does before the request.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    public void showToast(String message) {
        Toast.makeText(VideoGalleryActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
