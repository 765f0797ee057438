/*
 * Drives the home screen: delivery and pick-up tabs, a category grid, a strip of recent delivered
 * orders, an auto-swiping banner pager, and a chain of profile bottom sheets. onCreateView builds
 * the tabs and adapters and then fires the orders, banners and categories requests. onResume may
 * add a default-address request. Each request goes through RestCaller with this fragment as
 * handler and an integer code, and onSuccess uses that code to pick the parsing branch. State
 * shared across screens lives in Preferences: the stored user (read before every request),
 * "DELIVERY_TYPE" and the cached "ADDRESS" JSON.
 */
package com.zalrilix.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.BrowserActivity;
import com.zalrilix.android.activities.FavoritesActivity;
import com.zalrilix.android.activities.MyAddressesActivity;
import com.zalrilix.android.activities.MyOrdersActivity;
import com.zalrilix.android.activities.ProductsActivity;
import com.zalrilix.android.adapters.CategoriesRecyclerAdapter;
import com.zalrilix.android.adapters.PastOrdersRecyclerAdapter;
import com.zalrilix.android.adapters.SlidingImageAdapter;
import com.zalrilix.android.app.BaseFragment;
import com.zalrilix.android.databinding.AccountInfoBottomSheetDialogBinding;
import com.zalrilix.android.databinding.AccountInfoEditBottomSheetDialogBinding;
import com.zalrilix.android.databinding.FragmentHomeBinding;
import com.zalrilix.android.databinding.ProfileBottomSheetDialogBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AddressModel;
import com.zalrilix.android.models.BannersModel;
import com.zalrilix.android.models.CategoryModel;
import com.zalrilix.android.models.OrderModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mukesh.countrypicker.CountryPicker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseHandler so RestCaller can report back. Every request here passes this
 * fragment and one of the codes below. onFailure treats all codes alike.
 */
public class HomeFragment extends BaseFragment implements ResponseHandler {
    private FragmentHomeBinding binding;
    /**
     * Each code must be unique so onSuccess can tell responses apart. A new request needs its own
     * value and a matching branch in onSuccess, or its response is ignored.
     */
    private final int LOG_OUT_REQ_CODE = 1, CATEGORIES_REQ_CODE = 2,
            BANNERS_REQ_CODE = 3, UPDATE_PROFILE_REQ_CODE = 4,
            GET_ORDERS_REQ_CODE = 5, GET_DEFAULT_ADDRESS_REQ_CODE = 6;
    /**
     * Kept as a field, unlike the other sheets, so the profile-update branch of onSuccess can
     * close it. It always holds the most recently opened edit sheet.
     */
    private BottomSheetDialog dialogEditAccount;
    /**
     * Both adapters are created in setAdapters before any request is sent, so onSuccess can feed
     * them without null checks.
     */
    private CategoriesRecyclerAdapter categoryAdapter;
    private PastOrdersRecyclerAdapter pastOrdersRecyclerAdapter;
    /**
     * NUM_PAGES is set from the banner count each time the carousel is built. nextBannerPage is
     * the page the auto-swipe will show next.
     */
    private int nextBannerPage = 0, NUM_PAGES = 0;
    /**
     * Replaced as a whole by each banners response, not appended to. setViewPager builds its
     * adapter from whatever list is here when it runs.
     */
    private List<BannersModel> bannersModelArrayList = new ArrayList<>();
    /**
     * One timer serves the fragment's whole life. onDestroy cancels it, and a cancelled
     * java.util.Timer throws IllegalStateException on any later schedule call.
     */
    Timer swipeTimer = new Timer();
    // The carousel's current swipe task; setViewPager replaces it.
    private TimerTask swipeTask;
    /**
     * Set to true just before the account-info sheet is dismissed to open the edit sheet, so that
     * sheet's dismiss listener skips reopening the profile sheet. The listener then resets it to
     * false.
     */
    private boolean fromEditAccount = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes with its timer, task and flags.
        // onCreateView still runs again, rebuilding the binding and adapters and re-requesting
        // data.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment's own inflater rather than the one passed in, and does not attach to
        // container. The root is returned at the end of the method.
        binding = FragmentHomeBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();
        // activity is assigned here before setupTabs, setAdapters and the requests run, because
        // every helper reads it.
        activity = getActivity();
        setupTabs();
        setAdapters();
        // The three requests run independently and may answer in any order. Each onSuccess branch
        // touches only its own views.
        getMyOrders();
        getBanners();
        getCategories();

        // The listener is attached after setupTabs, so the automatic first-tab selection and
        // setDefaultTab's selection do not overwrite the stored type. Only user taps and
        // onResume's selection reach it.
        binding.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 stores "DELIVERY" and any other position stores "PICK_UP". This
                // matches the tab order built in setupTabs.
                if (binding.tabs.getSelectedTabPosition()==0)
                {
                    Preferences.saveSharedPrefValue(activity, "DELIVERY_TYPE", "DELIVERY");
                }else{
                    Preferences.saveSharedPrefValue(activity, "DELIVERY_TYPE", "PICK_UP");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        binding.linearShowPastOrders.setOnClickListener(v -> {
            // The label text itself is the toggle state. If it reads the "show" string, the list
            // expands and the label becomes "hide"; any other text collapses the list.
            if (binding.tvShowPastOrders.getText().toString().equals(getString(R.string.show))){
                binding.tvShowPastOrders.setText(getString(R.string.hide));
                binding.recyclerViewPastOrders.setVisibility(View.VISIBLE);
                // Rotates the arrow 0 to 90 degrees about its centre over 500 ms. setFillAfter
                // keeps it at 90 afterwards, because a view animation does not change the view's
                // real rotation.
                RotateAnimation rotate = new RotateAnimation(
                        0, 90,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setFillAfter(true);
                rotate.setInterpolator(new LinearInterpolator());
                binding.imgArrow.startAnimation(rotate);
            }else{
                binding.tvShowPastOrders.setText(getString(R.string.show));
                binding.recyclerViewPastOrders.setVisibility(View.GONE);
                // Reverse turn, 90 back to 0. It starts from 90 because the expand animation left
                // the arrow filled there.
                RotateAnimation rotate = new RotateAnimation(
                        90, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setFillAfter(true);
                rotate.setInterpolator(new LinearInterpolator());
                binding.imgArrow.startAnimation(rotate);
            }
        });
        binding.btnProfile.setOnClickListener(v -> {
            openProfileBottomDialog();
        });
        binding.tvViewAll.setOnClickListener(v -> {
            Utility.startActivity(activity, ProductsActivity.class, Constants.START_ACTIVITY);
        });
        binding.tvEmirate.setOnClickListener(v -> {
            // Sends the same "fromProfile" flag as the profile sheet's saved-address button, so
            // both entry points open the address list the same way.
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromProfile", true);
            Utility.startActivity(activity, MyAddressesActivity.class, Constants.START_ACTIVITY, bundle);
        });
        return rootView;
    }

    private void setAdapters() {
        // The category grid has three columns. Past orders scroll horizontally in a single row.
        binding.recyclerViewCategories.setLayoutManager(new GridLayoutManager(activity, 3));
        categoryAdapter = new CategoriesRecyclerAdapter(activity);
        binding.recyclerViewCategories.setAdapter(categoryAdapter);

        binding.recyclerViewPastOrders.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        pastOrdersRecyclerAdapter = new PastOrdersRecyclerAdapter(activity);
        binding.recyclerViewPastOrders.setAdapter(pastOrdersRecyclerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored delivery type each time the screen returns, in case another screen
        // changed it while this one was paused.
        setDefaultTab();
        // Uses the cached address when it parses to an object. Otherwise the default address is
        // fetched, and that response writes "ADDRESS", so later resumes skip the request.
        AddressModel address = Utility.convertObject(Preferences.getSharedPrefValue(activity, "ADDRESS", ""), AddressModel.class);
        if (address != null){
            if (address.getArea() != null){
                // Builds the label from the area's two times, for example 20 and 35 give "20 - 35
                // " followed by the mins string.
                String timeRange = address.getArea().getPickupTime()+" - "+address.getArea().getDeliveryTime()+" "+getString(R.string.mins);
                binding.tvDeliveryTime.setText(timeRange);
            }
            if (address.getCity() != null){
                binding.tvEmirate.setText(address.getCity().getTitle());
            }
        }else{
            getMyDefaultAddress();
        }
    }

    private void setDefaultTab(){
        // A missing preference counts as "DELIVERY". Only "PICK_UP" changes the selection, to tab
        // 1. The method never selects tab 0 explicitly, so the current or auto-selected tab stays
        // otherwise.
        if (Preferences.getSharedPrefValue(activity, "DELIVERY_TYPE", "DELIVERY").equals("PICK_UP")){
            TabLayout.Tab tab = binding.tabs.getTabAt(1);
            if (tab != null){
                tab.select();
            }
        }
    }

    private void setupTabs() {
        // Tab order is a contract: index 0 is delivery and index 1 is pick-up. onTabSelected and
        // setDefaultTab both rely on these positions.
        binding.tabs.addTab(binding.tabs.newTab().setText(getString(R.string.delivery)));
        binding.tabs.addTab(binding.tabs.newTab().setText(getString(R.string.pick_up)));
        setDefaultTab();
    }

    /**
     * Builds a fresh sheet on each call from the stored user. The local binding shadows the
     * fragment's field, so binding inside this method and its lambdas means the sheet's views.
     */
    private void openProfileBottomDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogThemeTransparent);
        ProfileBottomSheetDialogBinding binding = ProfileBottomSheetDialogBinding.inflate(activity.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        UserModel user = Preferences.getUserDetails(activity);
        if (user != null){
            // Empty name or country leaves the layout's default text. An empty email hides both
            // the value and its title instead.
            if (user.getName() != null && !user.getName().isEmpty()){
                binding.tvUserName.setText(user.getName());
            }

            if (user.getEmail() != null && !user.getEmail().isEmpty()){
                binding.tvEmail.setText(user.getEmail());
            }else{
                binding.tvEmail.setVisibility(View.GONE);
                binding.tvEmailTitle.setVisibility(View.GONE);
            }

            if (user.getCountry() != null && !user.getCountry().isEmpty()){
                binding.tvCountry.setText(user.getCountry());
            }

            // Phone is set without a null check, unlike the other fields.
            binding.tvPhone.setText(user.getPhone());

            if (user.getPushNotification() != null){
                // A value of 1 means on and any other value means off. This runs before the
                // listener is attached below, so prefilling the switch sends no request.
                binding.switchNotifications.setChecked(user.getPushNotification() == 1);
            }
        }
        // Each toggle sends "1" or "0" at once, without a waiting dialog. The response goes
        // through the shared profile-update branch.
        binding.switchNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                updateProfile("1");
            } else {
                updateProfile("0");
            }
        });
        binding.btnAccountInfo.setOnClickListener(v -> {
            // Opens the account-info sheet first, then closes this one. The profile sheet has no
            // dismiss listener, so closing it reopens nothing.
            showAccountInfoDialog();
            dialog.dismiss();
        });
        binding.btnOrderHistory.setOnClickListener(v -> {
            Utility.startActivity(activity, MyOrdersActivity.class, Constants.START_ACTIVITY);
        });
        binding.btnFavorites.setOnClickListener(v -> {
            Utility.startActivity(activity, FavoritesActivity.class, Constants.START_ACTIVITY);
        });
        binding.btnSavedAddress.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromProfile", true);
            Utility.startActivity(activity, MyAddressesActivity.class, Constants.START_ACTIVITY, bundle);
        });
        binding.btnTerms.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.terms_amp_conditions));
            bundle.putString("url", "https://app.vendor.example/legal/terms");
            Utility.startActivity(activity, BrowserActivity.class, Constants.START_ACTIVITY, bundle);
        });
        binding.btnLogout.setOnClickListener(v -> {
            // Only sends the request. The local logout happens in onSuccess, and only once the
            // server returns status true.
            logoutApi();
            dialog.dismiss();
        });
        binding.btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void getMyDefaultAddress(){
        // Asks the addresses endpoint for page 1, filtered to the default delivery address.
        // onSuccess then uses only the first result.
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, String> map = new HashMap<>();
            map.put("auth_token", user.getAuth_token());
            map.put("language", Preferences.getLanguage(activity));
            map.put("currentPage", String.valueOf(1));
            map.put("isDefaultDeliveryAddress", "YES");
            new RestCaller(activity, this, RetrofitClient.getInstance().getMyAddresses(map), GET_DEFAULT_ADDRESS_REQ_CODE);
        } else {
            // With no stored user, the local logout defaults are applied instead of sending a
            // request.
            Preferences.logoutDefaults(activity);
        }
    }

    /**
     * Read-only view of the stored user. Its dismiss listener reopens the profile sheet whenever
     * the dismissal did not come from the Edit button, for example from Close or back.
     */
    private void showAccountInfoDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogThemeTransparent);
        AccountInfoBottomSheetDialogBinding binding = AccountInfoBottomSheetDialogBinding.inflate(activity.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            if (user.getName() != null) {
                binding.etName.setText(user.getName());
            }
            if (user.getPhone() != null) {
                binding.etPhone.setText(user.getPhone());
            }
            if (user.getEmail() != null) {
                binding.etEmail.setText(user.getEmail());
            }
            if (user.getCountry() != null) {
                binding.tvNationality.setText(user.getCountry());
            }
        }
        binding.btnEdit.setOnClickListener(v -> {
            // Order matters: the flag must be true before dismiss() runs, because dismiss()
            // triggers the listener that reads it.
            showAccountInfoEditDialog();
            fromEditAccount = true;
            dialog.dismiss();
        });
        binding.btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // The listener is set after show(), but that is still before any dismissal can happen.
        dialog.setOnDismissListener(dialog1 -> {
            if (!fromEditAccount) {
                openProfileBottomDialog();
            }
            fromEditAccount = false;
        });
    }

    /**
     * Whenever this sheet is dismissed, by Close, a successful save or an empty save, its listener
     * reopens the account-info sheet. That sheet rereads Preferences, so saved changes show up at
     * once.
     */
    private void showAccountInfoEditDialog() {
        dialogEditAccount = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogThemeTransparent);
        AccountInfoEditBottomSheetDialogBinding binding = AccountInfoEditBottomSheetDialogBinding.inflate(activity.getLayoutInflater());
        dialogEditAccount.setContentView(binding.getRoot());

        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            if (user.getName() != null) {
                binding.etName.setText(user.getName());
            }
            if (user.getPhone() != null) {
                binding.etPhone.setText(user.getPhone());
            }
            if (user.getEmail() != null) {
                binding.etEmail.setText(user.getEmail());
            }
            if (user.getCountry() != null) {
                binding.tvNationality.setText(user.getCountry());
            }
        }
        // The picked country's name is only written into the field. Nothing is sent until Save is
        // pressed.
        binding.tvNationality.setOnClickListener(v -> {
            CountryPicker picker = new CountryPicker.Builder().with(activity).listener(country -> {
                String countryName = country.getName();
                binding.tvNationality.setText(countryName);
            }).build();
            // Assumes the hosting activity is an AppCompatActivity; the cast throws
            // ClassCastException if it is not.
            picker.showDialog((AppCompatActivity) activity);
        });
        binding.btnSaveChanges.setOnClickListener(v -> {
            String name = binding.etName.getText().toString().trim();
            String email = binding.etEmail.getText().toString().trim();
            String country = binding.tvNationality.getText().toString().trim();
            // If all three fields are blank, the sheet simply closes. A non-empty invalid email
            // shakes the field, shows a toast and keeps the sheet open. Anything else is
            // submitted, including a blank name, email or country.
            if (name.isEmpty() && email.isEmpty() && country.isEmpty()){
                dialogEditAccount.dismiss();
            }else if (!email.isEmpty() && !Utility.isEmailValid(email)) {
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(binding.etEmail);
                Utility.showToast(activity, getString(R.string.please_enter_a_valid_email_address));
            } else {
                updateProfile(name, email, country);
            }
        });
        binding.btnClose.setOnClickListener(v -> dialogEditAccount.dismiss());
        dialogEditAccount.show();
        // The sheet stays open while the save request runs. The profile-update branch in onSuccess
        // closes it on success.
        dialogEditAccount.setOnDismissListener(dialog -> showAccountInfoDialog());
    }

    //============
    //API Calls
    //============
    public void getMyOrders(){
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, String> map = new HashMap<>();
            map.put("auth_token", user.getAuth_token());
            map.put("currentPage", String.valueOf(1));
            map.put("language", Preferences.getLanguage(activity));
            map.put("status", "DELIVERED");
            new RestCaller(activity, this, RetrofitClient.getInstance().getMyOrders(map), GET_ORDERS_REQ_CODE);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }
    /**
     * Sends multipart RequestBody parts. Both updateProfile overloads share
     * UPDATE_PROFILE_REQ_CODE, so both responses run the same branch: store the returned user and
     * close the edit sheet if one exists.
     */
    private void updateProfile(String fullName, String email, String country) {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, RequestBody> map = new HashMap<>();
            map.put("auth_token", Utility.getRequestParam(user.getAuth_token()));
            map.put("deviceType", Utility.getRequestParam("Android"));
            map.put("name", Utility.getRequestParam(fullName));
            map.put("email", Utility.getRequestParam(email));
            map.put("country", Utility.getRequestParam(country));
            map.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().updateProfile(map), UPDATE_PROFILE_REQ_CODE);
        } else {
            // A missing user triggers logoutUser here, whereas the plain GET requests call
            // Preferences.logoutDefaults.
            logoutUser();
        }
    }
    /**
     * Sends only the notification flag plus auth, device type and language. Other profile fields
     * are not included in this request.
     */
    private void updateProfile(String notificationStatus) {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, RequestBody> map = new HashMap<>();
            map.put("auth_token", Utility.getRequestParam(user.getAuth_token()));
            map.put("deviceType", Utility.getRequestParam("Android"));
            map.put("pushNotification", Utility.getRequestParam(notificationStatus));
            map.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
            new RestCaller(activity, this, RetrofitClient.getInstance().updateProfile(map), UPDATE_PROFILE_REQ_CODE);
        } else {
            logoutUser();
        }
    }
    /**
     * Shows the waiting dialog; the LOG_OUT branch in onSuccess dismisses it before checking
     * status.
     */
    private void logoutApi() {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, RequestBody> map = new HashMap<>();
            map.put("auth_token", Utility.getRequestParam(user.getAuth_token()));
            map.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().logout(map), LOG_OUT_REQ_CODE);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }
    /**
     * Sent with no waiting dialog. The banners branch in onSuccess sets the pager's visibility
     * from the result size.
     */
    private void getBanners() {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, String> map = new HashMap<>();
            map.put("auth_token", user.getAuth_token());
            map.put("language", Preferences.getLanguage(activity));
            new RestCaller(activity, this, RetrofitClient.getInstance().getBanners(map), BANNERS_REQ_CODE);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }
    private void getCategories() {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, String> map = new HashMap<>();
            map.put("auth_token", user.getAuth_token());
            map.put("language", Preferences.getLanguage(activity));
            // The only GET request here that shows the waiting dialog. Its onSuccess branch
            // dismisses it.
            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().getCategories(map), CATEGORIES_REQ_CODE);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    /**
     * Rebuilds the pager from bannersModelArrayList. Example with 3 banners: ticks show pages 0,
     * 1, 2, then reset to 0. The first tick repeats page 0, which is already showing, so the first
     * visible swipe comes at about 10 s.
     */
    private void setViewPager(){
        SlidingImageAdapter viewPagerAdapter = new SlidingImageAdapter(activity, bannersModelArrayList);
        binding.viewPagerBanners.setAdapter(viewPagerAdapter);
        binding.indicator.setViewPager(binding.viewPagerBanners);
        // Keeps up to five pages alive on each side of the current one, so their views are not
        // recreated on each auto-swipe.
        binding.viewPagerBanners.setOffscreenPageLimit(5);
        NUM_PAGES = bannersModelArrayList.size();
        // The Handler binds to the Looper of the thread running setViewPager. TimerTask.run
        // executes on the timer's own thread, so posting moves setCurrentItem onto the Handler's
        // thread.
        final Handler handler = new Handler();
        final Runnable Update = () -> {
            if (nextBannerPage >= NUM_PAGES) {
                nextBannerPage = 0;
            }
            // Post-increment: the current value is shown and the next one is stored. The check
            // above wraps it to 0 once it reaches NUM_PAGES.
            binding.viewPagerBanners.setCurrentItem(nextBannerPage++, true);
        };

        // First swipe after 5 s, then every 5 s. Each call to setViewPager cancels the previous
        // task before adding its own to the same timer.
        if (swipeTask != null)
            swipeTask.cancel();
        swipeTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        };
        swipeTimer.schedule(swipeTask, 5000, 5000);
    }

    //============
    //API Response
    //============
    @Override
    public void onSuccess(Object response, int requestCode) {
        // Every branch follows one pattern: parse the response into a JSONObject, read "status",
        // and pass false to handleErrorMessage. A parsing exception is only logged, and the screen
        // is left unchanged.
        if (requestCode == LOG_OUT_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                boolean status = jsonObject.getBoolean("status");
                if (status){
                    logoutUser();
                }else{
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", e.getMessage()+"");
            }
        }else if (requestCode == CATEGORIES_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                boolean status = jsonObject.getBoolean("status");
                if (status){
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    Type type = new TypeToken<List<CategoryModel>>() {}.getType();
                    List<CategoryModel> list = new Gson().fromJson(jsonArray.toString(), type);
                    // Appends to the adapter made in setAdapters. A rerun of onCreateView creates
                    // a new adapter, so a reload starts from an empty grid.
                    categoryAdapter.addList(list);
                }else{
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", e.getMessage()+"");
            }
        }else if (requestCode == BANNERS_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                boolean status = jsonObject.getBoolean("status");
                if (status){
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    Type type = new TypeToken<List<BannersModel>>() {}.getType();
                    // Replaces the list reference that setViewPager reads.
                    bannersModelArrayList = new Gson().fromJson(jsonArray.toString(), type);
                    if (bannersModelArrayList.size() > 0){
                        binding.viewPagerBanners.setVisibility(View.VISIBLE);
                        binding.indicator.setVisibility(View.VISIBLE);
                        setViewPager();
                    }else{
                        binding.viewPagerBanners.setVisibility(View.GONE);
                        binding.indicator.setVisibility(View.GONE);
                    }
                }else{
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", e.getMessage()+"");
            }
        }else if (requestCode == UPDATE_PROFILE_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                if (jsonObject.getBoolean("status")){
                    JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                    UserModel user = Utility.convertObject(jsonObjectResult.toString(), UserModel.class);
                    // Persists the returned user, so later sheets and requests read the updated
                    // name, email, country and notification flag.
                    Preferences.saveLoginDefaults(activity, user);
                    if (dialogEditAccount != null){
                        // Dismissing the edit sheet fires its listener, which reopens the
                        // account-info sheet with the values just saved.
                        dialogEditAccount.dismiss();
                    }
                }else{
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", e.getMessage()+"");
            }
        }else if (requestCode == GET_ORDERS_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                boolean status = jsonObject.getBoolean("status");
                if (status){
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    Type type = new TypeToken<List<OrderModel>>() {}.getType();
                    List<OrderModel> list = new Gson().fromJson(jsonArray.toString(), type);
                    // Keeps at most four orders and then appends an OrderModel built with -1. For
                    // example, 6 orders give the first 4 plus the -1 item, and 3 orders give all 3
                    // plus it. At four or fewer, listSubList is the parsed list itself, so the
                    // extra item is added to that list.
                    List<OrderModel> listSubList = new ArrayList<>();
                    if (list.size() > 4){
                        listSubList.add(list.get(0));
                        listSubList.add(list.get(1));
                        listSubList.add(list.get(2));
                        listSubList.add(list.get(3));
                    }else{
                        listSubList = list;
                    }
                    // No delivered orders hides the whole section, and no -1 item is added.
                    if (list.size() == 0){
                        binding.framePastOrders.setVisibility(View.GONE);
                    }else{
                        listSubList.add(new OrderModel(-1));
                        // Clearing first means each reload replaces the strip rather than growing
                        // it.
                        pastOrdersRecyclerAdapter.clearList();
                        pastOrdersRecyclerAdapter.addList(listSubList);
                        binding.framePastOrders.setVisibility(View.VISIBLE);

                    }
                }else{
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", e.getMessage()+"");
            }
        }else if (requestCode == GET_DEFAULT_ADDRESS_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                boolean status = jsonObject.getBoolean("status");
                if (status){
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    Type type = new TypeToken<List<AddressModel>>() {}.getType();
                    List<AddressModel> list = new Gson().fromJson(jsonArray.toString(), type);
                    if (list != null && list.size() > 0) {
                        // Only the first returned address is used. It is cached as JSON under
                        // "ADDRESS", the key onResume reads, before the labels are filled the same
                        // way onResume fills them.
                        AddressModel mainAddress = list.get(0);
                        Preferences.saveSharedPrefValue(activity, "ADDRESS", Utility.convertToString(mainAddress));
                        if (mainAddress != null){
                            if (mainAddress.getArea() != null){
                                String timeRange = mainAddress.getArea().getPickupTime()+" - "+mainAddress.getArea().getDeliveryTime()+" "+getString(R.string.mins);
                                binding.tvDeliveryTime.setText(timeRange);
                            }
                            if (mainAddress.getCity() != null){
                                binding.tvEmirate.setText(mainAddress.getCity().getTitle());
                            }
                        }
                    }
                }else{
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", e.getMessage()+"");
            }
        }
    }
    @Override
    public void onFailure(Throwable t, int requestCode) {
        // Every failure, whatever the request code, gets the same generic handling from
        // BaseFragment.
        onFailureMsg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer's thread and drops the scheduled swipe task. The timer cannot
        // be reused afterwards.
        if(swipeTimer != null)
            swipeTimer.cancel();
    }
}
