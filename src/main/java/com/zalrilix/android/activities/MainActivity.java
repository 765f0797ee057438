/*
 * Hosts the app's bottom navigation: a home fragment and a track fragment share one container and
 * are shown or hidden by changeTab, while the cart item opens MyCartActivity only when the cart
 * database holds products. On every resume it registers a receiver for "order" and "rateOrder"
 * broadcasts and fetches the app configuration, which onSuccess stores in preferences; onPause
 * unregisters the receiver. Both that receiver and a set anyBookingChanged flag make a
 * TrackFragment in the container reload its orders from page 1. Back returns to the home tab
 * before it finishes the activity.
 */
package com.zalrilix.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.app.BaseFragment;
import com.zalrilix.android.databinding.ActivityMainBinding;
import com.zalrilix.android.databinding.OrderPreferenceDialogBinding;
import com.zalrilix.android.fragments.HomeFragment;
import com.zalrilix.android.fragments.TrackFragment;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ResponseHandler {
    private ActivityMainBinding binding;
    private final int GET_APP_CONFIG_REQ_CODE = 1;
    /**
     * The fragment shown now, or null before the first changeTab; the next tab switch hides it. It
     * only ever holds home or track, because the cart branch of changeTab returns before setting
     * it.
     */
    private Fragment prvFragment;
    private HomeFragment homeFragment;
    private TrackFragment trackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Lifts every StrictMode thread check, so disk or network work on the main thread is not
        // detected.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Both fragments must be added before changeTab(0) can show home; they are added hidden,
        // so only home is visible after that call.
        addFragmentsToManager();
        changeTab(0);
        // Returning true lets the navigation view mark the tapped item as selected; the cart
        // branch returns false, so the bar keeps its previous item.
        binding.bottomNavView.setOnItemSelectedListener(item -> {

            if (item.getItemId() == R.id.nav_bottom_home) {
                changeTab(0);
            } else if (item.getItemId() == R.id.nav_bottom_track) {
                changeTab(1);
            } else if (item.getItemId() == R.id.nav_bottom_cart) {
                // The cart opens as a separate activity, so the tab itself is never selected
                getCartProductsFromDatabase(products -> {
                    if (products.size() > 0) {
                        // Position 2 falls to the default case of changeTab, which starts
                        // MyCartActivity instead of showing a fragment.
                        changeTab(2);
                    } else {
                        Utility.openInformationDialog(activity, getString(R.string.hang_on), getString(R.string.please_add_some_items_to_cart_first));
                    }
                });
                return false;
            }
            return true;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Don't restore fragment state; fragments are always added fresh in onCreate
        outState.clear();
    }

    /**
     * Creates both fragments, tags each with its simple class name and adds them hidden in one
     * transaction, so later tab switches only toggle visibility and never re-create them.
     */
    private void addFragmentsToManager() {
        homeFragment = new HomeFragment();
        trackFragment = new TrackFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        transaction.add(R.id.fragment_container, homeFragment, homeFragment.getClass().getSimpleName());
        transaction.add(R.id.fragment_container, trackFragment, trackFragment.getClass().getSimpleName());
        transaction.hide(homeFragment);
        transaction.hide(trackFragment);
        transaction.commit();
    }

    /**
     * Maps 0 to home and 1 to track, then hides the previous fragment and shows the chosen one in
     * one animated transaction; for example changeTab(1) while home is shown hides home, shows
     * track and stores track in prvFragment. Any other position starts MyCartActivity and returns
     * early, leaving the visible fragment and prvFragment unchanged.
     */
    private void changeTab(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = homeFragment;
                break;
            case 1:
                fragment = trackFragment;
                break;
            default:
                Utility.startActivity(activity, MyCartActivity.class, Constants.START_ACTIVITY);
                return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        if (prvFragment != null) transaction.hide(prvFragment);
        if (fragment != null) transaction.show(fragment).commit();
        prvFragment = fragment;
    }

    /**
     * Offers three choices: "decide later" and "order for now" only dismiss, while "order for
     * later" opens the inherited later-order dialog with a null first argument and an empty list
     * before dismissing this one.
     */
    private void showOrderDialog() {
        Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        OrderPreferenceDialogBinding preferenceDialogBinding = OrderPreferenceDialogBinding.inflate(activity.getLayoutInflater());
        dialog.setContentView(preferenceDialogBinding.getRoot());
        preferenceDialogBinding.tvDecideLater.setOnClickListener(view -> dialog.dismiss());
        preferenceDialogBinding.btnOrderForNow.setOnClickListener(view -> dialog.dismiss());
        preferenceDialogBinding.btnOrderForLater.setOnClickListener(view -> {
            showOrderForLaterDialog(null, new ArrayList<>());
            dialog.dismiss();
        });
        dialog.show();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dailog);
    }

    @Override
    public void onBackPressed() {
        // On the home tab back closes the activity; on any other tab, selecting home fires the
        // item listener, which calls changeTab(0).
        if (binding.bottomNavView.getSelectedItemId() == R.id.nav_bottom_home)
            Utility.finishActivity(activity);
        else
            binding.bottomNavView.setSelectedItemId(R.id.nav_bottom_home);
    }

    /**
     * Requests the configuration in the saved language; the answer comes back through onSuccess or
     * onFailure with GET_APP_CONFIG_REQ_CODE.
     */
    public void getAppConfig() {
        Map<String, String> map = new HashMap<>();
        map.put("language", Preferences.getLanguage(activity));
        new RestCaller(activity, this, RetrofitClient.getInstance().getAppConfig(map), GET_APP_CONFIG_REQ_CODE);
    }

    @Override
    public void onSuccess(Object response, int reqCode) {

        if (reqCode == GET_APP_CONFIG_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                // When status is true, values from "result" are saved as strings; vat,
                // minimumOrderValue and adminWhatsAppNo are read unconditionally and
                // adminContactNo only when present. A missing key throws inside the try, so keys
                // saved before it stay saved and later ones are skipped: without
                // minimumOrderValue, vat is stored but adminWhatsAppNo is not.
                if (jsonObject.getBoolean("status")) {
                    jsonObject = jsonObject.getJSONObject("result");
                    Preferences.saveSharedPrefValue(activity, "vat", jsonObject.getString("vat"));
                    Preferences.saveSharedPrefValue(activity, "minimumOrderValue", jsonObject.getString("minimumOrderValue"));
                    Preferences.saveSharedPrefValue(activity, "adminWhatsAppNo", jsonObject.getString("adminWhatsAppNo"));
                    if (jsonObject.has("adminContactNo"))
                        Preferences.saveSharedPrefValue(activity, "adminContactNo", jsonObject.getString("adminContactNo"));
                } else {
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception ex) {
                Log.e("JSON_FORMAT_ERROR", "" + ex.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        // Shows the shared failure message for any request code; stored configuration is left as
        // it was.
        onFailureMsg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts reach the activity only while
        // it is resumed.
        addBroadcastReceivers();
        getAppConfig();
        // The inherited flag is cleared before the reload, so one change triggers one reload.
        if (anyBookingChanged) {
            anyBookingChanged = false;
            // Reloads only when the fragment found in the container is a TrackFragment;
            // currentPage is reset so its list restarts at page 1.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof TrackFragment) {
                ((TrackFragment) fragment).currentPage = 1;
                ((TrackFragment) fragment).getMyOrders();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same receiver object was registered for both actions, and this one call releases it.
        unregisterReceiver(mNotificationReceiver);
    }

    private void addBroadcastReceivers() {
        IntentFilter intentFilterOrder = new IntentFilter("order");
        registerReceiver(mNotificationReceiver, intentFilterOrder);
        IntentFilter intentFilterRating = new IntentFilter("rateOrder");
        registerReceiver(mNotificationReceiver, intentFilterRating);
    }

    /**
     * Treats "order" and "rateOrder" broadcasts alike: a TrackFragment found in the container
     * reloads from page 1, and any exception is printed and the broadcast otherwise ignored.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof TrackFragment) {
                    ((TrackFragment) fragment).currentPage = 1;
                    ((TrackFragment) fragment).getMyOrders();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
