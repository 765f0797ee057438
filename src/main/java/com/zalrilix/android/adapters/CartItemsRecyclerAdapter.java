/*
 * Lists the cart's products and lets the user raise or lower each quantity. For composite products
 * it also builds a details text and a price that includes their priced options. The adapter works
 * on the very list it was given, so quantity edits and deleteItem change the caller's list, and
 * getModelList returns that same list. After each quantity change the whole list is handed to
 * MyCartActivity.setPrices when that activity is the host. Text and prices are bound in
 * MyViewHolder.bind, while onBindViewHolder sets the click handlers for the plus, minus and
 * details controls.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.MyCartActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.CartProductsRecyclerItemBinding;
import com.zalrilix.android.global.ImageUtils;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.utils.Utility;

import java.util.List;

public class CartItemsRecyclerAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Shared with the caller, not copied: the constructor stores the reference.
     */
    private List<ProductModel> modelList;

    public CartItemsRecyclerAdapter(Activity activity, List<ProductModel> modelList) {
        super(activity);
        this.activity = activity;
        this.modelList = modelList;
    }

    public List<ProductModel> getModelList() {
        return modelList;
    }

    /**
     * Removes by index and redraws every row; pos must lie in 0..size-1 or List.remove throws.
     */
    public void deleteItem(int pos) {
        modelList.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CartProductsRecyclerItemBinding binding = CartProductsRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.bind(modelList.get(position), activity);
            viewHolder.binding.btnPlus.setOnClickListener(view -> {
                int quantity = modelList.get(position).getQty();
                // The check comes before the increment, so the quantity stops at getMaxLimit().
                if (quantity < modelList.get(position).getMaxLimit()) {
                    quantity++;
                    // The text is set directly, without rebinding, so only this row's quantity
                    // view changes; the model is updated right after, so a later bind shows the
                    // same number.
                    viewHolder.binding.tvQuantity.setText(String.valueOf(quantity));
                    modelList.get(position).setQty(quantity);
                    // Only the cart screen gets the updated list; in any other host the quantity
                    // changes in the model alone.
                    if (activity instanceof MyCartActivity) {
                        ((MyCartActivity) activity).setPrices(modelList);
                    }
                }
            });

            viewHolder.binding.btnMinus.setOnClickListener(view -> {
                int quantity = modelList.get(position).getQty();
                // The only lower limit is zero: a quantity of 1 becomes 0 and the row stays in the
                // list, and at 0 further taps do nothing.
                if (quantity > 0) {
                    quantity--;
                    viewHolder.binding.tvQuantity.setText(String.valueOf(quantity));
                    modelList.get(position).setQty(quantity);
                    if (activity instanceof MyCartActivity) {
                        ((MyCartActivity) activity).setPrices(modelList);
                    }
                }
            });

            viewHolder.binding.tvShowDetails.setOnClickListener(view -> {
                // The current label decides the state: if it reads the show text, the row expands,
                // swapping in the hide text, the down arrow and a visible details view; otherwise
                // it collapses back.
                if (activity.getString(R.string.show_order_details).equals(viewHolder.binding.tvShowDetails.getText().toString())) {
                    viewHolder.binding.tvShowDetails.setText(activity.getString(R.string.hide_order_details));
                    viewHolder.binding.tvShowDetails.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, R.drawable.arrow_right_red_down, 0);
                    viewHolder.binding.tvDetails.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.binding.tvShowDetails.setText(activity.getString(R.string.show_order_details));
                    viewHolder.binding.tvShowDetails.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, R.drawable.arrow_right_red, 0);
                    viewHolder.binding.tvDetails.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CartProductsRecyclerItemBinding binding;

        public MyViewHolder(CartProductsRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Any exception thrown while binding is printed and swallowed, so the row keeps whatever
         * its views held before the failing step.
         */
        public void bind(ProductModel model, Activity activity) {
            try {
                binding.tvTitle.setText(model.getName());
                binding.tvQuantity.setText(String.valueOf(model.getQty()));
                // A positive discount shows the original price struck through in tvDiscountedPrice
                // and price minus discount in tvPrice; for example price 20 and discount 5 show 20
                // struck out and 15 as the main price, each after the R.string.aed prefix. A null
                // or zero discount hides the struck-through view.
                if (model.getDiscount() != null && model.getDiscount() > 0) {
                    String priceText = activity.getString(R.string.aed) + Utility.getDecimalValue(model.getPrice());
                    binding.tvDiscountedPrice.setText(priceText);
                    binding.tvDiscountedPrice.setVisibility(View.VISIBLE);
                    // OR-ing the strike flag keeps the view's other paint flags as they are.
                    binding.tvDiscountedPrice.setPaintFlags(binding.tvDiscountedPrice.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                    double priceAfterDiscount = model.getPrice() - model.getDiscount();
                    priceText = activity.getString(R.string.aed) + Utility.getDecimalValue(priceAfterDiscount);
                    binding.tvPrice.setText(priceText);
                } else {
                    binding.tvDiscountedPrice.setVisibility(View.GONE);
                    String priceText = activity.getString(R.string.aed) + Utility.getDecimalValue(model.getPrice());
                    binding.tvPrice.setText(priceText);
                }
                ImageUtils.loadImage(model.getImage(), binding.productImage,
                        R.drawable.no_image_again, 300);
                // Only a type equal to composite gets the details text and the option-inclusive
                // price; getType must not be null here or the exception handler ends the bind.
                if (model.getType().equals("composite")) {
                    binding.tvShowDetails.setVisibility(View.VISIBLE);
                    // The total starts from the single-unit price after any positive discount,
                    // then each option list adds price times option quantity for entries priced
                    // above zero. For example price 30, discount 5 and one upgrade priced 4 with
                    // quantity 2 give 25 + 8 = 33.
                    double totalPrice = model.getDiscount() != null && model.getDiscount() > 0 ?
                            model.getPrice() - model.getDiscount() : model.getPrice();
                    StringBuilder data = new StringBuilder();
                    // Customize entries are listed by name only, with the price in brackets when
                    // positive; the three lists after it also put the quantity and an x before
                    // each name.
                    for (int i = 0; i < model.getCustomizeList().size(); i++) {
                        // Free entries still appear in the details text but add nothing to the
                        // total.
                        if (model.getCustomizeList().get(i).getPrice() > 0) {
                            totalPrice += model.getCustomizeList().get(i).getPrice() *
                                    model.getCustomizeList().get(i).getQty();
                            data.append(model.getCustomizeList().get(i).getName()).append(" (")
                                    .append(activity.getString(R.string.aed))
                                    .append(Utility.getDecimalValue(model.getCustomizeList().get(i).getPrice()))
                                    .append(")").append("\n");
                        } else {
                            data.append(model.getCustomizeList().get(i).getName()).append("\n");
                        }
                    }
                    for (int i = 0; i < model.getUpgradesList().size(); i++) {
                        if (model.getUpgradesList().get(i).getPrice() > 0) {
                            totalPrice += model.getUpgradesList().get(i).getPrice() *
                                    model.getUpgradesList().get(i).getQty();
                            data.append(model.getUpgradesList().get(i).getQty()).append("x ").append(model.getUpgradesList().get(i).getName()).append(" (")
                                    .append(activity.getString(R.string.aed))
                                    .append(Utility.getDecimalValue(model.getUpgradesList().get(i).getPrice()))
                                    .append(")").append("\n");
                        } else {
                            data.append(model.getUpgradesList().get(i).getQty()).append("x ").append(model.getUpgradesList().get(i).getName()).append("\n");
                        }
                    }
                    for (int i = 0; i < model.getAdonsList().size(); i++) {
                        if (model.getAdonsList().get(i).getPrice() > 0) {
                            totalPrice += model.getAdonsList().get(i).getPrice() *
                                    model.getAdonsList().get(i).getQty();
                            data.append(model.getAdonsList().get(i).getQty()).append("x ").append(model.getAdonsList().get(i).getName()).append(" (")
                                    .append(activity.getString(R.string.aed))
                                    .append(Utility.getDecimalValue(model.getAdonsList().get(i).getPrice()))
                                    .append(")").append("\n");
                        } else {
                            data.append(model.getAdonsList().get(i).getQty()).append("x ").append(model.getAdonsList().get(i).getName()).append("\n");
                        }
                    }
                    for (int i = 0; i < model.getSuggestionList().size(); i++) {
                        if (model.getSuggestionList().get(i).getPrice() > 0) {
                            totalPrice += model.getSuggestionList().get(i).getPrice() *
                                    model.getSuggestionList().get(i).getQty();
                            data.append(model.getSuggestionList().get(i).getQty()).append("x ").append(model.getSuggestionList().get(i).getName()).append(" (")
                                    .append(activity.getString(R.string.aed))
                                    .append(Utility.getDecimalValue(model.getSuggestionList().get(i).getPrice()))
                                    .append(")").append("\n");
                        } else {
                            data.append(model.getSuggestionList().get(i).getQty()).append("x ").append(model.getSuggestionList().get(i).getName()).append("\n");
                        }
                    }
                    // Drop the trailing line break
                    if (data.length() > 1) {
                        String text = data.substring(0, data.length() - 1);
                        binding.tvDetails.setText(text);
                    } else {
                        // Reached when nothing was appended, which clears the details text.
                        binding.tvDetails.setText(data);
                    }
                    String price = activity.getString(R.string.aed) + Utility.getDecimalValue(totalPrice);
                    // This replaces the price set above, so composite products show the
                    // option-inclusive total in tvPrice while the struck-through view still shows
                    // the undiscounted base price.
                    binding.tvPrice.setText(price);
                } else {
                    // Non-composite rows hide the toggle and reset its text and arrow to the
                    // collapsed look.
                    binding.tvShowDetails.setVisibility(View.GONE);
                    // A holder recycled from an expanded composite row folds its details away.
                    binding.tvDetails.setVisibility(View.GONE);
                    binding.tvShowDetails.setText(activity.getString(R.string.show_order_details));
                    binding.tvShowDetails.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_right_red, 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
