/*
 * Renders the products of a single order and works out a display price for each one. The list
 * comes from the caller and is kept by reference, so changes the caller makes later show only
 * after a notify call. For "composite" products, bind lists the customize, upgrade, add-on and
 * suggestion options and adds each priced option's price times its quantity to the product's
 * price.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.OrderItemsRecyclerAdapterBinding;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.utils.Utility;

import java.util.List;

public class OrderItemsRecyclerAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; this adapter never adds to it or removes from it.
     */
    private final List<ProductModel> modelList;
    private final Activity activity;

    public OrderItemsRecyclerAdapter(Activity activity, List<ProductModel> modelList) {
        super(activity);
        this.activity = activity;
        this.modelList = modelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OrderItemsRecyclerAdapterBinding binding = OrderItemsRecyclerAdapterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.bind(modelList.get(position), activity);
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        OrderItemsRecyclerAdapterBinding binding;

        public MyViewHolder(@NonNull OrderItemsRecyclerAdapterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Any exception, including a null type or a null option list, is printed and leaves the
         * remaining fields as they were.
         */
        public void bind(ProductModel model, Activity activity) {
            try {
                String title = model.getQty() + "x " + model.getItemName();
                binding.tvTitle.setText(title);
                // Starts from the product's price without multiplying by its quantity. Example:
                // price 20, a customize option at 5 with quantity 1 and an upgrade at 3 with
                // quantity 2 give 20 + 5 + 6 = 31.
                double totalPrice = model.getPrice();

                // The comparison is case-sensitive and calls equals on the type, so a null type
                // throws here.
                if (model.getType().equals("composite")) {
                    binding.tvDetails.setVisibility(View.VISIBLE);
                    StringBuilder details = new StringBuilder();
                    // Customize lines show the name and, if priced, the unit price, but no
                    // quantity prefix, even though the quantity still counts in the total.
                    for (int j = 0; j < model.getCustomizeList().size(); j++) {
                        // Options priced zero or below are listed by name only and add nothing to
                        // the total.
                        if (model.getCustomizeList().get(j).getPrice() > 0) {
                            totalPrice += model.getCustomizeList().get(j).getPrice() * model.getCustomizeList().get(j).getQty();
                            details.append(model.getCustomizeList().get(j).getName()).append(" (").append(activity.getString(R.string.aed))
                                    .append(Utility.getDecimalValue(model.getCustomizeList().get(j).getPrice())).append(")")
                                    .append("\n");
                        } else {
                            details.append(model.getCustomizeList().get(j).getName()).append("\n");
                        }
                    }
                    // Upgrades, add-ons and suggestions use the same pattern, with a quantity
                    // prefix such as "2x Cheese (" followed by the currency label and unit price.
                    for (int j = 0; j < model.getUpgradesList().size(); j++) {
                        if (model.getUpgradesList().get(j).getPrice() > 0) {
                            totalPrice += model.getUpgradesList().get(j).getPrice() * model.getUpgradesList().get(j).getQty();
                            details.append(model.getUpgradesList().get(j).getQty()).append("x ")
                                    .append(model.getUpgradesList().get(j).getName()).append(" (").append(activity.getString(R.string.aed))
                                    .append(Utility.getDecimalValue(model.getUpgradesList().get(j).getPrice())).append(")")
                                    .append("\n");
                        } else {
                            details.append(model.getUpgradesList().get(j).getQty()).append("x ")
                                    .append(model.getUpgradesList().get(j).getName()).append("\n");
                        }
                    }
                    for (int j = 0; j < model.getAdonsList().size(); j++) {
                        if (model.getAdonsList().get(j).getPrice() > 0) {
                            totalPrice += model.getAdonsList().get(j).getPrice() * model.getAdonsList().get(j).getQty();
                            details.append(model.getAdonsList().get(j).getQty()).append("x ")
                                    .append(model.getAdonsList().get(j).getName()).append(" (").append(activity.getString(R.string.aed))
                                    .append(Utility.getDecimalValue(model.getAdonsList().get(j).getPrice())).append(")")
                                    .append("\n");
                        } else {
                            details.append(model.getAdonsList().get(j).getQty()).append("x ")
                                    .append(model.getAdonsList().get(j).getName()).append("\n");
                        }
                    }

                    for (int j = 0; j < model.getSuggestionList().size(); j++) {
                        if (model.getSuggestionList().get(j).getPrice() > 0) {
                            totalPrice += model.getSuggestionList().get(j).getPrice() * model.getSuggestionList().get(j).getQty();
                            details.append(model.getSuggestionList().get(j).getQty()).append("x ")
                                    .append(model.getSuggestionList().get(j).getName()).append(" (").append(activity.getString(R.string.aed))
                                    .append(Utility.getDecimalValue(model.getSuggestionList().get(j).getPrice())).append(")")
                                    .append("\n");
                        } else {
                            details.append(model.getSuggestionList().get(j).getQty()).append("x ")
                                    .append(model.getSuggestionList().get(j).getName()).append("\n");
                        }
                    }
                    // Drops the final newline left by the last option line; an empty builder is
                    // set as-is, which gives an empty but visible details view.
                    if (details.length() > 1) {
                        details = new StringBuilder(details.substring(0, details.length() - 1));
                        binding.tvDetails.setText(details.toString());
                    } else {
                        binding.tvDetails.setText(details);
                    }
                } else {
                    // Non-composite products hide the details view, and their price stays at the
                    // product price.
                    binding.tvDetails.setVisibility(View.GONE);
                }

                // The currency label followed by the computed total formatted by
                // Utility.getDecimalValue.
                String amount = activity.getString(R.string.aed) + Utility.getDecimalValue(totalPrice);
                binding.tvPrice.setText(amount);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
