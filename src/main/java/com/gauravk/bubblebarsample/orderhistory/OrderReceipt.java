package com.gauravk.bubblebarsample.orderhistory;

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

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.GetHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderReceipt extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvHeader;
    private SessionManager sessionManager;
    PDFView pdfView;

    /**
     * Stays empty when the activity is opened without an "order_id" extra.
     */
    String order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_receipt);

        setUpView();
    }

    private void setUpView() {

        sessionManager = new SessionManager(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        tvHeader = findViewById(R.id.tvHeader);
        tvHeader.setText("Orders");

        pdfView = findViewById(R.id.pdfv);


        // With no order id, no request is made and no progress dialog is shown.
        if (getIntent().hasExtra("order_id")) {
            // getExtras is non-null here because hasExtra just found the key.
            order_id = getIntent().getExtras().getString("order_id");
            getOrderReceipt(order_id);
        } else {
            Toast.makeText(this, "No order id found", Toast.LENGTH_SHORT).show();
        }
    }

    private void getOrderReceipt(String order_id) {

        if (AppUtils.isNetworkAvailable(this)) {

            TTUtils.showProgressDialog(this, true);
            // The progress dialog opened here is dismissed by onError, by an answer without a
            // receipt, by a download that yields no document, or by the PDF load completing.
            new GetHandler().getOrderReceipt(receiptCallback, order_id, sessionManager.getApiToken());
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Only the JSONObject variant is handled; an array response does nothing.
     */
    RequestCallback receiptCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject jsonResponse) {

            Log.i("orderCallBack", jsonResponse.toString());

            try {
                String receiptUrl = jsonResponse.getString("receipt_url");

                // startsWith("http") also matches https URLs, which are used unchanged.
                if (!receiptUrl.startsWith("http")) {
                    // relative path: prefix the base url minus its last four characters
                    receiptUrl = AppUtils.baseURL.substring(0, AppUtils.baseURL.length() - 4) + receiptUrl;
                }

                // The download runs off the main thread; the dialog stays up through it.
                new RetrivePDFfromUrl().execute(receiptUrl);

            } catch (JSONException e) {
                // An error answer has no receipt_url: close the dialog and show the server's text.
                TTUtils.progressDialog.dismiss();
                Toast.makeText(OrderReceipt.this, jsonResponse.optString("error"), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }

        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onError(String msg) {
            TTUtils.progressDialog.dismiss();
            Toast.makeText(OrderReceipt.this, msg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the main thread, where the
     * PDFView may be touched.
     */
    class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            // download the PDF from the url as a stream
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                // The URL must use https for this cast to succeed; any other address is caught below.
                HttpURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // only a 200 response yields a stream; otherwise null is returned
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (IOException | ClassCastException e) {
                e.printStackTrace();
                // Any IOException or non-https address returns null, the same result as a non-200 response.
                return null;
            }

            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // No document (a non-200 response or a failed download): close the dialog and say so.
            if (inputStream == null) {
                TTUtils.progressDialog.dismiss();
                Toast.makeText(OrderReceipt.this, "Error. Please try again later.", Toast.LENGTH_LONG).show();
                return;
            }
            pdfView
                    // load the pdf from the downloaded stream
                    .fromStream(inputStream)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int i) {
                            // This is the success path's only dismissal, so the dialog stays up
                            // until the PDF has loaded.
                            TTUtils.progressDialog.dismiss();
                        }
                    })
                    .load();

        }
    }
}
