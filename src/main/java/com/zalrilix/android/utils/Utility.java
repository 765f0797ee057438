package com.zalrilix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalrilix.android.adapters.BottomSheetListRecyclerAdapter;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.interfaces.OnDialogItemClickListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Helpers shared by the screens: dialogs, navigation, JSON, request parts, dates and amounts.
 */
public class Utility {

    /**
     * One Gson instance is shared by all calls.
     */
    private static final Gson gson = new Gson();

    public static void openInformationDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A bottom sheet listing the items under a title; a tap hands the item and the sheet to the
     * listener, which dismisses it.
     */
    public static void showListPicker(Activity activity, String title, List<String> items, OnDialogItemClickListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // 16dp in pixels, e.g. 32px at density 2.0.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        tvTitle.setPadding(padding, padding, padding, padding);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the dialog so that a tap can dismiss it.
        recyclerView.setAdapter(new BottomSheetListRecyclerAdapter(activity, items, listener, dialog));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tvTitle);
        layout.addView(recyclerView);
        dialog.setContentView(layout);
        dialog.show();
    }

    public static void startActivity(Activity activity, Class<?> target, int mode) {
        startActivity(activity, target, mode, null);
    }

    /**
     * mode: Constants.START_ACTIVITY, FINISH_ACTIVITY (this screen closes) or CLEAR_BACK_STACK
     * (the target starts a new task). Runs on the UI thread, so it may be called from any thread.
     */
    public static void startActivity(Activity activity, Class<?> target, int mode, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) intent.putExtras(extras);
        // CLEAR_TASK empties the task, so back does not return to earlier screens.
        if (mode == Constants.CLEAR_BACK_STACK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.runOnUiThread(() -> {
            activity.startActivity(intent);
            // Every mode but START_ACTIVITY closes this screen after the target starts.
            if (mode != Constants.START_ACTIVITY) activity.finish();
        });
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    // JSON of a model or reply; a String is returned as it is
    public static String convertToString(Object object) {
        // Without this check a String would be serialized again as a quoted JSON string.
        return object instanceof String ? (String) object : gson.toJson(object);
    }

    // null for null, empty or malformed JSON
    public static <T> T convertObject(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    // a text part of a multipart request; null is sent as ""
    public static RequestBody getRequestParam(String value) {
        return RequestBody.create(value != null ? value : "", MediaType.parse("text/plain"));
    }

    /**
     * Every day from one "yyyy-MM-dd" date to another, both included, as "dd MMMM yyyy".
     */
    public static List<String> getDates(String from, String to) {
        SimpleDateFormat in = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        SimpleDateFormat out = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        List<String> dates = new ArrayList<>();
        // A date that fails to parse leaves the list empty, because both dates are parsed before
        // the loop. The failure is only printed.
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(in.parse(from));
            Date end = in.parse(to);
            // Both ends are included: equal dates give one entry, and from after to gives none.
            while (!calendar.getTime().after(end)) {
                dates.add(out.format(calendar.getTime()));
                calendar.add(Calendar.DATE, 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dates;
    }

    /**
     * Adds to slots the times from start to end ("dd MMMM yyyy HH:mm:ss") every stepMinutes, as
     * "hh:mm aa"; for today only those still ahead.
     */
    public static List<String> createTimeSlots(String start, String end, int stepMinutes, boolean fromToday, List<String> slots) {
        // Input is 24-hour; output is 12-hour with an AM/PM marker in the device language.
        SimpleDateFormat in = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss", Locale.getDefault());
        SimpleDateFormat out = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(in.parse(start));
            Date endDate = in.parse(end);
            Date now = new Date();
            while (!calendar.getTime().after(endDate)) {
                // For today only times strictly after now are kept, so a slot at the current
                // instant is dropped.
                if (!fromToday || calendar.getTime().after(now))
                    slots.add(out.format(calendar.getTime()));
                // stepMinutes must be above zero, else the time never passes endDate and the loop
                // never ends.
                calendar.add(Calendar.MINUTE, stepMinutes);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The caller's list is appended to, not cleared, and is returned.
        return slots;
    }

    // an amount with two decimals, e.g. "12.50"
    public static String getDecimalValue(double value) {
        // Locale.ENGLISH keeps '.' as the separator whatever the device locale, e.g. 12.5 gives
        // "12.50" and 3.456 gives "3.46".
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    // The server's "yyyy-MM-dd'T'HH:mm:ss" shown in the given pattern; other text is returned as it is.
    private static String formatDateTime(String dateTime, String pattern) {
        try {
            // The server text is parsed in English. The output uses the device locale, so month
            // names follow the device language.
            Date date = new SimpleDateFormat(Constants.DATE_TIME_FORMAT_WITH_T, Locale.ENGLISH).parse(dateTime);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (Exception e) {
            // Parse failures come back unchanged, and null comes back as null.
            return dateTime;
        }
    }

    public static String getFormattedDate(String dateTime) {
        return formatDateTime(dateTime, Constants.DATE_TIME_OUTPUT_FORMAT);
    }

    public static String getFormattedDateOnly(String dateTime) {
        return formatDateTime(dateTime, "dd MMM,yyyy");
    }

    public static String getFormattedTimeOnly(String dateTime) {
        return formatDateTime(dateTime, "hh:mm a");
    }

    // the first address line the platform geocoder finds, else ""
    public static String getCompleteAddress(Activity activity, LatLng latLng) {
        try {
            // Asks for at most one result. The call is synchronous and waits for the geocoder.
            List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null)
                return addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void animateCameraToLocation(LatLng latLng, GoogleMap map, int zoom) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build()));
    }

    /**
     * True when GPS is on; otherwise asks the user to turn it on in the settings and returns false.
     */
    public static boolean statusCheck(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off, so the dialog is shown.
        if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return true;
        new AlertDialog.Builder(activity)
                .setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel())
                .show();
        return false;
    }

    public static void openDialer(Activity activity, String phone) {
        // ACTION_DIAL only fills in the number, so it needs no call permission.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    // height of the system navigation bar, in px
    public static int getNavigationButtonsHeight(Activity activity) {
        Resources resources = activity.getResources();
        // The system dimension is looked up by name. Devices that do not define it give 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // true when the device has no hardware back and home keys, so it shows a navigation bar
    public static boolean isNavigationBarAvailable() {
        // Only a device with both a hardware back key and a hardware home key counts as having no
        // navigation bar.
        return !(KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    public static boolean isEmailValid(String email) {
        // email must not be null. The platform pattern has to match the whole string.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
