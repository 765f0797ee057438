/*
 * Routes the app's launch to its first screen. A deep-link URI with a non-empty type query
 * parameter goes straight to the review or products screen when the user is logged in. Otherwise,
 * notification extras on the intent choose review, order tracking, cart or products. With neither,
 * a 1500 ms timer picks the main screen or phone verification. The timer field is created on that
 * delayed path and shared with onDestroy, which cancels it so no route fires after the activity is
 * gone.
 */
package com.zalrilix.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivitySplashBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window may lay out beyond the screen insets, so content can draw under the system
        // bars; on API 23 and above the system UI visibility flags are reset to 0.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(0);

        final ActivitySplashBinding binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Uri uri = getIntent().getData();

        if (uri != null) {
            String orderId = uri.getQueryParameter("orderId");
            String type = uri.getQueryParameter("type");
            boolean isLogin = Preferences.isUserLoggedIn(activity);

            // A missing or empty type, or a logged-out user, drops to extras-based routing, so the
            // link path opens a screen only when a session exists.
            if (type != null && !type.equals("") && isLogin) {
                Bundle bundle = new Bundle();
                // Any link type other than "rateOrder" opens the products screen and drops the
                // orderId; for example, type=order from a link does not reach order tracking.
                if (type.equals("rateOrder")) {
                    bundle.putString("orderId", orderId);
                    bundle.putBoolean("fromNotificationClick", true);
                    Utility.startActivity(activity, AddReviewActivity.class, Constants.FINISH_ACTIVITY, bundle);
                } else {
                    bundle.putBoolean("fromNotificationClick", true);
                    Utility.startActivity(activity, ProductsActivity.class, Constants.FINISH_ACTIVITY, bundle);
                }

            } else {
                setUpNotificationNavigation();
            }
        } else {
            setUpNotificationNavigation();
        }

    }

    private void setUpNotificationNavigation() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String type = bundle.getString("type");
            // categoryId falls back to 0 when absent and is read only by the BROWSING_REMINDER
            // branch.
            int categoryId = bundle.getInt("categoryId", 0);

            if (type != null && !type.equalsIgnoreCase("")) {
                String orderId = bundle.getString("orderId");
                switch (type) {
                    case "rateOrder":
                        // Each branch builds a fresh bundle, so only the keys put below are
                        // forwarded, not the whole incoming extras.
                        bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        bundle.putBoolean("fromNotificationClick", true);
                        Utility.startActivity(activity, AddReviewActivity.class, Constants.FINISH_ACTIVITY, bundle);
                        break;
                    case "order":
                        bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        bundle.putBoolean("fromNotificationClick", true);
                        Utility.startActivity(activity, TrackOrderActivity.class, Constants.FINISH_ACTIVITY, bundle);
                        break;
                    // Both reminder types clear the back stack, while the order-related types only
                    // finish this activity.
                    case "CART_REMINDER":
                        bundle = new Bundle();
                        bundle.putBoolean("fromNotificationClick", true);
                        Utility.startActivity(activity, MyCartActivity.class, Constants.CLEAR_BACK_STACK, bundle);
                        break;
                    case "BROWSING_REMINDER":
                        bundle = new Bundle();
                        bundle.putBoolean("fromNotificationClick", true);
                        bundle.putInt("categoryId", categoryId);
                        Utility.startActivity(activity, ProductsActivity.class, Constants.CLEAR_BACK_STACK, bundle);
                        break;
                    default:
                        // An unrecognised type restarts this activity without extras, so the new
                        // launch takes the normal delayed start.
                        Utility.startActivity(activity, SplashActivity.class, Constants.FINISH_ACTIVITY);
                }
            } else {
                startTimer();
            }
        } else {
            startTimer();
        }
    }


    /**
     * Waits 1500 ms before routing. The task runs on the Timer's background thread, not the main
     * thread, and is cancelled if the activity is destroyed first (onDestroy).
     */
    private void startTimer() {

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Routing order: a logged-in user goes to the main screen; otherwise stored user
                // details with getIsPhoneVerified() == 1 also go there; anything else goes to
                // phone verification. For example, a logged-out user whose stored details report 0
                // lands on PhoneVerificationActivity.
                if (Preferences.isUserLoggedIn(activity)) {
                    Utility.startActivity(activity, MainActivity.class, Constants.FINISH_ACTIVITY);
                } else {
                    UserModel userModel = Preferences.getUserDetails(activity);
                    if (userModel != null) {
                        if (userModel.getIsPhoneVerified() == 1)
                            Utility.startActivity(activity, MainActivity.class, Constants.FINISH_ACTIVITY);
                        else
                            startLoginActivity();
                    } else
                        startLoginActivity();

                }

            }
        }, 1500);
    }

    private void startLoginActivity() {
        Utility.startActivity(activity, PhoneVerificationActivity.class, Constants.FINISH_ACTIVITY);
    }

    @Override
    protected void onDestroy() {
        // The timer is only created on the delayed path, so it is null when routing came from a
        // link or from notification extras.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
