/*
 * Shows the progress of one order: an estimated or scheduled time, a context-dependent action
 * button, a call-driver button and a step list drawn by OrderStatusRecyclerAdapter. The order
 * normally arrives as JSON in the "orderModel" extra. When the screen is opened from a
 * notification, getOrderDetails also fetches the order through RestCaller, and onSuccess replaces
 * orderModel and reruns setData. orderId is shared state: it is read from extras, overwritten by
 * setData, and used by the onResume refresh and by the broadcast receiver. The receiver is
 * registered in onResume and unregistered in onPause; it refetches when an "order" broadcast names
 * the same order.
 */
package com.zalrilix.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrilix.android.R;
import com.zalrilix.android.adapters.OrderStatusRecyclerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityTrackOrderBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.OrderModel;
import com.zalrilix.android.models.OrderStatusModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TrackOrderActivity extends BaseActivity implements ResponseHandler {


    private ActivityTrackOrderBinding binding;
    /**
     * If either flag is set, back navigation restarts MainActivity with a cleared back stack
     * instead of just finishing.
     */
    private boolean fromCheckOut, fromNotificationClick;
    private OrderModel orderModel;

    /**
     * "0" means no known order; onResume skips its refresh while it holds this value.
     */
    private String orderId = "0";

    /**
     * Tags the order-detail request so onSuccess can recognise its response.
     */
    private final int GET_ORDER_DETAIL_REQ_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        binding = ActivityTrackOrderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String orderModelString = extras.getString("orderModel", "");
            orderId = extras.getString("orderId", "0");
            fromCheckOut = extras.getBoolean("fromCheckOut", false);
            fromNotificationClick = extras.getBoolean("fromNotificationClick", false);
            orderModel = Utility.convertObject(orderModelString, OrderModel.class);
        }

        // The layout draws under the navigation bar, so bottomView is sized to that bar's height
        // as a spacer and hidden when the device has no navigation bar.
        int navigationBarHeight = Utility.getNavigationButtonsHeight(activity);

        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationBarHeight);
        binding.bottomView.setLayoutParams(params);
        if (!Utility.isNavigationBarAvailable()) {
            binding.bottomView.setVisibility(View.GONE);
        }
        if (getIntent().getExtras() != null) {
            String json = getIntent().getExtras().getString("orderModel", "");
            orderModel = Utility.convertObject(json, OrderModel.class);
        }
        binding.tvTitle.setText(getString(R.string.track_order));
        binding.btnBack.setOnClickListener(view -> onBackPressed());

        // The request is only started here, and setData still runs at once with whatever model the
        // extras gave; when the response arrives, setData runs a second time with the fetched
        // model.
        if (fromNotificationClick) {
            getOrderDetails(orderId);
        }
        setData();

        binding.btnOrderDetails.setOnClickListener(view -> {
            // The click action is chosen by comparing the button's current text, which setData
            // sets from the order status. Those strings and these branches must therefore stay in
            // step, or a click falls through to opening the order details.
            if (binding.btnOrderDetails.getText().toString().equals(getString(R.string.rate_your_order))) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", String.valueOf(orderModel.getId()));
                Utility.startActivity(activity, AddReviewActivity.class, Constants.START_ACTIVITY, bundle);

            } else  if (binding.btnOrderDetails.getText().toString().equals(getString(R.string.contact_support))) {
                // The admin number comes from preferences, with a built-in number used when the
                // stored value is missing.
                String adminMobile = Preferences.getSharedPrefValue(activity, "adminContactNo", "55501234");
                Utility.openDialer(activity, adminMobile);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("orderModel", Utility.convertToString(orderModel));
                Utility.startActivity(activity, OrderDetailsActivity.class, Constants.START_ACTIVITY, bundle);

            }
        });


        binding.btnCallDriver.setOnClickListener(view -> {
            // The button is only shown for ON_THE_WAY orders, but the driver phone can still be
            // null there; in that case an information dialog asks the user to contact support.
            if (orderModel != null && orderModel.getDriverPhone() != null) {
                String driverMobile = orderModel.getDriverPhone();
                Utility.openDialer(activity, driverMobile);
            } else {
                Utility.openInformationDialog(activity, getString(R.string.oops), getString(R.string.driver_phone_number_is_not_available_kindly_contact_support_team));
            }
        });

    }

    private void getOrderDetails(String orderId) {
        UserModel userModel = Preferences.getUserDetails(activity);

        // Without stored user details there is no auth token to send, so the user is logged out
        // instead of making the request.
        if (userModel != null) {

            Map<String, String> body = new HashMap<>();
            body.put("auth_token", userModel.getAuth_token());
            body.put("orderId", orderId);

            // The waiting dialog is dismissed in onSuccess before the response is parsed.
            showWaitingDialog();
            new RestCaller(this, this, RetrofitClient.getInstance().getOrderDetails(body), GET_ORDER_DETAIL_REQ_CODE);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    @Override
    public void onSuccess(Object result, int reqCode) {

        switch (reqCode) {
            case GET_ORDER_DETAIL_REQ_CODE:
                dismissWaitingDialog();

                try {

                    JSONObject object = new JSONObject(Utility.convertToString(result));
                    // When "status" is false, the error is shown and orderModel keeps its old
                    // value. A parse exception is only logged, which also leaves the screen
                    // unchanged.
                    if (object.getBoolean("status")) {
                        orderModel = Utility.convertObject(object.getJSONObject("result").toString(), OrderModel.class);
                        setData();

                    } else {
                        handleErrorMessage(object);
                    }
                } catch (Exception e) {
                    Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
                }
                break;
        }


    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        onFailureMsg();
    }

    private void setData() {
        if (orderModel != null) {
            try {

                // Copying the id from the model keeps the onResume refresh and the broadcast
                // matching tied to the order actually on screen.
                orderId = String.valueOf(orderModel.getId());
                if (orderModel.getStatus().equals("ON_THE_WAY")) {
                    binding.btnCallDriver.setVisibility(View.VISIBLE);
                } else {
                    binding.btnCallDriver.setVisibility(View.GONE);
                }

                // Button text priority: ON_THE_WAY, or a pick-up order in RECEIVED, shows contact
                // support; a DELIVERED or READY_FOR_PICKUP order without a review shows rate your
                // order; anything else shows order details.
                if (orderModel.getStatus().equals("ON_THE_WAY")) {
                    binding.btnOrderDetails.setText(getString(R.string.contact_support));
                    binding.btnCallDriver.setVisibility(View.VISIBLE);
                } else if (orderModel.getDeliveryType().equals("PICK_UP") && orderModel.getStatus().equals("RECEIVED")) {
                    binding.btnOrderDetails.setText(getString(R.string.contact_support));
                } else if (!orderModel.getReviewAdded() && (orderModel.getStatus().equals("DELIVERED") || orderModel.getStatus().equals("READY_FOR_PICKUP"))) {
                    binding.btnOrderDetails.setText(getString(R.string.rate_your_order));
                } else {
                    // If none of these cases match, the button opens the order details, as the
                    // layout's text does on first load.
                    binding.btnOrderDetails.setText(getString(R.string.order_details));
                }

                binding.tvOrderId.setText(orderModel.getBookingCode());
                String deliveryTime = orderModel.getEstimatedDeliveryTime();
                String dateTime = orderModel.getDateTime();
                Calendar cal = Calendar.getInstance();
                // A dateTime that does not match this pattern throws, and the catch below then
                // skips everything after it, including the status list.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date then = sdf.parse(dateTime);
                if (then != null) {

                    // For "NOW" orders, deliveryTime is read as minutes and added to the order
                    // time. Example: ordered at 10:00 with "30" gives 10:30; at 10:12 the
                    // difference is 18 minutes, so hours is 0, min is 18 and the text reads ETA 18
                    // mins.
                    if (orderModel.getWhenToDeliver().equals("NOW")) {
                        then.setTime(then.getTime() + TimeUnit.MINUTES.toMillis((long) Double.parseDouble(deliveryTime)));
                    }

                    long diff = then.getTime() - cal.getTime().getTime();
                    int hours = (int) (diff / (1000 * 60 * 60)); // 1000 milliseconds * 60 seconds * 60 minutes
                    int min = (int) (diff / (1000 * 60) % 60); // 1000 milliseconds * 60 seconds
                    // The countdown is shown only when the target is less than an hour away with
                    // at least one full minute left. A target an hour or more ahead, under a
                    // minute away or already past (diff ≤ 0 gives min ≤ 0) shows the formatted
                    // order dateTime instead.
                    if (hours == 0 && min > 0) {
                        String estimatedTimeText;
                        if (orderModel.getDeliveryType().equals("DELIVERY")) {
                            estimatedTimeText = activity.getString(R.string.eta_) + " " + min + " " + activity.getString(R.string.mins);
                        } else {
                            estimatedTimeText = activity.getString(R.string.etp_) + " " + min + " " + activity.getString(R.string.mins);
                        }
                        binding.tvEstimatedTime.setText(estimatedTimeText);


                        if (orderModel.getDeliveryType().equals("DELIVERY")) {
                            binding.tvDeliveryText.setText(getString(R.string.estimated_delivery_time));
                        } else {
                            binding.tvDeliveryText.setText(getString(R.string.estimated_pic_up_time));
                        }

                    } else {
                        String deliveryAt = Utility.getFormattedDate(dateTime);
                        binding.tvEstimatedTime.setText(deliveryAt);
                        if (orderModel.getDeliveryType().equals("DELIVERY")) {
                            binding.tvDeliveryText.setText(getString(R.string.order_delivery_time));

                        } else {
                            binding.tvDeliveryText.setText(getString(R.string.order_pick_up_time));

                        }

                    }
                }
                List<OrderStatusModel> statusTrack = orderModel.getStatusTrack();
                // Known statuses get localized messages, and DELIVERED wording depends on delivery
                // versus pick-up. Any other status, such as CANCELED, keeps the message it arrived
                // with.
                for (OrderStatusModel model : statusTrack) {
                    switch (model.getStatus()) {
                        case "PLACED":
                            model.setMsg(getString(R.string.order_placed));
                            break;
                        case "RECEIVED":
                            model.setMsg(getString(R.string.order_received));
                            break;
                        case "ON_THE_WAY":
                            model.setMsg(getString(R.string.your_food_is_on_the_way_));
                            break;
                        case "READY_FOR_PICKUP":
                            model.setMsg(getString(R.string.your_food_is_ready_for_pick_up));
                            break;
                        case "DELIVERED":
                            if (orderModel.getDeliveryType().equals("DELIVERY")) {
                                model.setMsg(getString(R.string.order_has_been_delivered));
                            } else {
                                model.setMsg(getString(R.string.order_has_been_picked_up));
                            }
                            break;
                    }
                }

                // The list is reversed before padding, so the placeholder steps added below go
                // after its last entry.
                Collections.reverse(statusTrack);

                // Pads the list with upcoming steps that have an empty last field, so a full route
                // is always drawn. Delivery reaches 4 rows (PLACED, RECEIVED, ON_THE_WAY,
                // DELIVERED), and pick-up reaches 3 (ending in READY_FOR_PICKUP). For example, a
                // delivery order with only PLACED gains three rows.
                if (statusTrack.size() == 1) {
                    statusTrack.add(new OrderStatusModel(1, "RECEIVED", getString(R.string.order_received), ""));

                    if (orderModel.getDeliveryType().equals("DELIVERY")) {
                        statusTrack.add(new OrderStatusModel(2, "ON_THE_WAY", getString(R.string.your_food_is_on_the_way_), ""));
                        statusTrack.add(new OrderStatusModel(3, "DELIVERED", getString(R.string.order_has_been_delivered), ""));
                    } else {
                        statusTrack.add(new OrderStatusModel(2, "READY_FOR_PICKUP", getString(R.string.your_food_is_ready_for_pick_up), ""));
                    }

                } else if (statusTrack.size() == 2) {
                    if (orderModel.getDeliveryType().equals("DELIVERY")) {
                        statusTrack.add(new OrderStatusModel(2, "ON_THE_WAY", getString(R.string.your_food_is_on_the_way_), ""));
                        statusTrack.add(new OrderStatusModel(3, "DELIVERED", getString(R.string.order_has_been_delivered), ""));
                    } else {
                        statusTrack.add(new OrderStatusModel(2, "READY_FOR_PICKUP", getString(R.string.your_food_is_ready_for_pick_up), ""));
                    }

                } else if (statusTrack.size() == 3) {
                    // With three entries, DELIVERED is appended only for a delivery order whose
                    // third entry is not CANCELED; a pick-up order is already complete at three.
                    if (!statusTrack.get(2).getStatus().equals("CANCELED")) {
                        if (orderModel.getDeliveryType().equals("DELIVERY")) {
                            statusTrack.add(new OrderStatusModel(3, "DELIVERED", getString(R.string.order_has_been_delivered), ""));
                        }
                    }
                } else if (statusTrack.size() == 4) {
                    // A four-entry pick-up track is trimmed to three rows by removing its fourth
                    // entry.
                    if (orderModel.getDeliveryType().equals("PICK_UP")) {
                        statusTrack.remove(3);
                    }
                }

                // While the order is RECEIVED, a PREPARING marker with id -1 is inserted at index
                // 2, directly after the first two steps.
                if (orderModel.getStatus().equals("RECEIVED")) {
                    OrderStatusModel model = new OrderStatusModel(-1, "", "", "");
                    model.setType("PREPARING");
                    statusTrack.add(2, model);
                }

                binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                // The adapter receives the current order status along with the padded list.
                OrderStatusRecyclerAdapter adapter = new OrderStatusRecyclerAdapter(activity, orderModel.getStatus(), statusTrack);
                binding.recyclerView.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        if (!fromCheckOut && !fromNotificationClick)
            Utility.finishActivity(activity);
        else
            Utility.startActivity(activity, MainActivity.class, Constants.CLEAR_BACK_STACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // anyBookingChanged is set by the receiver below and is not reset here; the refresh runs
        // only when a real order id is known.
        if (anyBookingChanged) {
            if (orderId != null && !orderId.equals("0")) {
                getOrderDetails(orderId);
            }
        }

        addBroadcastReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver only listens while this screen
        // is in the foreground.
        unregisterReceiver(mNotificationReceiver);
    }

    private void addBroadcastReceivers() {
        IntentFilter filter = new IntentFilter("order");
        registerReceiver(mNotificationReceiver, filter);
    }

    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                anyBookingChanged = true;
                String orderId = intent.getStringExtra("orderId");
                // A broadcast for a different order only sets anyBookingChanged; a matching one
                // refetches at once. A missing orderId extra never matches.
                if (TrackOrderActivity.this.orderId.equals(orderId)) {
                    getOrderDetails(TrackOrderActivity.this.orderId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
