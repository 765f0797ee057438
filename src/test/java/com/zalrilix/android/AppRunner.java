package com.zalrilix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.zalrilix.android.activities.PhoneVerificationActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.RestaurantBackend;

/**
 * Runs the app under Robolectric for the tests and the launcher: the backend stand-in, activities
 * started as Android starts them, and the main looper run until the app has answered.
 */
public final class AppRunner {

    /** A valid mobile number of the picker's default country (+971). */
    public static final String PHONE = "501234567";
    /**
     * Each runner owns its own backend, so the caller must shut it down.
     */
    public final RestaurantBackend backend = new RestaurantBackend();

    public AppRunner() {
        // Android creates the manifest's content providers when the app's process starts;
        // Firebase's provider initialises FirebaseApp from the app's settings resources.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The Firebase provider is set up before the backend starts.
        backend.start();
    }

    /** Starts an activity with the extras, through its whole start-up. */
    public static <T extends Activity> T launch(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        if (extras != null) intent.putExtras(extras);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the app's threads and the network answer). */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds. The condition is checked after every idle, so one that
        // already holds returns even after the deadline.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            try {
                // The pause lets the app's background threads and the backend get on between runs
                // of the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the given one starts, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        // A one-slot array, because the lambda can only write through an effectively final
        // reference.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so a second call waits for a
        // later start.
        waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent[0].getComponent().getClassName());
            // The original intent is passed on, so the new activity sees the extras it was started
            // with.
            return Robolectric.buildActivity(cls, intent[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A holder bound at one position, then recycled for another, as a scrolled list does. */
    @SuppressWarnings("unchecked")
    public static View rebound(RecyclerView list, int first, int then) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder is made for the view type of first, and then is bound into it whatever its
        // own type is.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    /** The text of the last toast, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in through the phone and code screens; gives the screen that follows them. */
    public Activity signIn(String phone) {
        Activity screen = launch(PhoneVerificationActivity.class, null);
        ((TextView) screen.findViewById(R.id.etPhone)).setText(phone);
        screen.findViewById(R.id.btnRegister).performClick();
        Activity codeScreen = next(screen);
        ((TextView) codeScreen.findViewById(R.id.pinView)).setText(backend.codeFor("+971" + phone));
        return next(codeScreen);
    }
}
