/*
 * Builds the home tab: an image slider filled from one Volley POST and a one-column article list
 * filled from another, both sent through one RequestQueue field that onDestroy hands to
 * AppUtils.releaseQueue. onCreateView starts the slide request, sets up the RecyclerView, deletes
 * the app's cache directory and starts the article request. Parsed articles go into the static
 * articlesListArrayList, which onStart reuses to rebuild the adapter without a request when it
 * already holds entries. setUserVisibleHint also starts an article request each time the fragment
 * becomes visible.
 */
package com.gauravk.bubblebarsample.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.homePage.ArticlesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private SliderLayout mDemoSlider;
    private RequestQueue queue;
    private ArticlesAdapter articlesAdapter;
    private RecyclerView articals_rv;
    public static Dialog progressDialog;
    /**
     * Static, so parsed articles outlive this fragment and let a new instance's onStart show them
     * without fetching again.
     */
    public static ArrayList<HashMap<String, String>> articlesListArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> homeSlidesArrayList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        Log.v("HomeFragStatus", "= onCreate()");
        mDemoSlider = rootView.findViewById(R.id.slider);
        // The slide request is only queued here; Volley delivers its response later on the main
        // thread, after onCreateView has returned.
        getSlideImagesMethod();

        articals_rv = rootView.findViewById(R.id.articals_rv);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        articals_rv.setLayoutManager(mLayoutManager);

        // Runs on every view creation, removing the files under getCacheDir and then the cache
        // directory itself.
        deleteCache(getContext());

        getArticlesList();

        return rootView;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Any exception from the walk, including a NullPointerException when dir.list() returns null,
     * is printed and swallowed, so view creation continues.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: each child is deleted before its parent, and the first child that fails makes
     * the call return false at once, leaving later siblings and every ancestor in place. For
     * example a cache holding a.txt and sub/b.png loses a.txt, b.png, sub, then the cache
     * directory itself, returning true. A null path, or one that is neither file nor directory,
     * returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    private void slidersMethod() {
    }

    private void getSlideImagesMethod() {

        if (AppUtils.isNetworkAvailable(getContext())) {

            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("ticketsListURL", "= " + AppUtils.HOME_IMAGES_SERVICE);
            // Request a string response from the provided URL.
            StringRequest imagesRequest = new StringRequest(Request.Method.POST, AppUtils.HOME_IMAGES_SERVICE,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Display the response string.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.v("imageslistResponse", "= " + jsonObject.toString());
                                int errorCode = jsonObject.getInt("error_code");
                                // Slides are built only when error_code is 26; any other code
                                // shows the response's error string as a long toast, and a missing
                                // error key throws into the catch.
                                if (errorCode == 26) {
                                    JSONArray imagesArray = jsonObject.getJSONArray("home_images");
                                    HashMap<String, String> imagesMap = new HashMap<>();
                                    imagesMap.clear();
                                    for (int i = 0; i < imagesArray.length(); i++) {

                                        JSONObject productObject = imagesArray.getJSONObject(i);

                                        // Keys are the array indexes as strings; a HashMap's
                                        // keySet does not promise that order, so slides may be
                                        // added in a different order than the response lists them.
                                        imagesMap.put(String.valueOf(i), productObject.getString("image"));

                                        Log.v("SLideImages", "= " + productObject.getString("image"));
                                    }

                                    for (String name : imagesMap.keySet()) {
                                        TextSliderView textSliderView = new TextSliderView(getContext());
                                        textSliderView
                                                .image(imagesMap.get(name))
                                                .setScaleType(BaseSliderView.ScaleType.Fit);

                                        // addSlider appends, so each successful slide response
                                        // adds to any slides already on mDemoSlider.
                                        mDemoSlider.addSlider(textSliderView);
                                    }
                                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                                    mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                    // Each slide is shown for 4000 ms before the slider moves on.
                                    mDemoSlider.setDuration(4000);
                                    Log.v("SLideImages", "= " + imagesMap.toString());

                                } else {
                                    Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();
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
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The request posts no form fields; the map is always empty.
                    Map<String, String> params = new HashMap<String, String>();
                    System.out.println("params" + params);
                    return params;
                }
            };
            // 10000 ms first timeout, one retry, backoff multiplier 1.0; Volley adds timeout times
            // multiplier on retry, so the retry waits 20000 ms.
            imagesRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            // Add the request to the RequestQueue.
            queue.add(imagesRequest);

        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("HomeFragStatus", "= onStart()");
        // On first creation the list is usually still empty here, because onCreateView's request
        // has not answered, so a second article request is queued; each answer clears and refills
        // the list.
        if (articlesListArrayList.size() > 0) {
            articlesAdapter = new ArticlesAdapter(getContext());
            articals_rv.setAdapter(articlesAdapter);
            articlesAdapter.notifyDataSetChanged();
        } else {
            getArticlesList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("HomeFragStatus", "= onResume()");

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("HomeFragStatus", "= onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field takes whatever releaseQueue returns; both fetch methods build a new queue only
        // when that value is null.
        queue = AppUtils.releaseQueue(queue);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                getArticlesList();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getArticlesList() {

        if (AppUtils.isNetworkAvailable(getContext())) {

            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("ticketsListURL", "= " + AppUtils.ARTICLES_LIST_SERVICE);
            // Request a string response from the provided URL.
            StringRequest articleslistRequest = new StringRequest(Request.Method.POST, AppUtils.ARTICLES_LIST_SERVICE,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Display the response string.
                            try {
                                // The list is cleared before parsing, so an error_code other than
                                // 14 or a parse failure leaves it empty or partly filled; an empty
                                // list makes the next onStart fetch again, a partly filled one is
                                // reused.
                                articlesListArrayList.clear();
                                articals_rv.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = new JSONObject(response);
                                Log.v("articleslistResponse", "= " + jsonObject.toString());
                                int errorCode = jsonObject.getInt("error_code");
                                if (errorCode == 14) {
                                    JSONArray articlesArray = jsonObject.getJSONArray("article_list");
                                    for (int i = 0; i < articlesArray.length(); i++) {

                                        // All six keys are required; a missing one throws
                                        // JSONException, ending the loop with no adapter attached
                                        // for this response.
                                        JSONObject productObject = articlesArray.getJSONObject(i);
                                        HashMap<String, String> articlesListHashMap = new HashMap<String, String>();
                                        articlesListHashMap.put("title", productObject.getString("title"));
                                        articlesListHashMap.put("description", productObject.getString("description"));
                                        articlesListHashMap.put("button_name", productObject.getString("button_name"));
                                        articlesListHashMap.put("button_link", productObject.getString("button_link"));
                                        articlesListHashMap.put("headline_image", productObject.getString("headline_image"));
                                        articlesListHashMap.put("main_image", productObject.getString("main_image"));
                                        articlesListArrayList.add(articlesListHashMap);
                                    }

                                    // A new adapter is built from the Context alone after the
                                    // static list is filled, replacing the one set before.
                                    articlesAdapter = new ArticlesAdapter(getContext());
                                    articals_rv.setAdapter(articlesAdapter);
                                    articlesAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();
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
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    System.out.println("params" + params);
                    return params;
                }
            };
            articleslistRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            // Add the request to the RequestQueue.
            queue.add(articleslistRequest);

        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Dismisses TTUtils.progressDialog, not this class's progressDialog field; calling it while
     * that TTUtils field is null throws NullPointerException.
     */
    public void dismissPb() {
        //  Dismiss the progressbar after response
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        //  Display the loading screen
        TTUtils.showProgressDialog(getContext(), true);
    }

    public void showToast(String str) {
        //  Display the toast with string msg
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * The page-change and slider-click callbacks have empty bodies, so they do nothing when
     * invoked.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {

    }
}
