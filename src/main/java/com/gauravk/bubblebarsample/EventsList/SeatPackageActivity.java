/*
 * Lets the user choose a package for each selected seat and then adds the seats to the cart. On
 * each resume the stored seats are read from SessionManager into selectedSeatList and grouped by
 * event name into packageSeatModelList, which is the list the RecyclerView adapter shows. When the
 * view model reports a seat, its id goes into selectedSeatId and packages are fetched with that
 * id. The visible packages fill seatPackagesList and the matching picker labels in mStringArray,
 * and Done applies the picked package to that seat through updateList. Checkout posts one
 * add-to-cart request per unsent seat, and addToCartCallBack opens the cart list once count
 * reaches the number of seats.
 */
package com.gauravk.bubblebarsample.EventsList;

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
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.GetHandler;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.gauravk.bubblebarsample.model.PackageSeatModel;
import com.gauravk.bubblebarsample.model.SeatDetailModel;
import com.gauravk.bubblebarsample.shopping.cartfunction.CartListActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatPackageActivity extends AppCompatActivity {

    /**
     * Working copy of the stored seats, rebuilt in loadSeatDetails. Each change is saved by
     * deleting the stored seats and writing this whole list back.
     */
    public  List<SeatDetailModel> selectedSeatList = new ArrayList<>();
    /**
     * One entry per distinct event name. This list instance is handed to the adapter in setUpView,
     * so loadSeatDetails clears and refills it instead of assigning a new list.
     */
    public  List<PackageSeatModel> packageSeatModelList = new ArrayList<>();
    /**
     * Groups seats by event name. ConcurrentHashMap rejects null keys, so every seat needs a
     * non-null event name. Its iteration order is not insertion order, so groups may not appear in
     * the order the seats were selected.
     */
    Map<String, List<SeatDetailModel>> seatPackList = new ConcurrentHashMap<>();
    RecyclerView recyclerView;
    Toolbar toolbar;
    ImageView appLogo;
    TextView header;
    Button btnCheckout, btnDone;
    NumberPicker packagePicker;
    PackageSeatVM packageSeatVM;
    ConstraintLayout clNumberPicker;
    SeatPackAdapter seatPackAdapter;
    /**
     * Stays -1 until the view model reports a seat. updateList changes only seats whose id equals
     * this value.
     */
    int selectedSeatId = -1;
    /**
     * Hold the package picked on Done: display name, price and package id.
     */
    String name="",price="", id="";

    private SessionManager sessionManager;
    /**
     * The session id is shared by every add-to-cart request in one checkout.
     */
    String storedSessionID = "", sessionID = "";
    /**
     * Number of seats known to be in the cart for the current checkout. Already-sent seats are
     * counted in the checkout loop, and each successful add-to-cart response adds one more. It is
     * reset on resume and at each checkout.
     */
    int count = 0;
    /**
     * Picker labels, index-aligned with seatPackagesList, so picker position i names package i.
     */
    String[] mStringArray = {};
    SeatDetailModel sentSeatDetail = new SeatDetailModel();
    /**
     * Collects each seat as it is marked sent by addToCartCallBack.
     */
    public  List<SeatDetailModel> sentSeatDetailList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this activity. Each package response clears and
     * refills it. Every map has the keys package_id, new_name and price, which Done reads at the
     * picker position.
     */
    public static ArrayList<HashMap<String, String>> seatPackagesList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_package);
        // Must be created before setUpView, which reads the theme colours from it.
        sessionManager = new SessionManager(this);
        setUpView();

        packageSeatVM = ViewModelProviders.of(this).get(PackageSeatVM.class);
        // Runs each time the view model publishes a seat. It shows a progress dialog that the
        // package callback dismisses, and fetches packages using the seat's id.
        packageSeatVM.getSeatDetail().observe(this, new Observer<SeatDetailModel>() {
            @Override   
            public void onChanged(SeatDetailModel seatDetailModel) {
                Log.v("packageSeatVM", seatDetailModel.toString());
                TTUtils.showProgressDialog(SeatPackageActivity.this, true);
                selectedSeatId = seatDetailModel.getId();
                getSeatPackages(String.valueOf(seatDetailModel.getId()));
                // Clears the previous labels so the old array is not applied to the new range that
                // seatPackagesCallback sets.
                packagePicker.setDisplayedValues(null);
            }
        });
    }

    /**
     * Rebuilds selectedSeatList and the grouped packageSeatModelList from the seats stored in
     * SessionManager. Both lists are cleared first, so repeated calls do not duplicate entries.
     */
    public void loadSeatDetails() {
        selectedSeatList.clear();
        List<SeatDetailModel> currentList = sessionManager.getSelectedSeat();
        Log.v("packageSeatModelList", "currentList"+currentList.toString());
        if(currentList != null){
            selectedSeatList.addAll(currentList);
        }
        seatPackList.clear();
        packageSeatModelList.clear();

        // Example: seats A and C of event "X" and seat B of event "Y" give the map X → [A, C] and
        // Y → [B].
        for (SeatDetailModel eventRes: selectedSeatList) {
            List<SeatDetailModel> list = seatPackList.get(eventRes.getEventName());
            if (list == null) {
                list = new ArrayList<>();
                seatPackList.put(eventRes.getEventName(), list);
            }
            list.add(eventRes);
        }
        // Every seat in a group shares the group's event name. The group's id is taken from its
        // seats' event ids, so the last seat's id wins if they differ.
        for (Map.Entry<String,  List<SeatDetailModel>> entry : seatPackList.entrySet()) {
            PackageSeatModel packageSeatModel = new PackageSeatModel();
            for(SeatDetailModel seatDetailModel : entry.getValue()){
                packageSeatModel.setId(seatDetailModel.getEventId());
                packageSeatModel.setPackageName(seatDetailModel.getEventName());
                packageSeatModel.setSeatDetailModelList(entry.getValue());
            }
            packageSeatModelList.add(packageSeatModel);
        }
        Log.v("packageSeatModelList", packageSeatModelList.toString());
    }

    /**
     * Finds the views, applies the theme colours and wires the adapter and both buttons.
     * Color.parseColor throws IllegalArgumentException if a stored theme code is not a valid
     * colour string.
     */
    private void setUpView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        appLogo = findViewById(R.id.iv_app_logo);

        appLogo.setImageBitmap(AppUtils.appLogoBitmap);

        header = findViewById(R.id.header);
        recyclerView = findViewById(R.id.recyclerView);
        btnCheckout = findViewById(R.id.btnCheckout);
        packagePicker = findViewById(R.id.packagePicker);
        clNumberPicker = findViewById(R.id.clNumberPicker);
        btnDone = findViewById(R.id.btnDone);

        header.setBackgroundColor(Color.parseColor(sessionManager.getSecondThemeCode()));
        btnCheckout.setBackgroundColor(Color.parseColor(sessionManager.getSecondThemeCode()));
        clNumberPicker.setBackgroundColor(Color.LTGRAY);
        btnDone.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        seatPackAdapter = new SeatPackAdapter(this, packageSeatModelList);
        recyclerView.setAdapter(seatPackAdapter);

        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkout has three outcomes. If any seat lacks a package, an alert is shown.
                // If any seat is still unsent, add-to-cart requests are posted. Otherwise the cart
                // opens directly.
                if (AppUtils.isNetworkAvailable(SeatPackageActivity.this)) {

                    // One flag per seat. An empty package name means that seat has no package yet.
                    List<Boolean> hasPackageList = new ArrayList<>();

                    for (SeatDetailModel item : selectedSeatList) {
                        if(!item.getPackageName().isEmpty()){
                            hasPackageList.add(true);
                        }else {
                            hasPackageList.add(false);
                        }
                    }

                    List<Boolean> hasSentList = new ArrayList<>();

                    for (SeatDetailModel item : selectedSeatList) {
                        if(item.isSent()){
                            hasSentList.add(true);
                        }else {
                            hasSentList.add(false);
                        }
                    }

                    // An empty list means no seats are selected, which also shows the
                    // missing-package alert. Example: seats with packages "Gold" and "" give
                    // [true, false], so the alert is shown.
                    if (hasPackageList.size() == 0 || hasPackageList.contains(false))
                    {
                        new AlertDialog.Builder(SeatPackageActivity.this)
                                .setTitle("Missing Package")
                                .setMessage("Please make sure all seats has a selected package")

                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else if( hasSentList.size() == 0 || hasSentList.contains(false)){
                        TTUtils.showProgressDialog(SeatPackageActivity.this, true);
                        // Restarts the tally that addToCartCallBack compares with the seat count.
                        count = 0;

                        Log.v("selectedSeatList_size", String.valueOf(selectedSeatList.size()));
                        for (int x = 0; x < selectedSeatList.size(); x++) {

                            // After the first pass stores an id, later passes read it back, so
                            // every request in the loop uses the same session id.
                            storedSessionID = sessionManager.getSessionId();

                            if (storedSessionID.equalsIgnoreCase("null") || storedSessionID.isEmpty()) {
                                // The generator can return fewer than 8 digits. In that case one
                                // new id is drawn, and the following line stores it whatever its
                                // length. Example: 4521 gives "4521", which has length 4, so the
                                // id is regenerated once.
                                sessionID = SessionIDGenerator();

                                if (sessionID.length() != 8) {
                                    sessionID = SessionIDGenerator();
                                } else {
                                    sessionManager.setSessionId(sessionID);
                                }
                                sessionManager.setSessionId(sessionID);
                            } else {
                                sessionID = storedSessionID;
                            }

                            // Each request adds one unit (quantity "1") of the seat's chosen
                            // package. Seats already sent are counted instead, so count can still
                            // reach the list size once the remaining responses arrive.
                            if (!selectedSeatList.get(x).isSent()) {

                                new PostHandler().addToCartSeat(addToCartCallBack, sessionManager.getApiToken(), sessionID,
                                        selectedSeatList.get(x).getPackageId(),
                                        String.valueOf(selectedSeatList.get(x).getId()), "1");

                            } else {
                                count++;
                            }
                        }
                    }
                    else{
                        // Every seat already has a package and has been sent, so no request is
                        // needed.
                        Intent intent = new Intent(SeatPackageActivity.this, CartListActivity.class);
                        intent.putExtra("isfromSeatPackage", true);
                        startActivity(intent);
                    }
                }else {
                    TTUtils.progressDialog.dismiss();
                    Toast.makeText(SeatPackageActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("onValueChange", "message");
                // The picker range is 0 to mStringArray.length - 1. Only visible packages were
                // added to both mStringArray and seatPackagesList, so the same index selects the
                // matching package map.
                int pos = packagePicker.getValue();
                name = seatPackagesList.get(pos).get("new_name");
                price = seatPackagesList.get(pos).get("price");
                id = seatPackagesList.get(pos).get("package_id");

                clNumberPicker.setVisibility(View.GONE);
                // Applies the picked package to the seat held in selectedSeatId.
                updateList(name, price, id);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the seats every time the activity returns to the foreground, so changes saved
        // elsewhere are picked up.
        loadSeatDetails();
        count=0;
    }

    /**
     * nextInt(99999999) returns 0 to 99999998 as a decimal string without leading zeros, so the
     * result is 1 to 8 characters long.
     */
    private String SessionIDGenerator() {
        SecureRandom rand = new SecureRandom();
        return String.valueOf(rand.nextInt(99999999));
    }


    /**
     * Called from the view-model observer with the reported seat's id. Results arrive in
     * seatPackagesCallback.
     */
    private void getSeatPackages(String eventId) {
        if (AppUtils.isNetworkAvailable(this)) {
            new GetHandler().getSeatPackages(seatPackagesCallback, eventId);
        } else {
            TTUtils.progressDialog.dismiss();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles one response per posted seat. The response must carry error_code, error and seat_id;
     * if any is missing, getInt or getString throws JSONException, and the seat is neither marked
     * nor counted.
     */
    RequestCallback addToCartCallBack = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            Log.v("addToCartCallBack", response.toString());
            try {
                int errorCode = response.getInt("error_code");
                response.getString("error");

                TTUtils.progressDialog.dismiss();

                // A non-zero error code marks nothing, shows no message and leaves count
                // unchanged, so the cart does not open from this checkout.
                if (errorCode == 0) {
                    count++;
                    for(int x = 0; x < selectedSeatList.size(); x++) {

                        sentSeatDetail = selectedSeatList.get(x);

                        // Only the seat this answer is for is marked sent.
                        if(response.getString("seat_id").equalsIgnoreCase(String.valueOf(selectedSeatList.get(x).getId()))) {
                            sentSeatDetail.setSent(true);
                            sentSeatDetailList.add(sentSeatDetail);
                            selectedSeatList.set(x, sentSeatDetail);
                        }
                    }
                    // Saves the list with the sent flag, so a later checkout skips seats that were
                    // already added.
                    sessionManager.deleteSelectedSeat();
                    sessionManager.setSelectedSeat(selectedSeatList);
                    List<SeatDetailModel> currentList = sessionManager.getSelectedSeat();
                    List<Boolean> hasSentList = new ArrayList<>();

                    for (SeatDetailModel item : currentList) {
                        if(item.isSent()){
                            hasSentList.add(true);
                        }
                    }

                    Log.v("hasSentList", count + " - " + selectedSeatList.size());
                    // Example: three seats, one already sent, gives count 1 after the checkout
                    // loop. Two successful responses bring it to 3, which equals the list size, so
                    // the cart opens.
                    if(count == selectedSeatList.size()) {
                        Intent intent = new Intent(SeatPackageActivity.this, CartListActivity.class);
                        intent.putExtra("isfromSeatPackage", true);
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONArray response) {
        }

        @Override
        public void onError(String error) {
            TTUtils.progressDialog.dismiss();
            Toast.makeText(SeatPackageActivity.this, error, Toast.LENGTH_SHORT).show();
            Log.v("addToCartCallBack", error);
        }
    };

    /**
     * Expects a "packages" array. Each element carries id, price, hide_package and a nested
     * "packages" object holding package_name.
     */
    RequestCallback seatPackagesCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {

            Log.i("seatPackagesCallback", response.toString());
            TTUtils.progressDialog.dismiss();

            seatPackagesList.clear();
            try {
                JSONArray response_array = response.getJSONArray("packages");
                // Sized for every entry, including hidden ones, and trimmed after the loop.
                mStringArray = new String[response_array.length()];

                for (int i = 0; i < response_array.length(); i++) {
                    JSONObject eventResponse = response_array.getJSONObject(i);
                    HashMap<String, String> eventsMap = new HashMap<String, String>();

                    JSONObject packageObj = eventResponse.getJSONObject("packages");

                    int hide_package = eventResponse.getInt("hide_package");
                    if (hide_package != 1) {
                        // seatPackagesList.size() is the next free slot, so labels stay packed
                        // even when hidden entries are skipped. Example: [visible, hidden,
                        // visible] puts labels at 0 and 1, and the array of 3 is trimmed to 2. A
                        // label looks like "Name [£12.00]".
                        mStringArray[seatPackagesList.size()] = packageObj.getString("package_name").concat(" [£" + eventResponse.getString("price") + "]");
                        eventsMap.put("package_id", eventResponse.getString("id"));
                        eventsMap.put("new_name", packageObj.getString("package_name"));
                        eventsMap.put("price", eventResponse.getString("price"));


                        seatPackagesList.add(eventsMap);
                    }
                }
                // Keep only visible packages so picker positions match seatPackagesList
                mStringArray = Arrays.copyOf(mStringArray, seatPackagesList.size());
                Log.i("seatPackagesList", seatPackagesList.toString());
                // The picker is shown only if at least one visible package exists. That keeps the
                // max value at 0 or more.
                if (seatPackagesList.size() > 0) {
                    // postDelayed waits 1000 ms and then runs on the thread that created this
                    // Handler.
                    new Handler().postDelayed(new Runnable() {

                        @Override public void run() {
                            clNumberPicker.setVisibility(View.VISIBLE);

                            // Sets the range before the labels. NumberPicker requires the label
                            // array to cover max - min + 1 values, which equals
                            // mStringArray.length here.
                            packagePicker.setMaxValue(mStringArray.length-1);
                            packagePicker.setMinValue(0);
                            packagePicker.setDisplayedValues( mStringArray );

                        }
                    }, 1000);


                } else {
                    // The picker stays hidden, so Done cannot be pressed for this seat.
                    Toast.makeText(SeatPackageActivity.this, "No Packages Available", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // seatPackagesList was cleared before parsing, so it keeps only the entries added
                // before the failure.
                TTUtils.progressDialog.dismiss();
                e.printStackTrace();
            }
        }
        @Override
        public void onSuccess(JSONArray response) {
        }
        @Override
        public void onError(String error) {
            TTUtils.progressDialog.dismiss();
            Log.v("seatPackagesCallback", error);
            Toast.makeText(SeatPackageActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Applies a package to the seat whose id equals selectedSeatId. It does this in
     * selectedSeatList, which is saved to SessionManager, and in the grouped lists that the
     * adapter shows. For each seat it builds a new model that copies the listed fields and
     * replaces the package fields. Only the matching seat's copy is kept. A field added to
     * SeatDetailModel must also be copied in both blocks, or the updated seat loses it.
     */
    private void updateList(String newName, String price, String id) {
        Log.v("updateList",  selectedSeatId + "---" + id + "---" + newName + "---" + price);

        for(int x = 0; x < selectedSeatList.size(); x++) {

            SeatDetailModel seatDetailModel = new SeatDetailModel();
            seatDetailModel.setId(selectedSeatList.get(x).getId());
            seatDetailModel.setCapacity(selectedSeatList.get(x).getCapacity());
            seatDetailModel.setReserved(selectedSeatList.get(x).getReserved());
            seatDetailModel.setSold(selectedSeatList.get(x).getSold());
            seatDetailModel.setSeat_name(selectedSeatList.get(x).getSeat_name());
            seatDetailModel.setSeat_row(selectedSeatList.get(x).getSeat_row());
            seatDetailModel.setSeat_column(selectedSeatList.get(x).getSeat_column());
            seatDetailModel.setSeat_num(selectedSeatList.get(x).getSeat_num());
            seatDetailModel.setGroup_name(selectedSeatList.get(x).getGroup_name());
            seatDetailModel.setDisabled(selectedSeatList.get(x).getDisabled());
            seatDetailModel.setOrigFill(selectedSeatList.get(x).getOrigFill());
            seatDetailModel.setRestriction(selectedSeatList.get(x).getRestriction());
            seatDetailModel.setSelected(selectedSeatList.get(x).isSelected());
            seatDetailModel.setEventName(selectedSeatList.get(x).getEventName());
            seatDetailModel.setEventId(selectedSeatList.get(x).getEventId());
            seatDetailModel.setSent(selectedSeatList.get(x).isSent());
            seatDetailModel.setPackageId(id);
            seatDetailModel.setPackageName(newName);
            seatDetailModel.setPackagePrice(price);

            // Compares the ids as decimal strings, which here is the same as comparing the int
            // values.
            if(String.valueOf(selectedSeatId).equalsIgnoreCase(String.valueOf(selectedSeatList.get(x).getId())))
                selectedSeatList.set(x, seatDetailModel);

        }
        // Replaces the stored seats with the updated list.
        sessionManager.deleteSelectedSeat();
        sessionManager.setSelectedSeat(selectedSeatList);


        // A second pass is needed because the adapter shows the grouped lists, not
        // selectedSeatList.
        for(int x = 0; x < packageSeatModelList.size(); x++) {
            for(int y = 0; y < packageSeatModelList.get(x).seatDetailModelList.size(); y++) {

                SeatDetailModel updatedSeat = new SeatDetailModel();

                updatedSeat.setId(packageSeatModelList.get(x).seatDetailModelList.get(y).getId());
                updatedSeat.setCapacity(packageSeatModelList.get(x).seatDetailModelList.get(y).getCapacity());
                updatedSeat.setReserved(packageSeatModelList.get(x).seatDetailModelList.get(y).getReserved());
                updatedSeat.setSold(packageSeatModelList.get(x).seatDetailModelList.get(y).getSold());
                updatedSeat.setSeat_name(packageSeatModelList.get(x).seatDetailModelList.get(y).getSeat_name());
                updatedSeat.setSeat_row(packageSeatModelList.get(x).seatDetailModelList.get(y).getSeat_row());
                updatedSeat.setSeat_column(packageSeatModelList.get(x).seatDetailModelList.get(y).getSeat_column());
                updatedSeat.setSeat_num(packageSeatModelList.get(x).seatDetailModelList.get(y).getSeat_num());
                updatedSeat.setGroup_name(packageSeatModelList.get(x).seatDetailModelList.get(y).getGroup_name());
                updatedSeat.setDisabled(packageSeatModelList.get(x).seatDetailModelList.get(y).getDisabled());
                updatedSeat.setOrigFill(packageSeatModelList.get(x).seatDetailModelList.get(y).getOrigFill());
                updatedSeat.setRestriction(packageSeatModelList.get(x).seatDetailModelList.get(y).getRestriction());
                updatedSeat.setPackageId(id);
                updatedSeat.setPackageName(newName);
                updatedSeat.setPackagePrice(price);
                updatedSeat.setSelected(packageSeatModelList.get(x).seatDetailModelList.get(y).isSelected());
                updatedSeat.setEventName(packageSeatModelList.get(x).seatDetailModelList.get(y).getEventName());
                updatedSeat.setEventId(packageSeatModelList.get(x).seatDetailModelList.get(y).getEventId());
                updatedSeat.setSent(packageSeatModelList.get(x).seatDetailModelList.get(y).isSent());


                if(String.valueOf(selectedSeatId).equalsIgnoreCase(String.valueOf(packageSeatModelList.get(x).seatDetailModelList.get(y).getId())))
                    packageSeatModelList.get(x).seatDetailModelList.set(y, updatedSeat);
            }
        }

        Log.v("updateList", " updateList"+packageSeatModelList.toString());
        // The adapter holds packageSeatModelList itself, so this refresh redraws it with the new
        // package.
        seatPackAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the screen.
        if (id == android.R.id.home) {
            this.finish();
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
