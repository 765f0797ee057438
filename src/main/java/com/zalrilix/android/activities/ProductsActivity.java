/*
 * Shows the menu as one tab per category, each holding a ProductsFragment. A single menu request
 * returns every category with its products. onSuccess builds parallel lists of fragments and tab
 * titles, tags each product with its category and picks the tab that matches the incoming
 * categoryId before the pager is set up. Search text is passed to every fragment's filter. A
 * browsing reminder job is rescheduled at start and on every tab change with the current category,
 * and pressing back after arriving from a notification cancels that job and returns to
 * MainActivity.
 */
package com.zalrilix.android.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.ViewPagerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityProductsBinding;
import com.zalrilix.android.fragments.ProductsFragment;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.CategoryModel;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsActivity extends BaseActivity implements ResponseHandler {
    private ViewPagerAdapter adapter;
    /**
     * fragmentList, fragmentNamesList and categoryModelList share indexes: page i shows category i
     * under title i, and onPageSelected relies on this.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> fragmentNamesList = new ArrayList<>();

    public ActivityProductsBinding binding;

    private final int GET_MENUS_REQ_CODE = 1;
    private int lastPositionSelected = 0;
    /**
     * Starts from the extra, or 0 without it, then follows the selected tab; it is the value
     * passed to the browsing job.
     */
    public int categoryId = 0;
    private boolean fromNotificationClick = false;
    private List<CategoryModel> categoryModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        binding = ActivityProductsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener(v -> onBackPressed());

        binding.tvTitle.setText(getString(R.string.start_an_order));

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            categoryId = bundle.getInt("categoryId", 0);
            fromNotificationClick = bundle.getBoolean("fromNotificationClick", false);
        }

        // Scheduled before the menus load, so the first reminder carries the category from the
        // extra.
        setBrowsingJob();

        getMenuList();

        // The tabs follow the pager's adapter, which setupViewPager sets once the menus have
        // arrived.
        binding.tabs.setupWithViewPager(binding.viewPager);

        binding.btnSearch.setOnClickListener(v -> {
            binding.etSearch.setVisibility(View.VISIBLE);
            binding.btnSearch.setVisibility(View.GONE);
            binding.tvTitle.setVisibility(View.GONE);
        });

        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Every page is filtered on each change, not just the visible one; the cast holds
                // because onSuccess adds only ProductsFragment instances.
                if (adapter != null) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ((ProductsFragment) adapter.getItem(i)).applyFilter(text);
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super has filled it means no saved state, including fragment
        // state, comes back when the activity is recreated.
        outState.clear();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; clearing the text fires afterTextChanged with an empty
        // string, which passes empty text to every fragment's filter.
        if (binding.etSearch.getVisibility() == View.VISIBLE) {
            binding.etSearch.setVisibility(View.GONE);
            binding.etSearch.getText().clear();
            binding.btnSearch.setVisibility(View.VISIBLE);
            binding.tvTitle.setVisibility(View.VISIBLE);
        } else if (fromNotificationClick) {
            // A notification launch has no screen of its own behind this one, so the job is
            // cancelled and MainActivity starts with the back stack cleared.
            cancelJob(Constants.BROWSING_JOB_ID);
            Utility.startActivity(activity, MainActivity.class, Constants.CLEAR_BACK_STACK);
        } else {
            Utility.finishActivity(activity);
        }
    }

    private void setupViewPager() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        for (int i = 0; i < fragmentList.size(); i++) {
            adapter.addFragment(fragmentList.get(i), fragmentNamesList.get(i));
        }

        // Keeps up to 15 pages on each side of the current one alive instead of letting them be
        // destroyed.
        binding.viewPager.setOffscreenPageLimit(15);
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                lastPositionSelected = position;
                // The page position indexes categoryModelList directly, which works because the
                // pages were built in the same order.
                categoryId = categoryModelList.get(position).getId();
                setBrowsingJob();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called after the listener is registered, so a non-zero position fires onPageSelected and
        // reschedules the job for that category.
        binding.viewPager.setCurrentItem(lastPositionSelected);
    }

    private void getMenuList() {
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel != null) {
            Map<String, String> params = new HashMap<>();
            params.put("auth_token", userModel.getAuth_token());
            // The keyword and category id are sent empty, with page 1, and the response is read as
            // the full category list.
            params.put("keyword", "");
            params.put("menuCategoryId", "");
            params.put("currentPage", String.valueOf(1));
            params.put("language", Preferences.getLanguage(activity));

            showWaitingDialog();
            new RestCaller(this, this,
                    RetrofitClient.getInstance().getMenues(params), GET_MENUS_REQ_CODE);
        } else {
            logoutUser();
        }
    }

    /**
     * Cancelling BROWSING_JOB_ID first leaves only one browsing reminder, due 30 minutes (30 * 60 * 1000
     * ms) after the latest category change.
     */
    private void setBrowsingJob() {
        cancelJob(Constants.BROWSING_JOB_ID);
        scheduleJob(Constants.BROWSING_JOB_ID, 30 * 60 * 1000, "BROWSING_REMINDER", categoryId);
    }

    @Override
    public void onSuccess(Object object, int reqCode) {
        if (reqCode == GET_MENUS_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(object));
                if (jsonObject.getBoolean("status")) {
                    JSONArray menuCategoryListJsonArray = jsonObject.getJSONArray("result");
                    Type categoryListType = new TypeToken<List<CategoryModel>>() {
                    }.getType();
                    // The TypeToken keeps the element type, so Gson produces CategoryModel objects
                    // rather than generic maps.
                    categoryModelList = new Gson().fromJson(menuCategoryListJsonArray.toString(), categoryListType);

                    fragmentList = new ArrayList<>();
                    fragmentNamesList = new ArrayList<>();
                    for (int i = 0; i < categoryModelList.size(); i++) {
                        CategoryModel categoryModel = categoryModelList.get(i);
                        // When no category matches, lastPositionSelected keeps its earlier value,
                        // which is 0 on first load.
                        if (categoryId == categoryModel.getId()) {
                            lastPositionSelected = i;
                        }
                        fragmentNamesList.add(categoryModel.getName());

                        // A null menu list is treated as a category with no products, so every
                        // category still gets a page.
                        List<ProductModel> productsList = categoryModel.getMenuList() != null ? categoryModel.getMenuList() : new ArrayList<>();
                        // A null menu list is a category with no products. Each product is tagged
                        // with its category so the detail screen can carry the category through.
                        for (ProductModel model : productsList) {
                            model.setCategoryId(categoryModel.getId());
                            model.setCategoryName(categoryModel.getName());
                        }

                        ProductsFragment productsFragment = new ProductsFragment(productsList);
                        fragmentList.add(productsFragment);
                    }

                    // Three or fewer tabs are fixed so that they share the width; larger counts
                    // keep the mode set by the layout.
                    if (categoryModelList.size() <= 3) {
                        binding.tabs.setTabMode(TabLayout.MODE_FIXED);
                    }

                    setupViewPager();
                } else {
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
                // Unlike the detail screen, a parse failure here also shows the failure message.
                onFailureMsg();
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable, int reqCode) {
        onFailureMsg();
    }
}
