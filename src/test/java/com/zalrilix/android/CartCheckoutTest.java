/*
 * Drives the app end to end under Robolectric, from sign-in through menu, cart and checkout to
 * order tracking, checking totals, promo codes, offers, branch choice, a scheduled pick-up, card
 * payment and list-row recycling against a backend started for each test. Each screen change goes
 * through AppRunner.next, and each wait goes through AppRunner.waitUntil, which idles the main
 * looper until a condition holds and fails after fifteen seconds. Private helpers at the bottom
 * perform the user's steps by finding rows and buttons by their visible text, and read back what
 * the screens show. ShadowDialog.reset is called before any step that opens a dialog, so the
 * latest dialog found belongs to that step.
 */
package com.zalrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.google.gson.JsonObject;
import com.zalrilix.android.activities.CheckoutActivity;
import com.zalrilix.android.activities.MainActivity;
import com.zalrilix.android.activities.TrackOrderActivity;
import com.zalrilix.android.database.DatabaseClient;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gateway.PaymentGateway;

/** The cart, the checkout in cash and by card, and offers, from the sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own AppRunner and a
     * backend started afresh.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        // Stops this test's backend so the next test's instance can start its own.
        app.backend.shutdown();
    }

    @Test
    public void deliveryOrderInCashWithAPromoCode() {
        Activity menu = menu(home());
        add(menu, "Classic Burger", R.id.btnOrderMore);
        Activity cart = AppRunner.next(add(menu, "Cheese Burger", R.id.btnViewMyCart));
        assertEquals(2, rows(cart, R.id.recyclerViewItems).getChildCount());
        // The five figures are sub total, delivery, taxable amount, VAT and total. They split the
        // total as if it included 5% VAT: 50 + 10 = 60, 60 / 1.05 = 57.14, and 60 − 57.14 = 2.86.
        assertTotals(cart, "AED 50.00", "AED 10.00", "AED 57.14", "AED 2.86", "AED 60.00");
        // Adding to the cart leaves a job pending under CART_JOB_ID. The end of this test checks
        // that placing the order removes it.
        assertNotNull(jobs().getPendingJob(Constants.CART_JOB_ID));

        code(cart, "NOPE");
        // The wait matches on the message text inside the latest dialog. code() resets the dialog
        // record first, so an older dialog cannot satisfy it.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This promo code is not valid") != null);
        ShadowDialog.getLatestDialog().dismiss();
        // 5 off each burger: the Cheese Burger's own 3 off is already out of the sub total.
        code(cart, "burger5");
        AppRunner.waitUntil(() -> cart.findViewById(R.id.frameDiscount).isShown());
        assertEquals("- AED 10.00", text(cart, R.id.tvDiscountAmount));
        // The total drops by the 10 off: 60 − 10 = 50, taxable 50 / 1.05 = 47.62, VAT 2.38.
        assertTotals(cart, "AED 50.00", "AED 10.00", "AED 47.62", "AED 2.38", "AED 50.00");
        // Clears the applied code, so the next code replaces it rather than adding to it.
        cart.findViewById(R.id.btnCross).performClick();
        code(cart, "welcome10");
        AppRunner.waitUntil(() -> cart.findViewById(R.id.frameDiscount).isShown());
        // The code is typed in lower case but shown upper-cased once applied.
        assertEquals("WELCOME10", text(cart, R.id.etCouponCode));
        assertEquals("- AED 5.00", text(cart, R.id.tvDiscountAmount));
        // 5 off: 60 − 5 = 55, taxable 55 / 1.05 = 52.38, VAT 2.62.
        assertTotals(cart, "AED 50.00", "AED 10.00", "AED 52.38", "AED 2.62", "AED 55.00");

        Activity checkout = checkout(cart);
        // The checkout screen must repeat the cart's figures, discount included.
        assertTotals(checkout, "AED 50.00", "AED 10.00", "AED 52.38", "AED 2.62", "AED 55.00");
        assertEquals("Home\n12, Palm, 1st, Al Barsha, Dubai", text(checkout, R.id.tvPlace));
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        Activity track = AppRunner.next(checkout);
        // The tracking screen must also be told, through the fromCheckOut extra, that it was
        // opened from checkout.
        assertTrue(track instanceof TrackOrderActivity && track.getIntent().getBooleanExtra("fromCheckOut", false));
        JsonObject order = app.backend.orders().get(0);
        // Joins the order's fields into one string, so a single comparison reports all of them.
        // The 2 at the end is the number of cart items sent.
        assertEquals("DELIVERY CASH NOW WELCOME10 5.0 55.0 2", order.get("deliveryType").getAsString() + " " + order.get("paymentType").getAsString() + " "
                + order.get("whenToDeliver").getAsString() + " " + order.get("promoCode").getAsString() + " " + order.get("discount") + " "
                + order.get("totalPrice") + " " + order.getAsJsonArray("cartItems").size());
        // The cart's database rows are cleared after the order; the wait allows this to happen
        // asynchronously.
        AppRunner.waitUntil(() -> cartRows().isEmpty());
        assertNull(jobs().getPendingJob(Constants.CART_JOB_ID));
    }

    @Test
    public void offerFromTheListQuantityLimitMinimumOrderAndSwipeToDelete() {
        Activity cart = AppRunner.next(add(menu(home()), "Classic Burger", R.id.btnViewMyCart));
        cart.findViewById(R.id.btnCheckOffers).performClick();
        Activity offers = AppRunner.next(cart);
        RecyclerView list = rows(offers, R.id.recyclerView);
        // Each scroll to the end loads the next page. The wait is for the adapter to hold 20
        // items, then 21, so the test depends on how the backend pages its offers.
        for (int count : new int[]{20, 21}) {
            list.scrollBy(0, 100000);
            AppRunner.waitUntil(() -> list.getAdapter().getItemCount() == count);
        }
        list.scrollToPosition(0);
        row(offers, "WELCOME10").findViewById(R.id.btnApplyCode).performClick();
        // Applying an offer finishes the offers screen with a result instead of starting another
        // screen.
        assertTrue(offers.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the offers
        // screen's result code and intent are handed to the cart by hand.
        shadowOf(cart).receiveResult(offers.getIntent(), shadowOf(offers).getResultCode(), shadowOf(offers).getResultIntent());
        // Under the offer's minimum (50) there is no discount; under the minimum order (100) delivery is paid.
        AppRunner.waitUntil(() -> "WELCOME10".equals(text(cart, R.id.etCouponCode)));
        assertEquals("Sub total should be greater than AED 50.00 to get the discount.", text(cart, R.id.tvDiscountText));
        assertTrue(!cart.findViewById(R.id.frameDiscount).isShown());
        // With no discount, 25 + 10 = 35, taxable 35 / 1.05 = 33.33, VAT 1.67.
        assertTotals(cart, "AED 25.00", "AED 10.00", "AED 33.33", "AED 1.67", "AED 35.00");

        View row = rows(cart, R.id.recyclerViewItems).getChildAt(0);
        // Starting from 1, twelve taps would reach 13. The next line checks that the quantity
        // stops at 10.
        for (int i = 0; i < 12; i++) row.findViewById(R.id.btnPlus).performClick();
        assertEquals("10", ((TextView) row.findViewById(R.id.tvQuantity)).getText().toString());
        assertEquals("- AED 20.00", text(cart, R.id.tvDiscountAmount));
        // 10 × 25 = 250 passes the minimum order, so delivery is 0; with 20 off, the total is 230,
        // taxable 230 / 1.05 = 219.05, VAT 10.95.
        assertTotals(cart, "AED 250.00", "AED 0.00", "AED 219.05", "AED 10.95", "AED 230.00");

        swipeAndTapDelete(rows(cart, R.id.recyclerViewItems));
        // Deleting the only item closes the cart screen.
        assertTrue(cart.isFinishing());
        AppRunner.waitUntil(() -> cartRows().isEmpty());
    }

    @Test
    public void pickUpOrderForLaterThenReorder() {
        // The plain home screen is kept, so the pick-up choice can be made on it before the menu
        // is opened.
        Activity main = home();
        ((View) find(main.getWindow().getDecorView(), "Pick up").getParent()).performClick();
        Activity cart = AppRunner.next(add(menu(main), "Burger Meal", R.id.btnViewMyCart));
        assertTrue(!cart.findViewById(R.id.frameDeliveryCharges).isShown());
        Activity checkout = checkout(cart);
        assertEquals("Pick-up branch", text(checkout, R.id.tvPlaceTitle));
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        // Placing the order without a branch only shows a toast; the test then goes on to choose a
        // branch.
        assertEquals("Please select a branch", AppRunner.lastToast());

        checkout.findViewById(R.id.btnSelectBranch).performClick();
        Activity branches = AppRunner.next(checkout);
        // On a slow line the user picks Abu Dhabi, then Sharjah before Abu Dhabi's branches come:
        // only Sharjah's show. Then back to Dubai.
        Spinner cities = branches.findViewById(R.id.spinnerCities);
        // Waits until Dubai's branches are listed, so the city changes below start from a loaded
        // list.
        row(branches, "Al Barsha Branch");
        // Both selections, index 1 and then index 2, are made inside one block synchronized on the
        // backend object, with only a looper idle between them; this is how the test arranges the
        // slow line described above.
        synchronized (app.backend) {
            for (int city = 1; city <= 2; city++) {
                cities.setSelection(city);
                AppRunner.waitUntil(() -> true);
            }
        }
        // Gives the late answers a second to arrive, so an answer for the first city applied last
        // would show in the count below.
        long answered = System.currentTimeMillis() + 1000;
        AppRunner.waitUntil(() -> System.currentTimeMillis() > answered);
        // Exactly one row means only the second city's single branch is listed.
        assertEquals(1, rows(branches, R.id.recyclerView).getAdapter().getItemCount());
        row(branches, "Al Majaz Branch");
        cities.setSelection(0);
        row(branches, "Al Barsha Branch").findViewById(R.id.btnSelect).performClick();
        // As with the offers screen, the branch screen's result is delivered to checkout by hand.
        shadowOf(checkout).receiveResult(branches.getIntent(), shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
        assertEquals("Al Barsha Branch\nAl Barsha 1, Street 12, Dubai", text(checkout, R.id.tvPlace));

        // Clears earlier dialogs, so the wait below can only match the dialog opened by choosing
        // "for later".
        ShadowDialog.reset();
        checkout.findViewById(R.id.rbForLater).performClick();
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spinnerDate) != null);
        Dialog later = ShadowDialog.getLatestDialog();
        ((Spinner) later.findViewById(R.id.spinnerDate)).setSelection(2); // tomorrow
        // Reads the chosen date back from the spinner's text, using the same day-month-year
        // pattern as the spinner, so the order's date can be compared with it.
        LocalDate tomorrow = LocalDate.parse(((Spinner) later.findViewById(R.id.spinnerDate)).getSelectedItem().toString(),
                DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.getDefault()));
        // The time spinner fills only after a date is chosen, so the test waits for more than one
        // entry before picking index 1.
        AppRunner.waitUntil(() -> ((Spinner) later.findViewById(R.id.spinnerTime)).getCount() > 1);
        ((Spinner) later.findViewById(R.id.spinnerTime)).setSelection(1); // the opening time
        later.findViewById(R.id.btnConfirm).performClick();
        assertTrue(text(checkout, R.id.tvDateTime).endsWith(" AM") || text(checkout, R.id.tvDateTime).endsWith(" PM"));
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        AppRunner.next(checkout);
        JsonObject order = app.backend.orders().get(0);
        assertEquals("PICK_UP LATER 1", order.get("deliveryType").getAsString() + " " + order.get("whenToDeliver").getAsString() + " "
                + order.getAsJsonObject("branch").get("id"));
        // LocalDate prints as ISO year-month-day, so this prefix matches an ISO date-time on the
        // chosen day.
        assertTrue(order.get("dateTime").getAsString().startsWith(tomorrow + "T"));

        // Delivered, it shows among the recent orders on the home screen; re-order fills the cart.
        for (int i = 0; i < 3; i++) app.backend.advanceOrder(order.get("id").getAsInt());
        // A fresh home screen is launched, so it loads past orders after the backend has advanced
        // the order.
        Activity home = AppRunner.launch(MainActivity.class, null);
        AppRunner.waitUntil(() -> home.findViewById(R.id.framePastOrders).isShown());
        home.findViewById(R.id.linearShowPastOrders).performClick();
        rows(home, R.id.recyclerViewPastOrders).getChildAt(0).findViewById(R.id.btnReOrder).performClick();
        Activity reorder = AppRunner.next(home);
        assertEquals("1", ((TextView) row(reorder, "Burger Meal").findViewById(R.id.tvQuantity)).getText().toString());
        assertEquals("AED 38.00", text(reorder, R.id.tvSubTotal));
        // The reorder leaves exactly one row in the cart database, not one added to leftovers.
        assertEquals(1, cartRows().size());
    }

    @Test
    public void cardPaymentIsCheckedThenOrderedOnlyOncePaid() throws Exception {
        // The payment gateway is started with the app's client key and is shut down in the finally
        // block even if an assertion fails.
        PaymentGateway gateway = new PaymentGateway(Constants.PAY_TAB_CLIENT_KEY);
        gateway.start();
        // The property is cleared in finally, so it cannot leak into later tests in the same JVM.
        System.setProperty("robolectric.createActivityContexts", "true"); // a device gives every activity a display
        try {
            Activity cart = AppRunner.next(add(menu(home()), "Classic Burger", R.id.btnViewMyCart));
            Activity checkout = checkout(cart);
            checkout.findViewById(R.id.rbCard).performClick();
            checkout.findViewById(R.id.btnPlaceOrder).performClick();
            // A new user has no e-mail: the library's check names what is missing and closes the screen.
            AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
            // The alert's message is the library's missing-field name, compared exactly.
            assertEquals("BillingEmailEmpty", shadowOf(failed).getMessage().toString());
            failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the alert is dismissed, the checkout screen finishes by itself, and the test
            // waits for that.
            AppRunner.waitUntil(checkout::isFinishing);

            // The e-mail is set straight through the API with the signed-in user's token. The
            // returned "result" object is then saved as the user's details, so the next checkout
            // finds an e-mail.
            UserModel user = Preferences.getUserDetails(cart);
            Object saved = RetrofitClient.getInstance().updateProfile(Map.of("auth_token", Utility.getRequestParam(user.getAuth_token()),
                    "email", Utility.getRequestParam("sam@mail.example"))).blockingFirst();
            Preferences.saveLoginDefaults(cart, Utility.convertObject(new JSONObject(Utility.convertToString(saved)).getJSONObject("result").toString(), UserModel.class));
            // The earlier checkout screen has finished, so a new one is opened from the same cart.
            Activity card = checkout(cart);
            card.findViewById(R.id.rbCard).performClick();
            // Cleared so the "Payment not completed" wait matches only the dialog from this tap.
            ShadowDialog.reset();
            card.findViewById(R.id.btnPlaceOrder).performClick();
            AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Payment not completed") != null);
            // An unpaid card attempt must not create an order on the backend.
            assertTrue(app.backend.orders().isEmpty());

            // After this transaction is marked paid, the same button places the order.
            gateway.markPaid("TST1");
            card.findViewById(R.id.btnPlaceOrder).performClick();
            assertTrue(AppRunner.next(card) instanceof TrackOrderActivity);
            JsonObject order = app.backend.orders().get(0);
            // itemsPrice is the one burger's 25.0.
            assertEquals("CARD 25.0", order.get("paymentType").getAsString() + " " + order.get("itemsPrice"));
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
            gateway.shutdown();
        }
    }

    @Test
    public void cartRowRecycledFromAnOpenMealHidesItsDetails() {
        Activity menu = menu(home());
        add(menu, "Burger Meal", R.id.btnOrderMore);
        Activity cart = AppRunner.next(add(menu, "Classic Burger", R.id.btnViewMyCart));
        RecyclerView list = rows(cart, R.id.recyclerViewItems);
        // View type 0 is used for both positions, so both rows must share that type.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(recycled, 0);
        assertEquals("Burger Meal", ((TextView) recycled.itemView.findViewById(R.id.tvTitle)).getText().toString());
        // Opens the meal's details, so the rebind to the second row has visible details to hide.
        recycled.itemView.findViewById(R.id.tvShowDetails).performClick();
        list.getAdapter().bindViewHolder(recycled, 1);
        // The holder rebound to the plain burger must not keep the meal's details open.
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.tvDetails).getVisibility());
        ImageView image = recycled.itemView.findViewById(R.id.productImage);
        // Waits for the rebound row's image request to finish before the test ends.
        AppRunner.waitUntil(() -> !(image.getDrawable() instanceof CircularProgressDrawable)); // its image request is answered
    }

    // ---- the user's steps ----

    /** Signs in, picks Dubai and Al Barsha (delivery 10) and saves the address: the home screen. */
    private Activity home() {
        // signIn gives the screen after sign-in, where a city is picked.
        Activity cities = app.signIn(AppRunner.PHONE);
        row(cities, "Dubai").performClick();
        Activity areas = AppRunner.next(cities);
        row(areas, "Al Barsha").performClick();
        // Picking an area opens the address dialog, and the test fills in its fields.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.etAddress)).setText("Home");
        ((TextView) d.findViewById(R.id.etFlatNumber)).setText("12");
        ((TextView) d.findViewById(R.id.etBuildingName)).setText("Palm");
        ((TextView) d.findViewById(R.id.etStreet)).setText("1st");
        d.findViewById(R.id.btnSaveThisAddress).performClick();
        // Saving the address leads to the home screen, which is returned.
        return AppRunner.next(areas);
    }

    private static Activity menu(Activity main) {
        // Opening the "Burgers" category gives the menu screen.
        row(main, "Burgers").performClick();
        return AppRunner.next(main);
    }

    /** Opens the product from the menu, adds it to the cart and answers the order-more dialog. */
    private static Activity add(Activity menu, String name, int button) {
        row(menu, name).performClick();
        Activity detail = AppRunner.next(menu);
        // Reset so the dialog found below is the one opened by adding to the cart.
        ShadowDialog.reset();
        // The chosen button (order more, or view my cart) is tapped only once the dialog holding
        // it is shown.
        detail.findViewById(R.id.btnAddToCart).performClick();
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The detail screen is returned, because the view-my-cart button starts the cart from it,
        // which callers collect with AppRunner.next.
        return detail;
    }

    private static void code(Activity cart, String code) {
        // Clears earlier dialogs, so waits on the code's result see only dialogs opened by
        // applying it.
        ShadowDialog.reset();
        ((TextView) cart.findViewById(R.id.etCouponCode)).setText(code);
        ((TextView) cart.findViewById(R.id.etCouponCode)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Location on and its permissions granted, as on the device; then proceed to checkout. */
    private static Activity checkout(Activity cart) {
        // Permissions and GPS are set on the application's shadow, so they hold for every activity
        // opened after this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        cart.findViewById(R.id.btnProceedToCheckout).performClick();
        Activity checkout = AppRunner.next(cart);
        // Fails at once if proceeding leads anywhere other than the checkout screen.
        assertTrue(checkout instanceof CheckoutActivity);
        return checkout;
    }

    /** Swipes the first row to the left and taps the delete button it uncovers. */
    private static void swipeAndTapDelete(RecyclerView list) {
        View first = list.getChildAt(0);
        // The swipe starts 5 px inside the right edge, at the vertical centre of the first row.
        float y = first.getTop() + first.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart, each 1/12 of the width further left, end the finger 10/12 of
            // the width from the start. The list is drawn after each move, so drawing that follows
            // the touch keeps pace.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 12f, y, 0));
            list.draw(canvas);
        }
        // Lifting at the last move's position leaves the row swiped open rather than cancelled.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - list.getWidth() * 10 / 12f, y, 0));
        // Lets the settle animation run to its end before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t = SystemClock.uptimeMillis();
        // The tap lands where the swipe began, on the uncovered right-hand area where the delete
        // button is.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // ---- what the screens show ----

    private static void assertTotals(Activity a, String subTotal, String delivery, String taxable, String vat, String total) {
        // All five figures are joined into one string, so a failure shows every value at once.
        assertEquals(subTotal + " " + delivery + " " + taxable + " " + vat + " " + total, text(a, R.id.tvSubTotal) + " "
                + text(a, R.id.tvDeliveryCharges) + " " + text(a, R.id.tvTaxableAmount) + " " + text(a, R.id.tvVat) + " " + text(a, R.id.tvTotalPrice));
    }

    private static String text(Activity a, int id) {
        // The view is cast to TextView, so the id must belong to a TextView or one of its
        // subclasses.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Waits until the list has laid out at least one row, or fails after the runner's timeout.
        AppRunner.waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** The list row showing this text, once it is shown. */
    private static View row(Activity a, String text) {
        View[] found = new View[1];
        // Waits until a shown view with exactly this text exists anywhere in the window.
        AppRunner.waitUntil(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
        // Climbs to the view whose parent is the RecyclerView, so the match must sit inside a list
        // row; the whole row is returned, so callers can click it or look up its buttons.
        View v = found[0];
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Only exact whole-text matches on shown views count, and the search is depth-first, so
        // the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static JobScheduler jobs() {
        // The application's scheduler, which the app uses for its cart job.
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

    private static List<?> cartRows() {
        // The query runs on the common pool, and join waits for its result, keeping it off the
        // thread the test runs on.
        return CompletableFuture.supplyAsync(() -> DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase().productDao().getAll()).join();
    }
}
