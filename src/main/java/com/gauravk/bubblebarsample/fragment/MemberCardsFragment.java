/*
 * Shows the signed-in user's member cards in a one-column vertical list, fetched by a POST to the
 * member-cards service with the user id and API token from SessionManager. Each card in the JSON
 * reply becomes a string map in the public static memberCardsArrayList, which outlives the
 * fragment and is cleared at the start of every reply. The fetch runs when the view is created,
 * each time the fragment becomes visible to the user, and in onStart whenever the list is empty;
 * when cards are already held, onStart only attaches a new adapter. A reply whose error_code is
 * not 8 shows the server's message in an error panel instead.
 */
package com.gauravk.bubblebarsample.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.memberCards.MemberCardsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardsFragment extends Fragment {
    RecyclerView member_cards_rc;
    /**
     * Static, so it survives destruction of the fragment and is shared by every instance; onStart
     * uses it to skip the network call when it already holds cards. Each entry maps the six card
     * fields read in onResponse to their string values.
     */
    public static ArrayList<HashMap<String, String>> memberCardsArrayList = new ArrayList<>();
    private MemberCardsAdapter memberCardsAdapter;
    private SessionManager sessionManager;
    private RequestQueue queue;
    private ConstraintLayout error_layout;
    private TextView tv_error_message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_card_fragment, container, false);

        sessionManager = new SessionManager(getContext());

        member_cards_rc = view.findViewById(R.id.member_cards_rc);
        // A GridLayoutManager with a span count of 1 lays items out in a single column, so it
        // behaves like a vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        member_cards_rc.setLayoutManager(mLayoutManager);

        error_layout = view.findViewById(R.id.error_layout);
        // Hidden until a reply arrives whose error_code is not 8.
        error_layout.setVisibility(View.GONE);

        tv_error_message = view.findViewById(R.id.tv_error_message);
        // Color.parseColor throws IllegalArgumentException if the stored theme value is not a
        // colour string such as "#RRGGBB".
        tv_error_message.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

        // The request is asynchronous, so the list is usually still empty when onStart runs next,
        // and onStart queues a second fetch.
        getMemberCardsList();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible the list is fetched again. Any exception is only
        // printed, so a failed refresh never reaches the caller.
        if (isVisibleToUser)
            try {
                getMemberCardsList();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("HomeFragStatus", "= onStart()");
        // A non-empty static list means cards from an earlier reply are still held, so they are
        // shown without a network call.
        if (memberCardsArrayList.size() > 0) {
            // The adapter is built from only a context; the list is not passed to it here.
            memberCardsAdapter = new MemberCardsAdapter(getContext());
            member_cards_rc.setAdapter(memberCardsAdapter);
            memberCardsAdapter.notifyDataSetChanged();
        } else {
            getMemberCardsList();
        }
    }


    /**
     * When offline, nothing is queued and only a toast is shown. Every call uses the one
     * RequestQueue that onDestroy stops.
     */
    private void getMemberCardsList() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            // Created on first use and reused by later calls until onDestroy releases it.
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            StringRequest sr;
            Log.i("memberCardsURL", "= " + AppUtils.MEMBER_CARDS_SERVICE);
            sr = new StringRequest(Request.Method.POST, AppUtils.MEMBER_CARDS_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject;
                    JSONArray jsonArray;
                    try {
                        // Cleared before parsing, so a reply that is not JSON, or that carries
                        // another error code, leaves the list empty.
                        memberCardsArrayList.clear();
                        jsonObject = new JSONObject(response);
                        Log.i("membercardsResponse", "= " + jsonObject.toString());

                        // Only error_code 8 fills the list; any other value shows the server's
                        // "error" text in the error panel. A missing "error_code" key throws
                        // JSONException, which is printed and leaves the list empty.
                        if (jsonObject.getInt("error_code") == 8) {
                            error_layout.setVisibility(View.GONE);
                            jsonArray = jsonObject.getJSONArray("member_card_list");
                            // A card missing any of the six keys throws JSONException at
                            // getString, which ends the loop; cards added before it stay in the
                            // list, but no new adapter is attached.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("member_card_id", object.getString("member_card_id"));
                                hashMap.put("member_id", object.getString("member_id"));
                                hashMap.put("package_name", object.getString("package_name"));
                                hashMap.put("item_name", object.getString("item_name"));
                                hashMap.put("seat_name", object.getString("seat_name"));
                                hashMap.put("secret_code", object.getString("secret_code"));
                                memberCardsArrayList.add(hashMap);
                            }

                            // A fresh adapter is set after each successful parse instead of
                            // updating the existing one.
                            memberCardsAdapter = new MemberCardsAdapter(getContext());
                            member_cards_rc.setAdapter(memberCardsAdapter);
                            memberCardsAdapter.notifyDataSetChanged();
                        } else {
                            error_layout.setVisibility(View.VISIBLE);
                            tv_error_message.setText(jsonObject.getString("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("response" + response);

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and timeouts are only printed; the error panel and the
                    // current list stay as they were.
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, so the user id and token
                    // are read from SessionManager at send time rather than when the request is
                    // created.
                    Map<String, String> params = new HashMap<>();

                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());
                    // Log only the parameter names so the token stays out of the log
                    Log.i("MemberCardDetail", params.keySet().toString());
                    return params;
                }

            };
            // A 10-second initial timeout, with Volley's default retry count and backoff
            // multiplier.
            sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field takes whatever releaseQueue returns, so a later fetch creates a new queue only
        // if that value is null.
        queue = AppUtils.releaseQueue(queue);
    }
}
