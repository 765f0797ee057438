/*
 * Loads the signed-in user's orders page by page into a vertical list, with swipe-to-refresh and a
 * reload on resume. getMyOrders sends the current page number with the user's token and language,
 * and onSuccess parses the JSON reply. A reply for page 1 replaces the list, later pages are
 * appended, and currentPage then moves on. The scroll listener asks for the next page while
 * currentPage has not passed totalPages, and it reads isLoading and isLastPage from this fragment.
 * Every refresh path resets currentPage to 1 first, and a per-request code lets onSuccess drop
 * replies to superseded requests.
 */
package com.zalrilix.android.fragments;

import static com.zalrilix.android.global.Constants.KEY_PAGING;
import static com.zalrilix.android.global.Constants.KEY_RESULT;
import static com.zalrilix.android.global.Constants.KEY_STATUS;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.activities.MainActivity;
import com.zalrilix.android.adapters.TrackOrdersRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.app.BaseFragment;
import com.zalrilix.android.databinding.FragmentTrackBinding;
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

public class TrackFragment extends BaseFragment implements ResponseHandler {

    private LinearLayoutManager layoutManager;
    private FragmentTrackBinding binding;
    private TrackOrdersRecyclerAdapter adapter;
    /**
     * Starting value for ordersReqCode; each request adds one before sending, so the first request
     * goes out with code 2.
     */
    private final int GET_ORDERS_REQ_CODE = 1;
    /**
     * Each list request goes out with its own request code, and onSuccess takes only the answer to
     * the latest one, so a page still loading when a refresh starts can't replace or extend the
     * refreshed list.
     */
    private int ordersReqCode = GET_ORDERS_REQ_CODE;

    /**
     * Set from each reply's paging object and 0 until the first one arrives, so loadMoreItems
     * sends nothing before then (1 <= 0 is false).
     */
    private int totalPages = 0;
    public int currentPage = 1;

    private boolean isLoading = false;
    private boolean isLastPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTrackBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();

        activity = getActivity();
        layoutManager = new LinearLayoutManager(activity);
        binding.recyclerView.setLayoutManager(layoutManager);

        adapter = new TrackOrdersRecyclerAdapter(activity);
        binding.recyclerView.setAdapter(adapter);

        // 1. Pagination listener
        binding.recyclerView.addOnScrollListener(new PaginationListener(layoutManager, "verticalListing") {
            @Override
            protected void loadMoreItems() {
                // Example with totalPages 3: pages 1, 2 and 3 each move currentPage on, to 4 after
                // page 3, and then 4 <= 3 fails so no further request goes out.
                if(currentPage <= totalPages) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    // Set before the request so the listener sees a load in progress until
                    // onSuccess or onFailure clears it.
                    isLoading = true;
                    // A zero delay still defers getMyOrders to a later pass of the current
                    // thread's looper, after this scroll callback returns.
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

        // 2. Initial Load
        showWaitingDialog();
        // The waiting dialog shown just before is dismissed in onSuccess, and only for the reply
        // that matches ordersReqCode.
        getMyOrders();

        // 3. Swipe Refresh
        binding.swipeRefresh.setOnRefreshListener(() -> {
            binding.swipeRefresh.setRefreshing(true);
            // Resetting to page 1 makes the response clear the adapter instead of appending, and
            // clear isLastPage.
            currentPage = 1;
            getMyOrders();
        });

        return view;
    }

    // 4. Refresh on resume when a booking has changed
    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof MainActivity) {
            // anyBookingChanged is a static flag shared through BaseActivity; clearing it before
            // reloading means one change causes a single reload.
            if (BaseActivity.anyBookingChanged) {
                BaseActivity.anyBookingChanged = false;
                // Reloads from page 1, as a swipe refresh does.
                currentPage = 1;
                getMyOrders(); // Refresh list
            }
        }
    }

    /**
     * Builds the request from the stored user's auth token, currentPage, the language and a fixed
     * isReviewAdded of "false", and passes this fragment as the ResponseHandler with a fresh
     * request code. With no stored user nothing is sent and Preferences.logoutDefaults runs
     * instead.
     */
    public void getMyOrders() {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, String> params = new HashMap<>();
            params.put("auth_token", user.getAuth_token());
            params.put("currentPage", String.valueOf(currentPage));
            params.put("language", Preferences.getLanguage(activity));
            params.put("isReviewAdded", String.valueOf(false));

            // Example: a page-3 request sent with code 4 is ignored if a refresh has since sent
            // code 5.
            ordersReqCode++;
            new RestCaller(activity, this, RetrofitClient.getInstance().getMyOrders(params), ordersReqCode);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        // A stale reply returns here without touching the dialog, the spinners, isLoading or the
        // list.
        if (reqCode == ordersReqCode) {
            dismissWaitingDialog();
            binding.progressBar.setVisibility(View.GONE);
            isLoading = false;
            binding.swipeRefresh.setRefreshing(false);

            try {
                // getBoolean throws when status is missing or not a boolean, which lands in the
                // catch below.
                JSONObject responseObject = new JSONObject(Utility.convertToString(response));

                if (responseObject.getBoolean(KEY_STATUS)) {
                    JSONArray array = responseObject.getJSONArray(KEY_RESULT);
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<OrderModel>>(){}.getType();
                    // The anonymous TypeToken keeps the generic type, so Gson maps each element of
                    // result to an OrderModel.
                    List<OrderModel> responseList = gson.fromJson(array.toString(), listType);

                    // Only a reply carrying a paging object changes the list, totalPages or
                    // currentPage; without one the parsed orders are not shown.
                    if(responseObject.has(KEY_PAGING)) {
                        JSONObject pagingObj = responseObject.getJSONObject(KEY_PAGING);
                        PagingModel paging = Utility.convertObject(pagingObj.toString(), PagingModel.class);
                        // totalPages is refreshed with every page, so a changed page count applies
                        // from the next scroll check.
                        totalPages = paging.getNumberofpage();

                        // Page 1 replaces the list, clears isLastPage and drives the empty state;
                        // later pages are appended.
                        if (currentPage == 1) {
                            isLastPage = false;
                            adapter.clearList();
                            adapter.addList(responseList);

                            // Show/Hide Empty State
                            if(responseList.size() == 0) {
                                binding.linearNoData.setVisibility(View.VISIBLE);
                            } else {
                                binding.linearNoData.setVisibility(View.GONE);
                            }
                        } else {
                            adapter.updateList(responseList);
                        }

                        // After an accepted page currentPage points at the next one; isLastPage is
                        // set only when a reply arrives while currentPage already exceeds
                        // totalPages, for example currentPage 5 with totalPages 4.
                        if(currentPage <= totalPages) {
                            currentPage++;
                        } else {
                            isLastPage = true;
                        }
                    }
                } else {
                    // With status false the whole reply goes to handleErrorMessage, and the list
                    // stays as it was.
                    handleErrorMessage(responseObject);
                }
            } catch (Exception e) {
                // A parse error shows the error message; the spinners were already hidden above.
                Log.e("JSON_FORMAT_ERROR", ""+e.getMessage());
                onFailureMsg();
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        // Unlike onSuccess this does not compare reqCode, so any failed request clears the loading
        // state and shows the failure message.
        binding.progressBar.setVisibility(View.GONE);
        isLoading = false;
        binding.swipeRefresh.setRefreshing(false);
        onFailureMsg();
    }
}
