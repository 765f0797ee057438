/*
 * Lists past orders, each with a tap that opens it and a button that orders it again. The activity
 * fills the list through addList or updateList and empties it with clearList, and each change
 * rebinds every row. A model whose id is -1 is drawn as a view-all footer instead of an order, and
 * tapping it opens the orders screen. An order is passed to the next screen as a string under the
 * key orderModel.
 */
package com.zalrilix.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.activities.MyCartActivity;
import com.zalrilix.android.activities.MyOrdersActivity;
import com.zalrilix.android.activities.OrderDetailsActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.PastOrdersRecyclerItemBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.OrderModel;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class PastOrdersRecyclerAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * The adapter owns this list and never replaces it, so the caller's lists are copied in and
     * later changes to them do not show here.
     */
    private final List<OrderModel> modelList = new ArrayList<>();

    public PastOrdersRecyclerAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addList(List<OrderModel> list) {
        modelList.addAll(list);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateList(List<OrderModel> orders) {
        modelList.addAll(orders);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PastOrdersRecyclerItemBinding binding = PastOrdersRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            holder.bind(modelList.get(position), activity);
            // The listener looks the order up by position when tapped. An id of -1 opens the full
            // orders screen with no bundle.
            holder.itemView.setOnClickListener(v -> {
                if (modelList.get(position).getId() != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderModel", Utility.convertToString(modelList.get(position)));
                    Utility.startActivity(activity, OrderDetailsActivity.class, Constants.START_ACTIVITY, bundle);
                } else {
                    Utility.startActivity(activity, MyOrdersActivity.class, Constants.START_ACTIVITY);
                }
            });
            // This listener is also set on footer rows, where bind has hidden the button. The cart
            // screen receives the order string plus fromReOrder set to true.
            holder.binding.btnReOrder.setOnClickListener(v -> {

                Bundle bundle = new Bundle();
                bundle.putString("orderModel", Utility.convertToString(modelList.get(position)));
                bundle.putBoolean("fromReOrder",true);
                Utility.startActivity(activity, MyCartActivity.class,Constants.START_ACTIVITY,bundle);

            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        PastOrdersRecyclerItemBinding binding;

        public MyViewHolder(@NonNull PastOrdersRecyclerItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        public void bind(OrderModel model, Activity activity) {

            try {
                // The footer hides the order fields and a real order shows them again, so a
                // recycled holder fits the row it is bound to.
                if (model.getId() == -1) {

                    binding.tvDate.setVisibility(View.GONE);
                    binding.tvItems.setVisibility(View.GONE);
                    binding.btnReOrder.setVisibility(View.GONE);
                    binding.tvViewAll.setVisibility(View.VISIBLE);
                } else {
                    // Each cart item adds one line of quantity, x and name. For 2 of Pizza and 1
                    // of Cola the text is 2x Pizza, newline, 1x Cola, newline. An order with no
                    // items shows empty text.
                    String cartItems = "";
                    for (ProductModel item : model.getCartItems()) {
                        cartItems += item.getQty() + "x " + item.getItemName() + "\n";
                    }
                    binding.tvItems.setText(cartItems);
                    binding.tvDate.setText(Utility.getFormattedDateOnly(model.getCreated()));
                    binding.tvDate.setVisibility(View.VISIBLE);
                    binding.tvItems.setVisibility(View.VISIBLE);
                    binding.btnReOrder.setVisibility(View.VISIBLE);
                    binding.tvViewAll.setVisibility(View.GONE);
                }
            } catch (Exception exp) {
                // A null cart list or other failure is printed and leaves the row partly bound.
                exp.printStackTrace();
            }
        }
    }
}
