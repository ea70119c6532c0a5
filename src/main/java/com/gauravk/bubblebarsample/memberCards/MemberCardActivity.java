/*
 * Fetches a member card from the server and shows it: organiser, name, membership number, secret
 * code, a QR image built from the card's qr_data, and optional seat, stand and facility rows. The
 * "isFromStaff" extra picks the path. "1" posts for the staff user's card list and then requests
 * details for each listed card. Any other value requests one card by the IDs passed in. Both paths
 * end in getCardDetails, which fills the views. Members can also pick a photo from the gallery or
 * camera, confirm it, and upload it as Base64 JPEG text. One Volley queue, created on first use,
 * is shared by both fetches and stopped in onDestroy.
 */
package com.gauravk.bubblebarsample.memberCards;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Tickets.VideoStreamActivity;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardActivity extends AppCompatActivity {
    private Toolbar member_card_toolbar;
    private TextView tv_organizer,tv_package,tv_name,tv_membership_number,tv_secret_code;
    private ImageView iv_qr_code;
    private SessionManager sessionManager;
    /**
     * inputStr and output hold the last QR source string and its bitmap; only the QR result
     * listener in generateCode writes them.
     */
    private String inputStr;
    private Bitmap output;
    private TextView tv_event_facility,tv_event_stand,tv_event_seat,textStand,textFacility,textSeat;
    private RequestQueue queue;
    Bundle bundle;
    Intent intent;
    /**
     * Both IDs stay empty unless the launching intent carries the matching extras; getCardDetails
     * posts them as member_card_id and member_id.
     */
    String memberCardID ="";
    String memberID ="";
    private ImageView imgPhoto,iv_app_logo;
    ConstraintLayout ticket_layout;
    Button btnUpload;
    TextView tvItem;
    ProgressBar progressBar;

    /**
     * Last photo taken from the gallery or camera in onActivityResult; showUploadDialog receives
     * it as a parameter rather than reading this field.
     */
    Bitmap selectedBitmap;
    ByteArrayOutputStream byteArrayOutputStream;
    byte[] byteArray;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; CAMERA
     * here is unrelated to MY_CAMERA_REQUEST_CODE, which only tags the permission request.
     */
    private int GALLERY = 1, CAMERA = 2;

    /**
     * Empty until a member card response contains "video_url"; the video button is shown only
     * while this is non-empty, and the button forwards its current value.
     */
    String video_url = "";
    String video_button_label = "";
    TextView tvClickMe;

    /**
     * "1" selects the staff flow, and getCardDetails shows the member-only views only for "0", so
     * any other value fetches a single card with those views hidden.
     */
    String isFromStaff = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_card_activity);
        sessionManager = new SessionManager(this);
        byteArrayOutputStream = new ByteArrayOutputStream();

        member_card_toolbar = findViewById(R.id.member_card_toolbar);
        setSupportActionBar(member_card_toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException if the stored theme code is not a
        // colour string such as "#RRGGBB", and that would stop onCreate.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        // Each extra is read only when present, so a missing extra keeps the field's default.
        if (getIntent().hasExtra("memberCardID")) {
            memberCardID = getIntent().getExtras().getString("memberCardID");
        }

        if (getIntent().hasExtra("memberID")) {
            memberID = getIntent().getExtras().getString("memberID");
        }

        if (getIntent().hasExtra("isFromStaff")) {
            isFromStaff = getIntent().getExtras().getString("isFromStaff");
        }

        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        tv_organizer = findViewById(R.id.tv_organizer);
        tv_package = findViewById(R.id.tv_package);
        tv_name = findViewById(R.id.tv_name);
        tv_membership_number = findViewById(R.id.tv_membership_number);
        tv_secret_code = findViewById(R.id.tv_secret_code);
        iv_qr_code = findViewById(R.id.iv_qr_code);

        imgPhoto = findViewById(R.id.imgPhoto);
        tvClickMe = findViewById(R.id.tvClickMe);
        ticket_layout = findViewById(R.id.ticket_layout);
        btnUpload = findViewById(R.id.btnUpload);
        progressBar = findViewById(R.id.progressBar);
        tvItem = findViewById(R.id.tvItem);

        tv_event_facility = findViewById(R.id.tv_event_facility);
        tv_event_stand = findViewById(R.id.tv_event_stand);
        tv_event_seat = findViewById(R.id.tv_event_seat);
        textStand = findViewById(R.id.textStand);
        textFacility = findViewById(R.id.textFacility);
        textSeat = findViewById(R.id.textSeat);

        btnUpload.setBackgroundColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tvClickMe.setBackgroundColor(Color.parseColor(sessionManager.getThemeTextCode()));

        // Reads video_url when clicked, not when the listener is built, so it sends whatever the
        // latest card response stored.
        tvClickMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberCardActivity.this , VideoStreamActivity.class);
                intent.putExtra("video_url" , video_url );
                startActivity(intent);
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
            }
        });

        // The card stays hidden behind the progress dialog until a response arrives; every
        // response, error and no-network branch in both fetch methods calls dismissPb, and only a
        // success response makes the layout visible again.
        showPb();
        ticket_layout.setVisibility(View.GONE);

        if (isFromStaff.equals("1")){
            getMemberCardsList();
        }else {
            getCardDetails(memberCardID,memberID,AppUtils.MEMBER_CARDS_DETAILS_SERVICE);
        }

        Log.v("isFromStaff","= " + isFromStaff);

        // Runs after the fetch is queued, so the permission prompt and the network call overlap.
        requestPermissionCamera();
    }
    /**
     * Runtime permission checks exist only from API 23 on; on older devices this does nothing.
     */
    private void requestPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);

            }
        }
    }
    /**
     * The item index picks the source: 0 opens the gallery and 1 opens the camera. Dismissing the
     * list starts neither.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Choose Action");
        String[] pictureDialogItems = {
                "Gallery",
                "Camera"};
        pictureDialog.setItems(pictureDialogItems,
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            choosePhotoFromGallary();
                            break;
                        case 1:
                            takePhotoFromCamera();
                            break;
                    }
                });
        pictureDialog.show();
    }
    /**
     * The chosen image comes back to onActivityResult under the GALLERY request code as a content
     * Uri in the result intent.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }
    private void takePhotoFromCamera() {

        // No EXTRA_OUTPUT is supplied, so the camera app returns only a small thumbnail bitmap in
        // the result extras under "data", which onActivityResult reads.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);

    }
    /**
     * Both sources end the same way: the bitmap is shown in imgPhoto straight away and the upload
     * confirmation opens. A cancelled pick returns before either happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // Decodes the full-size image behind the Uri; on IOException the stack trace
                    // is printed and no preview or upload dialog appears.
                    selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    imgPhoto.setImageBitmap(selectedBitmap);

                    showUploadDialog(selectedBitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == CAMERA) {
            // The thumbnail from the "data" extra is what gets previewed and uploaded; the scaled
            // 200x200 copy is not used afterwards.
            selectedBitmap = (Bitmap) data.getExtras().get("data");
            Bitmap bm = Bitmap.createScaledBitmap(selectedBitmap, 200, 200, false);
            imgPhoto.setImageBitmap(selectedBitmap);

            showUploadDialog(selectedBitmap);

        }
    }
    /**
     * Confirmation step between picking and sending. OK encodes the bitmap passed in and uploads
     * it. Cancel only closes the dialog, so the picked photo stays in imgPhoto without being sent.
     */
    private void showUploadDialog(final Bitmap bitmap) {

        new android.app.AlertDialog.Builder(this)
                .setMessage("Upload display photo?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        uploadImg(ImageToString(bitmap));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Sends the Base64 image for the current memberCardID with the session token through
     * PostHandler; the reply goes to uploadCallback. Without a network connection the method
     * returns without showing any dialog or message.
     */
    private void uploadImg(String base64String) {

        if (AppUtils.isNetworkAvailable(MemberCardActivity.this)) {
            AppUtils.showProgressDialog(MemberCardActivity.this, true);

            PostHandler postHandler = new PostHandler();
            postHandler.postUpload(uploadCallback, sessionManager.getApiToken(),memberCardID,base64String);
        }
    }

    /**
     * Both onSuccess(JSONObject) and onError dismiss AppUtils.progressDialog, the dialog uploadImg
     * opened, which is separate from the TTUtils dialog used by the card fetches.
     */
    RequestCallback uploadCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            Log.v("uploadCallback" , response.toString());
            AppUtils.progressDialog.dismiss();
            if (response != null) {
                try {
                    // Both keys are required. If either is missing, a JSONException is printed and
                    // no toast appears. A toast shows the "error" field's text only when status
                    // equals "success", ignoring case.
                    String status = response.getString("status");
                    String error_message = response.getString("error");

                    if (status.equalsIgnoreCase("success")) {
                        Toast.makeText(MemberCardActivity.this, error_message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        // Array replies are ignored for uploads.
        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onError(String error) {
            Log.v("uploadCallback" , error);
            AppUtils.progressDialog.dismiss();
            Toast.makeText(MemberCardActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * JPEG at quality 70 keeps the payload small; NO_WRAP leaves out line breaks, so the string
     * can be posted as a single form value.
     */
    private String ImageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }
    /**
     * Answers the request from requestPermissionCamera. On denial, if the permission is still
     * missing, a non-cancelable dialog explains why and its OK button asks again, which can repeat
     * this cycle until granted or cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission Camera Granted", Toast.LENGTH_SHORT).show(); // Camera
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        showMessageOKCancel("You need to allow camera access permissions",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissionCamera();
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }
    /**
     * The non-cancelable flag means only a button closes it; the null negative listener just
     * dismisses without asking again.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MemberCardActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Staff path: posts user_id and api_token to the staff card list URL, then calls
     * getCardDetails for every entry of "member_card_list". The progress dialog from onCreate is
     * closed here on every outcome.
     */
    private void getMemberCardsList() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(MemberCardActivity.this);

            Log.v("StaffCardList","= " + AppUtils.APP_STAFF_MEMBER_CARD_LIST);

            StringRequest request = new StringRequest(Request.Method.POST, AppUtils.APP_STAFF_MEMBER_CARD_LIST ,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                dismissPb();
                                JSONObject jsonObject = new JSONObject(response);
                                Log.v("StaffCardListResponse","= " + jsonObject.toString());
                                // getInt throws JSONException when the field is missing or not
                                // numeric; the catch below prints it and closes the dialog,
                                // leaving the card hidden.
                                int error_code = jsonObject.getInt("error_code");
                                if (error_code == 0) {
                                    ticket_layout.setVisibility(View.VISIBLE);

                                    JSONArray jsonArray = jsonObject.getJSONArray("member_card_list");
                                    // Each listed card starts its own detail request, and every
                                    // response writes into the same views, so the screen ends up
                                    // showing whichever response arrives last. An empty list shows
                                    // the layout with no card data filled in.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject details = jsonArray.getJSONObject(i);

                                        Map<String, String> map = new HashMap<>();
                                        map.put("member_card_id", details.getString("member_card_id"));
                                        map.put("member_id", details.getString("member_id"));
                                        map.put("secret_code", details.getString("secret_code"));
                                        getCardDetails(details.getString("member_card_id"),details.getString("member_id"),AppUtils.APP_STAFF_MEMBER_CARD_INFO);
                                    }
                                }
                                else {
                                    dismissPb();
                                    ticket_layout.setVisibility(View.GONE);
                                    String error = jsonObject.getString("error");
                                    Toast.makeText(MemberCardActivity.this, error, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissPb();
                            }
                            System.out.println("response" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dismissPb();
                    Toast.makeText(MemberCardActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());

                    System.out.println("params" + params.keySet());
                    return params;
                }
            };

            // 10-second initial timeout with one retry; Volley's default policy adds timeout times
            // the 1.0 multiplier on retry, so the second attempt waits 20 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(request);
        } else {
            dismissPb();
            Toast.makeText(MemberCardActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Posts user_id, api_token and the two card IDs to service_URL. The member path uses the
     * card-details service, and the staff path uses the staff card-info service once per listed
     * card. A success response fills every text, colour and visibility on the card and starts QR
     * generation.
     */
    private void getCardDetails(String member_card_id, String member_id, String service_URL) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(MemberCardActivity.this);

            Log.v("memberCardsURL","= " + service_URL);

            StringRequest request = new StringRequest(Request.Method.POST, service_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("membercardsInfoResponse","= " + jsonObject.toString());
                        int error_code = jsonObject.getInt("error_code");
                        // 28 is the code the service returns along with card data
                        if (error_code == 28) {
                            ticket_layout.setVisibility(View.VISIBLE);

                            JSONObject details = jsonObject.getJSONObject("member_card_data");

                            // Only a member viewer ("0") gets the photo, upload button, video
                            // button, package and seat/stand/facility rows made visible here; for
                            // any other value they are hidden. The seat/stand/facility visibility
                            // is set again further down from the data, overriding both branches.
                            if (isFromStaff.equals("0")) {
                                imgPhoto.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                btnUpload.setVisibility(View.VISIBLE);
                                tvItem.setVisibility(View.VISIBLE);

                                tv_event_seat.setVisibility(View.VISIBLE);
                                tv_event_facility.setVisibility(View.VISIBLE);
                                tv_event_stand.setVisibility(View.VISIBLE);
                                textFacility.setVisibility(View.VISIBLE);
                                textSeat.setVisibility(View.VISIBLE);
                                textStand.setVisibility(View.VISIBLE);

                                // video_button_label is required whenever video_url exists; if it
                                // is missing, the JSONException skips the rest of the card fill.
                                if(details.has("video_url")) {
                                    video_url = details.getString("video_url");
                                    video_button_label = details.getString("video_button_label");
                                }
                                if (!video_url.isEmpty()) {
                                    tvClickMe.setVisibility(View.VISIBLE);
                                    tvClickMe.setText(video_button_label);
                                } else {
                                    tvClickMe.setVisibility(View.GONE);
                                }

                                // The progress bar over the photo is hidden when Glide either
                                // fails or succeeds. Both listener methods return false so Glide
                                // still handles the result itself, showing the drawable or its
                                // error state.
                                if (details.has("image_url")) {
                                    String uriPath = details.getString("image_url");
                                    String imgUrl = AppUtils.getImagePath(uriPath);
                                    Glide.with(MemberCardActivity.this).load(imgUrl).thumbnail(1.0f).listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(imgPhoto);

                                    // enable_upload_photo is read only when image_url is present;
                                    // without image_url the upload button keeps the VISIBLE state
                                    // set above.
                                    int enable_upload_photo = details.getInt("enable_upload_photo");
                                    if (enable_upload_photo == 0) {
                                        btnUpload.setVisibility(View.GONE);
                                    } else {
                                        btnUpload.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }

                                tv_package.setText(details.getString("package"));
                                tv_package.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            }else {
                                tvItem.setVisibility(View.GONE);
                                imgPhoto.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                btnUpload.setVisibility(View.GONE);
                                tv_event_seat.setVisibility(View.GONE);
                                tv_event_facility.setVisibility(View.GONE);
                                tv_event_stand.setVisibility(View.GONE);
                                textFacility.setVisibility(View.GONE);
                                textSeat.setVisibility(View.GONE);
                                textStand.setVisibility(View.GONE);
                            }

                            // organiser, name, membership_number, qr_data, secret_code and seat
                            // are required keys. Any one missing throws JSONException, which stops
                            // the fill partway through with the layout already visible.
                            tv_organizer.setText(details.getString("organiser"));
                            tv_name.setText(details.getString("name"));
                            tv_membership_number.setText(details.getString("membership_number"));

                            tv_organizer.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            tv_name.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            tv_membership_number.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

                            // Starts QR generation from qr_data; the image appears later when the
                            // generator reports its result.
                            generateCode(details.getString("qr_data"));

                            tv_secret_code.setText(details.getString("secret_code"));
                            tv_secret_code.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

                            tv_event_stand.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            tv_event_facility.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
                            tv_event_seat.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

                            // facility and stand default to "" when absent, while seat must be
                            // present.
                            String seat = details.getString("seat");
                            String facility = details.has("facility") ? details.getString("facility") : "";
                            String stand = details.has("stand") ? details.getString("stand") : "";

                            tv_event_facility.setText(facility);
                            tv_event_stand.setText(stand);
                            tv_event_seat.setText(seat);

                            int v_fac, v_stand, v_seat;

                            // A JSON null read through getString comes back as the text "null", so
                            // a row is shown only for real text. For example, facility "Gate A"
                            // shows its row, while a null or empty facility hides both the value
                            // and its label.
                            if (!facility.equals("null") && !facility.isEmpty()) {
                                v_fac = View.VISIBLE;
                            } else {
                                v_fac = View.GONE;
                            }
                            tv_event_facility.setVisibility(v_fac);
                            textFacility.setVisibility(v_fac);

                            if (!stand.equals("null") && !stand.isEmpty()) {
                                v_stand = View.VISIBLE;
                            } else {
                                v_stand = View.GONE;
                            }
                            tv_event_stand.setVisibility(v_stand);
                            textStand.setVisibility(v_stand);

                            if (!seat.equals("null") && !seat.isEmpty()) {
                                v_seat = View.VISIBLE;
                            } else {
                                v_seat = View.GONE;
                            }
                            tv_event_seat.setVisibility(v_seat);
                            textSeat.setVisibility(v_seat);

                        } else {
                            String error = jsonObject.getString("error");
                            Toast.makeText(MemberCardActivity.this, error, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissPb();
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                // Network failures and retries that run out only close the progress dialog; unlike
                // the list fetch, no toast is shown.
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPb();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());
                    params.put("member_card_id", member_card_id);
                    params.put("member_id", member_id);

                    System.out.println("params" + params.keySet());
                    return params;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            queue.add(request);
        } else {
            dismissPb();
            Toast.makeText(MemberCardActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Passes the string to CodeGenerator, attaches the listener, and only then calls execute().
     * The listener stores the bitmap and source string and puts the bitmap in iv_qr_code, so each
     * call replaces the previous QR image.
     */
    private void generateCode(String str) {

        CodeGenerator codeGenerator = new CodeGenerator();
        codeGenerator.generateQRFor(str);

        codeGenerator.setResultListener(new CodeGenerator.ResultListener() {
            @Override
            public void onResult(Bitmap result) {

                output = result;
                inputStr = str;
                iv_qr_code.setImageBitmap(result);

            }
        });
        codeGenerator.execute();
    }
    /**
     * The toolbar up arrow mirrors back navigation. Non-staff viewers are sent to
     * BottomBarActivity with "position" 4, staff viewers just leave, and in both cases this
     * activity finishes.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            {
                if (!isFromStaff.equals("1")) {
                    bundle = new Bundle();
                    bundle.putInt("position", 4);
                    intent = new Intent(MemberCardActivity.this, BottomBarActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * super.onBackPressed() already finishes the activity, so the BottomBarActivity launch and
     * finish() that follow run afterwards; staff viewers skip the launch.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isFromStaff.equals("1")) {
            bundle = new Bundle();
            bundle.putInt("position", 4);
            intent = new Intent(MemberCardActivity.this, BottomBarActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        finish();
    }
    /**
     * Closes the shared TTUtils dialog opened by showPb; each fetch response may call this several
     * times, as in the staff flow with many cards.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }
    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The queue stays null if neither fetch got past its network check; otherwise stopping it
     * halts its dispatchers so no further queued requests are processed after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }
}
