/*
 * Shows products in a list that can be narrowed by a name filter and can switch into an edit mode
 * with a checkbox on each row. modelList is what the rows show and actualList is the unfiltered
 * list. They are one object until a non-empty query swaps in a filtered copy, and an empty query
 * puts the full list back. Checkbox changes are written onto the models, and getSelectedItemIds
 * and removeSelectedItems later read them. Edit mode decides whether a tap toggles the checkbox or
 * opens the product's detail screen.
 */
package com.zalrilix.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.ProductDetailActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.ProductsRecyclerItemBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.global.ImageUtils;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

@SuppressLint("NotifyDataSetChanged")
public class ProductsRecyclerAdapter extends BaseAdapter implements Filterable {

    private final Activity activity;
    private List<ProductModel> modelList, actualList;
    /**
     * Kept so that publishResults can clear its recycled view pool.
     */
    private RecyclerView recyclerView;
    /**
     * Read during bind and on each row tap. enableEditOption and disableEditOption flip it and
     * rebind all rows.
     */
    private boolean isEditEnabled = false;

    public ProductsRecyclerAdapter(Activity activity, List<ProductModel> list, RecyclerView recyclerView) {
        super(activity);
        this.activity = activity;
        this.modelList = list;
        // Both fields start as the same list. While a filter shows a copy, add, clear and remove
        // change the unfiltered list as well.
        this.actualList = list;
        this.recyclerView = recyclerView;
    }

    public void addList(List<ProductModel> products) {
        modelList.addAll(products);
        // With no filter active both fields are one list, so adding to actualList as well would
        // put each product in twice.
        if (actualList != modelList) actualList.addAll(products);
        notifyDataSetChanged();
    }

    public void updateList(List<ProductModel> products) {
        // Same steps as addList: it appends rather than replaces.
        modelList.addAll(products);
        if (actualList != modelList) actualList.addAll(products);
        notifyDataSetChanged();
    }

    public void clearList() {
        modelList.clear();
        // Both lists are emptied while a filter is active, so a later empty query also brings back
        // nothing.
        if (actualList != modelList) actualList.clear();
        notifyDataSetChanged();
    }

    public void enableEditOption() {
        isEditEnabled = true;
        notifyDataSetChanged();
    }

    public void disableEditOption() {
        isEditEnabled = false;
        notifyDataSetChanged();
    }

    public String getSelectedItemIds() {
        String ids = "";
        // Goes over the shown list only, so while a filter is active, checked items it hides are
        // left out. Example: checked ids 4 and 9 give 4,9, and no checked item gives an empty
        // string.
        for (ProductModel model : modelList) {
            if (model.isChecked()) {
                if (ids.equals("")) {
                    ids = String.valueOf(model.getId());
                } else {
                    ids += "," + model.getId();
                }
            }
        }
        return ids;
    }

    /**
     * Removes through the iterator so the list is not changed while a loop is going over it. A
     * removed item also leaves the unfiltered list.
     */
    public void removeSelectedItems() {
        try {
            Iterator<ProductModel> iterator = modelList.iterator();
            while (iterator.hasNext()) {
                ProductModel model = iterator.next();
                if (model.isChecked()) {
                    iterator.remove();
                    // Skipped with no filter, since the iterator has already removed the item from
                    // the one shared list.
                    if (actualList != modelList) actualList.remove(model);
                }
            }
            notifyDataSetChanged();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the row at the same
        // position.
        return position;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ProductsRecyclerItemBinding binding = ProductsRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            holder.bind(activity, modelList.get(position), isEditEnabled);
            // The listener is set after bind, which sets the checkbox's checked state from the model.
            holder.binding.checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> modelList.get(position).setChecked(isChecked));
            // In edit mode a tap toggles the checkbox, whose listener then stores the new state on
            // the model. Otherwise the product goes to the detail screen as a string under
            // productModel.
            holder.itemView.setOnClickListener(v -> {
                if (isEditEnabled) {
                    holder.binding.checkbox.performClick();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("productModel", Utility.convertToString(modelList.get(position)));
                    Utility.startActivity(activity, ProductDetailActivity.class, Constants.START_ACTIVITY, bundle);
                }
            });
            // The add button acts exactly like a tap on the row.
            holder.binding.btnAdd.setOnClickListener(v->{
                holder.itemView.performClick();
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while there is no list.
        if (modelList != null)
            return modelList.size();
        else
            return 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ProductsRecyclerItemBinding binding;

        public MyViewHolder(@NonNull ProductsRecyclerItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        public void bind(Activity activity, ProductModel model, boolean isEditEnabled) {
            // A null model leaves the holder as it was.
            if (model != null) {

                binding.tvTitle.setText(model.getName());

                // With a discount, the struck-through view shows the full price and the main view
                // shows price minus discount. For price 50 and discount 10, the struck text
                // carries 50 and the main text 40. A null or non-positive discount shows only the
                // full price and hides the struck view.
                if (model.getDiscount() != null && model.getDiscount() > 0) {
                    String discountedPriceValue = activity.getString(R.string.aed) + Utility.getDecimalValue(model.getPrice());
                    binding.tvDiscountedPrice.setText(discountedPriceValue);
                    binding.tvDiscountedPrice.setVisibility(View.VISIBLE);
                    // The OR keeps the view's other paint flags while adding the strike.
                    binding.tvDiscountedPrice.setPaintFlags(binding.tvDiscountedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    double price = model.getPrice() - model.getDiscount();
                    String priceValue = activity.getString(R.string.aed) + Utility.getDecimalValue(price);
                    binding.tvPrice.setText(priceValue);
                } else {
                    String priceValue = activity.getString(R.string.aed) + Utility.getDecimalValue(model.getPrice());
                    binding.tvPrice.setText(priceValue);
                    binding.tvDiscountedPrice.setVisibility(View.GONE);

                }

                ImageUtils.loadImage(model.getImage(), binding.image, R.drawable.no_image_again);

                // Set before visibility is chosen, so a hidden checkbox still holds the model's
                // state for when edit mode shows it.
                binding.checkbox.setChecked(model.isChecked());
                if (isEditEnabled) {
                    binding.checkbox.setVisibility(View.VISIBLE);
                } else {
                    binding.checkbox.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query brings back the full list. Matching is a case-insensitive
                // substring test on the name, and a null name throws. This runs on a worker
                // thread, so the shown list is swapped only in publishResults.
                String charString = charSequence.toString();
                List<ProductModel> results;
                if (charString.isEmpty()) {
                    results = actualList;
                } else {
                    List<ProductModel> filteredList = new ArrayList<>();
                    for (ListIterator<ProductModel> iter = actualList.listIterator(); iter.hasNext(); ) {
                        ProductModel element = iter.next();
                        if (element.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(element);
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
                // The values are the filter's own list: actualList itself for an empty query, or a
                // new ArrayList otherwise.
                modelList = (List<ProductModel>) filterResults.values;
                // Pooled holders are dropped before the rebind, since view types follow positions
                // and the product at each position has changed.
                recyclerView.getRecycledViewPool().clear();
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row's place in the current, possibly filtered,
        // list.
        return position;
    }
}
