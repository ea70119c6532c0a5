package com.gauravk.bubblebarsample.raceCard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the race card as a PDF: first asks the server for the card's URL, then downloads the file
 * and streams it into the PDFView.
 */
public class RaceCardActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tvTitle;
    private SessionManager sessionManager;
    PDFView pdfView;
    RequestCallback getCardCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject object) {
            try {
                int statusCode = object.getInt("error_code");
                // "error" is read before the code is checked, so a reply without that key fails
                // into the catch even when the code is 23.
                String error = object.getString("error");
                // Only error_code 23 leads to the PDF download. Any other code shows the server's
                // "error" text.
                if (statusCode == 23) {
                    Log.v("getCardCallback", object.toString());
                    String strCardURL = object.getString("race_card");
                    // The download runs off the main thread. The progress dialog stays open until
                    // the PDF reports it has loaded or the download fails.
                    new RetrivePDFfromUrl().execute(strCardURL);
                }
                else {
                    TTUtils.progressDialog.dismiss();
                    Toast.makeText(RaceCardActivity.this , error, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                TTUtils.progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            TTUtils.progressDialog.dismiss();
            Toast.makeText(RaceCardActivity.this, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(JSONArray jsonArray) {

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race_card);
        sessionManager    = new SessionManager(this);
        toolbar           = findViewById(R.id.toolbar);
        tvTitle           = findViewById(R.id.tvTitle);

        setSupportActionBar(toolbar);
        tvTitle.setText("Race Card / Program");

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));


        pdfView = findViewById(R.id.pdfv);

        // The dialog opened here is closed once the PDF finishes loading or when the request path
        // ends in an error.
        TTUtils.showProgressDialog(this,true);

        getRaceCard();

    }



    /**
     * The connection is checked first. With no network, no request is made and the dialog is
     * closed at once.
     */
    private void getRaceCard() {

        if(AppUtils.isNetworkAvailable(this)) {
            PostHandler postHandler = new PostHandler();
            postHandler.getRaceCard(getCardCallback);
        }else{
            TTUtils.progressDialog.dismiss();
            Toast.makeText(RaceCardActivity.this,"No Internet Connection",Toast.LENGTH_LONG).show();
        }

    }



    //CLASS ASYNC TASK TO RETRIVE PDF FROM URL
    class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {

        /**
         * Returns null when the connection throws an IOException, the address is not https or the
         * response is not 200.
         */
        @Override
        protected InputStream doInBackground(String... strings) {
            // we are using inputstream
            // to get the PDF using url connection

            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                // The cast means race_card must be an https URL. Any other connection type throws
                // a ClassCastException, which is caught below like an IOException.
                HttpURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // Any non-200 response leaves inputStream null, and onPostExecute reports that null
                // as a failure.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // response is success.
                    // we are getting input stream from url
                    // and storing it in our variable.
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            }catch (IOException | ClassCastException e) {
                // this is the method
                // to handle errors.
                e.printStackTrace();
                return null;
            }
            return inputStream;
        }


        /**
         * Runs on the main thread, so the PDFView can be touched here. A null stream closes the
         * dialog with an error message instead.
         */
        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream == null) {
                TTUtils.progressDialog.dismiss();
                Toast.makeText(RaceCardActivity.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                return;
            }
            // after the execution of our async
            // task we are setting our input stream
            // to our pdf view.
            pdfView.fromStream(inputStream)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            TTUtils.progressDialog.dismiss();
                        }
                    }).load();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation opens BottomBarActivity and finishes this screen, so it is not left on the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(RaceCardActivity.this, BottomBarActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this activity first, then the bottom bar screen is started
        // explicitly.
        super.onBackPressed();
        startActivity(new Intent(RaceCardActivity.this, BottomBarActivity.class));
        finish();
    }

}
