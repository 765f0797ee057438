/*
 * Shows the user's delivered orders in a paged list. onCreate loads page 1, swipe-to-refresh
 * reloads from page 1, and the scroll listener asks for later pages; each request goes through
 * getMyOrders, and onSuccess replaces the list on page 1 and appends otherwise. currentPage,
 * totalPages, isLoading and isLastPage are shared between the scroll listener and onSuccess. While
 * the activity is resumed, an "order" or "rateOrder" broadcast restarts the list from page 1, and
 * so does a set anyBookingChanged flag on return.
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
import com.zalrilix.android.adapters.MyOrdersRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityMyOrdersBinding;
import com.zalrilix.android.databinding.ToolbarPrimaryBinding;
import com.zalrilix.android.models.OrderModel;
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

public class MyOrdersActivity extends BaseActivity implements ResponseHandler {
    private ActivityMyOrdersBinding binding;
    private MyOrdersRecyclerAdapter adapter;
    /**
     * currentPage is the next page to request; totalPages is 0 until a response with a paging
     * block arrives.
     */
    private int currentPage = 1, totalPages = 0;
    private final int GET_ORDERS_REQ_CODE = 1;
    /**
     * Each list request goes out with its own request code, and onSuccess takes only the answer to
     * the latest one, so a page still loading when a refresh starts can't replace or extend the
     * refreshed list.
     */
    private int ordersReqCode = GET_ORDERS_REQ_CODE;
    private boolean isLoading = false, isLastPage = false;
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
        binding = ActivityMyOrdersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ToolbarPrimaryBinding toolbar = binding.toolbar;
        toolbar.btnBack.setOnClickListener(v -> Utility.finishActivity(activity));
        toolbar.tvTitle.setText(getString(R.string.orders_history));
        layoutManager = new LinearLayoutManager(activity);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new MyOrdersRecyclerAdapter(activity);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new PaginationListener(layoutManager, "verticalListing") {
            @Override
            protected void loadMoreItems() {
                // Requests currentPage while it does not exceed totalPages; while totalPages is
                // still 0, nothing is requested.
                if (currentPage <= totalPages) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    // Posted with zero delay, so the request starts after the current scroll
                    // callback returns.
                    new Handler().postDelayed(() -> getMyOrders(), 0);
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
        // The first page is loaded here once; onResume reloads only when anyBookingChanged is set.
        showWaitingDialog();
        getMyOrders();

        binding.swipeRefresh.setOnRefreshListener(() -> {
            binding.swipeRefresh.setRefreshing(true);
            currentPage = 1;
            getMyOrders();
        });
    }

    /**
     * Asks only for DELIVERED orders, with the page number and language; ordersReqCode is raised
     * before sending, so only this request's answer is accepted.
     */
    private void getMyOrders() {
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel != null) {
            Map<String, String> map = new HashMap<>();
            map.put("auth_token", userModel.getAuth_token());
            map.put("currentPage", String.valueOf(currentPage));
            map.put("status", "DELIVERED");
            map.put("language", Preferences.getLanguage(activity));
            ordersReqCode++;
            new RestCaller(this, this, RetrofitClient.getInstance().getMyOrders(map), ordersReqCode);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        // An answer with an older code is ignored, so a refresh or broadcast reload is not
        // overwritten by a page requested earlier.
        if (reqCode == ordersReqCode) {
            dismissWaitingDialog();
            binding.progressBar.setVisibility(View.GONE);
            isLoading = false;
            binding.swipeRefresh.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                if (jsonObject.getBoolean("status")) {
                    JSONArray array = jsonObject.getJSONArray("result");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<OrderModel>>() {
                    }.getType();
                    List<OrderModel> ordersList = gson.fromJson(array.toString(), type);
                    // Without a paging block, the list, the empty view and the paging fields are
                    // left as they were.
                    if (jsonObject.has("paging")) {
                        jsonObject = jsonObject.getJSONObject("paging");
                        PagingModel pagingModel = Utility.convertObject(jsonObject.toString(), PagingModel.class);
                        totalPages = pagingModel.getNumberofpage();

                        // Page 1 clears the list and toggles the empty view; later pages are
                        // appended.
                        if (currentPage == 1) {
                            adapter.clearList();
                            adapter.addList(ordersList);
                            if (ordersList.size() == 0) {
                                binding.linearNoData.setVisibility(View.VISIBLE);
                            } else {
                                binding.linearNoData.setVisibility(View.GONE);
                            }
                        } else {
                            adapter.updateList(ordersList);
                        }
                        // With totalPages 2: page 1 sets currentPage to 2, page 2 sets it to 3,
                        // and loadMoreItems then stops because 3 exceeds 2. isLastPage becomes
                        // true only when a request past totalPages is answered.
                        if (currentPage <= totalPages) {
                            currentPage = currentPage + 1;
                            isLastPage = false;
                        } else {
                            isLastPage = true;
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
        binding.progressBar.setVisibility(View.GONE);
        // Cleared so that a later scroll can ask for the same page again.
        isLoading = false;
        binding.swipeRefresh.setRefreshing(false);
        onFailureMsg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and released in onPause, so broadcasts arrive only while the
        // activity is resumed.
        addBroadcastReceivers();
        // The inherited flag is cleared first, so one change triggers one reload from page 1.
        if (anyBookingChanged) {
            anyBookingChanged = false;
            currentPage = 1;
            getMyOrders();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This one call releases the receiver registered for both actions.
        unregisterReceiver(mNotificationReceiver);
    }

    private void addBroadcastReceivers() {
        IntentFilter intentFilterOrder = new IntentFilter("order");
        registerReceiver(mNotificationReceiver, intentFilterOrder);
        IntentFilter intentFilterRating = new IntentFilter("rateOrder");
        registerReceiver(mNotificationReceiver, intentFilterRating);
    }

    /**
     * Any "order" or "rateOrder" broadcast reloads from page 1; the new request code makes any
     * page still loading be ignored.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                currentPage = 1;
                getMyOrders();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

}
