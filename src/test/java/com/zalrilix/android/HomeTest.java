/*
 * Drives the home screen end to end under Robolectric, against the backend that each test's
 * AppRunner holds. Both tests first call home(), which walks sign-in, the city and area lists and
 * the address form to reach MainActivity. They then check what the screen stored in shared
 * preferences and what it shows, and what its tabs, lists, bottom bar and profile dialogs do.
 * Orders and settings made through RetrofitClient are checked against both the screen and the
 * backend, so the app and the test must talk to the same server.
 */
package com.zalrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.zalrilix.android.activities.BrowserActivity;
import com.zalrilix.android.activities.FavoritesActivity;
import com.zalrilix.android.activities.MainActivity;
import com.zalrilix.android.activities.MyAddressesActivity;
import com.zalrilix.android.activities.MyCartActivity;
import com.zalrilix.android.activities.MyOrdersActivity;
import com.zalrilix.android.activities.PhoneVerificationActivity;
import com.zalrilix.android.activities.ProductsActivity;
import com.zalrilix.android.models.AddressModel;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen and its profile sheets, after the real sign-in and first address. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Replaced for every test by setUp, so backend state from one test never reaches the next.
     */
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failing one, so no test leaves its backend running
        // for the next.
        app.backend.shutdown();
    }

    /** A new user signs in, picks the first city and area and saves the address: home opens. */
    private MainActivity home() {
        // A user with no saved address lands on the city list here, which is why home() goes on to
        // pick a city and an area.
        Activity cities = app.signIn(AppRunner.PHONE);
        // Row 0 of the city list leads to the area list, and row 0 there opens the address form as
        // a dialog.
        clickRow(cities.findViewById(R.id.recyclerView), 0);
        Activity areas = AppRunner.next(cities);
        clickRow(areas.findViewById(R.id.recyclerView), 0);
        // The form is looked up by its save button, so an older or different dialog still on
        // record is not taken by mistake.
        Dialog form = dialogWith(R.id.btnSaveThisAddress);
        // All four text fields get the same value so that saving passes the form's checks and
        // moves on to home.
        for (int id : new int[]{R.id.etAddress, R.id.etFlatNumber, R.id.etBuildingName, R.id.etStreet})
            ((TextView) form.findViewById(id)).setText("Home 1");
        form.findViewById(R.id.btnSaveThisAddress).performClick();
        // The cast fails the test at once if saving the address leads anywhere other than
        // MainActivity.
        return (MainActivity) AppRunner.next(areas);
    }

    private static void clickRow(RecyclerView list, int position) {
        // RecyclerView binds rows only after layout, so right after a screen starts the holder can
        // still be null; waiting avoids a NullPointerException on the next line.
        AppRunner.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String pref(String key) {
        // Reads shared preferences through the app's own helper, so the test sees exactly what the
        // app stored; a key that was never written reads as null.
        return Preferences.getSharedPrefValue(org.robolectric.RuntimeEnvironment.getApplication(), key);
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Waits for the newest shown dialog that holds the view. */
    private static Dialog dialogWith(int viewId) {
        // All three checks are needed: the latest dialog may be null, may already be dismissed, or
        // may be a different dialog that lacks the view.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeKeepsConfigAndTabShowsBannersCategoriesOrdersAndBottomBar() throws Exception {
        MainActivity main = home();
        // The config and the address are stored asynchronously after home opens, so both keys are
        // awaited before any stored value is compared.
        AppRunner.waitUntil(() -> pref("adminContactNo") != null && pref("ADDRESS") != null);
        assertEquals("5", pref("vat"));
        assertEquals("100", pref("minimumOrderValue"));
        assertEquals("+971501110100", pref("adminWhatsAppNo"));
        assertEquals("+97145550101", pref("adminContactNo"));
        assertEquals("Dubai", text(main, R.id.tvEmirate).getText().toString());
        // The delivery time is a range followed by the localized minutes word, so the expected
        // text is built from the app's string resource.
        assertEquals("20 - 40 " + main.getString(R.string.mins), text(main, R.id.tvDeliveryTime).getText().toString());

        ViewPager banners = main.findViewById(R.id.viewPagerBanners);
        // The banner adapter is only set once the banners arrive, so it must exist before its page
        // count is read.
        AppRunner.waitUntil(() -> banners.getAdapter() != null);
        assertEquals(3, banners.getAdapter().getCount());
        ViewGroup indicator = main.findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // One indicator child per banner page: 3 pages give 3 children.
        assertEquals(3, indicator.getChildCount());
        // A new user has no orders yet, so the past-orders frame stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.framePastOrders).getVisibility());

        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 1 is pick-up: selecting it stores DELIVERY_TYPE as PICK_UP, and the restart further
        // down expects that tab to be selected again.
        tabs.getTabAt(1).view.performClick();
        assertEquals("PICK_UP", pref("DELIVERY_TYPE"));

        RecyclerView categories = main.findViewById(R.id.recyclerViewCategories);
        // Category row 1 opens the menu for category 2 in this data, so position and categoryId
        // are not the same number.
        clickRow(categories, 1);
        ProductsActivity products = (ProductsActivity) AppRunner.next(main);
        assertEquals(2, products.categoryId);

        // an order placed and delivered shows on the next start, under show and hide
        AddressModel address = Utility.convertObject(pref("ADDRESS"), AddressModel.class);
        // The order is sent straight through the API with the address saved by home(), so it
        // belongs to this user without going through the cart screens.
        Map<String, RequestBody> order = new HashMap<>();
        order.put("auth_token", Utility.getRequestParam(Preferences.getUserDetails(main).getAuth_token()));
        order.put("cartItems", Utility.getRequestParam("[{\"id\":1,\"qty\":2}]"));
        order.put("deliveryType", Utility.getRequestParam("DELIVERY"));
        order.put("addressId", Utility.getRequestParam(String.valueOf(address.getId())));
        order.put("paymentType", Utility.getRequestParam("CASH"));
        // blockingFirst waits for the reply, so the order exists on the backend before its id is
        // read.
        RetrofitClient.getInstance().createOrder(order).blockingFirst();
        // Only one order has been placed, so entry 0 of the backend's list is this order.
        int orderId = app.backend.orders().get(0).get("id").getAsInt();
        while (!app.backend.advanceOrder(orderId).equals("DELIVERED")) ;

        // A fresh MainActivity shows what lasts across a start: the emirate and the pick-up tab
        // chosen earlier.
        MainActivity again = AppRunner.launch(MainActivity.class, null);
        assertEquals("Dubai", text(again, R.id.tvEmirate).getText().toString());
        assertEquals(1, ((TabLayout) again.findViewById(R.id.tabs)).getSelectedTabPosition());
        AppRunner.waitUntil(() -> again.findViewById(R.id.framePastOrders).getVisibility() == View.VISIBLE);
        RecyclerView past = again.findViewById(R.id.recyclerViewPastOrders);
        // Two adapter items for one past order: the order row plus the view-all entry that
        // OrdersTest opens from position 1.
        assertEquals(2, past.getAdapter().getItemCount());
        // The show/hide row toggles the list's visibility and swaps its label to hide; the second
        // click further down hides the list again.
        again.findViewById(R.id.linearShowPastOrders).performClick();
        assertEquals(View.VISIBLE, past.getVisibility());
        assertEquals(again.getString(R.string.hide), text(again, R.id.tvShowPastOrders).getText().toString());
        AppRunner.waitUntil(() -> past.findViewHolderForAdapterPosition(0) != null);
        // The order was sent with qty 2 of product 1, so the row reads 2x Classic Burger.
        assertEquals("2x Classic Burger", ((TextView) past.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvItems)).getText().toString().trim());
        again.findViewById(R.id.linearShowPastOrders).performClick();
        assertEquals(View.GONE, past.getVisibility());

        // bottom bar: orders, then the cart (a dialog while it is empty)
        BottomNavigationView nav = again.findViewById(R.id.bottomNavView);
        // Each bottom-bar selection is followed by a waitUntil with an always-true condition, used
        // only for what it runs before checking, so the fragment switch has taken effect.
        nav.setSelectedItemId(R.id.nav_bottom_track);
        AppRunner.waitUntil(() -> true);
        // Switching tabs shows and hides fragments found by tag, so HomeFragment still exists,
        // only hidden, while the orders tab is shown.
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("TrackFragment").isVisible());
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("HomeFragment").isHidden());
        nav.setSelectedItemId(R.id.nav_bottom_home);
        AppRunner.waitUntil(() -> true);
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());
        nav.setSelectedItemId(R.id.nav_bottom_cart);
        // With an empty cart, the cart item shows a message dialog and starts no activity, which
        // the next check confirms.
        Dialog empty = dialogWith(android.R.id.message);
        assertEquals(again.getString(R.string.please_add_some_items_to_cart_first), message(empty));
        assertNull(shadowOf(again).peekNextStartedActivity());
        ProductModel burger = new ProductModel();
        burger.setId(1);
        burger.setName("Classic Burger");
        burger.setType("simple");
        burger.setPrice(25);
        burger.setQty(1);
        burger.setMaxLimit(10);
        // A simple product is written straight into the app's cart database, so the second tap on
        // the cart item finds a non-empty cart and opens MyCartActivity.
        again.addToCartDatabase(burger);
        nav.setSelectedItemId(R.id.nav_bottom_cart);
        assertTrue(AppRunner.next(again) instanceof MyCartActivity);
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the platform message view inside an AlertDialog's layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void profileSheetsShowEditAndOpenTheUsersScreensAndLogOut() {
        MainActivity main = home();
        main.findViewById(R.id.btnProfile).performClick();
        Dialog profile = dialogWith(R.id.btnAccountInfo);
        // The phone is shown with the +971 prefix in front of AppRunner.PHONE, the same form the
        // backend's signIn is called with further down.
        assertEquals("+971" + AppRunner.PHONE, ((TextView) profile.findViewById(R.id.tvPhone)).getText().toString());
        // No e-mail has been saved yet, so its line is hidden; after the edit it shows the new
        // address.
        assertEquals(View.GONE, profile.findViewById(R.id.tvEmail).getVisibility());
        CompoundButton push = profile.findViewById(R.id.switchNotifications);
        // Push notifications start on; one click turns them off, checked both in the stored user
        // and in the backend's record.
        assertTrue(push.isChecked());
        push.performClick();
        AppRunner.waitUntil(() -> Preferences.getUserDetails(main).getPushNotification() == 0);
        assertEquals(0, app.backend.signIn("+971" + AppRunner.PHONE).get("pushNotification").getAsInt());

        // account info, then its edit: a bad e-mail is refused, good values are saved
        profile.findViewById(R.id.btnAccountInfo).performClick();
        Dialog info = dialogWith(R.id.btnEdit);
        info.findViewById(R.id.btnEdit).performClick();
        Dialog edit = dialogWith(R.id.btnSaveChanges);
        ((TextView) edit.findViewById(R.id.etName)).setText("Sam Lee");
        ((TextView) edit.findViewById(R.id.etEmail)).setText("sam@mail");
        // The first save uses sam@mail, which the app refuses with a toast; the stored name is
        // still the empty string, so nothing was saved.
        edit.findViewById(R.id.btnSaveChanges).performClick();
        assertEquals(main.getString(R.string.please_enter_a_valid_email_address), AppRunner.lastToast());
        assertEquals("", Preferences.getUserDetails(main).getName());
        ((TextView) edit.findViewById(R.id.etEmail)).setText("sam@mail.example");
        edit.findViewById(R.id.tvNationality).performClick();
        // The nationality field opens a list AlertDialog, and the loop walks its items until it
        // reaches Germany.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int germany = 0;
        while (!countries.getItemAtPosition(germany).equals("Germany")) germany++;
        // performItemClick with a null view still runs the list's click handler for that position,
        // which sets the field's text.
        countries.performItemClick(null, germany, germany);
        assertEquals("Germany", ((TextView) edit.findViewById(R.id.tvNationality)).getText().toString());
        edit.findViewById(R.id.btnSaveChanges).performClick();
        // A good save returns to the account info dialog, found again by its edit button, and the
        // values are checked in preferences and on the backend.
        Dialog saved = dialogWith(R.id.btnEdit);
        UserModel user = Preferences.getUserDetails(main);
        assertEquals("Sam Lee", user.getName());
        assertEquals("sam@mail.example", user.getEmail());
        assertEquals("Germany", user.getCountry());
        JsonObject onServer = app.backend.signIn("+971" + AppRunner.PHONE);
        assertEquals("Sam Lee", onServer.get("name").getAsString());
        assertEquals("Germany", ((TextView) saved.findViewById(R.id.tvNationality)).getText().toString());
        saved.findViewById(R.id.btnClose).performClick();
        // Closing account info brings the profile dialog back, now showing the new name and
        // e-mail.
        profile = dialogWith(R.id.btnLogout);
        assertEquals("Sam Lee", ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("sam@mail.example", ((TextView) profile.findViewById(R.id.tvEmail)).getText().toString());

        // Each profile button is paired with the activity class it must start.
        Object[][] buttons = {{R.id.btnOrderHistory, MyOrdersActivity.class}, {R.id.btnFavorites, FavoritesActivity.class},
                {R.id.btnSavedAddress, MyAddressesActivity.class}, {R.id.btnTerms, BrowserActivity.class}};
        for (Object[] button : buttons) {
            profile.findViewById((Integer) button[0]).performClick();
            // The activity's exact class is compared, not an instanceof check, so a screen of a
            // subclass would fail the test.
            assertEquals(button[1], AppRunner.next(main).getClass());
        }

        // The token is kept before logout so the test can check afterwards that the backend no
        // longer accepts it.
        String token = Preferences.getUserDetails(main).getAuth_token();
        profile.findViewById(R.id.btnLogout).performClick();
        // Logout clears the stored user and goes through the splash screen, which then opens phone
        // verification.
        Activity splash = AppRunner.next(main);
        assertNull(Preferences.getUserDetails(main));
        assertTrue(AppRunner.next(splash) instanceof PhoneVerificationActivity);
        Map<String, String> map = new HashMap<>();
        map.put("auth_token", token);
        // A failing call is turned into the string refused, so the check passes whether the
        // backend fails the request or answers without status true.
        Object reply = RetrofitClient.getInstance().getBanners(map).onErrorReturnItem("refused").blockingFirst();
        assertFalse(Utility.convertToString(reply).contains("\"status\":true"));
    }
}
