// Stand-in for the country picker library (com.mukesh.countrypicker), which is not served here;
// only the members this app calls.
package com.mukesh.countrypicker;

/** A country as listed by the picker: its display name. */
public class Country {

    private final String name;

    Country(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
