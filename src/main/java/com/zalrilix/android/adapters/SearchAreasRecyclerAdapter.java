/*
 * Lists areas with their time range, narrows them by name through a Filter, and lets the user turn
 * a tapped area into a saved address. A tap opens an add-address dialog prefilled with the area
 * and, when the host is a SearchAreasActivity, its city name, city id and coordinates, which are
 * kept in fields. Validation copies the dialog's inputs into fields and must pass before
 * saveAddress reads them to post the request. The reply arrives in onSuccess, matched by request
 * code, which either finishes the host or starts MainActivity with a cleared back stack.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.MainActivity;
import com.zalrilix.android.activities.SearchAreasActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.AddAddressDialogBinding;
import com.zalrilix.android.databinding.SearchAreasRecyclerItemBinding;
import com.zalrilix.android.global.Config;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AreaModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class SearchAreasRecyclerAdapter extends BaseAdapter implements ResponseHandler, Filterable {

    private final Activity activity;
    private final List<AreaModel> actualList;
    private List<AreaModel> modelList;
    /**
     * Tag passed to RestCaller with the save request and checked in onSuccess, so only that reply
     * is acted on.
     */
    private final int SAVE_ADDRESS_REQ_CODE = 1;
    private RecyclerView recyclerView;
    /**
     * Trimmed dialog inputs that Validation writes and saveAddress reads, so Validation has to run
     * first or saveAddress would post the previous dialog's values or nulls.
     */
    private String addressName, flatNumber, buildingName, street, area, city;
    /**
     * areaId is reset each time a dialog opens, but cityId, lat and lng are set only when the host
     * is a SearchAreasActivity; otherwise they keep their earlier values, null at first.
     */
    private String cityId, areaId, lat, lng;

    public SearchAreasRecyclerAdapter(Activity activity, List<AreaModel> modelList, RecyclerView recyclerView) {
        super(activity);
        this.activity = activity;
        this.modelList = modelList;
        // actualList holds the same list object as modelList until a filter runs; after it,
        // addList, updateList and clearList change both lists.
        actualList = modelList;
        this.recyclerView = recyclerView;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        SearchAreasRecyclerItemBinding binding;

        public MyViewHolder(SearchAreasRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(AreaModel areaModel, Activity activity) {
            try {
                binding.tvTitle.setText(areaModel.getName());
                // Shows the two times as a range with the minutes label, e.g. delivery time 30 and
                // pickup time 45 give "30-45 " followed by the mins string.
                String timeStr = areaModel.getDeliveryTime() + "-" + areaModel.getPickupTime() + " " + activity.getString(R.string.mins);
                binding.tvTime.setText(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a non-empty filter, modelList is the filtered copy, so added items go to the current
     * view and to actualList.
     */
    public void addList(List<AreaModel> newList) {
        modelList.addAll(newList);
        if (actualList != modelList) actualList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Same as addList: appends to the shown list and, while a filter result is shown, also to the
     * source list.
     */
    public void updateList(List<AreaModel> newList) {
        this.modelList.addAll(newList);
        if (actualList != modelList) actualList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Empties the shown list and, if it is a filtered copy, the source list too, so a later empty
     * query also shows nothing.
     */
    public void clearList() {
        modelList.clear();
        if (actualList != modelList) actualList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SearchAreasRecyclerItemBinding binding = SearchAreasRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.bind(modelList.get(position), activity);

            holder.itemView.setOnClickListener(v -> {
                openAddressDialog(modelList.get(position));
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Builds a new dialog on each tap; the area's name goes in the sub-locality field and its id
     * into areaId, which saveAddress sends.
     */
    private void openAddressDialog(AreaModel areaModel) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        AddAddressDialogBinding binding = AddAddressDialogBinding.inflate(activity.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        binding.toolbar.tvTitle.setText(activity.getString(R.string.add_address));
        binding.toolbar.btnBack.setOnClickListener(view1 -> dialog.dismiss());

        binding.etSubLocality.setText(areaModel.getName());
        areaId = String.valueOf(areaModel.getId());
        if (activity instanceof SearchAreasActivity) {
            binding.etLocality.setText(((SearchAreasActivity) activity).cityName);
            cityId = ((SearchAreasActivity) activity).cityId;
            lat = ((SearchAreasActivity) activity).lat;
            lng = ((SearchAreasActivity) activity).lng;
        }

        // The dialog closes as soon as the request is sent, before the server answers; an invalid
        // form keeps it open.
        binding.btnSaveThisAddress.setOnClickListener(view1 -> {
            if (Validation(binding)) {
                saveAddress();
                dialog.dismiss();
            }
        });

        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dailog);
        }
    }

    /**
     * Copies all six inputs into fields, then checks address name, flat number, building name and
     * street in that order, stopping at the first empty one: that field shakes for 500 ms and a
     * toast names it. Area and city are copied but not checked. E.g. a name with a blank flat
     * number shakes the flat field and returns false without looking at the rest.
     */
    private boolean Validation(AddAddressDialogBinding binding) {
        addressName = binding.etAddress.getText().toString().trim();
        flatNumber = binding.etFlatNumber.getText().toString().trim();
        buildingName = binding.etBuildingName.getText().toString().trim();
        street = binding.etStreet.getText().toString().trim();
        area = binding.etSubLocality.getText().toString().trim();
        city = binding.etLocality.getText().toString().trim();

        if (addressName.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etAddress);
            Utility.showToast(activity, activity.getString(R.string.please_enter_the_name_of_address));
            return false;
        } else if (flatNumber.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etFlatNumber);
            Utility.showToast(activity, activity.getString(R.string.please_enter_flat_number));
            return false;
        } else if (buildingName.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etBuildingName);
            Utility.showToast(activity, activity.getString(R.string.please_enter_building_number));
            return false;
        } else if (street.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etStreet);
            Utility.showToast(activity, activity.getString(R.string.please_enter_street_number));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the area, city and address as request-body parts with the stored user's token and
     * language; with no stored user it calls logoutUser and sends nothing.
     */
    private void saveAddress() {
        Map<String, RequestBody> map = new HashMap<>();
        UserModel userModel = Preferences.getUserDetails(activity);
        if (userModel != null) {
            map.put("auth_token", Utility.getRequestParam(userModel.getAuth_token()));
            map.put("cityId", Utility.getRequestParam(cityId));
            map.put("areaId", Utility.getRequestParam(areaId));

            // Marks this as the default delivery address only when the host reports that the user
            // has no address yet.
            if (activity instanceof SearchAreasActivity && !((SearchAreasActivity) activity).isAddressAvailable)
                map.put("isDefaultDeliveryAddress", Utility.getRequestParam("YES"));

            JSONObject addressObj = new JSONObject();
            try {
                addressObj.put("name", addressName);
                addressObj.put("apartment", flatNumber);
                addressObj.put("buildingName", buildingName);
                addressObj.put("street", street);
                addressObj.put("area", area);
                addressObj.put("city", city);
                addressObj.put("mapAddress", city);
                addressObj.put("lat", lat);
                addressObj.put("lng", lng);
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("address", Utility.getRequestParam(addressObj.toString()));
            map.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));

            // The waiting dialog shown here is dismissed in onSuccess for this request code.
            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().saveAddress(map), SAVE_ADDRESS_REQ_CODE);
        } else {
            logoutUser();
        }
    }

    @Override
    public void onSuccess(Object obj, int responseFrom) {
        if (responseFrom == SAVE_ADDRESS_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(obj));
                // A false status goes to handleErrorMessage; a reply with no boolean status throws
                // and is only logged below.
                if (jsonObject.getBoolean("status")) {
                    if (activity instanceof SearchAreasActivity) {
                        // From the profile flow, Config.addressAdded is set before the host
                        // finishes; otherwise MainActivity starts with a cleared back stack and
                        // fromRegister set to true. Hosts that are not a SearchAreasActivity get
                        // neither.
                        if (((SearchAreasActivity) activity).fromProfile) {
                            Config.addressAdded = true;
                            Utility.finishActivity(activity);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromRegister", true);
                            Utility.startActivity(activity, MainActivity.class, Constants.CLEAR_BACK_STACK, bundle);
                        }
                    }
                } else
                    handleErrorMessage(jsonObject);
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable, int responseFrom) {
        onFailureMsg();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query puts back the full source list itself, not a copy. This runs on
                // a worker thread, so the shown list is swapped only in publishResults.
                List<AreaModel> results;
                if (charString.isEmpty()) {
                    results = actualList;
                } else {
                    List<AreaModel> filteredList = new ArrayList<>();
                    // Keeps areas whose lower-cased name contains the lower-cased query, in source
                    // order; e.g. "al" keeps "Hall" and "Alpha" but not "Dune".
                    for (ListIterator<AreaModel> iterator = actualList.listIterator(); iterator.hasNext(); ) {
                        AreaModel model = iterator.next();
                        if (model.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(model);
                        }
                    }
                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // modelList now points to actualList itself after an empty query, or to a new list
                // otherwise, which decides whether addList and clearList touch one list or two.
                modelList = (List<AreaModel>) filterResults.values;
                // Drops pooled view holders before the full refresh, so none cached from before
                // the swap is reused.
                recyclerView.getRecycledViewPool().clear();
                notifyDataSetChanged();
            }
        };
    }
}
