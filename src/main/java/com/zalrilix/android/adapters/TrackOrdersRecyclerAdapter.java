/*
 * Shows orders as rows with booking code, a time-to-go or date, the delivery address or branch
 * location, a status label and the created time, and opens TrackOrderActivity for a tapped order.
 * bind fills each row from one OrderModel, guarding the time and address part with its own try so
 * a failure there leaves only those views blank. A tap passes the order, converted to a string,
 * under "orderModel".
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.TrackOrderActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.TrackOrdersRecyclerItemBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.OrderModel;
import com.zalrilix.android.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TrackOrdersRecyclerAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Adapter-owned list; addList and updateList both append to it and clearList empties it.
     */
    private final List<OrderModel> modelList;

    public TrackOrdersRecyclerAdapter(Activity activity) {
        super(activity);
        modelList = new ArrayList<>();
        this.activity = activity;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TrackOrdersRecyclerItemBinding binding;

        public MyViewHolder(TrackOrdersRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(OrderModel model, Activity activity) {
            try {
                binding.tvBookingReference.setText(model.getBookingCode());

                // This inner try lets a failure in ETA or address parsing leave those views empty
                // while the status and created time still get set.
                try {
                    // Both views are blanked first so a recycled row does not keep the previous
                    // order's ETA or location if parsing below fails.
                    binding.tvETATime.setText("");
                    binding.tvLocation.setText("");
                    String deliveryTime = model.getEstimatedDeliveryTime();
                    String pattern = "yyyy-MM-dd'T'HH:mm:ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());

                    String orderedTimeStr = model.getDateTime();
                    Calendar calendar = Calendar.getInstance();
                    // The order's date-time has to match the pattern above, with no zone; a
                    // mismatch throws ParseException, skipping the ETA and the address.
                    Date dueTime = sdf.parse(orderedTimeStr);
                    if (dueTime != null) {
                        // An order for now is due its estimate in minutes after its date-time, as
                        // on the tracking screen, e.g. 12:00 plus "40" gives 12:40.
                        if (deliveryTime != null && "NOW".equals(model.getWhenToDeliver())) {
                            // The estimate is parsed as a decimal and cut to whole minutes, e.g.
                            // "40.5" adds 40 minutes; orders not for now use their date-time
                            // unchanged.
                            dueTime.setTime(dueTime.getTime() + TimeUnit.MINUTES.toMillis((long) Double.parseDouble(deliveryTime)));
                        }
                        // Difference between that time and now; a value already passed comes out
                        // negative.
                        long timeMilli = dueTime.getTime() - calendar.getTime().getTime();
                        // Integer division truncates toward zero: 45 min ahead is 2,700,000 ms,
                        // giving hours 0 and minutes 45; 90 min ahead gives hours 1 and minutes
                        // 30; 10 min late gives hours 0 and minutes -10.
                        int hours = (int) (timeMilli / (1000 * 60 * 60));
                        int minutes = (int) (timeMilli / (1000 * 60) % 60);

                        // A countdown shows only when the due time is at least one minute and less
                        // than one hour ahead; further ahead, already past or under a minute away,
                        // the formatted order date-time shows instead.
                        if (hours == 0 && minutes > 0) {
                            // Any delivery type other than DELIVERY uses the etp_ string as its
                            // prefix instead of eta_.
                            String etaStr = !model.getDeliveryType().equals("DELIVERY") ? activity.getString(R.string.etp_) + " " + minutes + " " + activity.getString(R.string.mins) : activity.getString(R.string.eta_) + " " + minutes + " " + activity.getString(R.string.mins);
                            binding.tvETATime.setText(etaStr);
                        } else {
                            // This shows the order's own date-time, not the computed due time.
                            binding.tvETATime.setText(Utility.getFormattedDate(orderedTimeStr));
                        }
                    }

                    if (model.getAddress() != null) {
                        // The address string is JSON with the keys the address dialog in
                        // SearchAreasRecyclerAdapter writes; a missing key shows as an empty value
                        // after its label.
                        JSONObject addressObj = new JSONObject(model.getAddress().getAddress());
                        String flat_number = addressObj.has("apartment") ? addressObj.getString("apartment") : "";
                        String building_name = addressObj.has("buildingName") ? addressObj.getString("buildingName") : "";
                        String street = addressObj.has("street") ? addressObj.getString("street") : "";
                        String area = addressObj.has("area") ? addressObj.getString("area") : "";
                        String city = addressObj.has("city") ? addressObj.getString("city") : "";

                        String address = activity.getString(R.string.flat_number) + ": " + flat_number + " " + activity.getString(R.string.building_name) + ": " + building_name + " "
                                + activity.getString(R.string.street) + ": " + street + " " + activity.getString(R.string.area) + ": " + area +
                                " " + activity.getString(R.string.city) + ": " + city;

                        binding.tvLocation.setText(address);
                    } else if (model.getBranch() != null) {
                        binding.tvLocation.setText(model.getBranch().getLocation());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Known statuses map to translated labels; anything else shows the raw status
                // string.
                switch (model.getStatus()) {
                    case "READY_FOR_PICKUP":
                        binding.tvStatus.setText(activity.getString(R.string.ready_for_pick_up));
                        break;
                    case "ON_THE_WAY":
                        binding.tvStatus.setText(activity.getString(R.string.on_the_way));
                        break;
                    case "DELIVERED":
                        // DELIVERED reads as picked up only for PICK_UP orders; other types show
                        // the raw status.
                        if (model.getDeliveryType().equals("PICK_UP"))
                            binding.tvStatus.setText(activity.getString(R.string.picked_up));
                        else
                            binding.tvStatus.setText(model.getStatus());
                        break;
                    default:
                        binding.tvStatus.setText(model.getStatus());
                        break;
                }
                // Set last, so an exception in the status step above leaves the created time
                // unset.
                binding.tvTime.setText(Utility.getFormattedDate(model.getCreated()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addList(List<OrderModel> newList) {
        modelList.addAll(newList);
        notifyDataSetChanged();
    }

    public void updateList(List<OrderModel> newList) {
        modelList.addAll(newList);
        notifyDataSetChanged();
    }

    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TrackOrdersRecyclerItemBinding binding = TrackOrdersRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.bind(modelList.get(position), activity);

            // The tapped order goes to TrackOrderActivity as a string under "orderModel", started
            // with Constants.START_ACTIVITY.
            holder.itemView.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("orderModel", Utility.convertToString(modelList.get(position)));
                Utility.startActivity(activity, TrackOrderActivity.class, Constants.START_ACTIVITY, bundle);
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }
}
