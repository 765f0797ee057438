/*
 * Robolectric tests that drive the app's sign-in flow through its screens. The splash screen
 * routes new and signed-in users, notification extras and links, then the phone screen sends a
 * code, the code screen checks it, and a city and area are picked to save the first address. Each
 * test works through one AppRunner, whose backend is shut down after every test. The helpers read
 * the next activity a screen started, or wait until a list or condition settles. Sign-in state
 * written by app.signIn or by a verified code is read by later launches in the same test, so a
 * launch's route depends on what ran before it.
 */
package com.zalrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.CountryCodePicker;
import com.zalrilix.android.activities.AddReviewActivity;
import com.zalrilix.android.activities.CodeVerificationActivity;
import com.zalrilix.android.activities.MainActivity;
import com.zalrilix.android.activities.MyCartActivity;
import com.zalrilix.android.activities.PhoneVerificationActivity;
import com.zalrilix.android.activities.ProductsActivity;
import com.zalrilix.android.activities.SearchAreasActivity;
import com.zalrilix.android.activities.SelectEmiratesActivity;
import com.zalrilix.android.activities.SplashActivity;
import com.zalrilix.android.activities.TrackOrderActivity;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start routing, phone login, code check and the first address. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * JUnit makes a new instance of the class for each test method, so each test gets its own
     * runner and backend.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so the backend is stopped either way.
        app.backend.shutdown();
    }

    /**
     * Waits until the given activity has started another one and returns that Intent;
     * Robolectric's getNextStartedActivity removes the intent it returns, so repeated calls see
     * each start in turn.
     */
    private static Intent started(Activity from) {
        // A one-element array lets the lambda store the intent, since Java lambdas may only
        // capture effectively final locals.
        Intent[] intent = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent found, which is the
        // one returned.
        AppRunner.waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * Compares by class name because the started Intent names its target only through its
     * component.
     */
    private static void assertStarts(Activity from, Class<?> cls) {
        assertEquals(cls.getName(), started(from).getComponent().getClassName());
    }

    /**
     * Takes alternating keys and values, e.g. extras("type", "order", "orderId", "8") puts two
     * strings; an odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Bundle extras(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return bundle;
    }

    /**
     * Builds the splash screen with the link as the Intent's data; setup() takes it through
     * create, start and resume, so its routing runs before this returns.
     */
    private static Activity splashWithLink(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).setData(Uri.parse(link));
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * The view must be a TextView or the cast throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter holds exactly rows items and the RecyclerView has laid out that many
     * child views, because rowTitle and the taps read rows by child index.
     */
    private static RecyclerView listOf(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AppRunner.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /**
     * Reads from the laid-out child at that index, so it relies on listOf having waited for the
     * children.
     */
    private static String rowTitle(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvTitle)).getText().toString();
    }

    // Firebase's token failure may toast at any time, so the toasts shown by the tap are searched.
    private static boolean tapShows(Activity activity, int button, String message) {
        // Clears earlier toasts so only toasts that follow this tap are searched.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        AppRunner.waitUntil(() -> true);
        // Searches every toast shown since the reset, not just the latest one.
        return ShadowToast.showedToast(message);
    }

    @Test
    public void startRoutesNewAndSignedInUsers() {
        // With nobody signed in the splash leads to the phone screen; after app.signIn the same
        // launch leads to the home screen.
        assertTrue(AppRunner.next(AppRunner.launch(SplashActivity.class, null)) instanceof PhoneVerificationActivity);
        app.signIn(AppRunner.PHONE);
        assertTrue(AppRunner.next(AppRunner.launch(SplashActivity.class, null)) instanceof MainActivity);
    }

    @Test
    public void notificationAndLinkExtrasRoute() {
        // A rateOrder notification opens the review screen and passes its orderId string through
        // unchanged.
        Intent intent = started(AppRunner.launch(SplashActivity.class, extras("type", "rateOrder", "orderId", "7")));
        assertEquals(AddReviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("orderId"));
        intent = started(AppRunner.launch(SplashActivity.class, extras("type", "order", "orderId", "8")));
        assertEquals(TrackOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("orderId"));
        // A cart reminder carries no orderId and opens the cart.
        assertStarts(AppRunner.launch(SplashActivity.class, extras("type", "CART_REMINDER")), MyCartActivity.class);
        Bundle browsing = extras("type", "BROWSING_REMINDER");
        // extras only puts strings, so the integer category id is added separately and read back
        // with getIntExtra.
        browsing.putInt("categoryId", 2);
        intent = started(AppRunner.launch(SplashActivity.class, browsing));
        assertEquals(ProductsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("categoryId", 0));
        // The products screen is also told that it was opened from a notification.
        assertTrue(intent.getBooleanExtra("fromNotificationClick", false));

        // Links route only a signed-in user; anyone else takes the normal start.
        assertStarts(splashWithLink("zalrilix://open?type=rateOrder&orderId=9"), PhoneVerificationActivity.class);
        // Signing in changes the outcome for the same link, which now opens the review screen with
        // the link's orderId.
        app.signIn(AppRunner.PHONE);
        intent = started(splashWithLink("zalrilix://open?type=rateOrder&orderId=9"));
        assertEquals(AddReviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9", intent.getStringExtra("orderId"));
        // An offer link carries no orderId and opens the products screen.
        assertStarts(splashWithLink("zalrilix://open?type=offer"), ProductsActivity.class);
    }

    @Test
    public void phoneLoginChecksTheNumberAndSendsACode() {
        Activity screen = AppRunner.launch(PhoneVerificationActivity.class, null);
        String invalid = screen.getString(R.string.please_enter_a_valid_phone_number);
        // "+971" always leads the number, so an empty field fails the validity check.
        for (String number : new String[]{"", "12345"}) {
            ((TextView) screen.findViewById(R.id.etPhone)).setText(number);
            // Both the empty field and the short number show the same invalid-number toast.
            assertTrue(tapShows(screen, R.id.btnRegister, invalid));
            // Nothing may start after a rejected number.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        ((TextView) screen.findViewById(R.id.etPhone)).setText(AppRunner.PHONE);
        screen.findViewById(R.id.btnRegister).performClick();
        Intent intent = started(screen);
        assertEquals(CodeVerificationActivity.class.getName(), intent.getComponent().getClassName());
        // The phone extra is the "+971" prefix joined to the digits typed, and an auth token is
        // passed along to the code screen.
        assertEquals("+971" + AppRunner.PHONE, intent.getStringExtra("phone"));
        assertNotNull(intent.getStringExtra("auth_token"));
        // The backend now holds a code for the full international number, the form in which the
        // code screen later looks it up.
        assertNotNull(app.backend.codeFor("+971" + AppRunner.PHONE));

        // A US number is formatted as typed (201-555-0123); only its digits are sent.
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode("US");
        TextView field = screen.findViewById(R.id.etPhone);
        field.setText("");
        // Digits are appended one at a time, as typing would enter them, and the field shows them
        // formatted as 201-555-0123.
        for (char digit : "2015550123".toCharArray()) field.append(String.valueOf(digit));
        assertEquals("201-555-0123", field.getText().toString());
        screen.findViewById(R.id.btnRegister).performClick();
        // The dashes are dropped and the picker's +1 prefix leads, giving "+12015550123".
        assertEquals("+12015550123", started(screen).getStringExtra("phone"));
        assertNotNull(app.backend.codeFor("+12015550123"));
    }

    @Test
    public void codeCheckAndSendNewCode() {
        // The code screen is reached through a real send so that the backend holds a code for this
        // number.
        Activity phone = AppRunner.launch(PhoneVerificationActivity.class, null);
        ((TextView) phone.findViewById(R.id.etPhone)).setText(AppRunner.PHONE);
        phone.findViewById(R.id.btnRegister).performClick();
        Activity screen = AppRunner.next(phone);
        TextView pin = screen.findViewById(R.id.pinView);
        View sendNewCode = screen.findViewById(R.id.tvSendNewCode);

        // An empty PIN and a two-digit PIN show different toasts.
        assertTrue(tapShows(screen, R.id.btnVerify, screen.getString(R.string.please_enter_otp_code)));
        pin.setText("12");
        assertTrue(tapShows(screen, R.id.btnVerify, screen.getString(R.string.please_enter_a_valid_code)));

        // The resend link starts hidden while the timer runs.
        assertEquals(View.GONE, sendNewCode.getVisibility());
        // Advances the main looper by 59 seconds of simulated time, after which the link must be
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(View.VISIBLE, sendNewCode.getVisibility());
        sendNewCode.performClick();
        // After a resend the link hides again, a dialog confirms, and the timer view shows once
        // more.
        AppRunner.waitUntil(() -> sendNewCode.getVisibility() == View.GONE);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.we_sent_a_new_code),
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvTimer).getVisibility());
        // Dismissed so that the dialog does not stay on screen over the verification that follows.
        sent.dismiss();

        // Setting the right code alone starts the next screen; no tap on the verify button is
        // made.
        pin.setText(app.backend.codeFor("+971" + AppRunner.PHONE));
        assertStarts(screen, SelectEmiratesActivity.class);
        // A verified code leaves the user signed in and the stored details marked as
        // phone-verified.
        assertTrue(Preferences.isUserLoggedIn(screen));
        assertEquals(1, Preferences.getUserDetails(screen).getIsPhoneVerified());
    }

    @Test
    public void firstAddressIsSavedFromCityAndArea() {
        // signIn returns the city list, whose first of three rows is Dubai.
        Activity cities = app.signIn(AppRunner.PHONE);
        RecyclerView list = listOf(cities, 3);
        assertEquals("Dubai", rowTitle(list, 0));
        list.getChildAt(0).performClick();
        // The area screen is titled with the city picked on the previous screen.
        Activity areas = AppRunner.next(cities);
        assertEquals("Dubai", text(areas, R.id.tvTitle));
        // Typing "BAR" narrows the four areas to one, Al Barsha, so the search ignores case.
        list = listOf(areas, 4);
        ((TextView) areas.findViewById(R.id.etSearch)).setText("BAR");
        list = listOf(areas, 1);
        assertEquals("Al Barsha", rowTitle(list, 0));
        list.getChildAt(0).performClick();

        // The address form is found by its save button's root view, and its locality field is
        // already filled with the city.
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveThisAddress).getRootView();
        assertEquals("Dubai", ((TextView) form.findViewById(R.id.etLocality)).getText().toString());
        ((TextView) form.findViewById(R.id.etAddress)).setText("Home");
        ((TextView) form.findViewById(R.id.etFlatNumber)).setText("12");
        ((TextView) form.findViewById(R.id.etBuildingName)).setText("Palm Tower");
        ((TextView) form.findViewById(R.id.etStreet)).setText("5th Street");
        // Saving the form opens the home screen, flagged as coming from registration.
        form.findViewById(R.id.btnSaveThisAddress).performClick();
        Activity home = AppRunner.next(areas);
        assertTrue(home instanceof MainActivity && home.getIntent().getBooleanExtra("fromRegister", false));

        // Reads the saved addresses back through the same API client, using the stored auth token.
        Map<String, String> query = Map.of("auth_token", Preferences.getUserDetails(areas).getAuth_token(), "language", "en");
        // blockingFirst waits for the first response before the JSON text is checked.
        String saved = Utility.convertToString(RetrofitClient.getInstance().getMyAddresses(query).blockingFirst());
        // The first address must be the default delivery address and hold the area, the building
        // name and the value 25.2048; on failure the JSON is printed as the message.
        assertTrue(saved, saved.contains("\"isDefaultDeliveryAddress\":\"YES\"") && saved.contains("Al Barsha")
                && saved.contains("Palm Tower") && saved.contains("25.2048"));
    }
}
