package com.gauravk.bubblebarsample.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gauravk.bubblebarsample.LandingActivity;

/**
 * The log-in form lives in LandingActivity; this screen only hands over to it.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(LoginActivity.this, LandingActivity.class));
        finish();
    }
}
