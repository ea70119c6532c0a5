/*
 * Runs a sign-up screen that collects name, email, password, mobile, country and an address,
 * checks them on the device, and posts them to a registration service with Volley. The address
 * comes either from a postcode lookup, whose results fill a dropdown and two index-aligned lists,
 * or from manual fields; a link under the address switches between the two modes. Picking a
 * dropdown row or a country writes into the picked address, city, postcode and country strings,
 * and the registration request reads those strings when it is sent. All three network methods
 * share one request queue that is created on first use and stopped in onDestroy. After a
 * successful registration, and on either back action, control moves to LandingActivity and this
 * screen finishes.
 */
package com.gauravk.bubblebarsample.signup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.LandingActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.listeners.OnCountryPickerListener;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCountryPickerListener so that the country dialog opened by showPicker reports its
 * choice back through onSelectCountry.
 */
public class SignUpActivity extends AppCompatActivity implements OnCountryPickerListener {

    /**
     * One map per postcode lookup result, in the same order as addressNamesList, so a dropdown
     * position indexes both lists. The list is static, so it belongs to the class rather than to
     * one activity instance, and each lookup response clears it.
     */
    public static ArrayList<HashMap<String, String>> postcodeAddressListArrayList = new ArrayList<HashMap<String, String>>();
    private ImageView iv_app_logo;
    private EditText et_first_name, et_last_name, et_email, et_password, et_confirm_password, et_mobile, et_address,
            et_city_address, et_postcode, et_postcode_address;
    private Button btn_register;
    private MaterialBetterSpinner location_spinner, country_spinner;
    /**
     * Labels shown in the location dropdown. The ArrayAdapter built in onCreate wraps this same
     * list, so changes show once notifyDataSetChanged is called.
     */
    private ArrayList<String> addressNamesList = new ArrayList<>();
    /**
     * These start empty so that validation can test them with isEmpty. The dropdown, the
     * manual-entry branch of doFieldsValidation and onSelectCountry fill them, and the
     * registration getParams sends them as they are.
     */
    private String addressPicked = "", cityPicked = "", countryPicked = "", postcodePicked = "";
    private CardView location_card;
    /**
     * Created by whichever network method runs first, then reused by the others.
     */
    private RequestQueue queue;
    private TextView tv_manual_address, tv_select_country, tv_find_address;
    private CheckBox ch_termsconds;
    private LinearLayout address_details_layout, address_linearlayout;
    /**
     * False means postcode-lookup mode, true means manual entry. The tv_manual_address click flips
     * it, and doFieldsValidation uses it to choose which address checks to run.
     */
    private boolean isManualEntry = false;
    TextView tvTAC;
    /**
     * Set only inside the API 24 check below, so on older devices it stays empty.
     */
    String termsLink = "";
    private SessionManager sessionManager;
    private Toolbar toolbar;
    private CountryPicker countryPicker;
    /**
     * Passed to the picker builder on every showPicker call; nothing in this class changes it from
     * its initial value.
     */
    private int sortBy = 0;
    private ArrayList<String> countryNamesList = new ArrayList<>();
    /**
     * Static like the postcode list. getDefaultSettings clears it together with countryNamesList
     * at the start of each response.
     */
    public static ArrayList<HashMap<String, String>> countryListArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_activity);

        sessionManager = new SessionManager(SignUpActivity.this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException if the stored theme code is not a
        // colour string it accepts. The same theme colour is applied to the register button below.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        et_first_name = findViewById(R.id.et_first_name);
        et_last_name = findViewById(R.id.et_last_name);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
        et_mobile = findViewById(R.id.et_mobile);

        iv_app_logo = findViewById(R.id.iv_app_logo);
        // The logo comes from a bitmap held statically in AppUtils rather than from a layout
        // resource.
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        location_card = findViewById(R.id.location_card);
        // Hidden until a postcode lookup returns its success code.
        location_card.setVisibility(View.GONE);

        et_address = findViewById(R.id.et_address);
        et_city_address = findViewById(R.id.et_city_address);
        et_postcode_address = findViewById(R.id.et_postcode_address);

        ch_termsconds = findViewById(R.id.ch_termsconds);
        tvTAC = findViewById(R.id.tvTAC);
        et_postcode = findViewById(R.id.et_postcode);

        address_linearlayout = findViewById(R.id.address_linearlayout);
        address_details_layout = findViewById(R.id.address_details_layout);
        // The manual address fields start hidden, which matches isManualEntry starting as false.
        address_details_layout.setVisibility(View.GONE);

        btn_register = findViewById(R.id.btn_register);
        btn_register.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every local check, and the registration request itself, starts from this click.
                doFieldsValidation();
            }
        });

//        show link to Terms and Conditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Drops the last four characters of the base URL and appends a fixed path. For
            // example, a 30-character base keeps its first 26 characters. A base shorter than four
            // characters would make substring throw StringIndexOutOfBoundsException.
            termsLink = AppUtils.baseURL.substring(0, AppUtils.baseURL.length() - 4) + "terms_and_condition/221";

            // The fromHtml overload that takes a flags argument needs API 24, which is why this
            // sits inside the version check. LinkMovementMethod is what makes the anchor respond
            // to taps.
            tvTAC.setText(Html.fromHtml("<a href=\"" + termsLink + "\"> I have read and accept the Terms and Conditions</a>",
                    Html.FROM_HTML_MODE_COMPACT));
            tvTAC.setMovementMethod(LinkMovementMethod.getInstance());
        }


        tv_manual_address = findViewById(R.id.tv_manual_address);
        tv_manual_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click swaps which address layout is visible, changes the link text to offer
                // the other mode, and flips the flag, so two clicks return to the starting state.
                if (!isManualEntry) {
                    address_details_layout.setVisibility(View.VISIBLE);
                    address_linearlayout.setVisibility(View.GONE);
                    tv_manual_address.setText("(or) Find My Address With Postcode");
                    isManualEntry = true;
                } else if (isManualEntry) {
                    address_details_layout.setVisibility(View.GONE);
                    address_linearlayout.setVisibility(View.VISIBLE);
                    tv_manual_address.setText("(or) Enter Address Manually");
                    isManualEntry = false;
                }
            }
        });

        tv_select_country = findViewById(R.id.tv_select_country);
        tv_select_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker();
            }
        });

        tv_find_address = findViewById(R.id.tv_find_address);
        tv_find_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty postcode is rejected before showPb, so no progress dialog opens without
                // a request that will later dismiss it.
                if(!TextUtils.isEmpty(et_postcode.getText().toString().trim())) {
                    showPb();
                    findMyAddress();
                } else {
                    showToast("Enter Post code");
                }
            }
        });

        // ArrayAdapter keeps a reference to addressNamesList instead of a copy, which lets
        // findMyAddress refill that list and then call notifyDataSetChanged.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SignUpActivity.this, android.R.layout.simple_dropdown_item_1line, addressNamesList);
        location_spinner = findViewById(R.id.location_spinner);
        location_spinner.setAdapter(adapter);
        location_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i also indexes postcodeAddressListArrayList because findMyAddress
                // appends to both lists in the same loop pass. For example, tapping the third row
                // gives i = 2 and reads the third map. Only the postcode, line_1 and post_town
                // values are kept; the country comes from the picker.
                postcodePicked = postcodeAddressListArrayList.get(i).get("postcode");
                addressPicked = postcodeAddressListArrayList.get(i).get("line_1");
                cityPicked = postcodeAddressListArrayList.get(i).get("post_town");
            }
        });
    }

    private void showPicker() {
        // A new picker is built on each call. Registering this activity as the listener routes the
        // chosen country to onSelectCountry.
        CountryPicker.Builder builder = new CountryPicker.Builder().with(this).listener(this);
        builder.sortBy(sortBy);
        countryPicker = builder.build();
        countryPicker.showDialog(this);
    }

    /**
     * Sends a GET to the default-settings service and clears both country lists before it parses
     * the reply. A nonzero error_code shows the server's error text. The progress dialog is
     * dismissed at the start of onResponse, while the error listener only prints the stack trace.
     * Without a network connection it shows a toast and sends nothing.
     */
    private void getDefaultSettings() {
        if (AppUtils.isNetworkAvailable(SignUpActivity.this)) {

            if (queue == null) queue = Volley.newRequestQueue(SignUpActivity.this);
            Log.v("defaultSettingsurl", "= " + AppUtils.GET_DEFAULT_SETTINGS_SERVICE);
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, AppUtils.GET_DEFAULT_SETTINGS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                dismissPb();

                                countryListArrayList.clear();

                                countryNamesList.clear();

                                JSONObject jsonObject = new JSONObject(response);

                                Log.v("defaultSettingsResponse", "= " + jsonObject.toString());

                                if (jsonObject.getInt("error_code") == 0) {


                                } else {

                                    Toast.makeText(SignUpActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();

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
                    // Volley encodes params into a request body only for POST and PUT, so this
                    // empty map adds nothing to the GET.
                    Map<String, String> params = new HashMap<>();
                    System.out.println("params" + params);
                    return params;
                }
            };

            // 10000 ms initial timeout with Volley's default retry count and backoff multiplier.
            // The other two requests use the same policy.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);
        } else {
            Toast.makeText(SignUpActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first one that fails, showing its toast.
     * Text fields are trimmed first, so a field holding only spaces counts as empty. In postcode
     * mode a dropdown pick must have set addressPicked; in manual mode the address, city and
     * postcode fields must all be filled. Both modes then require the terms box and matching
     * passwords before the progress dialog opens and registration starts.
     */
    private void doFieldsValidation() {
        if(!TextUtils.isEmpty(et_first_name.getText().toString().trim())) {
            if(!TextUtils.isEmpty(et_last_name.getText().toString().trim())) {
                if(!TextUtils.isEmpty(et_email.getText().toString().trim())) {
                    if(!TextUtils.isEmpty(et_password.getText().toString().trim())) {
                        if(!TextUtils.isEmpty(et_confirm_password.getText().toString().trim())) {
                            if(!TextUtils.isEmpty(et_mobile.getText().toString().trim())) {
                                if(!countryPicked.isEmpty()) {
                                    if(!isManualEntry) {
                                        if (!addressPicked.isEmpty()) {
                                            if (ch_termsconds.isChecked()) {
                                                String Password = et_password.getText().toString().trim();
                                                String ConfirmPassword = et_confirm_password.getText().toString().trim();
                                                // Both trimmed passwords need at least 5 characters
                                                // and must then be equal. For example, "abcd" fails
                                                // the length test, while "abcde" with "abcdf" passes
                                                // the length test and fails the match.
                                                if (Password.length() >= 5 && ConfirmPassword.length() >= 5) {
                                                    if (Password.equals(ConfirmPassword)) {
                                                        showPb();
                                                        doRegistrationMethod();
                                                    } else {
                                                        showToast("Password didn't match");
                                                    }
                                                } else {
                                                    showToast("Password lenght should be minimum 5 characters");
                                                }
                                            } else {
                                                showToast("Select Terms and Conditions");
                                            }
                                        } else {
                                            showToast("Select Address");
                                        }
                                    } else if(!TextUtils.isEmpty(et_address.getText().toString().trim())) {
                                        if(!TextUtils.isEmpty(et_city_address.getText().toString().trim())) {
                                            if(!TextUtils.isEmpty(et_postcode_address.getText().toString().trim())) {
                                                if (ch_termsconds.isChecked()) {
                                                    String Password = et_password.getText().toString().trim();
                                                    String ConfirmPassword = et_confirm_password.getText().toString().trim();
                                                    if (Password.length() >= 5 && ConfirmPassword.length() >= 5) {
                                                        if (Password.equals(ConfirmPassword)) {
                                                            // Copies the manual text into the picked fields so
                                                            // that getParams sends the same keys in both modes.
                                                            // This happens only after every check passes, so a
                                                            // failed attempt leaves any earlier dropdown pick
                                                            // untouched.
                                                            addressPicked = et_address.getText().toString().trim();
                                                            cityPicked = et_city_address.getText().toString().trim();
                                                            postcodePicked = et_postcode_address.getText().toString().trim();
                                                            showPb();
                                                            doRegistrationMethod();
                                                        } else {
                                                            showToast("Password didn't match");
                                                        }
                                                    } else {
                                                        showToast("Password lenght should be minimum 5 characters");
                                                    }
                                                } else {
                                                    showToast("Select Terms and Conditions");
                                                }
                                            } else {
                                                showToast("Enter Post Code");
                                            }
                                        } else {
                                            showToast("Enter City Name");
                                        }
                                    } else {
                                        showToast("Enter Address line");
                                    }
                                } else {
                                    showToast("Select Country");
                                }
                            } else {
                                showToast("Enter Mobile");
                            }
                        } else {
                            showToast("Confirm Password");
                        }
                    } else {
                        showToast("Enter Password");
                    }
                } else {
                    showToast("Enter Email");
                }
            } else {
                showToast("Enter Last Name");
            }
        } else {
            showToast("Enter First Name");
        }
    }

    /**
     * Accepts an address when either the manual address field or addressPicked is non-empty, then
     * applies the same terms, length and match checks before registering. Unlike
     * doFieldsValidation, it checks no name, email, mobile or country fields and copies nothing
     * into the picked fields.
     */
    private void validateAddressAndRegister() {
        if( TextUtils.isEmpty( et_address.getText().toString().trim() ) && addressPicked.isEmpty() ) {
            showToast("Enter/Select Address");
        } else if ( ch_termsconds.isChecked() ) {
            String Password = et_password.getText().toString().trim();
            String ConfirmPassword = et_confirm_password.getText().toString().trim();
            if ( Password.length() >= 5 && ConfirmPassword.length() >= 5 ) {
                if ( Password.equals(ConfirmPassword) ) {
                    showPb();
                    doRegistrationMethod();
                } else {
                    showToast("Password didn't match");
                }
            } else {
                showToast("Password lenght should be minimum 5 characters");
            }
        } else {
            showToast("Select Terms and Conditions");
        }
    }

    /**
     * POSTs the sign-up form to the registration service. Callers open the progress dialog first,
     * so every path here either dismisses it directly or relies on a response callback to do so.
     */
    private void doRegistrationMethod() {
        if (AppUtils.isNetworkAvailable(SignUpActivity.this)) {

            if (queue == null) queue = Volley.newRequestQueue(SignUpActivity.this);
            Log.v("getRegistrationURL", "= " + AppUtils.REGISTRATION_SERVICE);
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.REGISTRATION_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // Dismissed before parsing, so a reply that is not valid JSON
                                // still closes the dialog before the JSONException is caught.
                                dismissPb();

                                JSONObject jsonObject = new JSONObject(response);

                                Log.v("getRegistrationResponse", "= " + jsonObject.toString());

                                // An error_code of 0 means success. The text under the "error" key
                                // is still what the success toast shows. Fingerprint login is set
                                // to "Disabled" before the screen changes, and finish removes this
                                // screen so that back does not return to the form.
                                if (jsonObject.getInt("error_code") == 0) {

                                    showToast(jsonObject.getString("error"));
                                    sessionManager.setFingerprintLogin("Disabled");
                                    Intent intent = new Intent(SignUpActivity.this, LandingActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else {

                                    Toast.makeText(SignUpActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("response" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures close the dialog, but the user gets no message;
                    // only the stack trace is printed.
                    dismissPb();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it encodes the POST body, so the field values
                    // are read at send time. Passwords are trimmed the same way the validation
                    // trimmed them.
                    Map<String, String> params = new HashMap<>();
                    params.put("first_name", et_first_name.getText().toString().trim());
                    params.put("last_name", et_last_name.getText().toString().trim());
                    params.put("email", et_email.getText().toString().trim());
                    params.put("mobile", et_mobile.getText().toString().trim());
                    params.put("country", countryPicked);
                    params.put("address_line_1", addressPicked);
                    params.put("city", cityPicked);
                    params.put("post_code", postcodePicked);
                    params.put("password", et_password.getText().toString().trim());
                    params.put("password_confirmation", et_confirm_password.getText().toString().trim());
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);
        } else {
            // The caller has already opened the dialog, so it must be closed here when nothing is
            // sent.
            dismissPb();
            Toast.makeText(SignUpActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs the trimmed postcode to the lookup service and, when the reply carries the success
     * code, rebuilds the address maps and dropdown labels. Otherwise it hides the address card and
     * shows the server's message. The progress dialog, opened by the click handler, is closed in
     * every path.
     */
    private void findMyAddress() {
        if (AppUtils.isNetworkAvailable(SignUpActivity.this)) {

            if (queue == null) queue = Volley.newRequestQueue(SignUpActivity.this);
            Log.v("getAddressURL", "= " + AppUtils.GET_POSTCODE_SERVICE);
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.GET_POSTCODE_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                dismissPb();

                                // Both lists are cleared before the response code is checked, so a
                                // failed lookup also empties the previous results rather than
                                // mixing old and new entries.
                                postcodeAddressListArrayList.clear();

                                addressNamesList.clear();

                                JSONObject jsonObject = new JSONObject(response);

                                Log.v("getAddressResponse", "= " + jsonObject.toString());

                                // Only a code of 2000 is treated as success; any other value takes
                                // the else branch.
                                if (jsonObject.getInt("code") == 2000) {

                                    location_card.setVisibility(View.VISIBLE);

                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject data = jsonArray.getJSONObject(i);

                                        // Copies each listed key as a string. getString throws
                                        // JSONException when a key is absent, which ends the loop
                                        // with the earlier entries kept and skips the
                                        // notifyDataSetChanged call below.
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("postcode", data.getString("postcode"));
                                        map.put("post_town", data.getString("post_town"));
                                        map.put("dependant_locality", data.getString("dependant_locality"));
                                        map.put("double_dependant_locality", data.getString("double_dependant_locality"));
                                        map.put("thoroughfare", data.getString("thoroughfare"));
                                        map.put("dependant_thoroughfare", data.getString("dependant_thoroughfare"));
                                        map.put("building_number", data.getString("building_number"));
                                        map.put("building_name", data.getString("building_name"));
                                        map.put("sub_building_name", data.getString("sub_building_name"));
                                        map.put("po_box", data.getString("po_box"));
                                        map.put("department_name", data.getString("department_name"));
                                        map.put("organisation_name", data.getString("organisation_name"));
                                        map.put("udprn", data.getString("udprn"));
                                        map.put("umprn", data.getString("umprn"));
                                        map.put("postcode_type", data.getString("postcode_type"));
                                        map.put("su_organisation_indicator", data.getString("su_organisation_indicator"));
                                        map.put("delivery_point_suffix", data.getString("delivery_point_suffix"));
                                        map.put("postcode_inward", data.getString("postcode_inward"));
                                        map.put("postcode_outward", data.getString("postcode_outward"));
                                        map.put("line_1", data.getString("line_1"));
                                        map.put("line_2", data.getString("line_2"));
                                        map.put("line_3", data.getString("line_3"));
                                        map.put("premise", data.getString("premise"));
                                        map.put("longitude", data.getString("longitude"));
                                        map.put("latitude", data.getString("latitude"));
                                        map.put("eastings", data.getString("eastings"));
                                        map.put("northings", data.getString("northings"));
                                        map.put("country", data.getString("country"));
                                        map.put("traditional_county", data.getString("traditional_county"));
                                        map.put("administrative_county", data.getString("administrative_county"));
                                        map.put("postal_county", data.getString("postal_county"));
                                        map.put("county", data.getString("county"));
                                        map.put("district", data.getString("district"));
                                        map.put("ward", data.getString("ward"));

                                        postcodeAddressListArrayList.add(map);

                                        // The label is the same line_1 value that the map stores,
                                        // and it is added in the same pass, which keeps the two
                                        // lists aligned by index.
                                        addressNamesList.add(data.getString("line_1"));
                                    }
                                    ((ArrayAdapter<?>) location_spinner.getAdapter()).notifyDataSetChanged();

                                } else {

                                    // Hiding the card keeps the now-empty dropdown out of view;
                                    // the toast shows the server's "message" field.
                                    location_card.setVisibility(View.GONE);

                                    Toast.makeText(SignUpActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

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
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sent under the key postcode_query, using the same trimmed text that the
                    // click handler checked for emptiness.
                    params.put("postcode_query", et_postcode.getText().toString().trim());
                    System.out.println("params" + params);
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);
        } else {
            // Balances the showPb call that the click handler made before calling this method.
            dismissPb();
            Toast.makeText(SignUpActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

//        Back button , on top left corner , clicked
        if (item.getItemId() == android.R.id.home) {

            // The toolbar up arrow opens LandingActivity and finishes this screen instead of
            // relying on a parent declared in the manifest.
            Intent i = new Intent(SignUpActivity.this, LandingActivity.class);
            startActivity(i);
            finish();
        }
        // Still returns the superclass result, including for the home item handled above.
        return super.onOptionsItemSelected(item);
    }

    //    System back button pressed
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity by default; the code then starts
        // LandingActivity explicitly, so back always lands there.
        super.onBackPressed();
        Intent i = new Intent(SignUpActivity.this, LandingActivity.class);
        startActivity(i);
        finish();
    }

    public void dismissPb() {
        // Closes the dialog held statically in TTUtils. It is called from the response paths of
        // the registration and postcode requests and from their no-network branches.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        // Opens the shared progress dialog through TTUtils with this activity as its context.
        TTUtils.showProgressDialog(SignUpActivity.this, true);
    }

    public void showToast(String msg) {
        Toast.makeText(SignUpActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSelectCountry(Country country) {
        // The chosen country's name is stored and displayed. It satisfies the country check in
        // doFieldsValidation and is sent as "country" at registration.
        countryPicked = country.getName();
        tv_select_country.setText(country.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so responses still pending are not delivered
        // to the callbacks of this destroyed activity.
        if (queue != null) queue.stop();
    }
}
