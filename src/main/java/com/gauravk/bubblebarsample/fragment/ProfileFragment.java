/*
 * Lets the signed-in user edit their profile, with the form prefilled from SessionManager. The
 * update button checks five required fields, then POSTs every form field to the update-profile
 * service, together with the user id, organiser id, API token and the new password and its
 * confirmation as typed, even when they are empty. A progress dialog from TTUtils opens before the
 * request and closes on a reply, on a Volley failure or when offline, and the server's "error"
 * text appears as a toast. Tapping the date-of-birth label opens a date picker that writes the
 * chosen day into the date field.
 */
package com.gauravk.bubblebarsample.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private SessionManager sessionManager;
    private EditText et_firstname, et_lastname, et_emailid, et_address_lone, et_postcode, et_cityname, et_country_name, et_phoneNumber, et_employer, et_certificate, et_newPassword, et_confirmnewPassword;
    private TextView tv_update_profile, tv_dateofbirth;
    private EditText et_dateofbirth;
    private RequestQueue queue;
    /**
     * Each tap on the date label replaces this with a new dialog.
     */
    DatePickerDialog picker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        sessionManager = new SessionManager(getContext());

        et_firstname = view.findViewById(R.id.et_firstname);
        et_lastname = view.findViewById(R.id.et_lastname);
        et_emailid = view.findViewById(R.id.et_emailid);
        et_dateofbirth = view.findViewById(R.id.et_dateofbirth);
        et_address_lone = view.findViewById(R.id.et_address_lone);
        et_postcode = view.findViewById(R.id.et_postcode);
        et_cityname = view.findViewById(R.id.et_cityname);
        et_country_name = view.findViewById(R.id.et_country_name);
        et_phoneNumber = view.findViewById(R.id.et_phoneNumber);
        et_employer = view.findViewById(R.id.et_employer);
        et_certificate = view.findViewById(R.id.et_certificate);
        tv_dateofbirth = view.findViewById(R.id.tv_dateofbirth);
        et_newPassword = view.findViewById(R.id.et_newPassword);
        et_confirmnewPassword = view.findViewById(R.id.et_confirmnewPassword);

        tv_dateofbirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the date already in the field.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so 1 is added: day 7 with monthOfYear
                        // 0 becomes "7-1-" followed by the year, with no zero padding.
                        et_dateofbirth.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, year, month, day);
                picker.show();
            }
        });

        // Prefilled from the stored session; the two password fields start empty.
        et_firstname.setText(sessionManager.getFirstName());
        et_lastname.setText(sessionManager.getLastName());
        et_emailid.setText(sessionManager.getEmail());
        et_dateofbirth.setText(sessionManager.getUserDob());
        et_address_lone.setText(sessionManager.getUserAddressLine());
        et_postcode.setText(sessionManager.getUserPostcode());
        et_cityname.setText(sessionManager.getUserCity());
        et_country_name.setText(sessionManager.getUserCountry());
        et_employer.setText(sessionManager.getUserEmployer());
        et_certificate.setText(sessionManager.getCertificateNumber());
        et_phoneNumber.setText(sessionManager.getPhoneNumber());

        tv_update_profile = view.findViewById(R.id.tv_update_profile);
        tv_update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order first name, last name, email, phone, address line one,
                // and only the first blank field is reported; input made only of whitespace counts
                // as blank. Other fields may be empty and are still sent.
                if (!TextUtils.isEmpty(et_firstname.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(et_lastname.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(et_emailid.getText().toString().trim())) {
                            if (!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())) {
                                if (!TextUtils.isEmpty(et_address_lone.getText().toString().trim())) {
                                    // The progress dialog shown here is closed by dismissPb when a
                                    // response or a failure arrives, or when offline.
                                    showPb();
                                    updateUserProfile();
                                } else {
                                    showToast("Enter Address Line One");
                                }
                            } else {
                                showToast("Enter Phone Number");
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
        });


        return view;
    }

    private void updateUserProfile() {
        // When offline, nothing is sent: the dialog closes and a toast appears.
        if (AppUtils.isNetworkAvailable(getContext())) {
            // Created on first send and reused for later updates until onDestroy clears it.
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            StringRequest sr;
            Log.v("updateProfileURL", "= " + AppUtils.UPDATE_PROFILE_SERVICE);
            sr = new StringRequest(Request.Method.POST, AppUtils.UPDATE_PROFILE_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        // Dismissed before parsing, so the dialog closes even when the response is
                        // not valid JSON. A tab already left has no context for a toast.
                        dismissPb();
                        if (!isAdded()) return;
                        jsonObject = new JSONObject(response);
                        Log.v("profileUpdateResponse", "= " + jsonObject.toString());

                        // Whatever error_code comes back, the user sees the server's "error" text
                        // as a long toast. A missing "error_code" or "error" key throws
                        // JSONException, which is printed with no toast. SessionManager is not
                        // updated here, so the prefill still shows the stored values the next time
                        // the view is created.
                        if (jsonObject.getInt("error_code") == 14) {
                            Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();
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
                    // Called before the isAdded check, so the dialog closes even after the
                    // fragment is detached.
                    dismissPb();
                    if (isAdded())
                        Toast.makeText(getContext(), "Server is not responding. Try Again", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley builds this at send time, so it reads the EditText contents as they
                    // are then. Every value is trimmed, and blank optional fields are sent as
                    // empty strings.
                    Map<String, String> params = new HashMap<>();

                    params.put("api_token", sessionManager.getApiToken());
                    params.put("user_id", sessionManager.getUserId());
                    params.put("organiser_id", sessionManager.getOrgId());
                    // The email typed in the form, like the other fields.
                    params.put("email", et_emailid.getText().toString().trim());
                    params.put("phone", et_phoneNumber.getText().toString().trim());
                    params.put("first_name", et_firstname.getText().toString().trim());
                    params.put("last_name", et_lastname.getText().toString().trim());
                    params.put("country", et_country_name.getText().toString().trim());
                    params.put("address_line_1", et_address_lone.getText().toString().trim());
                    params.put("city", et_cityname.getText().toString().trim());
                    params.put("postcode", et_postcode.getText().toString().trim());
                    params.put("employer", et_employer.getText().toString().trim());
                    params.put("date_of_birth", et_dateofbirth.getText().toString().trim());
                    params.put("certificate_number", et_certificate.getText().toString().trim());
                    // This code does not compare the two passwords; both are sent as typed.
                    params.put("new_password", et_newPassword.getText().toString().trim());
                    params.put("new_password_confirmation", et_confirmnewPassword.getText().toString().trim());
                    // Print only the parameter names so the token and passwords stay out of the log
                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            // The same policy as the member-card request: a 10-second initial timeout with
            // Volley's default retries and backoff.
            sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        } else {
            dismissPb();
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    public void dismissPb() {
        // Closes the dialog held statically in TTUtils, the one that showPb opened.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(getContext(), true);
    }

    public void showToast(String msg) {
        // A short toast that names the first required field left blank.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer still on its way closes the dialog and stops there. The pager may add this
        // same instance again later, so a new queue is made then.
        if (queue != null) {
            queue.stop();
        }
        queue = null;
    }
}
