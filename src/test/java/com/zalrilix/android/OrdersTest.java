/*
 * Follows orders from checkout through the backend's status steps under Robolectric, on a tall
 * screen by default so that lists lay out many rows. signIn, addBurger and order take the user's
 * own path from the address form through cart and checkout to the tracking screen, while
 * placeOrders adds orders straight through the API. advanceOrder moves an order one status at a
 * time, and the tests check tracking, the orders tab, paged history, receipts, reviews, push
 * messages and reminder notifications. Services are driven by calling their callbacks directly,
 * and notification taps are replayed from their saved intents through SplashActivity.
 */
package com.zalrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalrilix.android.activities.AddReviewActivity;
import com.zalrilix.android.activities.MainActivity;
import com.zalrilix.android.activities.MyCartActivity;
import com.zalrilix.android.activities.MyOrdersActivity;
import com.zalrilix.android.activities.OrderDetailsActivity;
import com.zalrilix.android.activities.ProductsActivity;
import com.zalrilix.android.activities.SplashActivity;
import com.zalrilix.android.activities.TrackOrderActivity;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AddressModel;
import com.zalrilix.android.network.MessagingService;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.services.NotificationJobService;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Orders placed through the checkout and moved on by the restaurant. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OrdersTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own AppRunner and backend.
     */
    private final AppRunner app = new AppRunner();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.backend.shutdown();
    }

    private static RecyclerView list(Activity screen, int id, int rows) {
        // Waits for the list to exist and for at least rows laid-out children; only rows that fit
        // on screen are laid out, which is why the class asks for a tall screen.
        AppRunner.waitUntil(() -> screen.findViewById(id) != null && ((RecyclerView) screen.findViewById(id)).getChildCount() >= rows);
        return screen.findViewById(id);
    }

    /** Taps a row of a list once the app has filled it, and starts the screen it opens. */
    private static Activity tapRow(Activity screen, int listId, int position, int buttonId) {
        // position + 1 children must be laid out before child position is read; getChildAt indexes
        // laid-out views, which match adapter positions only while the list is at its top.
        View row = list(screen, listId, position + 1).getChildAt(position);
        (buttonId == 0 ? row : row.findViewById(buttonId)).performClick();
        return AppRunner.next(screen);
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static List<String> rows(RecyclerView list, int textId) {
        // Rows without that view are skipped, so the result can be shorter than the child count.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(textId);
            if (v != null) texts.add(text(v));
        }
        return texts;
    }

    /** Signs in through the phone, code, city and area screens; gives the home screen. */
    private MainActivity signIn() {
        // City row 0, then area row 0, then the address form with all four fields filled, as in
        // HomeTest.
        Activity areas = tapRow(app.signIn(AppRunner.PHONE), R.id.recyclerView, 0, 0);
        list(areas, R.id.recyclerView, 1).getChildAt(0).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.etAddress, R.id.etFlatNumber, R.id.etBuildingName, R.id.etStreet})
            ((TextView) form.findViewById(id)).setText("Home 1");
        form.findViewById(R.id.btnSaveThisAddress).performClick();
        // Both location permissions are granted before home starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (MainActivity) AppRunner.next(areas);
    }

    /** From the home screen: the first category's first item to the cart; gives its detail screen, which asks to order more. */
    private static Activity addBurger(MainActivity home) {
        // Category row 0, then item row 0: the Classic Burger, product 1.
        Activity detail = tapRow(tapRow(home, R.id.recyclerViewCategories, 0, 0), R.id.recyclerView, 0, 0);
        detail.findViewById(R.id.btnAddToCart).performClick();
        // Waits for the dialog holding the view-my-cart button, which shows after the cart write.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnViewMyCart) != null);
        return detail;
    }

    /** From the home screen: the first burger to the cart, checkout, cash; gives the tracking screen. */
    private TrackOrderActivity order(MainActivity home) {
        Activity detail = addBurger(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewMyCart).performClick();
        Activity cart = AppRunner.next(detail);
        list(cart, R.id.recyclerViewItems, 1);
        cart.findViewById(R.id.btnProceedToCheckout).performClick();
        Activity checkout = AppRunner.next(cart);
        // When the branch button shows, the first branch is picked and the branch screen's result
        // is handed back to checkout with receiveResult, since Robolectric does not pass results
        // between activities on its own.
        if (checkout.findViewById(R.id.btnSelectBranch).getVisibility() == View.VISIBLE) {
            checkout.findViewById(R.id.btnSelectBranch).performClick();
            // The intent is peeked before next takes the screen, because receiveResult has to
            // match the intent that checkout started.
            Intent pick = shadowOf(checkout).peekNextStartedActivity();
            Activity branches = AppRunner.next(checkout);
            list(branches, R.id.recyclerView, 1).getChildAt(0).findViewById(R.id.btnSelect).performClick();
            shadowOf(checkout).receiveResult(pick, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
        }
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        return (TrackOrderActivity) AppRunner.next(checkout);
    }

    private int lastOrderId() {
        List<JsonObject> orders = app.backend.orders();
        // The last entry of the backend's list is taken to be the order placed last.
        return orders.get(orders.size() - 1).get("id").getAsInt();
    }

    /** The backend's data message about the order, which the host hands to the service. */
    private static void push(String type, int orderId) {
        // Calls onMessageReceived directly with a data-only message carrying type, orderId and
        // msg.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app").addData("type", type)
                .addData("orderId", String.valueOf(orderId)).addData("msg", "Order update").build());
        AppRunner.waitUntil(() -> true);
    }

    /** Orders of one burger to the user's address placed through the API, as from another device. */
    private static void placeOrders(Activity screen, int count) {
        // One map serves every call: one burger, product 1, to the saved address, paid in cash.
        Map<String, RequestBody> order = new HashMap<>();
        order.put("auth_token", Utility.getRequestParam(Preferences.getUserDetails(screen).getAuth_token()));
        order.put("cartItems", Utility.getRequestParam("[{\"id\":1,\"qty\":1}]"));
        order.put("deliveryType", Utility.getRequestParam("DELIVERY"));
        AddressModel address = Utility.convertObject(Preferences.getSharedPrefValue(screen, "ADDRESS", ""), AddressModel.class);
        order.put("addressId", Utility.getRequestParam(String.valueOf(address.getId())));
        order.put("paymentType", Utility.getRequestParam("CASH"));
        // blockingFirst waits for each reply, so all the orders exist on the backend before the
        // caller goes on.
        for (int i = 0; i < count; i++) RetrofitClient.getInstance().createOrder(order).blockingFirst();
    }

    private String s(int id) {
        return context.getString(id);
    }

    /** Taps the notification: its saved intent starts the start routing, which opens the screen it names. */
    private static Activity tap(Notification notification) {
        // The saved intent is the one wrapped by the notification's PendingIntent; it must name
        // SplashActivity, and the screen it starts is taken with next.
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), saved.getComponent().getClassName());
        return AppRunner.next(Robolectric.buildActivity(SplashActivity.class, saved).setup().get());
    }

    /** A pull on the list: its listener, which the gesture calls once its animation ends (it doesn't run under Robolectric). */
    private static void pullToRefresh(View swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void tracksDeliveryAndPickUp() {
        MainActivity home = signIn();
        TrackOrderActivity track = order(home);
        int delivery = lastOrderId();
        // The number of minutes varies, so only the shape is checked: the localized ETA prefix, a
        // number and the minutes word.
        assertTrue(text(track.findViewById(R.id.tvEstimatedTime)).matches(s(R.string.eta_) + " \\d+ " + s(R.string.mins)));
        assertEquals(s(R.string.estimated_delivery_time), text(track.findViewById(R.id.tvDeliveryText)));
        // A delivery order has four steps; the pick-up order further down has three, ending in
        // ready for pick-up.
        assertEquals(List.of(s(R.string.order_placed), s(R.string.order_received), s(R.string.your_food_is_on_the_way_),
                s(R.string.order_has_been_delivered)), rows(list(track, R.id.recyclerView, 4), R.id.tvStatus));
        assertEquals(View.VISIBLE, AppRunner.rebound(list(track, R.id.recyclerView, 4), 2, 0).findViewById(R.id.tvTime).getVisibility());
        String code = text(track.findViewById(R.id.tvOrderId));
        track.findViewById(R.id.btnOrderDetails).performClick();
        // The order details screen shows the same order code as tracking.
        assertEquals(code, text(AppRunner.next(track).findViewById(R.id.tvOrderId)));
        track.onBackPressed();
        // Back from tracking leads home, not back to checkout.
        home = (MainActivity) AppRunner.next(track);

        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 was selected just before, so this second order is a pick-up order, with an ETP and
        // the pick-up steps.
        track = order(home);
        int pickUp = lastOrderId();
        assertTrue(text(track.findViewById(R.id.tvEstimatedTime)).matches(s(R.string.etp_) + " \\d+ " + s(R.string.mins)));
        assertEquals(s(R.string.estimated_pic_up_time), text(track.findViewById(R.id.tvDeliveryText)));
        assertEquals(List.of(s(R.string.order_placed), s(R.string.order_received), s(R.string.your_food_is_ready_for_pick_up)),
                rows(list(track, R.id.recyclerView, 3), R.id.tvStatus));
        // Two steps put the delivery order on its way, while the pick-up order is still placed.
        app.backend.advanceOrder(delivery);
        app.backend.advanceOrder(delivery);
        track.onBackPressed();
        home = (MainActivity) AppRunner.next(track);

        // the orders tab lists the active orders, newest first, and a pull refreshes them
        ((BottomNavigationView) home.findViewById(R.id.bottomNavView)).setSelectedItemId(R.id.nav_bottom_track);
        // Newest first: the pick-up order still shows PLACED, and the delivery order shows on the
        // way.
        RecyclerView orders = list(home, R.id.recyclerView, 2);
        assertEquals(List.of("PLACED", s(R.string.on_the_way)), rows(orders, R.id.tvStatus));
        List<String> eta = rows(orders, R.id.tvETATime);
        // Pick-up rows show an ETP and delivery rows an ETA; the list itself is the failure
        // message.
        assertTrue(eta.toString(), eta.get(0).matches(s(R.string.etp_) + " \\d+ " + s(R.string.mins)) && eta.get(1).matches(s(R.string.eta_) + " \\d+ " + s(R.string.mins)));
        app.backend.advanceOrder(pickUp);
        app.backend.advanceOrder(pickUp);
        // Two steps make the pick-up order ready; the pull reloads the tab, and the wait sees both
        // statuses.
        pullToRefresh(home.findViewById(R.id.swipeRefresh));
        AppRunner.waitUntil(() -> rows(orders, R.id.tvStatus).equals(List.of(s(R.string.ready_for_pick_up), s(R.string.on_the_way))));

        // on its way: call the driver or the support line
        track = (TrackOrderActivity) tapRow(home, R.id.recyclerView, 1, 0);
        // Row 1 is the delivery order, which is on its way, so tracking offers a call to the
        // driver.
        track.findViewById(R.id.btnCallDriver).performClick();
        Intent dial = shadowOf(track).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+971502220001", dial.getDataString());
        // On the way, the bottom button becomes contact support and dials the same number HomeTest
        // finds stored as adminContactNo.
        assertEquals(s(R.string.contact_support), text(track.findViewById(R.id.btnOrderDetails)));
        track.findViewById(R.id.btnOrderDetails).performClick();
        assertEquals("tel:+97145550101", shadowOf(track).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void historyLoadsPageByPageAndRefreshesDuringAPage() {
        MainActivity home = signIn();
        // 21 orders give pages of 10, 10 and 1; three steps deliver each one, so all of them
        // appear in history.
        placeOrders(home, 21);
        for (JsonObject order : app.backend.orders())
            for (int step = 0; step < 3; step++) app.backend.advanceOrder(order.get("id").getAsInt());
        home.findViewById(R.id.btnProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOrderHistory).performClick();
        Activity history = AppRunner.next(home);
        RecyclerView delivered = list(history, R.id.recyclerView, 1);
        AppRunner.waitUntil(() -> delivered.getAdapter().getItemCount() == 10);

        // a pull while page 2 is still coming: the list is page 1 alone, whichever answer comes first
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipeRefresh);
        // The scroll that asks for page 2 and the pull both happen while the backend's monitor is
        // held, so page 2 is still pending when the pull starts.
        synchronized (app.backend) {
            delivered.scrollBy(0, 20000);
            AppRunner.waitUntil(() -> true);
            pullToRefresh(swipe);
        }
        // Waits at least a second, so a late page 2 answer would have arrived, and until the
        // spinner stops; the list must then hold page 1 alone.
        long answered = System.currentTimeMillis() + 1000;
        AppRunner.waitUntil(() -> System.currentTimeMillis() > answered && !swipe.isRefreshing());
        assertEquals(10, delivered.getAdapter().getItemCount());
        // At the bottom, another scroll down moves nothing and fires no scroll callback; backing
        // up 100 pixels lets the next scroll down reach the end again.
        delivered.scrollBy(0, -100);
        for (int count : new int[]{20, 21}) { // three pages: the third comes once the second has cleared isLoading
            delivered.scrollBy(0, 20000);
            AppRunner.waitUntil(() -> delivered.getAdapter().getItemCount() == count);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void ordersTabPagesAfterAPullAndAFailedPage() {
        MainActivity home = signIn();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavView)).setSelectedItemId(R.id.nav_bottom_track);
        // A new user has no orders, so the tab shows its empty view.
        AppRunner.waitUntil(() -> home.findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE);

        // 21 orders placed meanwhile (from another device): a pull shows them, page by page
        placeOrders(home, 21);
        // Orders placed through the API only appear once a pull refreshes the tab.
        pullToRefresh(home.findViewById(R.id.swipeRefresh));
        RecyclerView orders = home.findViewById(R.id.recyclerView);
        AppRunner.waitUntil(() -> orders.getAdapter().getItemCount() == 10);
        orders.scrollBy(0, 20000);
        AppRunner.waitUntil(() -> orders.getAdapter().getItemCount() == 20);

        // the third page fails (no connection): its spinner goes, and the next scroll loads it
        String backend = System.getProperty("zalrilix.baseUrl");
        // The test counts on requests taking their base URL from this property; nothing listens on
        // port 1 of localhost, so the page-3 request fails, and the old value is put back
        // afterwards.
        System.setProperty("zalrilix.baseUrl", "http://127.0.0.1:1/");
        orders.scrollBy(0, 20000);
        View progress = home.findViewById(R.id.progressBar);
        // The spinner shows at once for page 3 and goes away when the request fails.
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppRunner.waitUntil(() -> progress.getVisibility() == View.GONE);
        System.setProperty("zalrilix.baseUrl", backend);
        // The same back-up-then-scroll move as in the history test, so the end is reached again
        // and page 3 is asked for once more.
        orders.scrollBy(0, -100);
        orders.scrollBy(0, 20000);
        AppRunner.waitUntil(() -> orders.getAdapter().getItemCount() == 21);
    }

    @Test
    public void historyShowsTheReceiptAndReOrders() {
        MainActivity home = signIn();
        TrackOrderActivity track = order(home);
        for (int step = 0; step < 3; step++) app.backend.advanceOrder(lastOrderId());
        track.onBackPressed();
        home = (MainActivity) AppRunner.next(track);

        home.findViewById(R.id.linearShowPastOrders).performClick();
        View order = AppRunner.rebound(list(home, R.id.recyclerViewPastOrders, 2), 1, 0); // the view-all footer's holder
        assertEquals(View.VISIBLE, order.findViewById(R.id.btnReOrder).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.tvViewAll).getVisibility());
        Activity receipt = tapRow(home, R.id.recyclerViewPastOrders, 0, 0);
        assertTrue(receipt instanceof OrderDetailsActivity);
        assertEquals(List.of("1x Classic Burger"), rows(list(receipt, R.id.recyclerView, 1), R.id.tvTitle));
        assertEquals(s(R.string.cash_on_delivery), text(receipt.findViewById(R.id.tvPaymentMethod)));
        // One burger: 25.00 plus 10.00 delivery gives 35.00; with 5% VAT inside it, the taxable
        // amount is 35.00 / 1.05 = 33.33 and the VAT is 35.00 - 33.33 = 1.67.
        assertEquals("AED 25.00 AED 10.00 AED 33.33 AED 1.67 AED 35.00", String.join(" ", text(receipt.findViewById(R.id.tvSubTotal)),
                text(receipt.findViewById(R.id.tvDeliveryCharges)), text(receipt.findViewById(R.id.tvTaxableAmount)),
                text(receipt.findViewById(R.id.tvVat)), text(receipt.findViewById(R.id.tvTotalPrice))));

        // Row 1 of past orders is the view-all entry, which opens the full order history.
        Activity history = tapRow(home, R.id.recyclerViewPastOrders, 1, 0);
        assertTrue(history instanceof MyOrdersActivity);
        assertEquals(List.of("AED 35.00"), rows(list(history, R.id.recyclerView, 1), R.id.tvPrice));
        // Re-order on a history row fills the cart with that order's items and opens it.
        Activity cart = tapRow(history, R.id.recyclerView, 0, R.id.btnReOrder);
        assertEquals(List.of("Classic Burger"), rows(list(cart, R.id.recyclerViewItems, 1), R.id.tvTitle));
    }

    @Test
    public void reviewsADeliveredOrder() {
        MainActivity home = signIn();
        TrackOrderActivity track = order(home);
        for (int step = 0; step < 3; step++) app.backend.advanceOrder(lastOrderId());
        track.onBackPressed();
        home = (MainActivity) AppRunner.next(track);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavView)).setSelectedItemId(R.id.nav_bottom_track);
        // Three steps have delivered the order, so its tracking button now reads rate your order
        // and opens the review screen.
        track = (TrackOrderActivity) tapRow(home, R.id.recyclerView, 0, 0);
        assertEquals(s(R.string.rate_your_order), text(track.findViewById(R.id.btnOrderDetails)));
        track.findViewById(R.id.btnOrderDetails).performClick();

        Activity review = AppRunner.next(track);
        // Submit checks for a rating first, then a comment; each missing one gives its own toast
        // and keeps the screen open.
        review.findViewById(R.id.btnSubmit).performClick();
        assertEquals(s(R.string.please_rate_it_before_submitting), AppRunner.lastToast());
        // The good choice is stored on the backend as rating 4.
        review.findViewById(R.id.linearGood).performClick();
        review.findViewById(R.id.btnSubmit).performClick();
        assertEquals(s(R.string.please_add_some_comments), AppRunner.lastToast());
        ((TextView) review.findViewById(R.id.etReview)).setText("Hot and fresh");
        review.findViewById(R.id.btnSubmit).performClick();
        // A sent review returns to MainActivity with a thank-you toast.
        assertTrue(AppRunner.next(review) instanceof MainActivity);
        assertEquals(s(R.string.thank_you_for_your_feedback), AppRunner.lastToast());
        JsonObject order = app.backend.orders().get(0);
        assertEquals(4, order.get("rating").getAsInt());
        assertEquals("Hot and fresh", order.get("review").getAsString());
    }

    @Test
    public void pushMessagesRefreshOpenScreensAndRoute() {
        // A token given before sign-in is sent with sign-in and stored as the user's deviceToken.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("token-7");
        MainActivity home = signIn();
        assertEquals("token-7", app.backend.signIn("+971" + AppRunner.PHONE).get("deviceToken").getAsString());
        TrackOrderActivity track = order(home);
        int id = lastOrderId();
        String code = text(track.findViewById(R.id.tvOrderId));

        // the restaurant accepts the order: the tracking screen and the orders tab refresh
        app.backend.advanceOrder(id);
        push("order", id);
        // After the accept push, the tracking list grows to 5 rows, which shows that the open
        // screen reloaded.
        AppRunner.waitUntil(() -> ((RecyclerView) track.findViewById(R.id.recyclerView)).getChildCount() == 5);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavView)).setSelectedItemId(R.id.nav_bottom_track);
        // The orders tab shows the new RECEIVED status.
        assertEquals(List.of("RECEIVED"), rows(list(home, R.id.recyclerView, 1), R.id.tvStatus));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The first posted notification is for this order; tapping it opens tracking with the same
        // code.
        Activity tracked = tap(shadowOf(manager).getAllNotifications().get(0));
        AppRunner.waitUntil(() -> text(tracked.findViewById(R.id.tvOrderId)).equals(code));

        // delivered: the open screens ask for a review, and so does the notification
        app.backend.advanceOrder(id);
        app.backend.advanceOrder(id);
        push("rateOrder", id);
        // A rateOrder push makes the open tracking screen start the review screen, passing the
        // order id as a string extra.
        Intent review = shadowOf(track).getNextStartedActivity();
        assertEquals(AddReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(String.valueOf(id), review.getStringExtra("orderId"));
        // Other notifications are posted too, so the rating one is found by its title.
        Notification rate = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Rate Order!".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        Activity reviewScreen = tap(rate);
        assertTrue(reviewScreen instanceof AddReviewActivity);
        assertEquals(String.valueOf(id), reviewScreen.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void remindersPostNotificationsThatRoute() {
        MainActivity home = signIn();
        addBurger(home);
        // The cart add above schedules the cart reminder, and opening category 1 schedules the
        // browsing reminder.
        tapRow(home, R.id.recyclerViewCategories, 1, 0);

        // the scheduler runs the jobs that are due
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            // JobParameters is built by hand, carrying each pending job's id and extras, and the
            // job service runs it as the scheduler would.
            Robolectric.buildService(NotificationJobService.class).create().get().onStartJob(new JobParameters(null, null,
                    job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Each reminder notification is posted under its job's id, so the same constant finds it.
        Activity cart = tap(shadowOf(manager).getNotification(Constants.CART_JOB_ID));
        assertTrue(cart instanceof MyCartActivity);
        assertEquals(List.of("Classic Burger"), rows(list(cart, R.id.recyclerViewItems, 1), R.id.tvTitle));
        Activity menu = tap(shadowOf(manager).getNotification(Constants.BROWSING_JOB_ID));
        assertTrue(menu instanceof ProductsActivity);
        // The browsing reminder holds categoryId 2, so the menu it opens lands on tab 1.
        AppRunner.waitUntil(() -> ((ViewPager) menu.findViewById(R.id.viewPager)).getCurrentItem() == 1);
    }
}
