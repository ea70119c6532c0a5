/*
 * Lists the user's tickets, loading them from a server when the network is available and otherwise
 * from a local store reached through TicketsQueryImplementation. A server response with error code
 * 4 refills the public static ticketsListArrayList, shown through TicketsListAdapter, and rewrites
 * the store: stored tickets are deleted and each package is written again as an AppTickets.
 * Offline, stored tickets are read back and shown through OFFTicketsListAdapter. Loading starts
 * from onCreateView, from onStart when the static list is empty, and from setUserVisibleHint when
 * the fragment becomes visible, so the same load can be started more than once.
 */
package com.gauravk.bubblebarsample.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.TicketsQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryContract;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Tickets.OFFTicketsListAdapter;
import com.gauravk.bubblebarsample.Tickets.TicketsListAdapter;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsFragment extends Fragment {
    private TicketsListAdapter ticketsListAdapter;
    private RequestQueue queue;
    private RecyclerView tickets_list_rc;
    private SessionManager sessionManager;
    public static Dialog progressDialog;
    /**
     * Static, so it outlives the fragment instance. onStart shows its contents again without a
     * request whenever it is non-empty.
     */
    public static ArrayList<HashMap<String, String>> ticketsListArrayList = new ArrayList<>();
    TextView tvNoData;
    private OFFTicketsListAdapter offTicketsListAdapter;
    /**
     * Holds only the offline tickets read from the store; the online path never touches it.
     */
    private List<AppTickets> ticketsList = new ArrayList<>();
    /**
     * Created in onCreateView. getOfflineTickets and the online response handler both call it, so
     * neither may run before the view is created.
     */
    QueryContract.TicketsQuery ticketsQuery;
    public TicketsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tickets_fragment, container, false);
        sessionManager = new SessionManager(getContext());
        ticketsQuery = new TicketsQueryImplementation();
        tickets_list_rc = view.findViewById(R.id.tickets_list_rc);
        GridLayoutManager linearlayoutManager = new GridLayoutManager(getContext(), 1);
        linearlayoutManager.setOrientation(RecyclerView.VERTICAL);
        tickets_list_rc.setLayoutManager(linearlayoutManager);
        tvNoData = view.findViewById(R.id.tvNoData);
        // With a connection, the server list is requested. Without one, a toast is shown and the
        // stored tickets are loaded instead.
        if (AppUtils.isNetworkAvailable(getContext()))
            getTicketsList();
        else {
            showToast("No Internet");
            getOfflineTickets();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Any exception is only logged; this hint can arrive before onCreateView, when the
            // views and ticketsQuery are still null.
            try {
                if (AppUtils.isNetworkAvailable(getContext()))
                    getTicketsList();
                else {
                    showToast("No Internet");
                    getOfflineTickets();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queue = AppUtils.releaseQueue(queue);
    }

    private void getOfflineTickets() {
        // The store answers through a callback: onSuccess gets the stored tickets and onFailure a
        // message to show.
        ticketsQuery.readAllTickets(new QueryResponse<List<AppTickets>>() {
            @Override
            public void onSuccess(List<AppTickets> appTickets) {
                ticketsList.clear();
                ticketsList.addAll(appTickets);
                // An empty store shows the no-data text and leaves whatever adapter was set before
                // in place.
                if (ticketsList.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                    // The adapter is given ticketsList itself, which is cleared and refilled on
                    // each offline read.
                    offTicketsListAdapter = new OFFTicketsListAdapter(getContext(), ticketsList);
                    tickets_list_rc.setAdapter(offTicketsListAdapter);
                    offTicketsListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String failure) {
                showToast(failure);

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("HomeFragStatus", "= onStart()");
        // For example, if the fragment is rebuilt while the static list still holds three tickets,
        // they are shown again at once and no request is sent. An empty list triggers
        // getTicketsList, which offline only shows a toast and does not read the store.
        if (ticketsListArrayList.size() > 0) {
            ticketsListAdapter = new TicketsListAdapter(getContext());
            tickets_list_rc.setAdapter(ticketsListAdapter);
            ticketsListAdapter.notifyDataSetChanged();
        } else getTicketsList();

    }

    /**
     * Posts the user id and token and handles the reply by error code: code 4 rebuilds both the
     * list and the store, and code 5 shows the no-data text. Any other code, bad JSON or a network
     * error leaves the views as they were.
     */
    private void getTicketsList() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("ticketsListURL", "= " + AppUtils.TICKETS_LIST_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.TICKETS_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The list is made visible and the static list cleared before the
                                // reply is parsed, so an unexpected code or bad JSON still leaves
                                // the shared list empty.
                                tickets_list_rc.setVisibility(View.VISIBLE);
                                ticketsListArrayList.clear();
                                JSONObject jsonObject = new JSONObject(response);
                                Log.i("ticketslistResponse", "= " + jsonObject.toString());
                                int error_code = jsonObject.getInt("error_code");
                                if (error_code == 4) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("packages");
                                    // The store is refilled from this response, for the offline list.
                                    ticketsQuery.deleteAllTickets(storeResponse);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("id", jo.getString("id"));
                                        hashMap.put("pro_order_item_id", jo.getString("pro_order_item_id"));
                                        hashMap.put("event_title", jo.getString("event_title"));
                                        hashMap.put("event_date", jo.getString("event_date"));
                                        hashMap.put("event_venue", jo.getString("event_venue"));
                                        hashMap.put("package_name", jo.getString("package_name"));
                                        hashMap.put("package_id", jo.getString("package_id"));
                                        hashMap.put("pro_order_id", jo.getString("pro_order_id"));
                                        hashMap.put("order_reference", jo.getString("order_reference"));
                                        hashMap.put("pro_event_id", jo.getString("pro_event_id"));
                                        hashMap.put("has_arrived", jo.getString("has_arrived"));
                                        hashMap.put("org_hide_tickets", jo.getString("org_hide_tickets"));
                                        hashMap.put("event_hide_tickets", jo.getString("event_hide_tickets"));
                                        hashMap.put("attendee_id", jo.getString("attendee_id"));
                                        hashMap.put("private_reference_number", jo.getString("private_reference_number"));
                                        hashMap.put("facility", jo.getString("facility"));
                                        hashMap.put("event_type_colour", jo.getString("event_type_colour"));
                                        hashMap.put("event_type_image", jo.getString("event_type_image"));
                                        hashMap.put("stand", jo.getString("stand"));
                                        hashMap.put("seat", jo.getString("seat"));
                                        hashMap.put("arrival_time", jo.getString("arrival_time"));
                                        // The presence of video_url decides both video keys. If
                                        // video_url is present but video_button_label is not,
                                        // getString throws and the loop stops after the packages
                                        // already added.
                                        if (jo.has("video_url")) {
                                            hashMap.put("video_url", jo.getString("video_url"));
                                            hashMap.put("video_button_label", jo.getString("video_button_label"));
                                        } else {
                                            hashMap.put("video_url", "");
                                            hashMap.put("video_button_label", "");
                                        }
                                        if (jo.has("attendee_name")) {
                                            hashMap.put("attendee_name", jo.getString("attendee_name"));
                                        } else {
                                            hashMap.put("attendee_name", "");
                                        }
                                        if (jo.has("turnstile_instructions")) {
                                            hashMap.put("turnstile_instructions", jo.getString("turnstile_instructions"));
                                        } else {
                                            hashMap.put("turnstile_instructions", "");
                                        }
                                        ticketsListArrayList.add(hashMap);
                                        // Each package is also written to the store; a failed
                                        // write is reported through storeResponse as a toast.
                                        ticketsQuery.createTicket(AppTickets.fromJson(jo), storeResponse);
                                    }
                                    // The no-data text is hidden whatever the package count, so
                                    // code 4 with an empty packages array shows an empty list
                                    // without the message.
                                    tvNoData.setVisibility(View.GONE);
                                    ticketsListAdapter = new TicketsListAdapter(getContext());
                                    tickets_list_rc.setAdapter(ticketsListAdapter);
                                    ticketsListAdapter.notifyDataSetChanged();

                                } else if (error_code == 5) {
                                    tvNoData.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("response" + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Both values come from the session on each request, so a change there takes
                    // effect on the next load.
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());
                    Log.v("ticketsListURL params", params.keySet().toString());

                    return params;
                }

            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);
        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /** Only a failure to write the offline store is reported. */
    private final QueryResponse<Boolean> storeResponse = new QueryResponse<Boolean>() {
        @Override
        public void onSuccess(Boolean done) {
        }

        @Override
        public void onFailure(String failure) {
            showToast(failure);
        }
    };

    /**
     * Dismisses the dialog held by TTUtils, not this class's static progressDialog field, so it
     * expects showPb to have run first.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(getContext(), true);
    }

    /**
     * Shared by the no-internet message, offline read failures and store write failures.
     */
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
