/*
 * Displays one order passed in as a JSON string under the "orderModel" extra: its items, payment
 * method, order code and a price breakdown. setData first expands each composite cart item's
 * customize, upgrades, adons and suggestions JSON strings into AdOnItemModel lists. It then hands
 * the items to OrderItemsRecyclerAdapter and fills the price rows. onSuccess can replace
 * orderModel with an order fetched by getOrderDetails under GET_BOOKING_DETAIL and run setData
 * again. An "order" broadcast only sets anyBookingChanged; the receiver is registered in onResume
 * and unregistered in onPause.
 */
package com.zalrilix.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.OrderItemsRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityOrderDetailsBinding;
import com.zalrilix.android.models.AdOnItemModel;
import com.zalrilix.android.models.OrderModel;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements ResponseHandler {

    private ActivityOrderDetailsBinding binding;
    private OrderModel orderModel;

    /**
     * Request code that getOrderDetails sends with and onSuccess matches on.
     */
    private final int GET_BOOKING_DETAIL = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        binding = ActivityOrderDetailsBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        Bundle extras = getIntent().getExtras();
        // Without extras orderModel stays null and setData fills nothing.
        if (extras != null) {
            // The order arrives as a JSON string and is turned into an OrderModel by
            // Utility.convertObject.
            orderModel = Utility.convertObject(extras.getString("orderModel", ""), OrderModel.class);
        }

        binding.tvTitle.setText(getString(R.string.order_detail));
        binding.btnBack.setOnClickListener(v -> onBackPressed());

        setData();
    }

    /**
     * Fills every view from orderModel and does nothing when it is null. All steps run inside one
     * try, so an exception part-way, such as a malformed add-on array, leaves the remaining rows
     * unfilled and is only printed.
     */
    private void setData() {
        if (orderModel != null) {
            try {

                // The layout manager is set on each call because setData can run again after
                // onSuccess loads a fresh order.
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));

                List<ProductModel> cartItemsList = orderModel.getCartItems();
                for (ProductModel model : cartItemsList) {
                    // Only items of type "composite" get their add-on lists built; other items
                    // reach the adapter as they came.
                    if (model.getType().equals("composite")) {

                        List<AdOnItemModel> customizeList = new ArrayList<>();
                        // A null or empty string leaves the item's list unset rather than setting
                        // an empty one. Otherwise the string must be a JSON array of objects, and
                        // each object is converted into an AdOnItemModel separately.
                        if (model.getCustomize() != null && !model.getCustomize().isEmpty()) {
                            JSONArray customizeArray = new JSONArray(model.getCustomize());

                            for (int j = 0; j < customizeArray.length(); j++) {
                                AdOnItemModel adOnItemModel = Utility.convertObject(customizeArray.getJSONObject(j).toString(), AdOnItemModel.class);
                                customizeList.add(adOnItemModel);
                            }
                            model.setCustomizeList(customizeList);
                        }


                        // Upgrades, adons and suggestions are parsed the same way, each into its
                        // own list on the same item.
                        List<AdOnItemModel> upgradesList = new ArrayList<>();
                        if (model.getUpgrades() != null && !model.getUpgrades().isEmpty()) {
                            JSONArray upgradesArray = new JSONArray(model.getUpgrades());

                            for (int j = 0; j < upgradesArray.length(); j++) {
                                AdOnItemModel adOnItemModel = Utility.convertObject(upgradesArray.getJSONObject(j).toString(), AdOnItemModel.class);
                                upgradesList.add(adOnItemModel);
                            }
                            model.setUpgradesList(upgradesList);
                        }


                        List<AdOnItemModel> adonsList = new ArrayList<>();
                        if (model.getAdons() != null && !model.getAdons().isEmpty()) {
                            JSONArray adonsArray = new JSONArray(model.getAdons());

                            for (int j = 0; j < adonsArray.length(); j++) {
                                AdOnItemModel adOnItemModel = Utility.convertObject(adonsArray.getJSONObject(j).toString(), AdOnItemModel.class);
                                adonsList.add(adOnItemModel);
                            }
                            model.setAdonsList(adonsList);
                        }


                        List<AdOnItemModel> suggestionList = new ArrayList<>();
                        if (model.getSuggestions() != null && !model.getSuggestions().isEmpty()) {
                            JSONArray suggestionsArray = new JSONArray(model.getSuggestions());

                            for (int k = 0; k < suggestionsArray.length(); k++) {
                                AdOnItemModel adOnItemModel = Utility.convertObject(suggestionsArray.getJSONObject(k).toString(), AdOnItemModel.class);
                                suggestionList.add(adOnItemModel);
                            }
                            model.setSuggestionList(suggestionList);
                        }
                    }
                }

                // The adapter gets the same list whose items were just filled in place above.
                binding.recyclerView.setAdapter(new OrderItemsRecyclerAdapter(activity, cartItemsList));

                // Any payment type other than exactly "CASH" is shown as card payment.
                if (orderModel.getPaymentType().equals("CASH")) {
                    binding.tvPaymentMethod.setText(getString(R.string.cash_on_delivery));
                } else {
                    binding.tvPaymentMethod.setText(getString(R.string.debit_credit_card));
                }

                binding.tvOrderId.setText(orderModel.getBookingCode());

                // The discount row shows only for a non-null, positive discount, and its amount is
                // prefixed with a minus sign.
                if (orderModel.getDiscount() != null && orderModel.getDiscount() > 0) {
                    binding.frameDiscount.setVisibility(View.VISIBLE);
                    String discount = "- " + getString(R.string.aed) + Utility.getDecimalValue(orderModel.getDiscount());

                    binding.tvDiscountAmount.setText(discount);
                } else {
                    binding.frameDiscount.setVisibility(View.GONE);
                }

                String subTotal = getString(R.string.aed) + Utility.getDecimalValue(orderModel.getItemsPrice());
                binding.tvSubTotal.setText(subTotal);

                // For any delivery type other than "DELIVERY" the delivery-charges row is hidden;
                // for delivery orders only its text is set.
                if (orderModel.getDeliveryType().equals("DELIVERY")) {
                    String deliveryCharges = getString(R.string.aed) + Utility.getDecimalValue(orderModel.getDeliveryCharges());
                    binding.tvDeliveryCharges.setText(deliveryCharges);
                } else {
                    binding.frameDeliveryCharges.setVisibility(View.GONE);
                }

                // A null discount counts as 0 so the arithmetic below has a number to subtract.
                double discountValue = orderModel.getDiscount() != null ? orderModel.getDiscount() : 0.0;
                // Items plus delivery, minus discount and VAT, with delivery charges included
                // whatever the delivery type. Example: items 100, delivery 10, discount 5, VAT
                // 5.25 gives 99.75.
                double taxableAmount = (orderModel.getItemsPrice() + orderModel.getDeliveryCharges()) - discountValue - orderModel.getVat();
                String taxableAmountTxt = getString(R.string.aed) + Utility.getDecimalValue(taxableAmount);
                binding.tvTaxableAmount.setText(taxableAmountTxt);

                String vat = getString(R.string.aed) + Utility.getDecimalValue(orderModel.getVat());
                binding.tvVat.setText(vat);

                // The total is shown as the order reports it, not summed from the rows above.
                String totalPrice = getString(R.string.aed) + Utility.getDecimalValue(orderModel.getTotalPrice());
                binding.tvTotalPrice.setText(totalPrice);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        if (reqCode == GET_BOOKING_DETAIL) {
            // Dismisses the dialog that getOrderDetails showed before sending.
            dismissWaitingDialog();

            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));

                if (jsonObject.getBoolean("status")) {

                    // The fetched order replaces the one from the extra, and setData redraws every
                    // row from it.
                    orderModel = Utility.convertObject(jsonObject.getJSONObject("result").toString(), OrderModel.class);

                    setData();

                } else {
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }

        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        // Only reports the failure; whatever order is already on screen stays there.
        onFailureMsg();
    }

    @Override
    public void onBackPressed() {
        // Both the toolbar back button and system back leave through Utility.finishActivity.
        Utility.finishActivity(activity);
    }

    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only sets anyBookingChanged; the shown order is not reloaded here.
                anyBookingChanged = true;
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
        unregisterReceiver(mNotificationReceiver);
    }

    private void addBroadcastReceivers() {
        // Listens for broadcasts with action "order" between onResume and onPause.
        IntentFilter intentFilter = new IntentFilter("order");
        registerReceiver(mNotificationReceiver, intentFilter);
    }

    /**
     * Sends bookingCode as "orderId" with the stored user's auth token. Without a stored user
     * nothing is sent and logoutDefaults is called.
     */
    private void getOrderDetails(String bookingCode) {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {

            Map<String, String> params = new HashMap<>();
            params.put("auth_token", user.getAuth_token());
            params.put("orderId", bookingCode);

            showWaitingDialog();

            new RestCaller(this, this, RetrofitClient.getInstance().getOrderDetails(params), GET_BOOKING_DETAIL);

        } else {
            Preferences.logoutDefaults(activity);
        }
    }

}
