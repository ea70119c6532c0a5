/*
 * Shows a waiting-queue screen, with a GIF and HTML text passed in the launching Intent, and polls
 * the server for this device's place in the queue. getDeviceQueue asks once in onCreate, then
 * every delay milliseconds while the screen is resumed, using the session's API token and queue
 * id. When the reported counter reaches 0, the activity sets AppUtils.isFromQ to false and closes.
 * Leaving by Back or by the up button sets it to true instead.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueActivity extends AppCompatActivity {
    ImageView imgGif;
    TextView tvTitle, tvCounter;
    String q_image, q_text;
    private SessionManager sessionManager;

    Handler handler = new Handler();
    Runnable runnable;
    /**
     * Poll interval in milliseconds. It is used both for the first check after onResume and
     * between later checks.
     */
    int delay = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        sessionManager = new SessionManager(this);
        setUpView();
        getDeviceQueue();
    }

    /**
     * The runnable reschedules itself before it sends the request, so polling goes on even when a
     * request fails. Each onResume stores a new runnable in the field, which lets onPause remove
     * the pending one.
     */
    @Override
    protected void onResume() {
        // Poll the queue position periodically while the screen is visible
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(runnable, delay);
                getDeviceQueue();
            }
        }, delay);
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    public void setUpView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvCounter = findViewById(R.id.tvCounter);
        imgGif = findViewById(R.id.imgGif);
        // q_image is passed through AppUtils.getImagePath before Glide loads it as an animated
        // GIF, and q_text is rendered as HTML.
        q_image = getIntent().getExtras().getString("q_image");
        q_text = getIntent().getExtras().getString("q_text");
        q_image = AppUtils.getImagePath(q_image);
        Glide.with(this).asGif().load(q_image).into(imgGif);
        // From API 24 the overload with flags is used; older versions use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvTitle.setText(Html.fromHtml(q_text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvTitle.setText(Html.fromHtml(q_text));
        }
    }

    public void getDeviceQueue() {
        if (AppUtils.isNetworkAvailable(QueueActivity.this)) {
            new PostHandler().checkDeviceQueue(queueCheckCallback, sessionManager.getApiToken(), sessionManager.getQueueId());
        } else {
            Toast.makeText(QueueActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    RequestCallback queueCheckCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            Log.v("queueCheckCallback",response.toString());
            try {
                if (response != null) {
                    // getInt throws JSONException when counter is missing or not numeric. That
                    // exception is caught and logged, and the previous text stays. For example, a
                    // counter of 3 shows "QUEUE # 3".
                    int count = response.getInt("counter");
                    tvCounter.setText("QUEUE # " + String.valueOf(count));
                    if (count == 0) {
                        AppUtils.isFromQ = false;
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Array responses and errors are ignored; while the screen is resumed, the next poll tries
        // again.
        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onError(String s) {

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // isFromQ becomes true on the two exits the user chooses, and false only when the
                // counter reaches 0.
                AppUtils.isFromQ = true;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.isFromQ = true;
        finish();
    }
}
