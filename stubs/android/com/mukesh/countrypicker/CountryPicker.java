// Stand-in for com.mukesh.countrypicker.CountryPicker (country-picker library, not served here):
// a dialog listing the ISO countries by name; picking one calls the listener.
package com.mukesh.countrypicker;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker {

    public interface OnCountryPickerListener {
        void onSelectCountry(Country country);
    }

    private final OnCountryPickerListener listener;

    private CountryPicker(OnCountryPickerListener listener) {
        this.listener = listener;
    }

    public void showDialog(AppCompatActivity activity) {
        List<String> names = new ArrayList<>();
        for (String code : Locale.getISOCountries())
            names.add(new Locale("", code).getDisplayCountry());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        new AlertDialog.Builder(activity)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // The country carries only its display name, unlike the library's Country,
                    // which also has its ISO code, dial code and flag.
                    listener.onSelectCountry(new Country(names.get(which)));
                })
                .show();
    }

    public static class Builder {
        private OnCountryPickerListener listener;

        // the dialog is built on showDialog's activity
        public Builder with(Context context) {
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(listener);
        }
    }
}
