/*
 * Shows one product's details and adds it to the cart. The product arrives as a JSON string extra,
 * which is converted to a ProductModel. A "composite" product also triggers a menu-detail request:
 * its response replaces the model, which is then rendered again with the add-on sections, while
 * other products render from the extra alone. On add to cart, the adapter's selections and notes
 * are copied onto the model and the stored cart is read. A "simple" product already in the cart
 * has its quantity raised; anything else becomes a new row, and an order-more dialog follows. The
 * favorite button sends a toggle request, and onSuccess uses the request code to tell the two
 * responses apart.
 */
package com.zalrilix.android.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.AdOnsRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityProductDetailBinding;
import com.zalrilix.android.databinding.OrderMoreDialogBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.global.ImageUtils;
import com.zalrilix.android.models.AdOnItemModel;
import com.zalrilix.android.models.AdOnsModel;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements ResponseHandler {
    public ProductModel productModel;
    private ActivityProductDetailBinding binding;
    /**
     * RestCaller receives these codes and hands them back to onSuccess and onFailure, which is how
     * the two requests are told apart.
     */
    private final int GET_MENU_DETAIL_REQ_CODE = 1, FAV_UN_FAV_REQ_CODE = 2;
    /**
     * These are copied from the extra because the detail response replaces productModel wholesale.
     * onSuccess writes them back, and it parses categoryId with Integer.parseInt, so the value
     * must stay numeric; the "0" default parses to 0.
     */
    private String categoryId = "0", categoryName = "";
    private AdOnsRecyclerAdapter adOnsRecyclerAdapter;
    /**
     * Holds the special-request text read from the adapter on the latest add-to-cart tap.
     */
    public String notes = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the system bars, which is why
            // bottomView is sized to the navigation buttons further down.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Passing 0 resets the decor view to no system UI visibility flags.
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        binding = ActivityProductDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The spacer at the bottom takes the height of the navigation buttons so that content is
        // not drawn under them, and it is removed when there is no navigation bar.
        int navigationHeight = Utility.getNavigationButtonsHeight(activity);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                navigationHeight);
        binding.bottomView.setLayoutParams(params);
        if (!Utility.isNavigationBarAvailable()) {
            binding.bottomView.setVisibility(View.GONE);
        }

        binding.backBtn.setOnClickListener(v -> onBackPressed());

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // When the extra is missing, the default is an empty string, and the result is
            // null-checked before the category fields are read.
            productModel = Utility.convertObject(bundle.getString("productModel", ""), ProductModel.class);
            if (productModel != null) {
                categoryId = String.valueOf(productModel.getCategoryId());
                categoryName = String.valueOf(productModel.getCategoryName());
            }
        }

        // Only composite products fetch details, because their add-on sections come from the
        // server response; getType() is expected to be non-null here.
        if (productModel != null) {
            if (productModel.getType().equals("composite")) {
                getMenuItemDetail();
            }
        }

        // Name, prices, image and favorite icon are shown at once; passing false keeps the add-on
        // list from being built until the remote data arrives.
        setData(false);

        binding.btnAddToCart.setOnClickListener(v -> {
            // Schedules a reminder job one hour (60 * 60 * 1000 ms) after each add-to-cart, with
            // id CART_JOB_ID.
            scheduleJob(Constants.CART_JOB_ID, 60 * 60 * 1000, "CART_REMINDER", 0);
            // Quantity starts at 1 on every tap; for a simple product already in the cart it is
            // overwritten below with the stored quantity plus one.
            productModel.setQty(1);
            // The adapter exists only after a composite product's details have loaded, so simple
            // products keep whatever lists and notes the model already carries.
            if (adOnsRecyclerAdapter != null) {
                productModel.setCustomizeList(adOnsRecyclerAdapter.getCustomizeList());
                productModel.setUpgradesList(adOnsRecyclerAdapter.getUpgradesList());
                productModel.setAdonsList(adOnsRecyclerAdapter.getAdOnsList());
                productModel.setSuggestionList(adOnsRecyclerAdapter.getSuggestionsList());
                notes = adOnsRecyclerAdapter.getNotes();
                productModel.setNotes(notes);
            }
            getCartProductsFromDatabase(productModelList -> {
                if (productModel.getType().equals("simple")) {
                    ProductModel storedModel = null;
                    // Matches on product id and stops at the first hit; a stored quantity of 2,
                    // for example, becomes 3 on both the stored row and the displayed model, and
                    // that row is updated instead of a new one being inserted.
                    for (ProductModel model : productModelList) {
                        if (model.getId().equals(productModel.getId())) {
                            storedModel = model;
                            int qty = model.getQty() + 1;
                            model.setQty(qty);
                            productModel.setQty(qty);
                            break;
                        }
                    }
                    if (storedModel != null) {
                        updateToCartDatabase(storedModel);
                    } else {
                        addToCartDatabase(productModel);
                    }
                } else {
                    addToCartDatabase(productModel);
                }
                // The dialog opens inside the cart callback, after the update or insert call has
                // been made.
                showOrderMoreDialog();
            });
        });

        // The tap only sends the request; the icon changes in onSuccess once the server reports
        // success.
        binding.btnFav.setOnClickListener(v -> favUnFav(String.valueOf(productModel.getId())));
    }

    private void getMenuItemDetail() {
        UserModel userModel = Preferences.getUserDetails(activity);
        // A missing stored user means there is no auth token, so the user is logged out instead of
        // a request being sent.
        if (userModel != null) {
            Map<String, String> params = new HashMap<>();
            params.put("auth_token", userModel.getAuth_token());
            params.put("menuId", String.valueOf(productModel.getId()));
            params.put("language", Preferences.getLanguage(activity));

            showWaitingDialog();
            new RestCaller(this, this,
                    RetrofitClient.getInstance().getMenuItemDetail(params), GET_MENU_DETAIL_REQ_CODE);
        } else {
            logoutUser();
        }
    }

    private void favUnFav(String productId) {
        // Unlike the detail request, this one sends each value as a RequestBody built by
        // Utility.getRequestParam.
        Map<String, RequestBody> params = new HashMap<>();
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel != null) {
            params.put("auth_token", Utility.getRequestParam(userModel.getAuth_token()));
            params.put("menuId", Utility.getRequestParam(productId));
            params.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));

            showWaitingDialog();
            new RestCaller(activity, this,
                    RetrofitClient.getInstance().markFavoriteUnFavorite(params), FAV_UN_FAV_REQ_CODE);
        } else {
            logoutUser();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showOrderMoreDialog() {
        // "Order more" dismisses the dialog and finishes this screen; "View my cart" dismisses it
        // and opens MyCartActivity.
        final Dialog mBottomSheetDialog = new Dialog(activity, R.style.Theme_Dialog);
        OrderMoreDialogBinding orderMoreBinding = OrderMoreDialogBinding.inflate(activity.getLayoutInflater());
        mBottomSheetDialog.setContentView(orderMoreBinding.getRoot());

        orderMoreBinding.btnOrderMore.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            Utility.finishActivity(activity);
        });

        orderMoreBinding.btnViewMyCart.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            Utility.startActivity(activity, MyCartActivity.class, Constants.START_ACTIVITY);
        });

        mBottomSheetDialog.show();
        // The window may be null, so the rounded background is applied only after show() and only
        // when a window exists.
        if (mBottomSheetDialog.getWindow() != null) {
            mBottomSheetDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dailog);
        }
    }

    private void setData(boolean isRemoteDataLoaded) {
        if (productModel != null) {
            binding.tvTitle.setText(productModel.getName());
            binding.tvDescription.setText(productModel.getDescription());
            // The discount is an amount taken off the price: with price 20 and discount 5, the
            // struck-through field shows 20 and the main price shows 15.
            if (productModel.getDiscount() != null && productModel.getDiscount() > 0) {
                String discountPrice = activity.getString(R.string.aed) + Utility.getDecimalValue(productModel.getPrice());
                binding.tvDiscountedPrice.setText(discountPrice);
                binding.tvDiscountedPrice.setVisibility(View.VISIBLE);
                // OR-ing in the strike-through flag keeps the paint flags the view already has.
                binding.tvDiscountedPrice.setPaintFlags(binding.tvDiscountedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                double priceAfterDiscount = productModel.getPrice() - productModel.getDiscount();
                String price = activity.getString(R.string.aed) + Utility.getDecimalValue(priceAfterDiscount);
                binding.tvPrice.setText(price);
            } else {
                String price = activity.getString(R.string.aed) + Utility.getDecimalValue(productModel.getPrice());
                binding.tvPrice.setText(price);
            }
            ImageUtils.loadImage(productModel.getImage(), binding.image, R.drawable.no_image_again, 100);

            // The icon set here is the starting state that the favorite response handler compares
            // against when it flips the icon.
            if (productModel.getFavorite()) {
                binding.btnFav.setImageResource(R.drawable.favorite_address_red);
            } else {
                binding.btnFav.setImageResource(R.drawable.ic_fav_white);
            }

            // Sections are added in a fixed order (customize, upgrades, add-ons, suggestions),
            // each only when its list is non-empty, and the special-request section always comes
            // last. Every section receives all four lists.
            if (productModel.getType().equals("composite") && isRemoteDataLoaded) {
                List<AdOnsModel> adOnsModelList = new ArrayList<>();

                if (productModel.getMenu_adons().getCustomize() != null && productModel.getMenu_adons().getCustomize().size() > 0) {
                    // Customize has a fixed limit of "1"; upgrades use upgradesMaxLimit, and both
                    // add-ons and suggestions use adonsMaxLimit.
                    adOnsModelList.add(new AdOnsModel(getString(R.string.customize_your_order), "1", "CUSTOMIZE_ORDER", productModel.getMenu_adons().getCustomize(), productModel.getMenu_adons().getUpgrades(), productModel.getMenu_adons().getAdons(), productModel.getMenu_adons().getSuggestions()));
                }

                if (productModel.getMenu_adons().getUpgrades() != null && productModel.getMenu_adons().getUpgrades().size() > 0) {
                    adOnsModelList.add(new AdOnsModel(getString(R.string.upgrades), String.valueOf(productModel.getUpgradesMaxLimit()), "UPGRADE_DRINK", productModel.getMenu_adons().getCustomize(), productModel.getMenu_adons().getUpgrades(), productModel.getMenu_adons().getAdons(), productModel.getMenu_adons().getSuggestions()));
                }

                if (productModel.getMenu_adons().getAdons() != null && productModel.getMenu_adons().getAdons().size() > 0) {
                    adOnsModelList.add(new AdOnsModel(getString(R.string.add_ons), String.valueOf(productModel.getAdonsMaxLimit()), "ADD_ONS", productModel.getMenu_adons().getCustomize(), productModel.getMenu_adons().getUpgrades(), productModel.getMenu_adons().getAdons(), productModel.getMenu_adons().getSuggestions()));
                }

                if (productModel.getMenu_adons().getSuggestions() != null && productModel.getMenu_adons().getSuggestions().size() > 0) {
                    adOnsModelList.add(new AdOnsModel(getString(R.string.suggestions), String.valueOf(productModel.getAdonsMaxLimit()), "SUGGESTIONS", productModel.getMenu_adons().getCustomize(), productModel.getMenu_adons().getUpgrades(), productModel.getMenu_adons().getAdons(), productModel.getMenu_adons().getSuggestions()));
                }

                // This section is always present and carries a limit of "0".
                adOnsModelList.add(new AdOnsModel(getString(R.string.special_requests), "0", "SPECIAL_REQUEST", productModel.getMenu_adons().getCustomize(), productModel.getMenu_adons().getUpgrades(), productModel.getMenu_adons().getAdons(), productModel.getMenu_adons().getSuggestions()));

                binding.recyclerViewAdOns.setLayoutManager(new LinearLayoutManager(activity));
                // The adapter is kept in a field because the add-to-cart handler reads the
                // selections and notes back from it.
                adOnsRecyclerAdapter = new AdOnsRecyclerAdapter(activity, adOnsModelList);
                binding.recyclerViewAdOns.setAdapter(adOnsRecyclerAdapter);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setTotalPrice() {
        double price;

        if (productModel.getDiscount() != null && productModel.getDiscount() > 0) {
            price = productModel.getPrice() - productModel.getDiscount();
        } else {
            price = productModel.getPrice();
        }

        if (productModel.getMenu_adons() != null) {
            if (productModel.getMenu_adons().getUpgrades() != null) {
                for (AdOnItemModel model : productModel.getMenu_adons().getUpgrades()) {
                    price = price + (model.getPrice() * model.getQty());
                }
            }

            if (productModel.getMenu_adons().getAdons() != null) {
                for (AdOnItemModel model : productModel.getMenu_adons().getAdons()) {
                    price = price + (model.getPrice() * model.getQty());
                }
            }
        }

        String priceText = activity.getString(R.string.aed) + Utility.getDecimalValue(price);
        binding.tvPrice.setText(priceText);
    }

    @Override
    public void onSuccess(Object object, int reqCode) {
        if (reqCode == GET_MENU_DETAIL_REQ_CODE) {
            dismissWaitingDialog();
            try {
                // Both branches expect a JSON body with a boolean "status"; when it is false,
                // handleErrorMessage takes over.
                JSONObject jsonObject = new JSONObject(Utility.convertToString(object));
                if (jsonObject.getBoolean("status")) {
                    JSONObject productJsonObj = jsonObject.getJSONObject("result");
                    // The server's model replaces the one from the extra, so the category captured
                    // in onCreate is written back before the screen is rendered again with the
                    // add-on list.
                    productModel = Utility.convertObject(productJsonObj.toString(), ProductModel.class);
                    productModel.setCategoryId(Integer.parseInt(categoryId));
                    productModel.setCategoryName(categoryName);
                    setData(true);
                } else {
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        } else if (reqCode == FAV_UN_FAV_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(object));
                if (jsonObject.getBoolean("status")) {
                    // The current state is read from the button itself: drawables loaded from the
                    // same resource share a ConstantState, so a white icon becomes red and
                    // anything else becomes white. productModel's favorite flag is left unchanged.
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fav_white, null);
                    if (drawable != null) {
                        if (binding.btnFav.getDrawable().getConstantState() == drawable.getConstantState()) {
                            binding.btnFav.setImageResource(R.drawable.favorite_address_red);
                        } else {
                            binding.btnFav.setImageResource(R.drawable.ic_fav_white);
                        }
                    }
                } else {
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable, int reqCode) {
        // Both requests show the same failure message whatever the code.
        onFailureMsg();
    }
}
