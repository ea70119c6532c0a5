/*
 * Loads the news list from a web service and shows it in a one-column RecyclerView colored with
 * the session theme. onCreate sets up the toolbar and list, opens a progress dialog and calls
 * getNewsList, which posts to AppUtils.NEWS_LIST_SERVICE with Volley. A success response refills
 * the static newsListArrayList with one string map per item and attaches a new NewsListAdapter,
 * which reads that static list directly for its rows and clicks. The back button and the toolbar
 * home button both start BottomBarActivity and finish this screen.
 */
package com.gauravk.bubblebarsample.news;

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

public class NewsActivity extends AppCompatActivity {
    private Toolbar news_toolbar;
    private RequestQueue queue;
    private SessionManager sessionManager;
    private TextView tv_news_title;
    private NewsListAdapter newsListAdapter;
    /**
     * Static so that NewsListAdapter can read the rows without holding a reference to this
     * activity. It is shared by every instance and outlives each one, so every response clears it
     * before refilling it.
     */
    public static ArrayList<HashMap<String, String>> newsListArrayList = new ArrayList<>();
    private RecyclerView news_list_rc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        sessionManager = new SessionManager(NewsActivity.this);

        news_toolbar = findViewById(R.id.news_toolbar);
        setSupportActionBar(news_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));


        tv_news_title = findViewById(R.id.tv_news_title);
        tv_news_title.setText("News");

        news_list_rc = findViewById(R.id.news_list_rc);
        // A GridLayoutManager with a span count of 1 lays out one card per row, the same as a
        // vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(NewsActivity.this, 1);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        news_list_rc.setLayoutManager(gridLayoutManager);

        // The progress dialog opens before the request and is closed in onResponse, in
        // onErrorResponse or, without a network, right away.
        showPb();
        getNewsList();
    }

    private void getNewsList() {
        // Without a network the dialog is closed and a toast shown, and no request is queued.
        if (AppUtils.isNetworkAvailable(NewsActivity.this)) {
            // A new request queue is created on each call.
            queue = Volley.newRequestQueue(NewsActivity.this);
            String url = AppUtils.NEWS_LIST_SERVICE;

            Log.v("newsListurl", "= " + url);
            // The request is a POST. Its reply is read as a JSON object that holds error_code and
            // error and, on success, news_list.
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The dialog is closed before parsing, so it is closed even when the code
                        // below throws a JSONException.
                        dismissPb();
                        // Clearing first drops the previous load. If a JSONException stops the
                        // loop partway, the list keeps the items read so far, but no new adapter
                        // is attached.
                        newsListArrayList.clear();
                        JSONObject obj = new JSONObject(response);

                        Log.v("newslistResponse", "= " + obj.toString());
                        // Only error_code 10 is treated as success; any other code just shows the
                        // server's error text.
                        if (obj.getInt("error_code") == 10) {

                            JSONArray jsonArray = obj.getJSONArray("news_list");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                // Each item becomes a map with the keys title, description, image,
                                // button_name and button_link, which are the keys NewsListAdapter
                                // reads. getString throws if any of these is missing, which ends
                                // parsing of the whole response.
                                HashMap<String, String> hashMap = new HashMap<>();

                                hashMap.put("title", jsonObject.getString("title"));
                                hashMap.put("description", jsonObject.getString("description"));
                                hashMap.put("image", jsonObject.getString("image"));
                                hashMap.put("button_name", jsonObject.getString("button_name"));
                                hashMap.put("button_link", jsonObject.getString("button_link"));

                                newsListArrayList.add(hashMap);
                            }


                            // A fresh adapter is set once the list is complete. Calling
                            // notifyDataSetChanged right after setAdapter has no earlier rows to
                            // replace.
                            newsListAdapter = new NewsListAdapter(NewsActivity.this);
                            news_list_rc.setAdapter(newsListAdapter);
                            newsListAdapter.notifyDataSetChanged();
                            // On success the server's error field is shown as a toast as well.
                            Toast.makeText(NewsActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NewsActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dismissPb();
                    Toast.makeText(NewsActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // No form fields are sent with the request.
                    Map<String, String> params = new HashMap<>();

                    System.out.println("params" + params);
                    return params;
                }
            };
            // Each attempt times out after 10000 ms; the retry count and backoff use Volley's
            // defaults.
            sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        } else {
            dismissPb();
            Toast.makeText(NewsActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar up arrow that onCreate enables.
        if (id == android.R.id.home) {
            Intent intent = new Intent(NewsActivity.this, BottomBarActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default; the new intent then opens
        // BottomBarActivity as a fresh screen.
        super.onBackPressed();
        Intent intent = new Intent(NewsActivity.this, BottomBarActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Closes the dialog held in TTUtils.progressDialog. onCreate calls showPb before getNewsList,
     * so every path that reaches this method has a dialog open.
     */
    public void dismissPb(){
        TTUtils.progressDialog.dismiss();
    }
    public void showPb(){
        TTUtils.showProgressDialog(NewsActivity.this,true);
    }
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
