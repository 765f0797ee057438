/*
 * Shows the shopping cart, lets the user change quantities, swipe items away and apply a discount
 * code, and works out the price breakdown before checkout. onCreate reads an optional past order
 * from the intent extras; on a reorder it replaces the stored cart with that order's items, then
 * loads the cart from the database into the adapter. setPrices turns the adapter's list and the
 * current offerModel into the price fields that the checkout button passes on. A discount code
 * goes to the server through applyDiscountCode, and only onSuccess sets offerModel from the reply
 * before prices are recomputed. Leaving through back or checkout writes the adapter's quantities
 * back to the cart database.
 */
package com.zalrilix.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.CartItemsRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityMyCartBinding;
import com.zalrilix.android.databinding.ToolbarPrimary70Binding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AdOnItemModel;
import com.zalrilix.android.models.AddressModel;
import com.zalrilix.android.models.CategoryIdModel;
import com.zalrilix.android.models.OfferModel;
import com.zalrilix.android.models.OrderModel;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.zalrilix.android.widgets.SwipeHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a ResponseHandler, the activity gets the results of its RestCaller requests in onSuccess and
 * onFailure, told apart by the request code passed with each call.
 */
public class MyCartActivity extends BaseActivity implements ResponseHandler {
    private ActivityMyCartBinding binding;
    private CartItemsRecyclerAdapter adapter;
    /**
     * The TextWatcher keeps this in step with the coupon field, and it is used only to show or
     * hide the clear button.
     */
    private String couponCode = "";
    /**
     * The offer the server accepted, or null when no discount applies. setPrices reads it, and
     * both the clear button and a rejected code reset it to null.
     */
    private OfferModel offerModel;
    /**
     * The list the cart is saved from. Before checkout and on back it is replaced by the adapter's
     * list, so the quantities edited in the adapter are what gets stored.
     */
    public List<ProductModel> productModelListToSend = new ArrayList<>();
    /**
     * Tags the request made in applyDiscountCode so that onSuccess can pick out its reply.
     */
    private final int APPLY_PROMO_CODE_REQ_CODE = 1;
    /**
     * The code handed to checkout. setPrices fills it from offerModel or empties it, depending on
     * whether the offer matched items or produced a discount.
     */
    private String promoCode = "";
    /**
     * These price fields are all reset and recomputed by each setPrices call and are sent to
     * CheckoutActivity as extras.
     */
    private double itemsPrice = 0;
    private double deliveryCharges = 0.0;
    private double taxableAmount = 0;
    private double vatAmount = 0;
    private double totalPrice = 0;
    private double discount = 0;
    /**
     * Registering in a field initializer meets the AndroidX rule that result launchers are
     * registered before the activity is started. A picked offer only sends its code to the server
     * and does not set offerModel by itself.
     */
    ActivityResultLauncher<Intent> launchOffersActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // The picked offer is kept only once the server accepts its code (onSuccess).
                        OfferModel pickedOffer = Utility.convertObject(data.getStringExtra("offerModel"), OfferModel.class);
                        if (pickedOffer != null) {
                            applyDiscountCode(pickedOffer.getCode());
                        }
                    }
                }
            });
    /**
     * Parsed from the "orderModel" extra, and read only when fromReOrder is true.
     */
    private OrderModel orderModel;
    private boolean fromReOrder = false;
    /**
     * True when the screen was opened from a notification. It stops the cart job from being
     * rescheduled and changes what back does.
     */
    private boolean fromNotificationClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A value of 0 clears every system UI flag, including a light status bar flag, so
                // the status bar icons are drawn in their default light style over the primary
                // colour.
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
        binding = ActivityMyCartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Without extras, orderModel stays null and both flags stay false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String json = bundle.getString("orderModel", "");
            fromReOrder = bundle.getBoolean("fromReOrder", false);
            fromNotificationClick = bundle.getBoolean("fromNotificationClick", false);
            orderModel = Utility.convertObject(json, OrderModel.class);
        }

        // Both pending jobs are cancelled while the cart is open. The cart job is then scheduled
        // again with 3,600,000 (60 * 60 * 1000) unless the screen came from a notification.
        cancelJob(Constants.CART_JOB_ID);
        cancelJob(Constants.BROWSING_JOB_ID);

        if (!fromNotificationClick) {
            scheduleJob(Constants.CART_JOB_ID, 60 * 60 * 1000, "CART_REMINDER", 0);
        }

        // A reorder first clears the current cart and then stores each item of the old order that
        // has a positive quantity. An exception, including one from a null orderModel or bad JSON,
        // ends the loop, and the items stored before it stay in the cart.
        if (fromReOrder) {
            try {
                clearCartFromDatabase();
                for (ProductModel orderProduct : orderModel.getCartItems()) {
                    if (orderProduct.getQty() > 0) {
                        // The order's item name is copied into name so the stored cart entry shows
                        // the same label.
                        orderProduct.setName(orderProduct.getItemName());
                        List<AdOnItemModel> customizations = new ArrayList<>();
                        // Customisations come as a JSON array string, and each element is
                        // converted into an AdOnItemModel. If the string is null or empty, the
                        // product's existing list is left unchanged.
                        if (orderProduct.getCustomize() != null && !orderProduct.getCustomize().isEmpty()) {
                            JSONArray customizeArray = new JSONArray(orderProduct.getCustomize());
                            for (int i = 0; i < customizeArray.length(); i++) {
                                AdOnItemModel customization = Utility.convertObject(customizeArray.getJSONObject(i).toString(), AdOnItemModel.class);
                                customizations.add(customization);
                            }
                            orderProduct.setCustomizeList(customizations);
                        }
                        // Upgrades, add-ons and suggestions are parsed the same way into their own
                        // lists, which calculateItemsPrice later reads for composite products.
                        List<AdOnItemModel> upgrades = new ArrayList<>();
                        if (orderProduct.getUpgrades() != null && !orderProduct.getUpgrades().isEmpty()) {
                            JSONArray upgradesArray = new JSONArray(orderProduct.getUpgrades());
                            for (int i = 0; i < upgradesArray.length(); i++) {
                                AdOnItemModel upgrade = Utility.convertObject(upgradesArray.getJSONObject(i).toString(), AdOnItemModel.class);
                                upgrades.add(upgrade);
                            }
                            orderProduct.setUpgradesList(upgrades);
                        }
                        List<AdOnItemModel> adons = new ArrayList<>();
                        if (orderProduct.getAdons() != null && !orderProduct.getAdons().isEmpty()) {
                            JSONArray adonsArray = new JSONArray(orderProduct.getAdons());
                            for (int i = 0; i < adonsArray.length(); i++) {
                                AdOnItemModel adon = Utility.convertObject(adonsArray.getJSONObject(i).toString(), AdOnItemModel.class);
                                adons.add(adon);
                            }
                            orderProduct.setAdonsList(adons);
                        }
                        List<AdOnItemModel> suggestions = new ArrayList<>();
                        if (orderProduct.getSuggestions() != null && !orderProduct.getSuggestions().isEmpty()) {
                            JSONArray suggestionsArray = new JSONArray(orderProduct.getSuggestions());
                            for (int i = 0; i < suggestionsArray.length(); i++) {
                                AdOnItemModel suggestion = Utility.convertObject(suggestionsArray.getJSONObject(i).toString(), AdOnItemModel.class);
                                suggestions.add(suggestion);
                            }
                            orderProduct.setSuggestionList(suggestions);
                        }
                        addToCartDatabase(orderProduct);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ToolbarPrimary70Binding toolbarPrimary70Binding = binding.toolbar;
        toolbarPrimary70Binding.btnBack.setOnClickListener(view -> onBackPressed());
        toolbarPrimary70Binding.tvTitle.setText(getString(R.string.cart));
        binding.recyclerViewItems.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is only created in this callback, so it stays null until the cart has
        // loaded. This is why the other handlers check adapter before using it. Prices are first
        // computed here.
        getCartProductsFromDatabase(productModelList -> {
            productModelListToSend = productModelList;
            adapter = new CartItemsRecyclerAdapter(activity, productModelList);
            binding.recyclerViewItems.setAdapter(adapter);
            setPrices(productModelList);
        });
        binding.btnCheckOffers.setOnClickListener(view -> {
            Intent intent = new Intent(activity, OffersActivity.class);
            launchOffersActivity.launch(intent);
        });
        // Checkout needs location services switched on (statusCheck) and location permission. When
        // permission is missing, the request with code 1 ends in onRequestPermissionsResult, which
        // replays this click.
        binding.btnProceedToCheckout.setOnClickListener(view -> {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (Utility.statusCheck(activity)) {
                if (isPermissionGiven(activity, permissions, 1)) {
                    if (adapter != null) {
                        productModelListToSend = adapter.getModelList();
                    }
                    // count holds the number of items with a positive quantity. Each such item is
                    // updated or inserted through the existence-check callback, and items at zero
                    // are deleted. count goes up outside the callback, so it does not wait for the
                    // lookup to finish.
                    int count = 0;
                    for (ProductModel productModel : productModelListToSend) {
                        if (productModel.getQty() > 0) {
                            checkIfExistInDataBase(productModel, (isExist, dbModel) -> {
                                if (isExist) {
                                    updateToCartDatabase(dbModel);
                                } else {
                                    addToCartDatabase(dbModel);
                                }
                            });
                            count++;
                        } else {
                            deleteFromCartDatabase(productModel);
                        }
                    }
                    // With no item left to order, the list shakes and a toast appears, and the
                    // user stays on the cart.
                    if (count == 0) {
                        YoYo.with(Techniques.Shake)
                                .duration(500)
                                .playOn(binding.recyclerViewItems);
                        Utility.showToast(activity, getString(R.string.please_select_at_least_one_item));
                    } else {
                        // These extras carry the values from the last setPrices call. promoCode
                        // may be empty.
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("promoCode", promoCode);
                        bundle1.putDouble("itemsPrice", itemsPrice);
                        bundle1.putDouble("deliveryCharges", deliveryCharges);
                        bundle1.putDouble("taxableAmount", taxableAmount);
                        bundle1.putDouble("vatAmount", vatAmount);
                        bundle1.putDouble("totalPrice", totalPrice);
                        bundle1.putDouble("discount", discount);
                        Utility.startActivity(activity, CheckoutActivity.class, Constants.START_ACTIVITY, bundle1);
                    }
                }
            }
        });
        binding.etCouponCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only afterTextChanged does any work. The clear button appears as soon as the field
            // holds at least one character.
            @Override
            public void afterTextChanged(Editable s) {
                couponCode = s.toString();
                if (couponCode.length() > 0) {
                    binding.btnCross.setVisibility(View.VISIBLE);
                } else {
                    binding.btnCross.setVisibility(View.GONE);
                }
            }
        });
        // Pressing Done sends the typed code to the server. Other actions return false, so their
        // default handling goes on.
        binding.etCouponCode.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                applyDiscountCode(binding.etCouponCode.getText().toString());
                return true;
            }
            return false;
        });

        // The clear button empties the field and drops the offer. It also enables the field again,
        // since onSuccess locks it, and recomputes the prices without a discount.
        binding.btnCross.setOnClickListener(view -> {
            binding.etCouponCode.getText().clear();
            offerModel = null;
            binding.etCouponCode.setEnabled(true);
            binding.tvDiscountText.setVisibility(View.GONE);
            if (adapter != null) {
                setPrices(adapter.getModelList());
            }
        });

        setSwipeHelper();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission request in the checkout click uses request code 1. If permission is
        // granted, the click is replayed so the user does not have to press again.
        if (requestCode == 1) {
            // grantResults[0] belongs to ACCESS_FINE_LOCATION, the first entry in the array
            // requested at checkout.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                binding.btnProceedToCheckout.performClick();
            } else {
                Toast.makeText(activity, getString(R.string.permission_denied_to_get_the_location), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Recomputes every price field from the list and offerModel, in this order: subtotal, offer
     * discount, delivery, VAT, total. It then updates the views. It runs on load, after a swipe
     * delete, after a code is accepted and after the code is cleared.
     */
    public void setPrices(List<ProductModel> productModelList) {
        itemsPrice = 0;
        discount = 0;
        taxableAmount = 0;
        vatAmount = 0;
        totalPrice = 0;
        itemsPrice = calculateItemsPrice(productModelList);
        // Records whether any cart product falls in one of the offer's categories. For offers not
        // valid for all categories, this decides whether promoCode is kept.
        boolean isAnyCategoryAvailable = false;
        if (offerModel != null) {
            // Adds the offer discount for each product whose category matches. Example: PERCENTAGE
            // 10 on price 20 gives 20 / 100 * 10 = 2, and qty 2 makes 4. A flat value of 5 with
            // qty 2 makes 10. Below the minimum order value a match adds 0 but still sets
            // isAnyCategoryAvailable.
            for (ProductModel productModel : productModelList) {
                for (CategoryIdModel categoryId : offerModel.getCategoryIds()) {
                    if (productModel.getCategoryId() == categoryId.getCategoryId()) {
                        isAnyCategoryAvailable = true;
                        double productDiscount = 0.0;
                        // The minimum is checked against itemsPrice, the subtotal of the whole
                        // cart, not against the single product.
                        if (itemsPrice >= offerModel.getMinimumOrderValue()) {
                            if (offerModel.getDiscountType().equals("PERCENTAGE")) {
                                double percentageValue = productModel.getPrice() / 100;
                                productDiscount = percentageValue * offerModel.getDiscountValue();
                            } else {
                                productDiscount = offerModel.getDiscountValue();
                            }
                        }
                        // The product's own discount is already taken off in itemsPrice, so only the
                        // offer discount is multiplied by qty. The break stops a product from being
                        // counted twice when it matches more than one category id.
                        discount = discount + productDiscount * productModel.getQty();
                        break;
                    }
                }
            }
        }
        // For a category-limited offer, both discount types behave the same. When the subtotal
        // reaches the minimum, the summed discount is capped, so 30 with a cap of 25 becomes 25.
        // Below the minimum, a message is shown and the discount is set to 0.
        if (offerModel != null) {
            if (offerModel.getForAllCategories().equals("NO")) {
                if (offerModel.getDiscountType().equals("PERCENTAGE")) {
                    if (itemsPrice >= offerModel.getMinimumOrderValue()) {
                        if (discount > offerModel.getMaxDiscountPrice()) {
                            discount = offerModel.getMaxDiscountPrice();
                        }
                        binding.tvDiscountText.setVisibility(View.GONE);
                    } else {
                        String msg = getString(R.string.sub_total_should_be_greater_than_aed) + " " + Utility.getDecimalValue(offerModel.getMinimumOrderValue()) + " " + getString(R.string.to_get_discount);
                        binding.tvDiscountText.setText(msg);
                        binding.tvDiscountText.setVisibility(View.VISIBLE);
                        discount = 0;
                    }
                } else {
                    if (itemsPrice >= offerModel.getMinimumOrderValue()) {
                        if (discount > offerModel.getMaxDiscountPrice()) {
                            discount = offerModel.getMaxDiscountPrice();
                        }
                        binding.tvDiscountText.setVisibility(View.GONE);
                    } else {
                        String msg = getString(R.string.sub_total_should_be_greater_than_aed) + " " + Utility.getDecimalValue(offerModel.getMinimumOrderValue()) + " " + getString(R.string.to_get_discount);
                        binding.tvDiscountText.setText(msg);
                        binding.tvDiscountText.setVisibility(View.VISIBLE);
                        discount = 0;
                    }
                }
            }
            // An offer for all categories works from the whole subtotal and overwrites the loop's
            // sum. Example: subtotal 200 at 10 percent gives 20, and a cap of 15 makes it 15. A
            // flat offer takes its value, capped the same way. Below the minimum only the message
            // is set, and discount keeps the loop's value, which is 0 because the loop adds
            // nothing there.
            if (offerModel.getForAllCategories().equals("YES")) {
                if (offerModel.getDiscountType().equals("PERCENTAGE")) {
                    if (itemsPrice >= offerModel.getMinimumOrderValue()) {
                        double percentageValue = itemsPrice / 100;
                        discount = percentageValue * offerModel.getDiscountValue();
                        if (discount > offerModel.getMaxDiscountPrice()) {
                            discount = offerModel.getMaxDiscountPrice();
                        }
                    } else {

                        String msg = getString(R.string.sub_total_should_be_greater_than_aed) + " " + Utility.getDecimalValue(offerModel.getMinimumOrderValue()) + " " + getString(R.string.to_get_discount);
                        binding.tvDiscountText.setText(msg);
                        binding.tvDiscountText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (itemsPrice >= offerModel.getMinimumOrderValue()) {
                        discount = offerModel.getDiscountValue();
                        if (discount > offerModel.getMaxDiscountPrice()) {
                            discount = offerModel.getMaxDiscountPrice();
                        }
                    } else {
                        String msg = getString(R.string.sub_total_should_be_greater_than_aed) + " " + Utility.getDecimalValue(offerModel.getMinimumOrderValue()) + " " + getString(R.string.to_get_discount);
                        binding.tvDiscountText.setText(msg);
                        binding.tvDiscountText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The free-delivery threshold comes from preferences, with "100" as the default, and
        // parseDouble throws if the stored value is not a number. Delivery is free only when the
        // pre-discount subtotal is strictly greater, so a subtotal of exactly 100 against 100
        // still pays the area charge.
        double minOrderAmount = Double.parseDouble(Preferences.getSharedPrefValue(activity, "minimumOrderValue", "100"));
        String deliveryType = Preferences.getSharedPrefValue(activity, "DELIVERY_TYPE", "DELIVERY");
        if (deliveryType.equals("DELIVERY")) {
            if (itemsPrice > minOrderAmount) {
                deliveryCharges = 0;
            } else {
                deliveryCharges = getDeliveryCharges();
            }
        }

        // VAT is taken on the gross amount and is contained in the total
        double percentageTax = Double.parseDouble(Preferences.getSharedPrefValue(activity, "vat", "5"));
        double totalAmount = (itemsPrice) + deliveryCharges;
        // VAT is contained in items plus delivery after the discount, as percentageTax percent of
        // the taxable rest: gross * vat / (100 + vat).
        vatAmount = percentageTax * ((totalAmount - discount) / (100 + percentageTax));
        // Subtracting VAT here makes taxableAmount + vatAmount equal totalAmount - discount, so
        // the VAT share stays inside the total rather than being added on top. Example: items 100,
        // delivery 10, discount 20, vat 5 gives vatAmount 4.29, taxableAmount 85.71 and totalPrice
        // 90.
        taxableAmount = totalAmount - discount - vatAmount;
        totalPrice = taxableAmount + vatAmount;

        // The discount row and the two checkboxes follow totalPrice. Below 30, the row and
        // checkbox are hidden and checkbox2 is left unchanged. From 30 up to but not including 50,
        // the row and checkbox show and checkbox2 is hidden. At 50 or more, all three show. At
        // exactly 50, the 30 to 50 block hides checkbox2 and the block after it shows it again.
        if (totalPrice >= 30) {
            binding.reldiscount.setVisibility(View.VISIBLE);
            binding.checkbox.setVisibility(View.VISIBLE);
        }
        if (totalPrice < 30) {
            binding.reldiscount.setVisibility(View.GONE);
            binding.checkbox.setVisibility(View.GONE);
        }

        if (totalPrice >= 50) {
            binding.reldiscount.setVisibility(View.VISIBLE);
            binding.checkbox2.setVisibility(View.VISIBLE);
        }
        if (totalPrice >= 30 && totalPrice <= 50) {
            binding.reldiscount.setVisibility(View.VISIBLE);
            binding.checkbox2.setVisibility(View.GONE);
            binding.checkbox.setVisibility(View.VISIBLE);
        }
        if (totalPrice >= 30 && totalPrice >= 50) {
            binding.reldiscount.setVisibility(View.VISIBLE);
            binding.checkbox2.setVisibility(View.VISIBLE);
            binding.checkbox.setVisibility(View.VISIBLE);
        }

        // For a category-limited offer, promoCode is kept only if some cart product matched.
        // Otherwise it is emptied and a message about the code's validity is shown, which the
        // block below hides again if discount is positive.
        if (offerModel != null && offerModel.getForAllCategories().equals("NO")) {
            if (isAnyCategoryAvailable) {
                promoCode = offerModel.getCode();
            } else {
                promoCode = "";
                String msg = getString(R.string.applied_promo_code_is_only_valid______);
                binding.tvDiscountText.setText(msg);
                binding.tvDiscountText.setVisibility(View.VISIBLE);
            }
        }

        // Any positive discount puts the offer code back into promoCode and hides the message.
        if (discount > 0) {
            if (offerModel != null) {
                promoCode = offerModel.getCode();
            }
            binding.frameDiscount.setVisibility(View.VISIBLE);
            binding.tvDiscountText.setVisibility(View.GONE);
            String prDiscount = "- " + getString(R.string.aed) + Utility.getDecimalValue(discount);
            binding.tvDiscountAmount.setText(prDiscount);
        } else {
            // A zero discount on an all-category offer clears promoCode. A category-limited offer
            // that matched keeps its code even when the discount is 0.
            if (offerModel != null && offerModel.getForAllCategories().equals("YES")) {
                promoCode = "";
            }
            binding.frameDiscount.setVisibility(View.GONE);
        }
        // Every amount is shown as the currency string followed by Utility.getDecimalValue's
        // formatting of the value.
        String prPrice = getString(R.string.aed) + Utility.getDecimalValue(itemsPrice);
        binding.tvSubTotal.setText(prPrice);
        // The delivery row appears only for the DELIVERY type.
        if (deliveryType.equals("DELIVERY")) {
            prPrice = getString(R.string.aed) + Utility.getDecimalValue(deliveryCharges);
            binding.tvDeliveryCharges.setText(prPrice);
            binding.frameDeliveryCharges.setVisibility(View.VISIBLE);
        } else {
            binding.frameDeliveryCharges.setVisibility(View.GONE);
        }
        prPrice = getString(R.string.aed) + Utility.getDecimalValue(taxableAmount);
        binding.tvTaxableAmount.setText(prPrice);
        prPrice = getString(R.string.aed) + Utility.getDecimalValue(vatAmount);
        binding.tvVat.setText(prPrice);
        prPrice = getString(R.string.aed) + Utility.getDecimalValue(totalPrice);
        binding.tvTotalPrice.setText(prPrice);

        // Repeats the visibility rules above with the same totalPrice, so the outcome matches the
        // first pass.
        if (totalPrice >= 30) {
            binding.reldiscount.setVisibility(View.VISIBLE);
            binding.checkbox.setVisibility(View.VISIBLE);
        }
        if (totalPrice < 30) {
            binding.reldiscount.setVisibility(View.GONE);
            binding.checkbox.setVisibility(View.GONE);
        }

        if (totalPrice >= 50) {
            binding.reldiscount.setVisibility(View.VISIBLE);
            binding.checkbox2.setVisibility(View.VISIBLE);
        }
        if (totalPrice >= 30 && totalPrice <= 50) {
            binding.reldiscount.setVisibility(View.VISIBLE);
            binding.checkbox2.setVisibility(View.GONE);
            binding.checkbox.setVisibility(View.VISIBLE);
        }
        if (totalPrice >= 30 && totalPrice >= 50) {
            binding.reldiscount.setVisibility(View.VISIBLE);
            binding.checkbox2.setVisibility(View.VISIBLE);
            binding.checkbox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds up the cart subtotal from items with a positive quantity. Each item counts (price -
     * discount) * qty, and composite items also add their extras that have a positive price.
     * Example: price 20, discount 2, qty 3 gives 54, and an add-on at 5 with its own qty 2 adds 5
     * * 2 * 3 = 30. Composite items need non-null extra lists, because their sizes are read
     * directly.
     */
    private double calculateItemsPrice(List<ProductModel> productModelList) {
        double price = 0;
        for (ProductModel productModel : productModelList) {
            if (productModel.getQty() > 0) {
                double proPrice = productModel.getPrice();
                // getDiscount may be null here.
                if (productModel.getDiscount() != null) {
                    proPrice = productModel.getPrice() - productModel.getDiscount();
                }
                price += proPrice * productModel.getQty();
                if (productModel.getType().equals("composite")) {
                    // Customisation prices are multiplied only by the product quantity. Upgrades,
                    // add-ons and suggestions also multiply by their own quantity.
                    for (int j = 0; j < productModel.getCustomizeList().size(); j++) {
                        if (productModel.getCustomizeList().get(j).getPrice() > 0) {
                            price += (productModel.getCustomizeList().get(j).getPrice()) * productModel.getQty();
                        }
                    }
                    for (int j = 0; j < productModel.getUpgradesList().size(); j++) {
                        if (productModel.getUpgradesList().get(j).getPrice() > 0) {
                            price += (productModel.getUpgradesList().get(j).getPrice() * productModel.getUpgradesList().get(j).getQty()) * productModel.getQty();
                        }
                    }
                    for (int j = 0; j < productModel.getAdonsList().size(); j++) {
                        if (productModel.getAdonsList().get(j).getPrice() > 0) {
                            price += (productModel.getAdonsList().get(j).getPrice() * productModel.getAdonsList().get(j).getQty()) * productModel.getQty();
                        }
                    }
                    for (int j = 0; j < productModel.getSuggestionList().size(); j++) {
                        if (productModel.getSuggestionList().get(j).getPrice() > 0) {
                            price += (productModel.getSuggestionList().get(j).getPrice() * productModel.getSuggestionList().get(j).getQty()) * productModel.getQty();
                        }
                    }
                }
            }
        }

        return price;
    }

    /**
     * Reads the saved address JSON from preferences and returns its area's delivery charge. It
     * returns 0 when the type is not DELIVERY or when the address or its area is missing.
     */
    private double getDeliveryCharges() {
        double deliveryCharges = 0.0;
        String deliveryType = Preferences.getSharedPrefValue(activity, "DELIVERY_TYPE", "DELIVERY");
        AddressModel addressModel = Utility.convertObject(Preferences.getSharedPrefValue(activity, "ADDRESS", ""), AddressModel.class);
        if (deliveryType.equals("DELIVERY")) {
            if (addressModel != null && addressModel.getArea() != null) {
                deliveryCharges = addressModel.getArea().getDeliveryCharges();
            }
        }
        return deliveryCharges;
    }

    /**
     * Attaches a single delete button under each swiped row. When tapped, it removes the item from
     * the database and the adapter, recomputes prices, and closes the screen once the cart is
     * empty.
     */
    private void setSwipeHelper() {
        new SwipeHelper(activity, binding.recyclerViewItems) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                Bitmap iconBmp = BitmapFactory.decodeResource(MyCartActivity.this.getResources(), R.drawable.delete_white);
                Bitmap bgBmp = BitmapFactory.decodeResource(MyCartActivity.this.getResources(), R.drawable.bg_dels);
                underlayButtons.add(new UnderlayButton(
                        "",
                        iconBmp,
                        bgBmp,
                        Color.parseColor("#C2272D"),
                        pos -> {
                            if (adapter != null) {
                                List<ProductModel> productModelList = adapter.getModelList();
                                // The database delete reads the model at pos before deleteItem
                                // removes it from the adapter, so this order matters.
                                deleteFromCartDatabase(productModelList.get(pos));
                                adapter.deleteItem(pos);
                                setPrices(adapter.getModelList());
                                if (adapter.getItemCount() == 0) {
                                    Utility.finishActivity(MyCartActivity.this.activity);
                                }
                            }
                        }
                ));
            }
        };
    }

    /**
     * Sends the code with the user's auth token and language as multipart request parts. The
     * waiting dialog shown here is dismissed in onSuccess. With no saved user, no request is made
     * and the user is logged out. Both the offers result and the keyboard Done action call this.
     */
    private void applyDiscountCode(String code) {
        Map<String, RequestBody> map = new HashMap<>();
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel != null) {
            map.put("auth_token", Utility.getRequestParam(userModel.getAuth_token()));
            map.put("code", Utility.getRequestParam(code));
            map.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
            showWaitingDialog();
            new RestCaller(this, this, RetrofitClient.getInstance().ApplyDiscountCode(map), APPLY_PROMO_CODE_REQ_CODE);
        } else {
            logoutUser();
        }
    }

    @Override
    public void onSuccess(Object responseObj, int reqCode) {
        // APPLY_PROMO_CODE_REQ_CODE is the discount-code call made in applyDiscountCode. When a
        // code is accepted, the field is locked to the server's code and the prices are recomputed.
        if (reqCode == APPLY_PROMO_CODE_REQ_CODE) {
            dismissWaitingDialog();
            try {
                // The reply must be JSON with a boolean "status" and, on success, a "result"
                // object. A missing key throws, and the exception is only logged, so offerModel
                // stays as it was.
                JSONObject jsonObject = new JSONObject(Utility.convertToString(responseObj));
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    offerModel = Utility.convertObject(jsonObject.getJSONObject("result").toString(), OfferModel.class);
                    if (offerModel != null) {
                        binding.etCouponCode.setText(offerModel.getCode());
                        binding.etCouponCode.setEnabled(false);
                        if (adapter != null) {
                            setPrices(adapter.getModelList());
                        }
                    }
                } else {
                    // A rejected code drops any earlier offer, and handleErrorMessage deals with
                    // the server's reply.
                    offerModel = null;
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", e.getMessage() + "");
            }
        }
    }

    /**
     * A failure on any request code gets the same generic message.
     */
    @Override
    public void onFailure(Throwable t, int reqCode) {
        onFailureMsg();
    }

    /**
     * Saves the edited quantities first: items with a positive quantity are updated and items at
     * zero are deleted. It does not call super.onBackPressed. When opened from a notification, it
     * cancels the cart job and opens MainActivity with CLEAR_BACK_STACK instead of just finishing.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null) {
            productModelListToSend = adapter.getModelList();
        }
        for (ProductModel productModel : productModelListToSend) {
            if (productModel.getQty() > 0) {
                updateToCartDatabase(productModel);
            } else {
                deleteFromCartDatabase(productModel);
            }
        }
        if (fromNotificationClick) {
            cancelJob(Constants.CART_JOB_ID);
            Utility.startActivity(activity, MainActivity.class, Constants.CLEAR_BACK_STACK);
        } else {
            Utility.finishActivity(activity);
        }
    }
}
