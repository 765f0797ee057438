/*
 * Shows the user's saved addresses in a paged list and lets them add one. onResume and
 * swipe-to-refresh load page 1, and the scroll listener asks for the next page; every request goes
 * through getMyAddresses, and onSuccess either replaces the list (page 1 or an unpaged answer) or
 * appends to it. currentPage, totalPages, isLoading and isLastPage are shared between the scroll
 * listener and onSuccess. Adding an address needs Utility.statusCheck to pass and location
 * permission, and then opens SelectEmiratesActivity.
 */
package com.zalrilix.android.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.MyAddressesRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityMyAddressesBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AddressModel;
import com.zalrilix.android.models.PagingModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.zalrilix.android.widgets.PaginationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressesActivity extends BaseActivity implements ResponseHandler {
    private ActivityMyAddressesBinding binding;
    private final int GET_MY_ADDRESSES_REQ_CODE = 1;
    /**
     * Each list request goes out with its own request code, and onSuccess takes only the answer to
     * the latest one, so a page still loading when a refresh starts can't replace or extend the
     * refreshed list.
     */
    private int addressesReqCode = GET_MY_ADDRESSES_REQ_CODE;
    /**
     * currentPage is the next page to request and is advanced by onSuccess; totalPages comes from
     * the server's paging block and stays 0 until one arrives.
     */
    private int currentPage = 1, totalPages = 0;
    private MyAddressesRecyclerAdapter adapter;
    /**
     * isAddressAvailable records whether the last page-1 or unpaged load returned any address, and
     * is passed on when adding a new one.
     */
    private boolean isLoading = false, isLastPage = false, isAddressAvailable = false;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
        binding = ActivityMyAddressesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(v -> Utility.finishActivity(activity));
        binding.tvTitle.setText(getString(R.string.my_saved_addresses));
        // Defaults to false when the intent has no extras or no such key; the adapter receives the
        // value.
        boolean fromProfile = false;
        if (getIntent().getExtras() != null)
            fromProfile = getIntent().getExtras().getBoolean("fromProfile", false);

        layoutManager = new LinearLayoutManager(activity);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAddressesRecyclerAdapter(activity, fromProfile);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new PaginationListener(layoutManager, "verticalListing") {
            @Override
            protected void loadMoreItems() {
                // Requests the page in currentPage while it does not exceed totalPages; for
                // example, with totalPages 2 and currentPage 3 the spinner is hidden and nothing
                // is sent. Setting isLoading first stops the listener from asking again before the
                // answer arrives.
                if (currentPage <= totalPages) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    // The zero delay posts the request to the current thread's queue, so it runs
                    // after this scroll callback returns.
                    new Handler().postDelayed(() -> getMyAddresses(), 0);
                } else {
                    isLoading = false;
                    binding.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public int getTotalPageCount() {
                return totalPages;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // A refresh restarts at page 1, so onSuccess replaces the list rather than appending to
        // it.
        binding.swipeRefresh.setOnRefreshListener(() -> {
            binding.swipeRefresh.setRefreshing(true);
            currentPage = 1;
            getMyAddresses();
        });

        binding.btnAddAddress.setOnClickListener(view -> {
            String[] perm = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // Both checks must pass; isPermissionGiven is passed request code 1, which
            // onRequestPermissionsResult matches.
            if (Utility.statusCheck(activity) && isPermissionGiven(activity, perm, 1)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromProfile", true);
                // fromProfile is sent as true here however this screen itself was opened.
                bundle.putBoolean("isAddressAvailable", isAddressAvailable);
                Utility.startActivity(activity, SelectEmiratesActivity.class, Constants.START_ACTIVITY, bundle);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result is checked, which is fine location, listed first in the
            // permission array.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Retry adding the address now that location access is granted
                binding.btnAddAddress.performClick();
            } else {
                Toast.makeText(activity, getString(R.string.permission_denied_to_get_the_location), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows an address added in SelectEmiratesActivity when the user
        // comes back; the waiting dialog covers the first page.
        currentPage = 1;
        showWaitingDialog();
        getMyAddresses();
    }

    /**
     * Without a stored user nothing is requested, and Preferences.logoutDefaults is called
     * instead.
     */
    private void getMyAddresses() {
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel != null) {
            Map<String, String> map = new HashMap<>();
            map.put("auth_token", userModel.getAuth_token());
            map.put("language", Preferences.getLanguage(activity));
            map.put("currentPage", String.valueOf(currentPage));
            // Incremented before the call, so the code sent is the one onSuccess accepts and any
            // earlier request still in flight is ignored.
            addressesReqCode++;
            new RestCaller(this, this, RetrofitClient.getInstance().getMyAddresses(map), addressesReqCode);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        // An answer with an older code is dropped whole, leaving the dialog, spinner and loading
        // flag to the latest request.
        if (reqCode == addressesReqCode) {
            dismissWaitingDialog();
            binding.progressBar.setVisibility(View.GONE);
            isLoading = false;
            binding.swipeRefresh.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                if (jsonObject.getBoolean("status")) {
                    JSONArray array = jsonObject.getJSONArray("result");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<AddressModel>>() {
                    }.getType();
                    List<AddressModel> dataList = gson.fromJson(array.toString(), type);
                    if (jsonObject.has("paging")) {
                        jsonObject = jsonObject.getJSONObject("paging");
                        PagingModel pagingModel = Utility.convertObject(jsonObject.toString(), PagingModel.class);
                        totalPages = pagingModel.getNumberofpage();

                        // Page 1 replaces the list and decides the empty view and
                        // isAddressAvailable; later pages are appended through updateList.
                        if (currentPage == 1) {
                            isLastPage = false;
                            adapter.clearList();
                            adapter.addList(dataList);
                            if (dataList.size() == 0) {
                                isAddressAvailable = false;
                                binding.linearNoData.setVisibility(View.VISIBLE);
                            } else {
                                isAddressAvailable = true;
                                binding.linearNoData.setVisibility(View.GONE);
                            }
                        } else {
                            adapter.updateList(dataList);
                        }
                        // After the last page currentPage is totalPages + 1, so loadMoreItems
                        // stops; isLastPage is set only on a call made beyond that, and page 1 of
                        // the next load clears it.
                        if (currentPage <= totalPages) {
                            currentPage = currentPage + 1;
                        } else {
                            isLastPage = true;
                        }
                    } else {
                        adapter.clearList();
                        adapter.addList(dataList);
                        if (dataList.size() == 0) {
                            isAddressAvailable = false;
                            binding.linearNoData.setVisibility(View.VISIBLE);
                        } else {
                            isAddressAvailable = true;
                            binding.linearNoData.setVisibility(View.GONE);
                        }
                    }
                } else {
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception ex) {
                Log.e("JSON_FORMAT_ERROR", "" + ex.getMessage());
                onFailureMsg();
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        // Runs for any request code, so a failed older request also stops the spinners.
        binding.swipeRefresh.setRefreshing(false);
        binding.progressBar.setVisibility(View.GONE);
        // Cleared so that a later scroll asks for the page again.
        isLoading = false;
        onFailureMsg();
    }
}
