/*
 * Robolectric tests that drive the address and favourites screens through their views against the
 * backend AppRunner holds, which is shut down after every test. Before each test, signIn leaves
 * the user signed in with one default address named "Home", saved through the city, area and
 * address-form flow. Tests add more data by calling RetrofitClient directly with the stored auth
 * token, then launch a screen and wait for its list to fill. PlaceNames replaces the geocoder, so
 * pin text follows from the coordinates alone.
 */
package com.zalrilix.android;

import static com.zalrilix.android.AppRunner.lastToast;
import static com.zalrilix.android.AppRunner.next;
import static com.zalrilix.android.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.activities.AddAddressActivity;
import com.zalrilix.android.activities.FavoritesActivity;
import com.zalrilix.android.activities.MainActivity;
import com.zalrilix.android.activities.MyAddressesActivity;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shadow applies to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressesFavoritesTest.PlaceNames.class)
public class AddressesFavoritesTest {

    /** The device's geocoder: names the street under a point. */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Any point yields one address whose line carries the coordinates to four decimals.
            // For example, 25.1, 55.2 gives "Street at 25.1000,55.2000", which the map tests wait
            // for. max is ignored.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "Street at %.4f,%.4f", lat, lng));
            return Collections.singletonList(address);
        }
    }

    private AppRunner app;

    @Before
    public void signIn() {
        app = new AppRunner();
        // Signing in leads to the city list; its first row opens the area list.
        Activity cities = app.signIn(AppRunner.PHONE);
        Activity areas = clickRow(cities, 0);
        RecyclerView list = areas.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() > 0);
        // Tapping the first area opens the address form as a dialog. After the form is saved, the
        // app moves on to MainActivity.
        list.getChildAt(0).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        fill(form.findViewById(android.R.id.content), "Home", "12", "Palm Tower", "5th St");
        form.findViewById(R.id.btnSaveThisAddress).performClick();
        assertTrue(next(areas) instanceof MainActivity);
    }

    @After
    public void stop() {
        // The backend is stopped at the end of each test, whatever happened in it.
        app.backend.shutdown();
    }

    private static Activity clickRow(Activity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Rows appear only once the list has loaded, so the test waits until the requested row
        // exists.
        waitUntil(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        return next(screen);
    }

    private static void fill(View form, String... texts) {
        // Texts fill these fields in this order: name, flat, building, street. Passing fewer texts
        // leaves the later fields as they were.
        int[] ids = {R.id.etAddress, R.id.etFlatNumber, R.id.etBuildingName, R.id.etStreet};
        for (int i = 0; i < texts.length; i++) ((TextView) form.findViewById(ids[i])).setText(texts[i]);
    }

    private static void deviceLocation(LocationManager manager, double lat, double lng) {
        // Turning providers on lets Utility.statusCheck pass.
        shadowOf(manager).setLocationEnabled(true);
        moveDevice(manager, lat, lng);
    }

    private static void moveDevice(LocationManager manager, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The tests then expect the map pin to name this point.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static boolean clickText(View view, String text) {
        // Searches depth-first and clicks the first TextView whose whole text matches. Inside
        // waitUntil it is retried until such a row exists and accepts the click.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen comes back to the front, as when the one above it closes. */
    private static Activity back(Activity screen) {
        // A pause followed by a resume reruns onResume, where the tests expect screens to reload
        // their lists or close.
        Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnResume(screen);
        return screen;
    }

    private static String dialogMessage() {
        // android.R.id.message is the message view of an AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void moreOption(RecyclerView list, int row, int option) {
        // A row's more button opens a dialog, and the given option in it is clicked.
        list.getChildAt(row).findViewById(R.id.btnMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    @Test
    public void addressesListAddEditDefaultDelete() {
        Bundle extras = new Bundle();
        extras.putBoolean("fromProfile", true);
        MyAddressesActivity screen = AppRunner.launch(MyAddressesActivity.class, extras);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // At first only the Home address from signIn is listed, marked as default.
        waitUntil(() -> list.getChildCount() == 1);
        assertTrue(text(list.getChildAt(0), R.id.tvLocation).contains("Building name: Palm Tower"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tvDefaultAddress).getVisibility());

        // location off: the code asks to turn it on; then the permission is asked for
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the add button gets Utility.statusCheck's dialog instead of the map.
        shadowOf(manager).setLocationEnabled(false);
        screen.findViewById(R.id.btnAddAddress).performClick();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", dialogMessage());
        deviceLocation(manager, 25.1, 55.2);
        screen.findViewById(R.id.btnAddAddress).performClick();
        // With location on, the second press asks for the fine-location permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is delivered directly with request code 1.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // add: city, area screen's current location, then the map form
        Activity cities = next(screen), areas = clickRow(cities, 0);
        // Current location skips the area list and opens the map form on the device's fix.
        areas.findViewById(R.id.btnCurrentLocation).performClick();
        AddAddressActivity form = (AddAddressActivity) next(areas);
        TextView pin = form.findViewById(R.id.tvLocation);
        waitUntil(() -> pin.getText().toString().equals("Street at 25.1000,55.2000"));
        // Zooming in and out must leave the pin's place unchanged.
        form.findViewById(R.id.btnPlus).performClick();
        form.findViewById(R.id.btnMinus).performClick();
        moveDevice(manager, 25.08, 55.14);
        // After the device moves, current location re-centres the pin, which is then geocoded
        // afresh.
        form.findViewById(R.id.btnCurrentLocation).performClick();
        waitUntil(() -> pin.getText().toString().equals("Street at 25.0800,55.1400"));
        TextView confirm = form.findViewById(R.id.btnConfirm);
        // The first confirm reveals the address fields and relabels the button as save.
        confirm.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.linearAddressInformation).getVisibility());
        assertEquals(form.getString(R.string.save_this_address), confirm.getText().toString());
        fill(form.findViewById(android.R.id.content), "Office", "", "Bay Square", "Al Khail Rd");
        confirm.performClick();
        // An empty flat number blocks the save with a toast.
        assertEquals(form.getString(R.string.please_enter_flat_number), lastToast());
        fill(form.findViewById(android.R.id.content), "Office", "301");
        form.findViewById(R.id.etArea).performClick();
        // Area names load into a picker, so the click is retried until "Jumeirah" is shown.
        waitUntil(() -> clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Jumeirah"));
        // another city clears the area: back on Dubai, it is to be picked again
        for (String city : new String[]{"Abu Dhabi", "Dubai"}) {
            // Each city pick waits for its sheet to close before the next opens.
            form.findViewById(R.id.etCity).performClick();
            waitUntil(() -> clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), city));
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        confirm.performClick();
        // After the city changes, the area has been cleared, so saving is refused with this
        // dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null && "Please select your city and area".equals(dialogMessage()));
        form.findViewById(R.id.etArea).performClick();
        waitUntil(() -> clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Jumeirah"));
        confirm.performClick();
        // A valid save closes the form.
        waitUntil(form::isFinishing);
        // Once the form is saved, the area and city screens beneath it close as soon as they
        // resume.
        for (Activity below : new Activity[]{areas, cities}) assertTrue(back(below).isFinishing());
        back(screen);
        // Resuming the list reloads it with the new address second.
        waitUntil(() -> list.getChildCount() == 2);
        View office = list.getChildAt(1);
        assertEquals("Office", text(office, R.id.tvAddressName));
        // The row shows the saved fields in this order, with area and city names taken from the
        // pickers.
        assertTrue(text(office, R.id.tvLocation).contains("Flat number: 301 Building name: Bay Square Street: Al Khail Rd Area: Jumeirah City: Dubai"));
        // INVISIBLE rather than GONE keeps the row's layout the same as the default row.
        assertEquals(View.INVISIBLE, office.findViewById(R.id.tvDefaultAddress).getVisibility());

        // edit opens the form on the address's own place, wherever the device is
        moveDevice(manager, 25.3, 55.4);
        // The device has moved to test that editing ignores the device position.
        moreOption(list, 1, R.id.btnEditAddress);
        AddAddressActivity edit = (AddAddressActivity) next(screen);
        assertEquals("Bay Square", text(edit.findViewById(android.R.id.content), R.id.etBuildingName));
        TextView editPin = edit.findViewById(R.id.tvLocation);
        // The pin shows the saved 25.08,55.14, not the device's current 25.3,55.4.
        waitUntil(() -> editPin.getText().toString().equals("Street at 25.0800,55.1400"));
        ((TextView) edit.findViewById(R.id.etStreet)).setText("Marasi Dr");
        // As when adding, the first confirm shows the fields and the second saves.
        edit.findViewById(R.id.btnConfirm).performClick();
        edit.findViewById(R.id.btnConfirm).performClick();
        waitUntil(edit::isFinishing);
        back(screen);
        waitUntil(() -> list.getChildCount() == 2 && text(list.getChildAt(1), R.id.tvLocation).contains("Street: Marasi Dr Area: Jumeirah"));

        // make the office the default, then delete home
        moreOption(list, 1, R.id.btnSetThisAddressAsDefault);
        // The new default gains the mark, and the old one must lose it in the same list.
        waitUntil(() -> list.getChildAt(1).findViewById(R.id.tvDefaultAddress).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.tvDefaultAddress).getVisibility());
        // Deleting the former default leaves only the office.
        moreOption(list, 0, R.id.btnDeleteAddress);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Office", text(list.getChildAt(0), R.id.tvAddressName));
    }

    @Test
    public void newDefaultClearsAnOldDefaultNotYetShown() {
        String token = Preferences.getUserDetails(RuntimeEnvironment.getApplication()).getAuth_token();
        // Places 2 to 8 are added after Home, so the list has 8 addresses and only the last, Place
        // 8, is the default.
        for (int i = 2; i <= 8; i++) {
            Map<String, RequestBody> params = new HashMap<>();
            params.put("auth_token", Utility.getRequestParam(token));
            params.put("cityId", Utility.getRequestParam("1"));
            params.put("areaId", Utility.getRequestParam("1"));
            params.put("address", Utility.getRequestParam("{\"name\": \"Place " + i + "\"}"));
            params.put("isDefaultDeliveryAddress", Utility.getRequestParam(i == 8 ? "YES" : "NO"));
            // blockingFirst waits for each save, so the addresses are stored in order.
            RetrofitClient.getInstance().saveAddress(params).blockingFirst();
        }
        Bundle extras = new Bundle();
        extras.putBoolean("fromProfile", true);
        RecyclerView list = AppRunner.launch(MyAddressesActivity.class, extras).findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() > 0);
        // Fewer than 8 bound rows means position 7, the current default, has not been drawn yet.
        assertTrue(list.getChildCount() < 8); // the default, last, is not shown yet
        moreOption(list, 0, R.id.btnSetThisAddressAsDefault);
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.tvDefaultAddress).getVisibility() == View.VISIBLE);
        list.scrollToPosition(7);
        // Position 7 is bound only after scrolling, so the test checks that the old default's mark
        // was cleared there too.
        waitUntil(() -> list.findViewHolderForAdapterPosition(7) != null);
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.tvDefaultAddress).getVisibility());
    }

    @Test
    public void addressesPageOnAfterAnEmptyListAndALostPage() throws Exception {
        String token = Preferences.getUserDetails(RuntimeEnvironment.getApplication()).getAuth_token();
        Object mine = RetrofitClient.getInstance().getMyAddresses(Map.of("auth_token", token, "language", "en")).blockingFirst();
        // Home is the only address at this point, so the first result is its id.
        String home = new JSONObject(Utility.convertToString(mine)).getJSONArray("result").getJSONObject(0).getString("id");
        RetrofitClient.getInstance().deleteAddress(Map.of("auth_token", Utility.getRequestParam(token), "addressId", Utility.getRequestParam(home))).blockingFirst();
        Bundle extras = new Bundle();
        extras.putBoolean("fromProfile", true);
        MyAddressesActivity screen = AppRunner.launch(MyAddressesActivity.class, extras);
        // Deleting it leaves an empty list, shown as the no-data view.
        waitUntil(() -> screen.findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE);

        // 21 addresses later the list pages 10 at a time; a page lost with the connection loads on the next scroll.
        for (int i = 1; i <= 21; i++)
            RetrofitClient.getInstance().saveAddress(Map.of("auth_token", Utility.getRequestParam(token), "cityId", Utility.getRequestParam("1"),
                    "areaId", Utility.getRequestParam("1"), "address", Utility.getRequestParam("{\"name\":\"Home " + i + "\"}"))).blockingFirst();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        back(screen);
        // Resuming reloads the list, and the first page holds 10 of the 21 addresses.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        // Scrolling to the end triggers the next page, which brings the count to 20.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // With the backend down, the third page fails and the screen shows its generic error
        // dialog.
        app.backend.shutdown();
        list.scrollBy(0, 100000);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null && screen.getString(R.string.something_wrong).equals(dialogMessage()));
        app.backend.start();
        // At the bottom a further downward scroll moves by 0 px, and PaginationListener ignores
        // anything that is not a positive dy. Scrolling up a little first lets the next downward
        // scroll request the lost page.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        // All 21 addresses are now loaded.
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void favouritesListEditRemove() {
        String token = Preferences.getUserDetails(RuntimeEnvironment.getApplication()).getAuth_token();
        // Marking menus 1 and 2 makes two favourites.
        for (String menuId : new String[]{"1", "2"}) {
            Map<String, RequestBody> params = new HashMap<>();
            params.put("auth_token", Utility.getRequestParam(token));
            params.put("menuId", Utility.getRequestParam(menuId));
            RetrofitClient.getInstance().markFavoriteUnFavorite(params).blockingFirst();
        }
        FavoritesActivity screen = AppRunner.launch(FavoritesActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 2);
        // The favourites list shows Cheese Burger first.
        assertEquals("Cheese Burger", text(list.getChildAt(0), R.id.tvTitle));
        View edit = screen.findViewById(R.id.btnEdit), remove = screen.findViewById(R.id.btnRemoveFromFavorites);
        edit.performClick();
        // Edit mode shows a checkbox on each row and hides the edit button.
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, edit.getVisibility());
        remove.performClick();
        // Removing with nothing selected only shows this message; button1 is the dialog's positive
        // button.
        assertEquals(screen.getString(R.string.please_select_at_least_one_item_to_remove), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        // Tapping a row in edit mode selects it.
        list.getChildAt(0).performClick();
        remove.performClick();
        // After the removal, one row is left and edit mode has ended.
        waitUntil(() -> list.getChildCount() == 1 && edit.getVisibility() == View.VISIBLE);
        back(screen);
        // The reload on resume must finish with no dialog left showing and the list unchanged.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getChildCount());
        assertEquals("Classic Burger", text(list.getChildAt(0), R.id.tvTitle));
        edit.performClick();
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        // A new edit session starts with nothing selected, so the earlier selection is not carried
        // over.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
    }
}
