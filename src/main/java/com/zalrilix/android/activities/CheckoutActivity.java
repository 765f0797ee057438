/*
 * Fills the price rows from the intent extras and reads the delivery type and saved address from
 * preferences; deliveryType then decides at every step whether an address or a branch is used. The
 * place-order button checks for a branch and a chosen time, then orders in cash at once or, for
 * card, runs payByCard first, whose paid answer leads to createOrder. Both server calls, work
 * timings and order creation, answer through onSuccess or onFailure and are told apart by request
 * code. deliveryDateTime is cleared by For now, checked before ordering and sent with the order.
 */
package com.zalrilix.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.payment.paymentsdk.address.AddressDetails;
import com.payment.paymentsdk.cards.secure.TransactionRepository;
import com.payment.paymentsdk.checkout.viewmodel.PaymentViewModel;
import com.payment.paymentsdk.crypto.Encryptor;
import com.payment.paymentsdk.device.DeviceInfoProvider;
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails;
import com.payment.paymentsdk.request.PaymentRequestBuilder;
import com.payment.paymentsdk.validationstate.ConfigCheckResult;
import com.payment.paymentsdk.validator.ConfigDataValidator;
import com.payment.paymentsdk.viewmodel.factory.PaymentViewModelFactory;
import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityCheckoutBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AddressModel;
import com.zalrilix.android.models.BranchModel;
import com.zalrilix.android.models.OrderModel;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.models.WorkingDayModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import unnamed.ErrorDialogs;

/**
 * Places the cart as an order: the totals come from the cart screen; the order goes to the saved
 * delivery address or to a pick-up branch, now or at a chosen time, paid in cash or by card
 * through the payment library.
 */
public class CheckoutActivity extends BaseActivity implements ResponseHandler {

    private ActivityCheckoutBinding binding;
    /**
     * onSuccess uses these request codes to tell the two server answers apart, so they must stay
     * distinct.
     */
    private final int GET_WORK_TIMINGS_REQ_CODE = 1;
    private final int CREATE_ORDER_REQ_CODE = 2;

    /**
     * Empty unless the cart screen passes a promo code, so createOrder always has a promoCode
     * value to send.
     */
    private String promoCode = "";
    /**
     * Amounts from the cart screen, 0.0 when the extras are missing; createOrder sends them back
     * unchanged, and totalPrice is also the card charge.
     */
    private double itemsPrice, deliveryCharges, vatAmount, totalPrice, discount;
    /**
     * The stored delivery type, DELIVERY when none is saved; PICK_UP switches every step to the
     * branch instead of the address.
     */
    private String deliveryType;
    /**
     * Can be null; the order steps check it, while in showPlace a null address is caught and only
     * logged.
     */
    private AddressModel addressModel;
    /**
     * Null until the branch picker returns one; a pick-up order cannot be placed while it is null.
     */
    private BranchModel branchModel;
    /**
     * Made on the first card payment so that its observers are attached only once.
     */
    private PaymentViewModel paymentViewModel;
    // one cart id for every card attempt on this screen, so the gateway knows a paid cart again
    private final String cartId = String.valueOf(System.currentTimeMillis());

    /**
     * Registered as a field because result launchers must exist before the activity starts.
     */
    ActivityResultLauncher<Intent> launchSelectBranch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    // The picker returns the branch as a string extra, which convertObject turns
                    // back into a BranchModel.
                    branchModel = Utility.convertObject(result.getData().getStringExtra("branchModel"), BranchModel.class);
                    showPlace();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 0 clears every system UI flag, including the light-status-bar flag that exists
                // from API 23, so the bar's icons stay light on the coloured bar.
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
        binding = ActivityCheckoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.btnBack.setOnClickListener(view -> onBackPressed());
        binding.toolbar.tvTitle.setText(getString(R.string.checkout));

        Bundle bundle = getIntent().getExtras();
        // Without extras every amount stays 0.0 and promoCode stays empty; getDouble likewise
        // gives 0.0 for a missing key.
        if (bundle != null) {
            promoCode = bundle.getString("promoCode", "");
            itemsPrice = bundle.getDouble("itemsPrice");
            deliveryCharges = bundle.getDouble("deliveryCharges");
            vatAmount = bundle.getDouble("vatAmount");
            totalPrice = bundle.getDouble("totalPrice");
            discount = bundle.getDouble("discount");
            // The taxable amount is only shown; it is neither kept nor sent.
            binding.tvTaxableAmount.setText(getString(R.string.aed) + Utility.getDecimalValue(bundle.getDouble("taxableAmount")));
        }
        deliveryType = Preferences.getSharedPrefValue(activity, Constants.DELIVERY_TYPE, Constants.DELIVERY);
        addressModel = Utility.convertObject(Preferences.getSharedPrefValue(activity, Constants.ADDRESS, ""), AddressModel.class);

        binding.tvSubTotal.setText(getString(R.string.aed) + Utility.getDecimalValue(itemsPrice));
        binding.tvDeliveryCharges.setText(getString(R.string.aed) + Utility.getDecimalValue(deliveryCharges));
        // The delivery-charges row shows only for delivery orders, and a zero discount hides the
        // discount row.
        binding.frameDeliveryCharges.setVisibility(deliveryType.equals(Constants.DELIVERY) ? View.VISIBLE : View.GONE);
        binding.tvDiscountAmount.setText("- " + getString(R.string.aed) + Utility.getDecimalValue(discount));
        binding.frameDiscount.setVisibility(discount > 0 ? View.VISIBLE : View.GONE);
        binding.tvVat.setText(getString(R.string.aed) + Utility.getDecimalValue(vatAmount));
        binding.tvTotalPrice.setText(getString(R.string.aed) + Utility.getDecimalValue(totalPrice));
        // Runs after deliveryType and addressModel are loaded, since it reads both.
        showPlace();

        binding.btnSelectBranch.setOnClickListener(view -> launchSelectBranch.launch(new Intent(activity, SelectBranchesActivity.class)));
        // For now drops any time chosen earlier, so createOrder sends an empty dateTime.
        binding.rbForNow.setOnClickListener(view -> {
            deliveryDateTime = "";
            binding.tvDateTime.setText("");
        });
        // For later shows nothing by itself: the time dialog opens only once the work timings
        // arrive in onSuccess.
        binding.rbForLater.setOnClickListener(view -> getBranchWorkTimings());
        binding.btnPlaceOrder.setOnClickListener(view -> {
            // The checks run in order: a pick-up needs a branch, a for-later order needs a time,
            // and only then is the card or cash path taken.
            if (deliveryType.equals(Constants.PICK_UP) && branchModel == null) {
                Utility.showToast(activity, getString(R.string.please_select_branch));
            } else if (binding.rbForLater.isChecked() && deliveryDateTime.isEmpty()) {
                Utility.showToast(activity, getString(R.string.please_select_date));
            } else if (binding.rbCard.isChecked()) {
                // A card order is created only after the gateway answers paid, in the observer
                // that payByCard sets up.
                payByCard();
            } else {
                // A cash order goes straight to the server with the cart items read from the local
                // database.
                getCartProductsFromDatabase(cartItems -> createOrder(cartItems, Constants.CASH));
            }
        });
    }

    /**
     * The delivery address, or the picked branch with a button to pick another.
     */
    private void showPlace() {
        // A pick-up shows the branch name and location on two lines, or nothing until a branch is
        // picked.
        if (deliveryType.equals(Constants.PICK_UP)) {
            binding.tvPlaceTitle.setText(getString(R.string.pick_up_branch));
            binding.btnSelectBranch.setVisibility(View.VISIBLE);
            binding.tvPlace.setText(branchModel != null ? branchModel.getName() + "\n" + branchModel.getLocation() : "");
        } else {
            binding.tvPlaceTitle.setText(getString(R.string.delivery_address));
            try {
                // The saved address is a JSON string, and optString gives an empty string for a
                // missing key, so {"name":"Home","city":"X"} shows as Home and ", , , , X".
                JSONObject address = new JSONObject(addressModel.getAddress());
                binding.tvPlace.setText(address.optString("name") + "\n" + address.optString("apartment") + ", "
                        + address.optString("buildingName") + ", " + address.optString("street") + ", "
                        + address.optString("area") + ", " + address.optString("city"));
            } catch (Exception e) {
                // Malformed JSON leaves the place text as it was and is only logged.
                Log.e("JSON_FORMAT_ERROR", e.getMessage() + "");
            }
        }
    }

    /**
     * The work timings of the branch that will make the order feed the order-for-later dialog.
     */
    private void getBranchWorkTimings() {
        UserModel userModel = Preferences.getUserDetails(activity);
        // Without a saved user there is no auth token, so the user is logged out; payByCard and
        // createOrder do the same.
        if (userModel == null) {
            logoutUser();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("auth_token", userModel.getAuth_token());
        params.put("language", Preferences.getLanguage(activity));
        if (deliveryType.equals(Constants.PICK_UP)) {
            // A for-later pick-up without a branch resets the choice to For now and sends nothing.
            if (branchModel == null) {
                binding.rbForNow.setChecked(true);
                Utility.showToast(activity, getString(R.string.please_select_branch));
                return;
            }
            params.put("branchId", String.valueOf(branchModel.getId()));
        } else if (addressModel != null) {
            params.put("areaId", String.valueOf(addressModel.getAreaId()));
        }
        showWaitingDialog();
        // The answer reaches onSuccess or onFailure with GET_WORK_TIMINGS_REQ_CODE, and onSuccess
        // dismisses the waiting dialog.
        new RestCaller(activity, this, RetrofitClient.getInstance().getBranchWorkTimings(params), GET_WORK_TIMINGS_REQ_CODE);
    }

    /**
     * Checks the card payment's configuration (the gateway keys, the order, the user's billing
     * details), then sends it to the gateway; only a paid answer places the order.
     */
    private void payByCard() {
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel == null) {
            logoutUser();
            return;
        }
        // City and street stay null without a saved address; street joins the building name and
        // the street, as in "Tower A, Main St".
        String city = null, street = null;
        if (addressModel != null) {
            city = addressModel.getCity() != null ? addressModel.getCity().getTitle() : null;
            try {
                JSONObject address = new JSONObject(addressModel.getAddress());
                street = address.optString("buildingName") + ", " + address.optString("street");
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", e.getMessage() + "");
            }
        }
        PaymentSdkConfigurationDetails config = new PaymentSdkConfigurationDetails();
        config.setProfileId(Constants.PAY_TAB_PROFILE_ID);
        config.setServerKey(Constants.PAY_TAB_SERVER_KEY);
        config.setClientKey(Constants.PAY_TAB_CLIENT_KEY);
        config.setCartId(cartId);
        config.setCartDescription(getString(R.string.app_name));
        // Currency AED and country AE are fixed, and the charged amount is the cart's totalPrice.
        config.setCurrencyCode("AED");
        config.setAmount(totalPrice);
        config.setMerchantCountry("AE");
        // The arguments follow the order of AddressDetails, so the city fills both city and state
        // and zip is null; AE is one of CountryRegistry's countries without postal codes.
        config.setBillingDetails(new AddressDetails(city, "AE", userModel.getEmail(), userModel.getName(),
                userModel.getPhone(), city, street, null));
        ConfigDataValidator validator = new ConfigDataValidator(config);
        ConfigCheckResult state = validator.getState();
        // PaymentReady is a Kotlin object, so an identity check suffices; any other state is shown
        // by its class's simple name, and nothing is sent.
        if (state != ConfigCheckResult.PaymentReady.INSTANCE) {
            ErrorDialogs.showErrorDialog(activity, state.getClass().getSimpleName());
            return;
        }
        // Built on the first attempt only, so retries reuse the same observers instead of adding
        // more.
        if (paymentViewModel == null) {
            paymentViewModel = new ViewModelProvider(this, new PaymentViewModelFactory(
                    new TransactionRepository(new Encryptor(Constants.PAY_TAB_CLIENT_KEY)), validator, config))
                    .get(PaymentViewModel.class);
            paymentViewModel.getPaymentResponse().observe(this, response -> {
                dismissWaitingDialog();
                // Only a paid response places the order, marked as paid by card; any other status
                // shows the gateway's message.
                if (response.isPaid()) {
                    getCartProductsFromDatabase(cartItems -> createOrder(cartItems, Constants.CARD));
                } else {
                    Utility.openInformationDialog(activity, getString(R.string.oops), response.getMessage());
                }
            });
            // Any exception from the repository shows the generic failure message.
            paymentViewModel.getPaymentFailure().observe(this, e -> onFailureMsg());
        }
        showWaitingDialog();
        // The request is built from the same checked config plus this device's info payload.
        paymentViewModel.sendRequest(new PaymentRequestBuilder(config)
                .setDeviceInfo(new DeviceInfoProvider(activity).buildPayload()).build());
    }

    /**
     * Posts the order to the app's server as named request bodies; the answer returns through
     * onSuccess with CREATE_ORDER_REQ_CODE.
     */
    private void createOrder(List<ProductModel> cartItems, String paymentType) {
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel == null) {
            logoutUser();
            return;
        }
        Map<String, RequestBody> map = new HashMap<>();
        map.put("auth_token", Utility.getRequestParam(userModel.getAuth_token()));
        map.put("deliveryType", Utility.getRequestParam(deliveryType));
        map.put("paymentType", Utility.getRequestParam(paymentType));
        // orderTime follows the For later button, and dateTime is empty for an order placed now.
        map.put("orderTime", Utility.getRequestParam(binding.rbForLater.isChecked() ? Constants.LATER : Constants.NOW));
        map.put("dateTime", Utility.getRequestParam(deliveryDateTime));
        if (deliveryType.equals(Constants.PICK_UP)) {
            // branchModel is non-null here because the place-order button refuses a pick-up
            // without a branch.
            map.put("branchId", Utility.getRequestParam(String.valueOf(branchModel.getId())));
        } else if (addressModel != null) {
            map.put("addressId", Utility.getRequestParam(String.valueOf(addressModel.getId())));
        }
        map.put("promoCode", Utility.getRequestParam(promoCode));
        map.put("itemsPrice", Utility.getRequestParam(String.valueOf(itemsPrice)));
        map.put("deliveryCharges", Utility.getRequestParam(String.valueOf(deliveryCharges)));
        map.put("discount", Utility.getRequestParam(String.valueOf(discount)));
        map.put("vatAmount", Utility.getRequestParam(String.valueOf(vatAmount)));
        map.put("totalPrice", Utility.getRequestParam(String.valueOf(totalPrice)));
        map.put("cartItems", Utility.getRequestParam(Utility.convertToString(cartItems)));
        map.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
        showWaitingDialog();
        new RestCaller(activity, this, RetrofitClient.getInstance().createOrder(map), CREATE_ORDER_REQ_CODE);
    }

    @Override
    public void onSuccess(Object responseObj, int reqCode) {
        // Dismissed first, for both request codes and also for a response that fails to parse.
        dismissWaitingDialog();
        try {
            JSONObject response = new JSONObject(Utility.convertToString(responseObj));
            // A false status shows the server's message; for the timings request the choice also
            // falls back to For now, since no time can be picked.
            if (!response.getBoolean("status")) {
                if (reqCode == GET_WORK_TIMINGS_REQ_CODE) {
                    binding.rbForNow.setChecked(true);
                }
                handleErrorMessage(response);
            } else if (reqCode == GET_WORK_TIMINGS_REQ_CODE) {
                // The TypeToken subclass keeps the list's element type, which Gson needs in order
                // to build WorkingDayModel items.
                List<WorkingDayModel> workingDays = new Gson().fromJson(response.getJSONArray("result").toString(),
                        new TypeToken<List<WorkingDayModel>>() {
                        }.getType());
                showOrderForLaterDialog(binding, workingDays);
            } else if (reqCode == CREATE_ORDER_REQ_CODE) {
                // The order is placed: the cart and its reminder go, and the order is tracked.
                OrderModel orderModel = Utility.convertObject(response.getJSONObject("result").toString(), OrderModel.class);
                clearCartFromDatabase();
                cancelJob(Constants.CART_JOB_ID);
                Bundle bundle = new Bundle();
                // The order travels to the tracking screen as a string, with fromCheckOut set.
                bundle.putString("orderModel", Utility.convertToString(orderModel));
                bundle.putBoolean("fromCheckOut", true);
                Utility.startActivity(activity, TrackOrderActivity.class, Constants.CLEAR_BACK_STACK, bundle);
            }
        } catch (Exception e) {
            // Parse errors, such as a missing result field, are only logged, and the user sees no
            // message.
            Log.e("JSON_FORMAT_ERROR", e.getMessage() + "");
        }
    }

    @Override
    public void onFailure(Throwable throwable, int reqCode) {
        // Any failed call, whether for timings or for the order, gives the same message whatever
        // the request code.
        onFailureMsg();
    }
}
