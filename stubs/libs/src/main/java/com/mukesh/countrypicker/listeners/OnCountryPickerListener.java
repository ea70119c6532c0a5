// Stand-in for the country picker library (com.mukesh.countrypicker), which is not served here;
// only the members this app calls.
package com.mukesh.countrypicker.listeners;

import com.mukesh.countrypicker.Country;

/** Told which country was tapped in the picker dialog. */
public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
