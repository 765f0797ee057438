/*
 * Shows the list of cities, fetched once when the screen opens, in a CityRecyclerAdapter. The
 * fromProfile extra decides whether a skip link is shown, and when it is, tapping it opens
 * MainActivity with the back stack cleared. On each resume, a set Config.addressAdded flag is
 * cleared and the screen closes.
 */
package com.zalrilix.android.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.adapters.CityRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivitySelectEmiratesBinding;
import com.zalrilix.android.global.Config;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.CityModel;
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

public class SelectEmiratesActivity extends BaseActivity implements ResponseHandler {

    private ActivitySelectEmiratesBinding binding;
    private CityRecyclerAdapter adapter;

    /**
     * Passed to RestCaller and matched in onSuccess.
     */
    private final int GET_CITIES_REQ_CODE = 1;

    /**
     * Only fromProfile is read in this class, to hide and disable the skip link.
     */
    public boolean fromProfile = false;
    public boolean isAddressAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // let the window extend beyond the screen bounds
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // clear any system UI flags
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Resets the decor view's system UI flags to 0 on API 23 and above.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

        binding = ActivitySelectEmiratesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromProfile = extras.getBoolean("fromProfile", false);
            isAddressAvailable = extras.getBoolean("isAddressAvailable", false);
        }

        // CLICK LISTENERS:
        binding.btnBack.setOnClickListener(v -> Utility.finishActivity(activity));

        // initialize layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new CityRecyclerAdapter(activity);
        binding.recyclerView.setAdapter(adapter);

        // Dismissed in onSuccess when the cities response arrives.
        showWaitingDialog();
        getCities();

        if (fromProfile) {
            binding.tvSkip.setVisibility(View.GONE);
        }

        binding.tvSkip.setOnClickListener(view -> {
            // The click handler checks the flag again, so it does nothing when opened from the
            // profile, even though the link is hidden then.
            if (!fromProfile) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromRegister", true);
                // fromRegister is passed on to MainActivity, and CLEAR_BACK_STACK leaves it as the
                // only screen.
                Utility.startActivity(activity, MainActivity.class, Constants.CLEAR_BACK_STACK, bundle);
            }
        });
    }

    private void getCities() {
        UserModel userModel = Preferences.getUserDetails(activity);
        // With no stored user, no request is made and the user is logged out instead.
        if (userModel != null) {

            Map<String, String> params = new HashMap<>();
            params.put("auth_token", userModel.getAuth_token());
            params.put("language", Preferences.getLanguage(activity));

            Observable<Object> call = RetrofitClient.getInstance().getCities(params);
            new RestCaller(SelectEmiratesActivity.this, SelectEmiratesActivity.this, call, GET_CITIES_REQ_CODE);

        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.addressAdded) {
            // The flag is cleared before finishing, so a later resume of any screen that reads it
            // no longer sees it set.
            Config.addressAdded = false;
            Utility.finishActivity(activity);
        }
    }

    @Override
    public void onSuccess(Object responseObj, int reqCode) {
        if (reqCode == GET_CITIES_REQ_CODE) {
            dismissWaitingDialog();
            try {
                // A JSON object with a boolean "status" is expected; on true, "result" is mapped
                // to CityModel by Gson.
                JSONObject response = new JSONObject(Utility.convertToString(responseObj));
                if (response.getBoolean("status")) {
                    JSONArray jsonArray = response.getJSONArray("result");
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<List<CityModel>>() {
                    }.getType();
                    List<CityModel> cities = gson.fromJson(jsonArray.toString(), collectionType);

                    // Each successful response replaces the whole list rather than appending to
                    // it.
                    adapter.clearList();
                    adapter.addList(cities);
                } else {
                    handleErrorMessage(response);
                }

            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
                // A body that cannot be parsed shows the same failure message as a network
                // failure.
                onFailureMsg();
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable, int reqCode) {
        // onFailureMsg dismisses the waiting dialog and shows the error.
        onFailureMsg();
    }
}
