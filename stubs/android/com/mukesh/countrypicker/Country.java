// Stand-in for com.mukesh.countrypicker.Country (country-picker library, not served here).
package com.mukesh.countrypicker;

public class Country {

    private final String name;

    Country(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
