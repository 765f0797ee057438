/*
 * Shows the areas of one city, whose id, name and location flags arrive as intent extras, and lets
 * the user narrow them by typing. The areas are fetched once in onCreate through RestCaller, which
 * reports back to onSuccess or onFailure with GET_AREAS_REQ_CODE. onSuccess builds the adapter,
 * and every later text change filters that adapter on the client. The current-location button
 * forwards the city extras to AddAddressActivity. When Config.addressAdded is set on return,
 * onResume closes this screen.
 */
package com.zalrilix.android.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.SearchAreasRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivitySearchAreasBinding;
import com.zalrilix.android.global.Config;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AreaModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;
import io.reactivex.Observable;

public class SearchAreasActivity extends BaseActivity implements ResponseHandler {

    private ActivitySearchAreasBinding binding;

    private SearchAreasRecyclerAdapter adapter;

    /**
     * Passed to RestCaller and compared in onSuccess, so responses for other request codes are
     * ignored.
     */
    private final int GET_AREAS_REQ_CODE = 1;

    public String lat, lng;
    /**
     * cityId and cityName keep these empty defaults when the intent has no extras bundle, which
     * leaves the title blank and sends an empty cityId to the server.
     */
    public String cityId = "";
    public String cityName = "";
    public String keyword = "";
    public boolean fromProfile = false;
    /**
     * fromProfile and isAddressAvailable are not read here; they are only passed on to
     * AddAddressActivity from the current-location button.
     */
    public boolean isAddressAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // let the window extend beyond the screen bounds
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        binding = ActivitySearchAreasBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener(v -> Utility.finishActivity(activity));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The defaults apply only when the bundle exists but lacks a key; with no bundle at
            // all, lat and lng stay null.
            lat = extras.getString("lat", "0");
            lng = extras.getString("lng", "0");
            cityId = extras.getString("cityId", "");
            cityName = extras.getString("cityName", "");
            fromProfile = extras.getBoolean("fromProfile", false);
            isAddressAvailable = extras.getBoolean("isAddressAvailable", false);
        }

        binding.tvTitle.setText(cityName);

        // size bottom view to the navigation bar height
        int navigationBarHeight = Utility.getNavigationButtonsHeight(activity);
        // Full width, as tall as the navigation buttons and pinned to the bottom, so list content
        // is not drawn under them while FLAG_LAYOUT_NO_LIMITS is set.
        RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, navigationBarHeight);
        relParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        binding.bottomView.setLayoutParams(relParam);

        // if device has no navigation bar then hide bottom view
        if (!Utility.isNavigationBarAvailable()) {
            binding.bottomView.setVisibility(View.GONE);
        }

        // initialize layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        binding.recyclerView.setLayoutManager(layoutManager);

        // Dismissed in onSuccess once the areas response arrives.
        showWaitingDialog();
        getAreas();

        binding.btnCurrentLocation.setOnClickListener(v -> {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // The && short-circuits, so permissions are only checked once the location status
            // check passes. Request code 1 is the one handled in onRequestPermissionsResult.
            if (Utility.statusCheck(activity) && isPermissionGiven(activity, permissions, 1)) {
                Bundle bundle = new Bundle();
                bundle.putString("cityId", cityId);
                bundle.putString("cityName", cityName);
                bundle.putBoolean("fromProfile", fromProfile);
                bundle.putBoolean("isAddressAvailable", isAddressAvailable);
                Utility.startActivity(activity, AddAddressActivity.class, Constants.START_ACTIVITY, bundle);
            }
        });

        // Until the areas response arrives, adapter is null; applyFilter catches the resulting
        // exception, so text typed before then is not applied until the next change.
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                applyFilter(value);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    //  REQUEST PERMISSIONS
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the code used by the current-location button, is handled.
        switch (requestCode) {
            case 1:
                // Only the first grant result is checked; an empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-runs the button handler, which repeats the location status and permission
                    // checks before opening the address screen.
                    binding.btnCurrentLocation.performClick();
                } else {
                    Toast.makeText(activity, getString(R.string.permission_denied_to_get_the_location), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    public void applyFilter(String value) {
        try {
            // The filter works on the list held by the adapter, so no new request is made.
            adapter.getFilter().filter(value);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Config.addressAdded is a global flag read on each return to this screen; it is not
        // changed here.
        if (Config.addressAdded) {
            Utility.finishActivity(activity);
        }

    }

    /**
     * Nothing sets the keyword, so it is always sent empty. Filtering is done on the client through
     * applyFilter, not by a new request.
     */
    private void getAreas() {
        UserModel userModel = Preferences.getUserDetails(activity);
        // With no stored user, no request is sent and the user is logged out instead.
        if (userModel != null) {

            Map<String, String> params = new HashMap<>();
            params.put("auth_token", userModel.getAuth_token());
            params.put("language", Preferences.getLanguage(activity));
            params.put("cityId", cityId);
            params.put("keyword", keyword);

            Observable<Object> call = RetrofitClient.getInstance().getAreas(params);
            new RestCaller(SearchAreasActivity.this, SearchAreasActivity.this, call, GET_AREAS_REQ_CODE);

        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    @Override
    public void onSuccess(Object responseObj, int reqCode) {
        if (reqCode == GET_AREAS_REQ_CODE) {
            dismissWaitingDialog();

            try {
                // The body must be a JSON object with a boolean "status"; on true, "result" is
                // read as an array and mapped to AreaModel by Gson.
                JSONObject response = new JSONObject(Utility.convertToString(responseObj));

                if (response.getBoolean("status")) {
                    JSONArray jsonArray = response.getJSONArray("result");
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<List<AreaModel>>() {
                    }.getType();
                    List<AreaModel> areaModels = gson.fromJson(jsonArray.toString(), collectionType);
                    if (areaModels != null) {
                        // A new adapter is built on every successful response and replaces any
                        // earlier one.
                        adapter = new SearchAreasRecyclerAdapter(activity, areaModels, binding.recyclerView);
                        binding.recyclerView.setAdapter(adapter);

                        // The no-data view is only ever shown here, never hidden again.
                        if (adapter.getItemCount() <= 0) {
                            binding.linearNoData.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    handleErrorMessage(response);
                }

            } catch (Exception e) {
                // Parse errors are only logged; the dialog is already dismissed and no message is
                // shown.
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable, int reqCode) {
        // Called for any failed request; reqCode is not checked.
        onFailureMsg();
    }

}
