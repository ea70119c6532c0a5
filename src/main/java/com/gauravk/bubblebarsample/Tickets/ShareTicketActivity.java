/*
 * Reads the order reference and ticket id from extras, each defaulting to "" when absent, and
 * shows the reference under a themed toolbar. The Share button builds a plain-text ACTION_SEND
 * intent whose subject and body both contain the reference. It wraps that intent in a chooser so
 * the user picks the target app.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

/**
 * Shares a ticket: shows its order reference and sends a text naming it through the system's
 * share chooser.
 */
public class ShareTicketActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tv_order_reference;
    private Button btn_share;
    private SessionManager sessionManager;
    /**
     * The empty defaults stop the screen from showing "null" when an extra is missing.
     */
    private String orderRefNumber = "", ticketId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ticket);
        sessionManager = new SessionManager(ShareTicketActivity.this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Share Ticket");
        // The theme code must be a colour string that Color.parseColor accepts, or this line
        // throws.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        if (getIntent().getStringExtra("OrderRefNumber") != null) {
            orderRefNumber = getIntent().getStringExtra("OrderRefNumber");
        }
        if (getIntent().getStringExtra("id") != null) {
            ticketId = getIntent().getStringExtra("id");
        }

        tv_order_reference = findViewById(R.id.tv_order_reference);
        tv_order_reference.setText("Order reference: " + orderRefNumber);
        btn_share = findViewById(R.id.btn_share);
        btn_share.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type text/plain lists the apps that accept shared text.
                // createChooser shows the picker every time instead of using a remembered default.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // With no reference, the subject reads "Ticket " with nothing after it.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Ticket " + orderRefNumber);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "My ticket, order reference " + orderRefNumber);
                startActivity(Intent.createChooser(sendIntent, "Share ticket"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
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
