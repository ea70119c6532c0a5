/*
 * Shows a seat grid for one facility, fetches its seat map, and lets the user pick seats. onCreate
 * reads the facility id from the launching intent, builds the views, shows a progress dialog and
 * starts the seat request. seatDetailCallback parses the response into legend entries and seat
 * models, marks seats already saved in the session for this facility, picks a grid layout and
 * refreshes the adapter. onItemClick keeps the local selection and the session's selected-seat
 * list in step as the adapter reports picks and releases. The Next button opens the package
 * screen; back navigation returns to the ticket screen unless the screen was opened from an event
 * detail.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.GetHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.gauravk.bubblebarsample.custom.CustomListadapter;
import com.gauravk.bubblebarsample.model.SeatDetailModel;
import com.gauravk.bubblebarsample.model.SeatLegendModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives seat taps from SeatPickerAdapter through onItemClick; the adapter, the three lists and
 * the legend arrays are shared between the UI thread callbacks below.
 */
public class SeatPickerActivity extends AppCompatActivity implements SeatPickerAdapter.OnItemClickListener {

    /**
     * Source of theme colours, org id and the selected seats saved across screens, read and
     * written on every pick.
     */
    private SessionManager sessionManager;

    Toolbar toolbar;
    ImageView appLogo;
    /**
     * Set from the "target_facility" extra; used as the request id and as the event id for
     * matching saved seats to this screen.
     */
    String facilityId = "";
    /**
     * Holds the facility name from the last successful response and is copied into each seat
     * model.
     */
    String currentEvent = "";
    /**
     * Decides where back navigation goes; false unless the intent sets it.
     */
    boolean isFromEventDetail = false;
    TextView tvFacilityName;
    Button btnViewLegend, btnNext;
    TextView tvSelected;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    SeatPickerAdapter seatPickerAdapter;

    //to store seat details for only the current facility.
    public List<SeatDetailModel> seatPickerList = new ArrayList<>();
    /**
     * Legend entries in the fixed order built by seatDetailCallback; passed to the adapter
     * alongside the seats.
     */
    public List<SeatLegendModel> seatLegendList = new ArrayList<>();
    //To store the seats selected on this screen.
    public List<SeatDetailModel> selectedSeatList = new ArrayList<>();
    /**
     * This string is used to show the Legend Detail information of Seats with color code and Label.
     */
    String[] Legend_Color;
    /**
     * Parallel to Legend_Color: index i in both arrays describes the same legend entry. Both stay
     * null until a response is parsed.
     */
    String[] Legend_Label;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_picker);
        sessionManager = new SessionManager(this);
        // The launching intent must carry extras, and target_facility must be present for the
        // request to name a facility.
        facilityId = getIntent().getExtras().getString("target_facility");
        isFromEventDetail = getIntent().getExtras().getBoolean("isFromEventDetail");
        // Views must exist before the request starts, because the callback writes to recyclerView,
        // tvFacilityName and the adapter.
        setUpView();
        // The dialog is shown before the request is started. The callback and the offline branch
        // both dismiss it through TTUtils.progressDialog.
        TTUtils.showProgressDialog(SeatPickerActivity.this, true);
        //Request to get Seat Details for the Selected Facility.
        getSeatDetail(facilityId, sessionManager.getOrgId());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setUpView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the toolbar up arrow, which arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Theme codes must be strings Color.parseColor accepts, such as "#RRGGBB"; anything else
        // throws here and the screen fails to start.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));
        appLogo = findViewById(R.id.iv_app_logo);
        appLogo.setImageBitmap(AppUtils.appLogoBitmap);

        tvFacilityName = findViewById(R.id.tvFacilityName);
        btnViewLegend = findViewById(R.id.btnViewLegend);
        tvSelected = findViewById(R.id.tvSelected);
        recyclerView = findViewById(R.id.recyclerView);
        btnNext = findViewById(R.id.btnNext);
        tvFacilityName.setBackgroundColor(Color.parseColor(sessionManager.getSecondThemeCode()));
        btnViewLegend.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        btnNext.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));


        btnViewLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the legend arrays at click time, so the dialog shows whatever the last
                // parsed response filled in.
                CustomListadapter adapter = new CustomListadapter(SeatPickerActivity.this, Legend_Color, Legend_Label);
                //Alert dialogbox
                new AlertDialog.Builder(SeatPickerActivity.this)
                        .setTitle("Legend")
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            // Tapping a legend row does nothing; the list is for display and only
                            // OK closes it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; the next screen starts with an empty intent.
                Intent mIntent = new Intent(SeatPickerActivity.this, SeatPackageActivity.class);
                startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(SeatPickerActivity.this).toBundle());
            }
        });
        // Only logged here; restoring saved selections happens per seat inside seatDetailCallback.
        List<SeatDetailModel> currentList = sessionManager.getSelectedSeat();

        if (currentList != null) {
            Log.v("currentList", currentList.toString());

        }
        // The adapter holds these same list instances, so the callback must clear and refill them
        // rather than replace them for notifyDataSetChanged to show the new data.
        seatPickerAdapter = new SeatPickerAdapter(this, seatPickerList, seatLegendList, this);
        recyclerView.setAdapter(seatPickerAdapter);

    }

    //Handles the SeatDetails response for the selected facility.
    RequestCallback seatDetailCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            // Both lists are emptied first, so a response carrying error_code leaves an empty
            // grid.
            Log.v("seatDetailCallback", response.toString());
            seatPickerList.clear();
            seatLegendList.clear();

            try {
                // An error response only shows its "error" text; the dialog is still dismissed by
                // the delayed runnable below.
                if (response.has("error_code")) {
                    String error = response.getString("error");
                    Toast.makeText(SeatPickerActivity.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    //Seat Legend Details..
                    String facility_name = response.getString("facility_name");
                    currentEvent = facility_name;
                    JSONObject seat_legend_details = response.getJSONObject("seat_legend_details");
                    // Each legend value is a string that holds JSON, so it is parsed into its own
                    // object. A missing key throws JSONException, which skips all parsing after
                    // it.
                    JSONObject not_available = new JSONObject(seat_legend_details.getString("not_available"));
                    JSONObject not_available_name = new JSONObject();
                    not_available_name.put("name", "not_available");
                    // Adds a "name" field so each legend entry carries its key; e.g.
                    // {"color":"#f00","label":"Reserved","is_hidden":"0"} plus {"name":"reserved"}
                    // gives one object with four fields.
                    not_available = mergeJSONObjects(not_available, not_available_name);


                    JSONObject reserved = new JSONObject(seat_legend_details.getString("reserved"));
                    JSONObject reserved_name = new JSONObject();
                    reserved_name.put("name", "reserved");
                    reserved = mergeJSONObjects(reserved, reserved_name);


                    JSONObject selected = new JSONObject(seat_legend_details.getString("selected"));
                    JSONObject selected_name = new JSONObject();
                    selected_name.put("name", "selected");
                    selected = mergeJSONObjects(selected, selected_name);


                    JSONObject members_only = new JSONObject(seat_legend_details.getString("members_only"));
                    JSONObject members_only_name = new JSONObject();
                    members_only_name.put("name", "members_only");
                    members_only = mergeJSONObjects(members_only, members_only_name);


                    JSONObject admin_only = new JSONObject(seat_legend_details.getString("admin_only"));
                    JSONObject admin_only_name = new JSONObject();
                    admin_only_name.put("name", "admin_only");
                    admin_only = mergeJSONObjects(admin_only, admin_only_name);


                    JSONObject blocked = new JSONObject(seat_legend_details.getString("blocked"));
                    JSONObject blocked_name = new JSONObject();
                    blocked_name.put("name", "blocked");
                    blocked = mergeJSONObjects(blocked, blocked_name);


                    JSONObject previous_seats = new JSONObject(seat_legend_details.getString("previous_seats"));
                    JSONObject previous_seats_name = new JSONObject();
                    previous_seats_name.put("name", "previous_seats");
                    previous_seats = mergeJSONObjects(previous_seats, previous_seats_name);


                    JSONObject restricted_view = new JSONObject(seat_legend_details.getString("restricted_view"));
                    JSONObject restricted_view_name = new JSONObject();
                    restricted_view_name.put("name", "restricted_view");
                    restricted_view = mergeJSONObjects(restricted_view, restricted_view_name);


                    JSONObject disabled_seating = new JSONObject(seat_legend_details.getString("disabled_seating"));
                    JSONObject disabled_seating_name = new JSONObject();
                    disabled_seating_name.put("name", "disabled_seating");
                    disabled_seating = mergeJSONObjects(disabled_seating, disabled_seating_name);


                    JSONObject same_address = new JSONObject(seat_legend_details.getString("same_address"));
                    JSONObject same_address_name = new JSONObject();
                    same_address_name.put("name", "same_address");
                    same_address = mergeJSONObjects(same_address, same_address_name);


                    JSONObject linked = new JSONObject(seat_legend_details.getString("linked"));
                    JSONObject linked_name = new JSONObject();
                    linked_name.put("name", "linked");
                    linked = mergeJSONObjects(linked, linked_name);

                    // This order fixes the legend order: index 0 is not_available, 2 is selected,
                    // 10 is linked, and the dialog lists them the same way.
                    JSONArray legend_seating = new JSONArray();
                    legend_seating.put(not_available);
                    legend_seating.put(reserved);
                    legend_seating.put(selected);
                    legend_seating.put(members_only);
                    legend_seating.put(admin_only);
                    legend_seating.put(blocked);
                    legend_seating.put(previous_seats);
                    legend_seating.put(restricted_view);
                    legend_seating.put(disabled_seating);
                    legend_seating.put(same_address);
                    legend_seating.put(linked);

                    // Both arrays are sized from legend_seating, which always holds eleven entries
                    // here.
                    Legend_Color =new String[legend_seating.length()];
                    Legend_Label = new String[legend_seating.length()];

                    for (int i = 0; i < legend_seating.length(); i++) {
                        SeatLegendModel seatLegendModel =new SeatLegendModel();
                        JSONObject jsonObject = legend_seating.getJSONObject(i);
                        String color = jsonObject.getString("color");
                        String label = jsonObject.getString("label");
                        // Every legend entry must have color, label and is_hidden, or getString
                        // throws and the rest of the response is skipped.
                        String is_hidden = jsonObject.getString("is_hidden");
                        String name = jsonObject.getString("name");

                        Legend_Color[i] =color;
                        Legend_Label[i] =label;

                        seatLegendModel.setColor(color);
                        seatLegendModel.setLabel(label);
                        seatLegendModel.setIsHidden(is_hidden);
                        seatLegendModel.setName(name);
                        seatLegendList.add(seatLegendModel);
                    }
                    Log.v("seatDetailCallback", seatLegendList.toString());


                    //Seats details..
                    JSONObject seats_status = response.getJSONObject("seats_status");
                    // Keeps the last key the iterator returns, so with one key it is that key. An
                    // empty seats_status leaves matches as "" and getJSONArray throws.
                    String matches = "";
                    Iterator matchesKeys = seats_status.keys();
                    while (matchesKeys.hasNext()) {
                        matches = (String) matchesKeys.next();
                    }
                    JSONArray seats_array = seats_status.getJSONArray(matches);

                    for (int i = 0; i < seats_array.length(); i++) {

                        SeatDetailModel seatDetailModel = new SeatDetailModel();
                        JSONObject seat_object = seats_array.getJSONObject(i);
                        seatDetailModel.setId(seat_object.getInt("id"));
                        // Null capacity, sold and seat_column become 0, while reserved has no such
                        // guard and must be a number.
                        int capacity = seat_object.isNull("capacity") ? 0 : seat_object.getInt("capacity");
                        seatDetailModel.setCapacity(capacity);
                        seatDetailModel.setReserved(seat_object.getInt("reserved"));
                        int sold = seat_object.isNull("sold") ? 0 : seat_object.getInt("sold");
                        seatDetailModel.setSold(sold);
                        seatDetailModel.setSeat_name(seat_object.getString("seat_name"));
                        seatDetailModel.setSeat_row(seat_object.getString("seat_row"));
                        int seat_column = seat_object.isNull("seat_column") ? 0 : seat_object.getInt("seat_column");
                        seatDetailModel.setSeat_column(seat_column);
                        seatDetailModel.setSeat_num(seat_object.getString("seat_num"));
                        seatDetailModel.setGroup_name(seat_object.getString("group_name"));
                        seatDetailModel.setDisabled(seat_object.getString("disabled"));
                        seatDetailModel.setRestriction(seat_object.getString("restriction"));
                        // Seats without origFill get a fixed light grey fill.
                        if (seat_object.has("origFill")){
                            seatDetailModel.setOrigFill(seat_object.getString("origFill"));
                        }else {
                            seatDetailModel.setOrigFill("#D3D3D3");
                        }
                        // Package fields start blank; they are filled later on the package screen,
                        // not here.
                        seatDetailModel.setPackageId("");
                        seatDetailModel.setPackageName("");
                        seatDetailModel.setPackagePrice("");
                        // Ties the seat to this facility, which onItemClick checks before saving
                        // it to the session.
                        seatDetailModel.setEventId(facilityId);
                        seatDetailModel.setEventName(currentEvent);
                        seatDetailModel.setSent(false);
                        // The session list is read once per seat in the loop.
                        List<SeatDetailModel> currentList = sessionManager.getSelectedSeat();
                        if (currentList != null) {
                            for (int j = 0; j < currentList.size(); j++) {
                                // A seat is restored as selected when its seat_num matches a saved
                                // seat ignoring case and that saved seat belongs to this facility.
                                // E.g. saved "a12" for facility 7 marks seat "A12" here only when
                                // facilityId is "7".
                                if (seat_object.getString("seat_num").equalsIgnoreCase(currentList.get(j).getSeat_num())) {
                                    if (facilityId.equals(currentList.get(j).getEventId())) {
                                        seatDetailModel.setSelected(true);
                                    }
                                }
                            }
                        }

                        // Restored seats are marked selected but are not added to
                        // selectedSeatList, so the counter and Next button ignore them until
                        // tapped.
                        seatPickerList.add(seatDetailModel);
                    }
                    Log.v("seatPickerList",seatPickerList.toString());


                    //Seat binding with recyclar view..
                    //get mapping seat_group...
                    JSONObject seat_groups = response.getJSONObject("seat_groups");
                    // Same last-key rule as seats_status: only one seat group is used, and an
                    // empty seat_groups throws.
                    String seat_group = "";
                    Iterator seat_groupKeys = seat_groups.keys();
                    while (seat_groupKeys.hasNext()) {
                        seat_group = (String) seat_groupKeys.next();
                    }
                    JSONObject seat_group_obj = seat_groups.getJSONObject(seat_group);
                    int column_count = seat_group_obj.getInt("column_count");
                    int row_count = seat_group_obj.getInt("row_count");

                    boolean reverseLetterMode = seat_group_obj.getBoolean("reverseLetterMode");
                    boolean verticalMode = seat_group_obj.getBoolean("verticalMode");

                    // Span count and direction follow the group modes. With column_count 10 and
                    // row_count 6: vertical plus reverse gives 10 spans laid out horizontally,
                    // vertical alone gives 6 spans per row, and any other mix gives 10 spans per
                    // row.
                    if (verticalMode && reverseLetterMode) {
                        gridLayoutManager = new GridLayoutManager(SeatPickerActivity.this, column_count);
                        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    } else if (verticalMode && !reverseLetterMode) {
                        gridLayoutManager = new GridLayoutManager(SeatPickerActivity.this, row_count);
                        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    } else {
                        gridLayoutManager = new GridLayoutManager(SeatPickerActivity.this, column_count);
                        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    }
                    // The layout manager is attached only after parsing, so the grid has no layout
                    // until a response succeeds.
                    recyclerView.setLayoutManager(gridLayoutManager);

                    // Tells the adapter its shared lists changed so it rebinds every seat.
                    seatPickerAdapter.notifyDataSetChanged();
                    tvFacilityName.setText(facility_name);
                }

                //dismiss the progress dialog after a short delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TTUtils.progressDialog.dismiss();
                    }
                }, 3000);

            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the dialog is dismissed at once, with whatever was parsed
                // before the failure left in the lists.
                TTUtils.progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONArray response) {}

        @Override
        public void onError(String result) {
            // A failed request only dismisses the dialog and logs; the grid stays empty and
            // nothing is retried.
            TTUtils.progressDialog.dismiss();
            Log.v("seatDetailCallback", result);

        }
    };

    /**
     * sID is the facility id and orgID the organisation id from the session, passed straight to
     * GetHandler.
     */
    private void getSeatDetail(String sID, String orgID) {
        if (AppUtils.isNetworkAvailable(SeatPickerActivity.this)) {
            GetHandler getHandler = new GetHandler();
            getHandler.getSeatDetail(seatDetailCallback, sID, orgID);
        } else {
            // The offline branch must dismiss the dialog itself, since onCreate showed it and no
            // callback will run.
            TTUtils.progressDialog.dismiss();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Any adapterBehaviour other than "removed" (ignoring case) is treated as an addition.
     */
    @Override
    public void onItemClick(SeatDetailModel seatDetailModel, String adapterBehaviour) {
        //Adds or removes the seat reported by the adapter, locally and in the session.
        if (adapterBehaviour.equalsIgnoreCase("removed")) {
            // Let go, so the grid shows it free when it binds the seat again.
            seatDetailModel.setSelected(false);
            // remove(i--) steps back after each removal so the element that shifts into slot i is
            // checked too. Local matches go by seat_num only.
            for (int i = 0; i < selectedSeatList.size(); i++) {
                if (seatDetailModel.getSeat_num().equalsIgnoreCase(selectedSeatList.get(i).getSeat_num())) {
                    selectedSeatList.remove(i--);
                }
            }
            List<SeatDetailModel> currentList = sessionManager.getSelectedSeat();
            if (currentList != null) {
                for (int i = 0; i < currentList.size(); i++) {
                    // Session entries are removed only when both seat_num and facility match, so
                    // the same seat number saved for another facility is kept.
                    if (seatDetailModel.getSeat_num().equalsIgnoreCase(currentList.get(i).getSeat_num()) && facilityId.equals(currentList.get(i).getEventId())) {
                        currentList.remove(i--);
                    }
                }
                sessionManager.setSelectedSeat(currentList);
            }
        } else {
            // Added to the local list with no duplicate check, so the counter counts every add
            // report.
            selectedSeatList.add(seatDetailModel);
            List<SeatDetailModel> currentList = sessionManager.getSelectedSeat();
            if (currentList != null) {
                seatDetailModel.setSelected(true);
                // Skips the session write when a saved seat already has this id, or when the seat
                // belongs to another facility.
                if (AppUtils.containsSeat(currentList, String.valueOf(seatDetailModel.getId())) || !facilityId.equals(seatDetailModel.getEventId())) {

                } else {
                    currentList.add(seatDetailModel);
                    sessionManager.setSelectedSeat(currentList);
                }
                Log.v("currentList_size", String.valueOf(sessionManager.getSelectedSeat().size()));
            } else {
                // With no saved list yet, a new list holding just this seat is stored.
                List<SeatDetailModel> currentTempList = new ArrayList<>();
                seatDetailModel.setSelected(true);
                currentTempList.add(seatDetailModel);
                sessionManager.setSelectedSeat(currentTempList);
            }
        }

        // Visibility follows the local list only; tvSelected becomes INVISIBLE and keeps its
        // space, while btnNext becomes GONE.
        if (selectedSeatList.size() >0){
            tvSelected.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }else {
            tvSelected.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.GONE);
        }

        List<SeatDetailModel> selectedSeat = sessionManager.getSelectedSeat();
        if(selectedSeat!=null){
            // When the last saved seat is removed, the session id is cleared as well.
            if(selectedSeat.size()==0){
                sessionManager.setSessionId("");
            }
        }
        // Shows the local count, e.g. two adds and one removal of a different seat give "Selected:
        // 1".
        tvSelected.setText("Selected: " + String.valueOf(selectedSeatList.size()));

        Log.v("SelectedSeat", selectedSeatList.toString());

    }

    //Merge two JSON Object and return a single object
    private JSONObject mergeJSONObjects(JSONObject json1, JSONObject json2) {
        // Keys are copied from json1, then json2; put replaces an existing key, so json2 wins on
        // any shared key.
        JSONObject mergedJSON = new JSONObject();
        for (JSONObject obj : new JSONObject[]{json1, json2}) {
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    mergedJSON.put(key, obj.get(key));
                } catch (JSONException e) {
                    // A failing key is logged and skipped, and the merge goes on with the
                    // remaining keys.
                    e.printStackTrace();
                }
            }

        }
        return mergedJSON;
    }

    /*
    * Toolbar back button: return to BookTicketsActivity unless opened from the event detail, then close.
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Both branches finish this activity; only the non-event-detail path first opens
            // BookTicketsActivity with the stored svg file.
            if (isFromEventDetail) {

            } else {
                Intent mIntent = new Intent(this, BookTicketsActivity.class);
                mIntent.putExtra("svgFile", AppUtils.svg_file);
                startActivity(mIntent);
            }
            finish();
        }
        // The home item is handled above but its result still comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs first; the ticket screen is then started unless the
        // screen came from an event detail.
        super.onBackPressed();
        if (isFromEventDetail) {

        } else {
            Intent mIntent = new Intent(this, BookTicketsActivity.class);
            mIntent.putExtra("svgFile", AppUtils.svg_file);
            startActivity(mIntent);
        }
        finish();
    }
}
