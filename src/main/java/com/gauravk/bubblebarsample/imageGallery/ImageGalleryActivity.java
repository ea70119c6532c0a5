/*
 * Shows a two-column grid of gallery images fetched by a Volley POST, plus a larger image panel
 * driven by a shared ViewModel. onCreate sets up the toolbar and grid, hides the big-image panel,
 * subscribes to the ViewModel's URL, shows a progress dialog and starts the fetch. The response is
 * parsed into the static imagesListArrayList, which ImagesAdapter reads directly, so the list is
 * filled before the adapter is attached. Each URL change from the ViewModel loads that image into
 * iv_big_image and reveals the panel.
 */
package com.gauravk.bubblebarsample.imageGallery;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageGalleryActivity  extends AppCompatActivity {

    private ImagesViewModel imagesViewModel;
    private ImagesAdapter imagesAdapter;
    /**
     * The list is static so ImagesAdapter can read rows by position, and it outlives the activity
     * instance. Each row maps "image", "image_thumb" and "date_stored" to strings.
     */
    public static ArrayList<HashMap<String, String>> imagesListArrayList = new ArrayList<>();
    private RequestQueue queue;
    private SessionManager sessionManager;
    private TextView tv_images_title;
    private RecyclerView images_lisr_rv;
    private Toolbar images_toolbar;
    private ImageView iv_big_image;
    private ConstraintLayout image_layout;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_gallery_activity);
        sessionManager = new SessionManager(ImageGalleryActivity.this);
        images_toolbar = findViewById(R.id.images_toolbar);
        setSupportActionBar(images_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException if the stored theme code is not a
        // colour string such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));
        tv_images_title = findViewById(R.id.tv_images_title);
        tv_images_title.setText("Photo Gallery");
        iv_big_image = findViewById(R.id.iv_big_image);
        image_layout = findViewById(R.id.image_layout);
        images_lisr_rv = findViewById(R.id.images_lisr_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        images_lisr_rv.setLayoutManager(gridLayoutManager);
        // Both views start hidden, and only the ViewModel observer below makes them visible.
        iv_big_image.setVisibility(View.GONE);
        image_layout.setVisibility(View.GONE);
        imagesViewModel = ViewModelProviders.of(this).get(ImagesViewModel.class);
        // The observer is tied to this activity's lifecycle, so it only fires while the activity
        // is at least started and is removed when the activity is destroyed.
        imagesViewModel.getImageUrl().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                String imageURL = AppUtils.getImagePath(s);
                Glide.with(ImageGalleryActivity.this).load(imageURL)
                        .thumbnail(1.0f)
                        .into(iv_big_image);
                iv_big_image.setVisibility(View.VISIBLE);
                image_layout.setVisibility(View.VISIBLE);
            }
        });

        // The dialog shown here is dismissed at the start of onResponse, in onErrorResponse or,
        // without a network, right away.
        showPb();
        getImageGalleryList();
    }

    private void getImageGalleryList() {

        // Without a network no request is queued, and a short toast asks the user to check the
        // connection.
        if (AppUtils.isNetworkAvailable(ImageGalleryActivity.this)) {

            queue = Volley.newRequestQueue(ImageGalleryActivity.this);
            Log.v("imagesListURL","= "+AppUtils.IMAGES_LIST_SERVICE);
            StringRequest sr = new StringRequest(Request.Method.POST, AppUtils.IMAGES_LIST_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        dismissPb();
                        // The shared list is emptied before parsing, so a JSON failure below
                        // leaves it empty or partly filled, and in that case no adapter is
                        // attached.
                        imagesListArrayList.clear();
                        JSONObject jObj = new JSONObject(response);

                        Log.v("imageslistResponse","= "+jObj.toString());

                        // Only error_code 17 leads to parsing gallery_images, and any other value
                        // shows the response's "error" text in a long toast. getInt throws
                        // JSONException if the key is missing, which the catch below only logs.
                        int error_code = jObj.getInt("error_code");
                        if (error_code == 17)
                        {
                            JSONArray imagesArray = jObj.getJSONArray("gallery_images");
                            for (int j = 0; j < imagesArray.length(); j++) {
                                JSONObject imagesJsonObj = imagesArray.getJSONObject(j);
                                HashMap<String, String> imagesHashMap = new HashMap<String, String>();

                                imagesHashMap.put("image", imagesJsonObj.getString("image"));
                                imagesHashMap.put("image_thumb", imagesJsonObj.getString("image_thumb"));
                                // This is the parse time, not a server value. ImagesAdapter uses
                                // it as Glide's cache signature, so every fetch gives each image a
                                // new cache key.
                                imagesHashMap.put("date_stored", String.valueOf(new Date()));
                                imagesListArrayList.add(imagesHashMap);
                            }
                            // A fresh adapter is attached once the list is full. It reads the
                            // static list itself rather than taking the rows as an argument.
                            imagesAdapter = new ImagesAdapter(ImageGalleryActivity.this);
                            images_lisr_rv.setAdapter(imagesAdapter);
                            imagesAdapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(ImageGalleryActivity.this, jObj.getString("error"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure, including a timeout after the retry, ends here.
                    error.printStackTrace();
                    dismissPb();
                    Toast.makeText(ImageGalleryActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The POST body carries no parameters.
                    Map<String, String> params = new HashMap<String, String>();
                    System.out.println("params" + params);
                    return params;
                }
            };

            // The first timeout is 10000 ms, with one retry and backoff 1.0. On retry Volley adds
            // timeout × multiplier, so the second attempt waits 20000 ms, about 30 s in all before
            // onErrorResponse.
            sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(sr);
        } else {
            dismissPb();
            Toast.makeText(ImageGalleryActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the activity, and the item is still passed to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * This dismisses whatever dialog TTUtils.progressDialog holds at call time.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(ImageGalleryActivity.this, true);
    }

    public void showToast(String msg) {
        Toast.makeText(ImageGalleryActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
