/*
 * Lists past orders, one row each, showing the items, the order date and the total. Tapping a row
 * opens OrderDetailsActivity, and the reorder button opens MyCartActivity with fromReOrder set.
 * Both pass the order serialized to a string under "orderModel".
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.MyCartActivity;
import com.zalrilix.android.activities.OrderDetailsActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.MyOrdersRecyclerItemBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.OrderModel;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersRecyclerAdapter extends BaseAdapter {

    private final List<OrderModel> modelList = new ArrayList();
    private final Activity activity;

    public MyOrdersRecyclerAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Appends to the rows already shown; clearList must come first to replace them.
     */
    public void addList(List<OrderModel> list) {
        modelList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Same as addList: it appends and never replaces existing rows.
     */
    public void updateList(List<OrderModel> list) {
        modelList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyOrdersRecyclerItemBinding binding = MyOrdersRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.bind(modelList.get(position), activity);
            // The listeners capture the bind-time position and read the order from modelList when
            // tapped, so they depend on the list not shifting between binds.
            myViewHolder.itemView.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("orderModel", Utility.convertToString(modelList.get(position)));
                Utility.startActivity(activity, OrderDetailsActivity.class, Constants.START_ACTIVITY, bundle);
            });
            // Same serialized order as the row tap, plus a flag telling the cart screen to start
            // from this order.
            myViewHolder.binding.btnReOrder.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("orderModel", Utility.convertToString(modelList.get(position)));
                bundle.putBoolean("fromReOrder", true);
                Utility.startActivity(activity, MyCartActivity.class, Constants.START_ACTIVITY, bundle);
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        MyOrdersRecyclerItemBinding binding;

        public MyViewHolder(@NonNull MyOrdersRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * The text fields are filled one after another, so an exception partway through leaves the
         * earlier fields updated and the later ones unchanged.
         */
        public void bind(OrderModel model, Activity activity) {
            try {
                String items = "";
                // One line per product as quantity, "x " and name; two items give "2x Tea\n1x
                // Cake\n", keeping the trailing newline. Null cart items make this loop throw.
                for (ProductModel productModel : model.getCartItems()) {
                    items += productModel.getQty() + "x " + productModel.getItemName() + "\n";
                }
                binding.tvItems.setText(items);
                binding.tvDate.setText(Utility.getFormattedDateOnly(model.getCreated()));
                // The currency label from resources followed by the total formatted by
                // Utility.getDecimalValue.
                String amount = activity.getString(R.string.aed) + Utility.getDecimalValue(model.getTotalPrice());
                binding.tvPrice.setText(amount);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }
}
