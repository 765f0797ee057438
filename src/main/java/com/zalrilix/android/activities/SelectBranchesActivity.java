/*
 * Lists branches page by page for a city chosen from a spinner that a separate cities request
 * fills. getBranches sends cityId and currentPage. onSuccess either replaces the list on page 1 or
 * appends later pages, then advances currentPage. The scroll listener's loadMoreItems asks for the
 * next page while currentPage is within totalPages. Pull-to-refresh and a new spinner choice both
 * reset currentPage to 1 and reuse the same path, and branchesReqCode makes sure only the newest
 * branches answer is applied.
 */
package com.zalrilix.android.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.SelectBranchesRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivitySelectBranchesBinding;
import com.zalrilix.android.models.BranchModel;
import com.zalrilix.android.models.CityModel;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;
import io.reactivex.Observable;

public class SelectBranchesActivity extends BaseActivity implements ResponseHandler {

    private ActivitySelectBranchesBinding binding;
    private SelectBranchesRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced by each cities response and used to map the spinner's selected title back to a city
     * id.
     */
    private List<CityModel> cityModelList = new ArrayList<>();

    private final int GET_BRANCHES_REQ_CODE = 1;
    private final int GET_CITIES_REQ_CODE = 2;
    /**
     * Each branches request goes out with its own odd request code (3, 5, 7...), and onSuccess
     * takes only the answer of the latest one: an answer to a request made before a refresh or
     * another city is dropped, so it can neither replace nor extend the shown list.
     */
    private int branchesReqCode = GET_BRANCHES_REQ_CODE;

    /**
     * The next page to request; starts at 1 and is advanced after each paged answer that is
     * applied.
     */
    private int currentPage = 1;
    /**
     * Taken from "paging" in each branches response; 0 until the first one arrives.
     */
    private int totalPages = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    /**
     * Sent as-is until the cities response or a spinner choice sets a real id.
     */
    private String cityId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // color the status bar and clear system UI flags
        if (getWindow() != null) {
            // Colors the status bar with the app's primary color, and on API 23+ resets the system
            // UI visibility flags to 0.
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        binding = ActivitySelectBranchesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // CLICK LISTENERS:
        binding.btnBack.setOnClickListener(v -> Utility.finishActivity(activity));


        binding.tvTitle.setText(getString(R.string.select_branch));


        layoutManager = new LinearLayoutManager(activity);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectBranchesRecyclerAdapter(activity);
        binding.recyclerView.setAdapter(adapter);

        // The paging state is exposed to PaginationListener through the overrides below.
        binding.recyclerView.addOnScrollListener(new PaginationListener(layoutManager, "verticalListing") {
            @Override
            protected void loadMoreItems() {
                // Example with totalPages 3: page 1 is applied and currentPage becomes 2, pages 2
                // and 3 follow, and after page 3 currentPage is 4, so this test fails and no
                // request is made. isLastPage stays false in that case; this else branch is what
                // stops further loading.
                if (currentPage <= totalPages) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    // Set before the request, so the listener sees a load in progress until
                    // onSuccess or onFailure clears it.
                    isLoading = true;
                    getBranches();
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

        showWaitingDialog();
        // Both requests run at once, so the first branch request goes out with cityId "0". Setting
        // the spinner adapter later also fires onItemSelected, which reloads branches for the
        // first city; an answer for "0" that arrives after that reload went out is dropped.
        getCities();
        getBranches();

        binding.swipeRefresh.setOnRefreshListener(() -> {
            // Refresh keeps the current cityId and only restarts paging from page 1.
            binding.swipeRefresh.setRefreshing(true);
            currentPage = 1;
            getBranches();
        });


        // reload branches for the selected city
        binding.spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The city is found by title, not position; when titles repeat, the first match's
                // id wins, and when none matches, nothing reloads.
                String selectedCityTitle = binding.spinnerCities.getSelectedItem().toString();
                for (CityModel model : cityModelList) {
                    if (model.getTitle().equals(selectedCityTitle)) {
                        cityId = String.valueOf(model.getId());
                        currentPage = 1;
                        showWaitingDialog();
                        getBranches();
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getBranches() {

        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel != null) {

            HashMap<String, String> params = new HashMap<>();
            params.put("auth_token", userModel.getAuth_token());
            params.put("cityId", cityId);
            params.put("language", Preferences.getLanguage(activity));
            params.put("currentPage", String.valueOf(currentPage));
            Log.d("TAG", "getBranches: cityId=" + cityId + " currentPage=" + currentPage);
            Observable<Object> call = RetrofitClient.getInstance().getBranches(params);
            // Incremented before the call, so branchesReqCode always equals the code of the newest
            // request in flight.
            branchesReqCode += 2;
            new RestCaller(SelectBranchesActivity.this, SelectBranchesActivity.this, call, branchesReqCode);

        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    private void getCities() {
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel != null) {

            Map<String, String> params = new HashMap<>();
            params.put("auth_token", userModel.getAuth_token());
            params.put("language", Preferences.getLanguage(activity));

            Observable<Object> call = RetrofitClient.getInstance().getCities(params);
            // Cities use the fixed even code 2, which never equals a branches code since those are
            // all odd.
            new RestCaller(SelectBranchesActivity.this, SelectBranchesActivity.this, call, GET_CITIES_REQ_CODE);

        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    @Override
    public void onSuccess(Object responseObj, int reqCode) {
        if (reqCode == branchesReqCode) {
            dismissWaitingDialog();
            // The bottom progress bar, loading flag and refresh spinner are cleared only by the
            // newest branches answer.
            binding.progressBar.setVisibility(View.GONE);
            isLoading = false;
            binding.swipeRefresh.setRefreshing(false);

            try {
                JSONObject response = new JSONObject(Utility.convertToString(responseObj));
                if (response.getBoolean("status")) {
                    JSONArray jsonArray = response.getJSONArray("result");
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<List<BranchModel>>() {
                    }.getType();
                    List<BranchModel> models = gson.fromJson(jsonArray.toString(), collectionType);
                    if (response.has("paging")) {
                        JSONObject paginationObj = response.getJSONObject("paging");
                        PagingModel pagingModel = Utility.convertObject(paginationObj.toString(), PagingModel.class);
                        // The "paging" object is converted to PagingModel, and its page count
                        // becomes the limit that loadMoreItems checks.
                        totalPages = pagingModel.getNumberofpage();

                        // Page 1 replaces the list and resets isLastPage, so paging starts over
                        // for a refresh or a new city.
                        if (currentPage == 1) {
                            isLastPage = false;
                            adapter.clearList();
                            adapter.addList(models);
                            if (models.size() == 0) {
                                binding.linearNoData.setVisibility(View.VISIBLE);
                            } else {
                                binding.linearNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // Later pages are added to the rows already shown.
                            adapter.updateList(models);
                        }
                        // currentPage becomes the next page to ask for.
                        if (currentPage <= totalPages) {
                            currentPage += 1;
                        } else {
                            // Only reached when currentPage is already greater than totalPages,
                            // for example when totalPages is 0. Page 1 of the next load (a refresh
                            // or another city) clears it again.
                            isLastPage = true;
                        }
                    } else {
                        // Without "paging", the whole list is replaced whatever page was asked
                        // for; currentPage and totalPages are left unchanged.
                        adapter.clearList();
                        adapter.addList(models);
                        if (models.size() == 0) {
                            binding.linearNoData.setVisibility(View.VISIBLE);
                        } else {
                            binding.linearNoData.setVisibility(View.GONE);
                        }
                    }
                } else {
                    handleErrorMessage(response);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
        if (reqCode == GET_CITIES_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject response = new JSONObject(Utility.convertToString(responseObj));
                if (response.getBoolean("status")) {
                    JSONArray jsonArray = response.getJSONArray("result");
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<List<CityModel>>() {
                    }.getType();
                    // An empty result leaves the spinner empty and cityId unchanged.
                    cityModelList = gson.fromJson(jsonArray.toString(), collectionType);
                    int count = 0;
                    List<String> cityTitles = new ArrayList<>();
                    for (CityModel model : cityModelList) {

                        if (count == 0) {
                            // The first city's id matches the spinner's initial selection.
                            cityId = String.valueOf(model.getId());

                        }
                        cityTitles.add(model.getTitle());
                        count++;
                    }

                    // Spinner items are plain titles; their order follows cityModelList, so index
                    // and title lookups agree.
                    ArrayAdapter<String> citiesAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item_white, cityTitles);
                    citiesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_start);
                    //Setting the ArrayAdapter data on the Spinner
                    binding.spinnerCities.setAdapter(citiesAdapter);

                } else {
                    handleErrorMessage(response);
                }

            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
                // Unlike the branches handler, a cities parse error also shows the failure
                // message.
                onFailureMsg();
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable, int reqCode) {
        // Failures clear the refresh spinner, the bottom progress bar and the loading flag, so a
        // later scroll asks again; onFailureMsg dismisses the waiting dialog.
        binding.swipeRefresh.setRefreshing(false);
        binding.progressBar.setVisibility(View.GONE);
        isLoading = false;
        onFailureMsg();
    }
}
