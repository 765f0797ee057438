/*
 * Shows saved delivery addresses in one of two modes: a profile mode with a more-options menu and
 * a default badge, or a picker mode with edit and select buttons. Row actions open the edit
 * screen, or send a delete or make-default request through RestCaller with this adapter as the
 * ResponseHandler, and onSuccess tells the replies apart by request code. The row being acted on
 * is stored in lastPosition before each request and read back when the reply arrives. If a second
 * row action starts before the first reply comes back, that reply is applied to the later row's
 * index.
 */
package com.zalrilix.android.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.AddAddressActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.MoreAddressOptionsDialogBinding;
import com.zalrilix.android.databinding.MyAddressesRecyclerItemBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AddressModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class MyAddressesRecyclerAdapter extends BaseAdapter implements ResponseHandler {

    /**
     * Backing list for the rows; a row's adapter position is its index here, and onSuccess removes
     * or replaces entries by that index.
     */
    private final List<AddressModel> modelList = new ArrayList();
    private final Activity activity;
    private final boolean fromProfile;
    /**
     * Request codes passed to RestCaller and handed back to onSuccess to tell a delete reply from
     * a make-default reply.
     */
    private final int DELETE_ADDRESS_REQ_CODE = 1;
    private final int MAKE_DEFAULT_ADDRESS_REQ_CODE = 2;
    /**
     * Stays -1 until a row action runs; each delete or make-default click sets it just before the
     * request, and onSuccess uses it as the index to remove or replace.
     */
    private int lastPosition = -1;
    /**
     * Only the select button sets this; it makes a successful make-default reply return the
     * address to the calling screen and finish it instead of refreshing the list, and onSuccess
     * clears it when it does so.
     */
    private boolean fromSelection = false;

    public MyAddressesRecyclerAdapter(Activity activity, boolean fromProfile) {
        super(activity);
        this.activity = activity;
        this.fromProfile = fromProfile;
    }

    /**
     * Appends to the rows already shown; call clearList first to replace the contents.
     */
    public void addList(List<AddressModel> list) {
        modelList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Same as addList: it appends and never replaces existing rows.
     */
    public void updateList(List<AddressModel> list) {
        modelList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyAddressesRecyclerItemBinding binding = MyAddressesRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            final AddressModel model = modelList.get(position);
            myViewHolder.bind(model, activity, fromProfile);
            // The listeners capture the position at bind time, so they point at the right row only
            // until rows shift and are bound again.
            myViewHolder.binding.btnSelect.setOnClickListener(view -> {
                fromSelection = true;
                lastPosition = position;
                markAsDefaultAddress(String.valueOf(model.getId()));
            });
            myViewHolder.binding.btnEdit.setOnClickListener(view -> {
                editAddressFlow(modelList.get(position));
            });
            myViewHolder.binding.btnMore.setOnClickListener(view -> {
                openMoreOptionsDialog(modelList.get(position), position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        MyAddressesRecyclerItemBinding binding;

        public MyViewHolder(@NonNull MyAddressesRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(AddressModel model, Activity activity, boolean fromProfile) {
            try {
                // The address is stored as a JSON string; any missing key becomes an empty string,
                // and text that is not valid JSON throws here, which skips every text and
                // visibility update for this row.
                JSONObject address = new JSONObject(model.getAddress());
                String apartment = address.has("apartment") ? address.getString("apartment") : "";
                String name = address.has("name") ? address.getString("name") : "";
                String building = address.has("buildingName") ? address.getString("buildingName") : "";
                String street = address.has("street") ? address.getString("street") : "";
                String area = address.has("area") ? address.getString("area") : "";
                String city = address.has("city") ? address.getString("city") : "";
                String mapAddress = address.has("mapAddress") ? address.getString("mapAddress") : "";
                String lat = address.has("lat") ? address.getString("lat") : "";
                String lng = address.has("lng") ? address.getString("lng") : "";
                // Each part is a localized label, a colon and its value. A row with apartment "12"
                // and no city key ends with the city label followed by ": " and nothing after it.
                String addressText = activity.getString(R.string.flat_number) + ": " + apartment + " " +
                        activity.getString(R.string.building_name) + ": " + building + " " +
                        activity.getString(R.string.street) + ": " + street + " " +
                        activity.getString(R.string.area) + ": " + area + " " +
                        activity.getString(R.string.city) + ": " + city;
                binding.tvLocation.setText(addressText);
                binding.tvAddressName.setText(name);

                // Profile mode manages addresses through the more-options sheet, while the other
                // mode shows edit and select buttons and hides the default badge entirely.
                if (fromProfile) {
                    binding.btnEdit.setVisibility(View.GONE);
                    binding.btnSelect.setVisibility(View.GONE);
                    binding.btnMore.setVisibility(View.VISIBLE);
                    // A null flag reads as not default.
                    if ("YES".equals(model.getIsDefaultDeliveryAddress())) {
                        binding.tvDefaultAddress.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the badge's space, so default and
                        // non-default rows keep the same layout.
                        binding.tvDefaultAddress.setVisibility(View.INVISIBLE);
                    }
                } else {
                    binding.btnEdit.setVisibility(View.VISIBLE);
                    binding.btnSelect.setVisibility(View.VISIBLE);
                    binding.btnMore.setVisibility(View.GONE);
                    binding.tvDefaultAddress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new bottom sheet on each tap. For the current default address, delete is hidden and
     * set-as-default is disabled and greyed out, with a note that it is already the default.
     */
    private void openMoreOptionsDialog(AddressModel model, int position) {
        BottomSheetDialog moreDialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogThemeTransparent);
        MoreAddressOptionsDialogBinding binding = MoreAddressOptionsDialogBinding.inflate(activity.getLayoutInflater());
        moreDialog.setContentView(binding.getRoot());
        if (model.getIsDefaultDeliveryAddress() != null && model.getIsDefaultDeliveryAddress().equals("YES")) {
            binding.btnDeleteAddress.setVisibility(View.GONE);
            binding.btnSetThisAddressAsDefault.setEnabled(false);
            binding.btnSetThisAddressAsDefault.setCardBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.light_gray, null));
            binding.tvDefaultAddress.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));
            // The compound-drawable tint is applied only on API 23 and above; older devices keep
            // the drawable's own colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                TextViewCompat.setCompoundDrawableTintList(binding.tvDefaultAddress, ResourcesCompat.getColorStateList(activity.getResources(), R.color.gray, null));
            binding.tvDefaultAddress.setText(activity.getString(R.string.this_address_is_set_as_default));
        }
        // The position is recorded before the request so onSuccess knows which row to remove. The
        // sheet closes at once, and the list changes only when a successful reply arrives.
        binding.btnDeleteAddress.setOnClickListener(view -> {
            lastPosition = position;
            deleteAddress(String.valueOf(model.getId()));
            moreDialog.dismiss();
        });
        binding.btnEditAddress.setOnClickListener(view -> {
            editAddressFlow(modelList.get(position));
        });
        binding.btnSetThisAddressAsDefault.setOnClickListener(view -> {
            lastPosition = position;
            markAsDefaultAddress(String.valueOf(model.getId()));
            moreDialog.dismiss();
        });
        binding.btnCancel.setOnClickListener(view -> moreDialog.dismiss());
        moreDialog.show();
    }

    /**
     * Opens AddAddressActivity with the serialized address under "addressModel", but only when
     * Utility.statusCheck and isPermissionGiven both return true for the two location permissions.
     * Otherwise nothing starts from this call.
     */
    private void editAddressFlow(AddressModel addressModel) {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        if (Utility.statusCheck(activity) && isPermissionGiven(activity, permissions, 1)) {
            Bundle bundle = new Bundle();
            bundle.putString("addressModel", Utility.convertToString(addressModel));
            Utility.startActivity(activity, AddAddressActivity.class, Constants.START_ACTIVITY, bundle);
        }
    }

    /**
     * Sends the auth token, address id and language as request parts. With no stored user it calls
     * logoutUser and sends nothing. The waiting dialog shown here is dismissed in onSuccess.
     */
    private void deleteAddress(String id) {
        final Map<String, RequestBody> map = new HashMap<>();
        final UserModel userDetails = Preferences.getUserDetails(activity);
        if (userDetails != null) {
            map.put("auth_token", Utility.getRequestParam(userDetails.getAuth_token()));
            map.put("addressId", Utility.getRequestParam(id));
            map.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().deleteAddress(map), DELETE_ADDRESS_REQ_CODE);
        } else {
            logoutUser();
        }
    }

    /**
     * Uses the edit-address endpoint with isDefaultDeliveryAddress set to "YES"; it follows the
     * same missing-user and waiting-dialog handling as deleteAddress.
     */
    private void markAsDefaultAddress(String id) {
        final Map<String, RequestBody> map = new HashMap<>();
        final UserModel userDetails = Preferences.getUserDetails(activity);
        if (userDetails != null) {
            map.put("auth_token", Utility.getRequestParam(userDetails.getAuth_token()));
            map.put("addressId", Utility.getRequestParam(id));
            map.put("isDefaultDeliveryAddress", Utility.getRequestParam("YES"));
            map.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().editAddress(map), MAKE_DEFAULT_ADDRESS_REQ_CODE);
        } else {
            logoutUser();
        }
    }

    /**
     * Both branches dismiss the waiting dialog before parsing. A reply whose "status" is false
     * goes to handleErrorMessage, and malformed JSON is only logged.
     */
    @Override
    public void onSuccess(Object response, int reqCode) {
        if (reqCode == DELETE_ADDRESS_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject object = new JSONObject(Utility.convertToString(response));
                if (object.getBoolean("status")) {
                    // notifyItemRangeChanged rebinds the rows that remain, so the positions
                    // captured by their listeners match the new indices. Example: after removing
                    // row 1 of 3, the old row 2 is rebound with position 1.
                    modelList.remove(lastPosition);
                    notifyItemRemoved(lastPosition);
                    notifyItemRangeChanged(0, modelList.size());
                } else {
                    handleErrorMessage(object);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        } else if (reqCode == MAKE_DEFAULT_ADDRESS_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject object = new JSONObject(Utility.convertToString(response));
                if (object.getBoolean("status")) {
                    JSONObject jsonObject = object.getJSONObject("result");
                    // The server's returned address replaces the local row and is also stored in
                    // preferences under "ADDRESS".
                    AddressModel addressModel = Utility.convertObject(jsonObject.toString(), AddressModel.class);
                    modelList.set(lastPosition, addressModel);
                    Preferences.saveSharedPrefValue(activity, "ADDRESS", Utility.convertToString(addressModel));

                    // Picker flow: the new default goes back to the caller as RESULT_OK under
                    // "addressModel", and the screen closes.
                    if (fromSelection) {
                        fromSelection = false;
                        Intent intent = new Intent();
                        intent.putExtra("addressModel", Utility.convertToString(addressModel));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        // Clears the flag on every other row, bound or not, so only the new
                        // default shows as default after the rebind.
                        for (AddressModel otherAddressModel : modelList) {
                            // This is an identity comparison, so only the object just placed at
                            // lastPosition keeps the server's flag.
                            if (otherAddressModel != addressModel) {
                                otherAddressModel.setIsDefaultDeliveryAddress("NO");
                            }
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    handleErrorMessage(object);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
    }

    /**
     * Every request code gets the same failure handling; lastPosition and fromSelection are not
     * touched here.
     */
    @Override
    public void onFailure(Throwable t, int reqCode) {
        onFailureMsg();
    }
}
