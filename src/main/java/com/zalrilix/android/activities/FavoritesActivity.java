/*
 * Shows the user's favorite products in a two-column grid, loaded one page at a time, and lets
 * them remove a selected set. getFavoritesList asks for currentPage. onSuccess replaces the list
 * for page 1 or appends for later pages, then moves currentPage on, while the PaginationListener's
 * loadMoreItems asks for the next page. The list reloads from page 1 on every onResume and on
 * every swipe-to-refresh. An edit mode, entered with btnEdit and left by back or after a removal,
 * lets the adapter mark items, and unFavItems sends their ids in one request.
 */
package com.zalrilix.android.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.ProductsRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityFavoritesBinding;
import com.zalrilix.android.models.PagingModel;
import com.zalrilix.android.models.ProductModel;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesActivity extends BaseActivity implements ResponseHandler {

    public ActivityFavoritesBinding binding;
    private LinearLayoutManager layoutManager;
    private ProductsRecyclerAdapter adapter;
    private final int GET_FAVORITES_REQ_CODE = 1;
    /**
     * UN_FAV_REQ_CODE is even, so it can never match the odd codes given to list requests.
     */
    private final int UN_FAV_REQ_CODE = 2;
    /**
     * Each list request goes out with its own odd request code (3, 5, 7...), and onSuccess takes
     * only the answer to the latest one, so a page still loading when a refresh starts can't
     * replace or extend the refreshed list.
     */
    private int favoritesReqCode = GET_FAVORITES_REQ_CODE;
    /**
     * currentPage is the next page to fetch, not the last one shown; totalPages comes from each
     * answer's paging block. With 3 pages, the answers to pages 1, 2 and 3 move currentPage to 2,
     * 3 and 4. loadMoreItems then sees 4 > 3 and stops.
     */
    private int currentPage = 1, totalPages = 0;
    /**
     * isLoading stops the scroll listener from asking again while a page is in flight. isLastPage
     * turns true only when an answer arrives with currentPage already beyond totalPages.
     */
    private boolean isLoading = false, isLastPage = false;
    private List<ProductModel> modelList = new ArrayList<>();
    /**
     * Holds the adapter's selected ids as a single string, as sent in the latest removal request.
     */
    public String menuIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
        binding = ActivityFavoritesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener(view -> onBackPressed());
        binding.tvTitle.setText(getString(R.string.favorites));

        // The field is typed as LinearLayoutManager, but a two-column GridLayoutManager, which
        // extends it, is what gets installed.
        layoutManager = new GridLayoutManager(activity, 2);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new ProductsRecyclerAdapter(activity, modelList, binding.recyclerView);
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.addOnScrollListener(new PaginationListener(layoutManager, "verticalListing") {
            @Override
            protected void loadMoreItems() {
                // The next page is posted to the main thread's queue with no delay, so the request
                // starts after this scroll callback returns.
                if (currentPage <= totalPages) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    new Handler().postDelayed(() -> getFavoritesList(), 0);
                } else {
                    // Past the last page nothing is requested, and the spinner and the loading
                    // flag are cleared.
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

        binding.swipeRefresh.setOnRefreshListener(() -> {
            binding.swipeRefresh.setRefreshing(true);
            // Resetting to page 1 makes onSuccess clear the adapter and show the fresh first page
            // instead of appending it.
            currentPage = 1;
            getFavoritesList();
        });

        binding.btnEdit.setOnClickListener(v -> {
            // Entering edit mode slides the remove button in from the bottom over 600 ms, hides
            // the edit button and lets the adapter mark items.
            Transition transition = new Slide(Gravity.BOTTOM);
            transition.setDuration(600);
            transition.addTarget(binding.btnRemoveFromFavorites);
            TransitionManager.beginDelayedTransition(binding.linearBottom, transition);
            binding.linearBottom.setVisibility(View.VISIBLE);
            binding.btnEdit.setVisibility(View.GONE);
            adapter.enableEditOption();
        });

        binding.btnRemoveFromFavorites.setOnClickListener(view -> {
            menuIds = adapter.getSelectedItemIds();
            // An empty id string means nothing is marked, so only a dialog is shown and no request
            // is made.
            if (menuIds.equals("")) {
                Utility.openInformationDialog(activity, getString(R.string.hang_on), getString(R.string.please_select_at_least_one_item_to_remove));
            } else unFavItems(menuIds);
        });
    }

    private void disableEditMode() {
        // Reverses edit mode: the bottom bar slides out toward the top, the edit button returns
        // and the adapter stops offering selection.
        Transition transition = new Slide(Gravity.TOP);
        transition.setDuration(600);
        transition.addTarget(binding.btnRemoveFromFavorites);
        TransitionManager.beginDelayedTransition(binding.linearBottom, transition);
        binding.linearBottom.setVisibility(View.GONE);
        binding.btnEdit.setVisibility(View.VISIBLE);
        adapter.disableEditOption();
    }


    @Override
    public void onBackPressed() {
        // Back finishes the screen in two cases: the edit button is hidden and the list is empty,
        // or the edit button is shown and the list is not empty. Any other combination, such as a
        // non-empty list in edit mode, only leaves edit mode.
        if (adapter.getItemCount() == 0 && binding.btnEdit.getVisibility() == View.GONE) {
            Utility.finishActivity(activity);
        } else if (adapter.getItemCount() > 0 && binding.btnEdit.getVisibility() == View.VISIBLE) {
            Utility.finishActivity(activity);
        } else {
            disableEditMode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting again from page 1 rebuilds the grid from the server each time the screen
        // returns to the front.
        currentPage = 1;
        showWaitingDialog();
        getFavoritesList();
    }

    /**
     * Removes every selected id in one request. The adapter drops the rows only once the server
     * reports success, in onSuccess.
     */
    private void unFavItems(String menuIds) {
        Map<String, RequestBody> params = new HashMap<>();
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            params.put("auth_token", Utility.getRequestParam(user.getAuth_token()));
            params.put("menuId", Utility.getRequestParam(menuIds));
            params.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().markFavoriteUnFavorite(params), UN_FAV_REQ_CODE);
        } else logoutUser();
    }

    private void getFavoritesList() {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            // Values go as plain strings, unlike the RequestBody parts used by unFavItems. With no
            // stored user, logoutUser runs and nothing is fetched.
            Map<String, String> params = new HashMap<>();
            params.put("auth_token", user.getAuth_token());
            params.put("currentPage", String.valueOf(currentPage));
            params.put("language", Preferences.getLanguage(activity));
            showWaitingDialog();
            // The code is raised before each call, so only the newest list request's answer passes
            // the check in onSuccess.
            favoritesReqCode += 2;
            new RestCaller(this, this, RetrofitClient.getInstance().getMyFavMenus(params), favoritesReqCode);
        } else logoutUser();
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        // An answer to an older list request matches neither branch and is ignored, along with its
        // spinner and dialog updates.
        if (reqCode == favoritesReqCode) {
            dismissWaitingDialog();
            binding.progressBar.setVisibility(View.GONE);
            isLoading = false;
            binding.swipeRefresh.setRefreshing(false);
            try {
                JSONObject responseObject = new JSONObject(Utility.convertToString(response));
                if (responseObject.getBoolean("status")) {
                    JSONArray array = responseObject.getJSONArray("result");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ProductModel>>() {
                    }.getType();
                    // Each category is flattened into categoryId and categoryName, which the product
                    // screen opened from a row and the cart's offer matching read.
                    modelList = gson.fromJson(array.toString(), type);
                    for (ProductModel model : modelList) {
                        if (model.getCategory() != null) {
                            model.setCategoryId(model.getCategory().getId());
                            model.setCategoryName(model.getCategory().getName());
                        }
                    }

                    // The list is applied only when the answer has a paging block. Without one,
                    // nothing on screen changes.
                    if (responseObject.has("paging")) {
                        PagingModel paging = Utility.convertObject(responseObject.getJSONObject("paging").toString(), PagingModel.class);
                        totalPages = paging.getNumberofpage();
                        // Page 1 replaces the adapter's contents and chooses between the empty
                        // view and the edit button. Later pages are appended through updateList.
                        if (currentPage == 1) {
                            adapter.clearList();
                            adapter.addList(modelList);
                            if (modelList.size() == 0) {
                                binding.linearNoData.setVisibility(View.VISIBLE);
                                binding.btnEdit.setVisibility(View.GONE);
                            } else {
                                binding.linearNoData.setVisibility(View.GONE);
                                binding.btnEdit.setVisibility(View.VISIBLE);
                            }
                        } else adapter.updateList(modelList);
                        if (currentPage <= totalPages) {
                            currentPage++;
                            isLastPage = false;
                        } else {
                            isLastPage = true;
                        }
                    }
                } else handleErrorMessage(responseObject);
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        } else if (reqCode == UN_FAV_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject responseObject = new JSONObject(Utility.convertToString(response));
                if (responseObject.getBoolean("status")) {

                    // Rows leave the adapter only now, after the server has confirmed the removal,
                    // and edit mode closes whatever remains.
                    adapter.removeSelectedItems();
                    disableEditMode();

                    // If the removal emptied the list, the empty view replaces the edit button.
                    if (adapter.getItemCount() <= 0) {
                        binding.linearNoData.setVisibility(View.VISIBLE);
                        binding.btnEdit.setVisibility(View.GONE);
                    } else {
                        binding.btnEdit.setVisibility(View.VISIBLE);
                    }

                } else {
                    handleErrorMessage(responseObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        // Clears the page spinner, the loading flag and the refresh spinner on failure too;
        // otherwise they would keep spinning and block the next page.
        binding.progressBar.setVisibility(View.GONE);
        isLoading = false;
        binding.swipeRefresh.setRefreshing(false);
        onFailureMsg();
    }
}
