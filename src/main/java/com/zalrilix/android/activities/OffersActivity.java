/*
 * Shows a paged list of offers with pull-to-refresh and scroll-driven loading of further pages.
 * getOffers sends the current page number with the stored user's auth token. onSuccess either
 * replaces the adapter's list (page 1) or appends to it, then reads the page total from the
 * "paging" object and moves currentPage forward. The scroll listener, swipe refresh and the
 * "NEW_OFFERS" broadcast all reach the list only through getOffers, and they share currentPage,
 * totalPages, isLoading and isLastPage. The receiver is registered in onResume and unregistered in
 * onPause, so broadcast refreshes happen only while the screen is resumed.
 */
package com.zalrilix.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.OffersRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityOffersBinding;
import com.zalrilix.android.databinding.ToolbarPrimaryBinding;
import com.zalrilix.android.models.OfferModel;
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

public class OffersActivity extends BaseActivity implements ResponseHandler {

    private ActivityOffersBinding binding;
    /**
     * Base value for offersReqCode; getOffers increments before sending, so the first request goes
     * out with code 2.
     */
    private final int GET_OFFERS_REQ_CODE = 1;
    /**
     * Each list request goes out with its own request code, and onSuccess takes only the answer to
     * the latest one, so a page still loading when a refresh starts can't replace or extend the
     * refreshed list.
     */
    private int offersReqCode = GET_OFFERS_REQ_CODE;
    private OffersRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * currentPage is the next page to ask for, starting at 1; totalPages stays 0 until a response
     * with a "paging" object arrives.
     */
    private int currentPage = 1, totalPages = 0;
    /**
     * Both flags are handed to the PaginationListener through its isLoading and isLastPage
     * overrides below.
     */
    private boolean isLoading = false, isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        binding = ActivityOffersBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        ToolbarPrimaryBinding toolbarBinding = binding.toolbar;
        toolbarBinding.btnBack.setOnClickListener(v -> Utility.finishActivity(activity));

        toolbarBinding.tvTitle.setText(getString(R.string.offers));

        layoutManager = new LinearLayoutManager(activity);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new OffersRecyclerAdapter(activity);
        binding.recyclerView.setAdapter(adapter);

        // The listener calls loadMoreItems when it wants another page; the overrides expose the
        // shared paging state to it.
        binding.recyclerView.addOnScrollListener(new PaginationListener(layoutManager, "verticalListing") {
            @Override
            protected void loadMoreItems() {
                // With totalPages still 0, currentPage 1 fails this check, so no request is sent
                // and the footer progress bar is hidden.
                if (currentPage <= totalPages) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    // A zero delay still defers getOffers to a later message on this thread's
                    // looper, after the scroll callback has returned.
                    new Handler().postDelayed(() -> getOffers(), 0);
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

        // The blocking dialog is shown only for this first load; onSuccess dismisses it when the
        // matching response arrives.
        showWaitingDialog();
        getOffers();

        binding.swipeRefresh.setOnRefreshListener(() -> {
            binding.swipeRefresh.setRefreshing(true);
            // Going back to page 1 makes onSuccess clear and refill the adapter instead of
            // appending to it.
            currentPage = 1;
            getOffers();
        });
    }

    /**
     * currentPage is only read here; onSuccess is what advances it.
     */
    private void getOffers() {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {

            Map<String, String> params = new HashMap<>();
            params.put("auth_token", user.getAuth_token());
            params.put("currentPage", String.valueOf(currentPage));

            offersReqCode++;
            new RestCaller(this, this, RetrofitClient.getInstance().getDiscountsPromoList(params), offersReqCode);
        } else {
            // Without a stored user no request is sent; logoutDefaults is called instead.
            Preferences.logoutDefaults(activity);
        }
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        // A response with an older request code is dropped without touching the progress views or
        // the list.
        if (reqCode == offersReqCode) {
            dismissWaitingDialog();
            binding.progressBar.setVisibility(View.GONE);
            isLoading = false;
            binding.swipeRefresh.setRefreshing(false);

            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                // A false "status" goes to handleErrorMessage and leaves the list and paging state
                // unchanged.
                if (jsonObject.getBoolean("status")) {
                    JSONArray resultJson = jsonObject.getJSONArray("result");

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<OfferModel>>() {
                    }.getType();
                    List<OfferModel> list = gson.fromJson(resultJson.toString(), listType);

                    // Without a "paging" object the parsed list is never shown and currentPage
                    // does not move.
                    if (jsonObject.has("paging")) {
                        PagingModel pagingModel = Utility.convertObject(jsonObject.getJSONObject("paging").toString(), PagingModel.class);
                        totalPages = pagingModel.getNumberofpage();

                        // Page 1 replaces the whole list and toggles the empty-data view; later
                        // pages go through updateList onto what is already shown.
                        if (currentPage == 1) {
                            adapter.clearList();
                            adapter.addList(list);

                            if (list.size() == 0)
                                binding.linearNoData.setVisibility(View.VISIBLE);
                            else
                                binding.linearNoData.setVisibility(View.GONE);

                        } else {
                            adapter.updateList(list);
                        }

                        // Advance to the next page, or mark the listing as complete
                        if (currentPage <= totalPages) {
                            // Example: with totalPages 3, the reply for page 3 moves currentPage
                            // to 4, after which loadMoreItems sends no further request.
                            currentPage++;
                            isLastPage = false;
                        } else
                            isLastPage = true;
                    }

                } else {
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                // Parse errors are only logged; the loading views were already reset above this
                // try.
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        // Loading state is reset whatever the request code, then onFailureMsg reports the failure.
        binding.progressBar.setVisibility(View.GONE);
        isLoading = false;
        binding.swipeRefresh.setRefreshing(false);
        onFailureMsg();
    }

    /**
     * Restarts the listing from page 1 whenever a "NEW_OFFERS" broadcast arrives.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                currentPage = 1;
                getOffers();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        addBroadcastReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(mNotificationReceiver);
    }

    private void addBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter("NEW_OFFERS");
        registerReceiver(mNotificationReceiver, intentFilter);
    }
}
