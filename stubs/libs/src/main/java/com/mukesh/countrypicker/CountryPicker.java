// Stand-in for the country picker library (com.mukesh.countrypicker), which is not served here;
// only the members this app calls.
package com.mukesh.countrypicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mukesh.countrypicker.listeners.OnCountryPickerListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A dialog listing the ISO countries by display name (always sorted by name). Tapping one tells the
 * listener and dismisses the dialog.
 */
public class CountryPicker {

    private final OnCountryPickerListener listener;

    private CountryPicker(Builder builder) {
        this.listener = builder.listener;
    }

    public void showDialog(Activity activity) {
        final List<String> names = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry();
            names.add(name.isEmpty() ? code : name);
        }
        Collections.sort(names, Collator.getInstance());
        new AlertDialog.Builder(activity)
                .setTitle("Select Country")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSelectCountry(new Country(names.get(which)));
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static class Builder {
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted for the app's call; the list is always sorted by name. */
        public Builder sortBy(int sortBy) {
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
