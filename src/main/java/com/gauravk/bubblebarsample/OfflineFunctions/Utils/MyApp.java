package com.gauravk.bubblebarsample.OfflineFunctions.Utils;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application context for the code that has none at hand
 * (MyDBHelper, the api handlers).
 */
public class MyApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
