/*
 * Shows the details of one event ticket and lets the holder act on it. Every value comes from
 * Intent extras read in onCreate and is kept in fields, so the click listeners and the check-in
 * callback can use it later. The screen is coloured from the session theme and draws a QR code of
 * the private reference number. It can add the event to the device calendar, and it opens a manual
 * check-in dialog that posts a PIN and updates the check-in button from the reply. A link opens a
 * video, and Up and Back both return to BottomBarActivity on tab position 3.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.gauravk.bubblebarsample.memberCards.CodeGenerator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailsActivity extends AppCompatActivity {

    private Toolbar ticket_details_toolbar;

    private TextView tv_ticket_details_title, tv_add_calendar,
            tv_order_ref_label, tv_event_name, tv_ticket_type, tv_event_date, tv_event_time, tv_event_facility, tv_event_stand, tv_event_seat, tv_order_referece_no, tv_event_venue, tv_ticket_checkin,tvFreeText;
    private ConstraintLayout ticket_layout;
    private ImageView iv_qr_code, iv_ticket_logo;

    /**
     * These defaults are overwritten in onCreate by getString, which gives null for a missing key.
     * Later calls such as isEmpty() then need every one of these extras to be present.
     */
    private String eventName = "", ticketType = "", eventDate = "", eventTime = "", orderRefNumber = "", eventVenue = "",
            facility = "", stand = "", seat = "";
    private String event_type_image = "";
    private String event_type_colour = "";
    private String pro_event_id = "";
    private String attendee_name = "";
    private String turnstile = "";
    private String private_reference_number = "";

    private SessionManager sessionManager;

    /**
     * Set by the QR result listener in generateCode, which stores the last bitmap and the text it
     * encodes.
     */
    private Bitmap output;
    private String inputStr;
    TextView tvQRNum, tvAttendee, tvTurnstile,textStand,textSeat,textTurnstile,textFacility;

CardView cvVideoBtnLink;

    Intent intent;
    Bundle args;

    String video_url;
    String video_button_label;
    /**
     * Read from a string extra. Only the value 1 counts as already checked in.
     */
    int has_arrived;
    String arrival_time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_details_activity);

        sessionManager = new SessionManager(this);

        ticket_details_toolbar = findViewById(R.id.ticket_details_toolbar);
        setSupportActionBar(ticket_details_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The theme code must be a colour string that Color.parseColor accepts, such as "#RRGGBB",
        // or parseColor throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        tv_ticket_details_title = findViewById(R.id.tv_ticket_details_title);
        tv_ticket_details_title.setText("Ticket Details");

        // getExtras() must be non-null, and each key below is read once into its field.
        eventName = getIntent().getExtras().getString("EventName");
        ticketType = getIntent().getExtras().getString("TicketType");
        eventDate = getIntent().getExtras().getString("EventDate");
        // eventTime is read from the same "EventDate" extra as eventDate, because the time part is
        // cut out of that full value below.
        eventTime = getIntent().getExtras().getString("EventDate");
        orderRefNumber = getIntent().getExtras().getString("OrderRefNumber");
        eventVenue = getIntent().getExtras().getString("EventVenue");
        facility = getIntent().getExtras().getString("facility");
        stand = getIntent().getExtras().getString("stand");
        seat = getIntent().getExtras().getString("seat");
        event_type_image = getIntent().getExtras().getString("event_type_image");
        event_type_colour = getIntent().getExtras().getString("event_type_colour");
        pro_event_id = getIntent().getExtras().getString("pro_event_id");
        video_url = getIntent().getExtras().getString("video_url");
        video_button_label = getIntent().getExtras().getString("video_button_label");
        // The extra is a numeric string. Anything that is not an integer throws
        // NumberFormatException here.
        has_arrived = Integer.valueOf(getIntent().getExtras().getString("has_arrived"));
        arrival_time = getIntent().getExtras().getString("arrival_time");
        attendee_name = getIntent().getExtras().getString("attendee_name");
        turnstile = getIntent().getExtras().getString("turnstile_instructions");

        // Split the "yyyy-MM-dd HH:mm:ss" value into its date and "HH:mm" parts
        eventDate = eventDate.substring(0, eventDate.length() - 9);

        // For a 19-character "yyyy-MM-dd HH:mm:ss" value, the date cut above keeps indexes 0 to 9.
        // This cut keeps indexes 11 to 15, which skips the space at index 10 and the trailing
        // ":ss" to give "HH:mm". Shorter input throws StringIndexOutOfBoundsException.
        eventTime = eventTime.substring(11, eventTime.length() - 3);


        tv_event_name = findViewById(R.id.tv_event_name);
        tv_ticket_type = findViewById(R.id.tv_ticket_type);
        tv_event_date = findViewById(R.id.tv_event_date);
        tv_event_time = findViewById(R.id.tv_event_time);
        tv_order_referece_no = findViewById(R.id.tv_order_referece_no);
        tv_event_venue = findViewById(R.id.tv_event_venue);
        tv_event_facility = findViewById(R.id.tv_event_facility);
        tv_event_stand = findViewById(R.id.tv_event_stand);
        tv_event_seat = findViewById(R.id.tv_event_seat);
        tv_order_ref_label = findViewById(R.id.tv_order_ref_label);

        iv_qr_code = findViewById(R.id.iv_qr_code);
        iv_ticket_logo = findViewById(R.id.iv_ticket_logo);

        tvQRNum = findViewById(R.id.tvQRNum);
        tvAttendee = findViewById(R.id.tvAttendee);

        tvTurnstile = findViewById(R.id.tvTurnstile);

        textStand = findViewById(R.id.textStand);
        textFacility = findViewById(R.id.textFacility);
        textSeat = findViewById(R.id.textSeat);
        textTurnstile = findViewById(R.id.textTurnstile);

        tv_ticket_checkin = findViewById(R.id.tv_ticket_checkin);
        // The theme colour is the starting background. The arrived branch below and
        // checkInCallback replace it with grey once the ticket is checked in.
        tv_ticket_checkin.setBackgroundColor(Color.parseColor(sessionManager.getThemeTextCode()));

        tvFreeText=findViewById(R.id.tvFreeText);
        tvFreeText.setBackgroundColor(Color.parseColor(sessionManager.getThemeTextCode()));

        cvVideoBtnLink=findViewById(R.id.cvVideoBtnLink);

        ticket_layout = findViewById(R.id.ticket_layout);
        ticket_layout.setBackgroundColor(Color.parseColor(sessionManager.getThemeTextCode()));

        tv_ticket_type.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

        tv_event_date.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_event_time.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_event_facility.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_event_stand.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tv_event_seat.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        tvTurnstile.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

        // The same reference is encoded in the QR code, shown as text and sent with the manual
        // check-in PIN.
        private_reference_number = getIntent().getExtras().getString("private_reference_number");
        generateCode(private_reference_number);

        tvQRNum.setText(private_reference_number);
        tvAttendee.setText(attendee_name);

        // The literal text "null" is treated like an empty URL, so the video card is hidden in
        // both cases.
        if (video_url.isEmpty() || video_url.equalsIgnoreCase("null")){
            cvVideoBtnLink.setVisibility(View.GONE);
        }else {
            cvVideoBtnLink.setVisibility(View.VISIBLE);
            tvFreeText.setText(video_button_label);
        }

        // The arrived state disables the button, so the check-in dialog cannot be opened again.
        if (has_arrived == 1) {
            tv_ticket_checkin.setText("Checked In: " + arrival_time);
            tv_ticket_checkin.setEnabled(false);
            tv_ticket_checkin.setBackgroundColor(Color.GRAY);
        } else {
            tv_ticket_checkin.setEnabled(true);
            tv_ticket_checkin.setText("Check In");
        }


        // Read and write calendar access use separate request codes, 1 and 2, which
        // onRequestPermissionsResult switches on. The first request asks for write access too,
        // because the second is refused while the first is still pending.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR}, 1);

        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_CALENDAR}, 2);

        }


        tv_add_calendar = findViewById(R.id.tv_add_calendar);

        tv_add_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write access the insert would throw, so access is asked for instead.
                if (ContextCompat.checkSelfPermission(TicketDetailsActivity.this, android.Manifest.permission.WRITE_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TicketDetailsActivity.this, new String[]{android.Manifest.permission.WRITE_CALENDAR}, 2);
                    return;
                }
                // eventDate is now "yyyy-MM-dd", so the split gives year, month and day in that
                // order.
                String[] dateSplit = eventDate.split("-");
                int year = Integer.valueOf(dateSplit[0]);
                int month = Integer.valueOf(dateSplit[1]);
                int day = Integer.valueOf(dateSplit[2]);

                Calendar calendar = Calendar.getInstance();
                // Calendar months are 0-based, so month 1 becomes 0. The event starts at eventTime
                // ("HH:mm"). Seconds and milliseconds keep the current values from getInstance().
                calendar.set(year, month - 1, day, Integer.valueOf(eventTime.split(":")[0]), Integer.valueOf(eventTime.split(":")[1]));


                ContentValues values = new ContentValues();
                // The event row goes into the calendar whose provider id is 1.
                values.put(CalendarContract.Events.CALENDAR_ID, 1);
                values.put(CalendarContract.Events.TITLE, eventName);
                values.put(CalendarContract.Events.DESCRIPTION, ticketType);
                values.put(CalendarContract.Events.EVENT_LOCATION, eventVenue);
                values.put(CalendarContract.Events.DTSTART, calendar.getTimeInMillis());
                // Start and end are the same instant, so the entry has zero length. With no RRULE
                // it happens once.
                values.put(CalendarContract.Events.DTEND, calendar.getTimeInMillis());
                values.put(CalendarContract.Events.ALL_DAY, 0);
                values.putNull(CalendarContract.Events.RRULE);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, "UK");

                Uri baseUri;
                // FROYO is API level 8. From there on the calendar provider uses the
                // com.android.calendar authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    baseUri = Uri.parse("content://com.android.calendar/events");
                } else {
                    baseUri = Uri.parse("content://calendar/events");
                }
                getContentResolver().insert(baseUri, values);

                Toast.makeText(TicketDetailsActivity.this, "Event added to Calendar Successfully", Toast.LENGTH_LONG).show();
            }
        });

        tv_event_name.setText(eventName);
        tv_ticket_type.setText(ticketType);

        // The raw "yyyy-MM-dd" and "HH:mm" strings are passed to AppUtils to be formatted for
        // display.
        tv_event_date.setText(AppUtils.setFormatDate(eventDate));
        tv_event_time.setText(AppUtils.setFormatTime(eventTime));
        tv_order_referece_no.setText(orderRefNumber);
        tv_event_venue.setText(eventVenue);

        // Each optional value is hidden together with its label when empty, so no label is left
        // without a value.
        tv_event_facility.setVisibility(facility.isEmpty() ? View.GONE : View.VISIBLE);
        textFacility.setVisibility(facility.isEmpty() ? View.GONE : View.VISIBLE);
        tv_event_stand.setVisibility(stand.isEmpty() ? View.GONE : View.VISIBLE);
        textStand.setVisibility(stand.isEmpty() ? View.GONE : View.VISIBLE);
        tv_event_seat.setVisibility(seat.isEmpty() ? View.GONE : View.VISIBLE);
        textSeat.setVisibility(seat.isEmpty() ? View.GONE : View.VISIBLE);
        // Turnstile instructions are also hidden when the extra holds the literal text "null".
        tvTurnstile.setVisibility(turnstile.equals("null")||turnstile.isEmpty()? View.GONE:View.VISIBLE);
        textTurnstile.setVisibility(turnstile.equals("null")||turnstile.isEmpty()? View.GONE:View.VISIBLE);

        tv_event_facility.setText(facility);
        tv_event_stand.setText(stand);
        tv_event_seat.setText(seat);
        tvTurnstile.setText(turnstile);

        // The raw image value is replaced by what AppUtils.getImagePath returns. Loading is
        // skipped when that result is empty or "null", which leaves the layout's default logo.
        event_type_image = AppUtils.getImagePath(event_type_image);
        if (!event_type_image.isEmpty() && !event_type_image.equalsIgnoreCase("null"))
            Glide.with(this).load(event_type_image).thumbnail(1.0f).into(iv_ticket_logo);


        tv_ticket_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so Back and outside touches leave it open. Only
                // the close button or a non-empty PIN closes it.
                final Dialog dialog = new Dialog(TicketDetailsActivity.this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.item_manual_checkin);

                ConstraintLayout clOne = dialog.findViewById(R.id.clOne);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                EditText etCode = dialog.findViewById(R.id.etCode);
                Button btnSubmit = dialog.findViewById(R.id.btnSubmit);

                clOne.setBackgroundColor(Color.parseColor(sessionManager.getThemeTextCode()));

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String pin=etCode.getText().toString().trim();
                        // The PIN is trimmed first, so input made only of spaces counts as empty
                        // and shows the toast. A valid PIN is sent and the dialog closes at once,
                        // before the server replies.
                        if (pin.length()>0){
                            sendPin(private_reference_number,pro_event_id,sessionManager.getApiToken(),pin);
                            dialog.dismiss();
                        }else {
                            Toast.makeText(TicketDetailsActivity.this,"Invalid Pin",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The window background is made transparent so only the dialog layout's own
                // background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The width is 90% of the screen, for example 1080 px × 0.90 = 972 px. It is
                // applied after show(), with the height wrapping the content.
                int width = (int) (AppUtils.getScreenWidth(TicketDetailsActivity.this) * 0.90);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);


            }
        });

        tvFreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored video URL is passed to VideoStreamActivity under the same "video_url"
                // key.
                Intent intent=new Intent(TicketDetailsActivity.this,VideoStreamActivity.class);
                intent.putExtra("video_url",video_url);
                startActivity(intent);
            }
        });
    }

    /**
     * Handles the reply to sendPin. Each path closes the progress dialog that sendPin opened.
     * error_code 3 means already checked in, 0 means checked in now, and any other code shows the
     * server's error text.
     */
    RequestCallback checkInCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            Log.v("checkInCallback", response.toString());

            TTUtils.progressDialog.dismiss();

            try {
                // Both "error_code" and "error" must be present. A missing key throws
                // JSONException before any branch runs, and the catch only closes the dialog.
                int error_code = response.getInt("error_code");
                String error=response.getString("error");

                if (error_code == 3) {
                    JSONObject arrivalTimeObj=response.getJSONObject("arrival_time");
                    String arrivalDate =arrivalTimeObj.getString("date");
                    // Only the text before the first whitespace in arrival_time.date is shown,
                    // which drops any time part.
                    String[] dateParts=arrivalDate.split("\\s+");
                    tv_ticket_checkin.setText("Checked In: " +dateParts[0]);
                    tv_ticket_checkin.setEnabled(false);
                    tv_ticket_checkin.setBackgroundColor(Color.GRAY);

                }else if (error_code==0){
                    // On success no arrival time comes back, so the device's current date is shown
                    // in dd-MM-yyyy form.
                    Date date=new Date();
                    String todayDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
                    tv_ticket_checkin.setText("Checked In: " + todayDate);
                    tv_ticket_checkin.setEnabled(false);
                    tv_ticket_checkin.setBackgroundColor(Color.GRAY);
                }else {
                    Toast.makeText(TicketDetailsActivity.this,error,Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                TTUtils.progressDialog.dismiss();
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String error) {
            Log.v("checkInCallback", error);
            TTUtils.progressDialog.dismiss();
        }
    };

    /**
     * The progress dialog is shown before the request goes out, so checkInCallback always has a
     * dialog to dismiss.
     */
    private void sendPin(String reference, String proEventId, String token, String pin){
        TTUtils.showProgressDialog(TicketDetailsActivity.this,true);
        new PostHandler().manualCheckIn(checkInCallback,reference,proEventId,token,pin);
    }

    /**
     * Draws a QR code of the given text into iv_qr_code. The listener is registered before
     * execute() starts the work, and the result stores the bitmap and its text in output and
     * inputStr.
     */
    private void generateCode(final String input) {

        CodeGenerator generator = new CodeGenerator();
        generator.generateQRFor(input);
        generator.setResultListener(new CodeGenerator.ResultListener() {
            @Override
            public void onResult(Bitmap output) {
                TicketDetailsActivity.this.output = output;
                TicketDetailsActivity.this.inputStr = input;
                iv_qr_code.setImageBitmap(output);
            }
        });
        generator.execute();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 1 and 2 match the read-and-write and write-only calendar requests made in onCreate
        // and in the calendar click handler.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int calendarAccepted = grantResults[0];
                }
                break;
            }
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int calendarAccepted = grantResults[0];
                }
                break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up does not use the default parent navigation. It starts BottomBarActivity with position
        // 3 and finishes this screen, and the item is then still passed to super.
        if (item.getItemId() == android.R.id.home) {
            args = new Bundle();
            args.putInt("position", 3);
            intent = new Intent(TicketDetailsActivity.this, BottomBarActivity.class);
            intent.putExtras(args);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        args = new Bundle();
        args.putInt("position", 3);
        intent = new Intent(TicketDetailsActivity.this, BottomBarActivity.class);
        intent.putExtras(args);
        startActivity(intent);
        finish();
    }
}
