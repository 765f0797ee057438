/*
 * Lists the items of one add-on section with plus and minus buttons and keeps each item's quantity
 * in step in three places: the row's own model, the parent AdOnsRecyclerAdapter list chosen by
 * fromWhere, and the matching item in a ProductDetailActivity's productModel. A plus click raises
 * the quantity up to maxSelection and adds the item to the parent list when its id is not yet
 * there. A minus click lowers the quantity, never below 0, and drops the item from the parent list
 * when it reaches 0. After copying the quantity into productModel, either handler calls
 * setTotalPrice on the activity.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.ProductDetailActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.AdonsItemsRecyclerItemBinding;
import com.zalrilix.android.models.AdOnItemModel;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AdOnsItemsRecyclerAdapter extends BaseAdapter {

    private List<AdOnItemModel> modelList;
    private final Activity activity;
    private final AdOnsRecyclerAdapter adOnsRecyclerAdapter;
    /**
     * Selects which parent list and which productModel sublist the buttons update: SUGGESTIONS,
     * ADD_ONS or UPGRADE_DRINK. Any other value matches no case, so only the row text and its
     * model change.
     */
    private final String fromWhere;
    /**
     * Upper bound for each item on its own, not for the section as a whole: with 2, two different
     * items can each reach 2.
     */
    private final int maxSelection;

    public AdOnsItemsRecyclerAdapter(AdOnsRecyclerAdapter adOnsRecyclerAdapter, Activity activity, List<AdOnItemModel> modelList, String fromWhere, String maxSelection) {
        super(activity);
        this.adOnsRecyclerAdapter = adOnsRecyclerAdapter;
        this.activity = activity;
        this.modelList = modelList;
        this.fromWhere = fromWhere;
        // Parsed once here. A value that isn't a whole number throws NumberFormatException; the
        // parent's bind catches it, and that section is left with no item adapter.
        this.maxSelection = Integer.parseInt(maxSelection);
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        if (modelList == null) {
            this.modelList = new ArrayList<>();
        }
    }

    @Override
    public AdOnsItemsRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        AdonsItemsRecyclerItemBinding binding = AdonsItemsRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AdOnsItemsRecyclerAdapter.MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AdOnsItemsRecyclerAdapter.MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            // Shows the model's stored quantity, so a rebound row picks up clicks made earlier.
            holder.bind(modelList.get(position), activity);
            // Listeners are replaced on every bind and read modelList at the position captured
            // when the row was bound.
            holder.binding.btnPlus.setOnClickListener(v -> {
                boolean found;
                int qty = modelList.get(position).getQty();
                // Clicks at the limit are ignored. With maxSelection 3, the quantity goes 0, 1, 2,
                // 3 and then stays at 3, and nothing below runs.
                if (qty < maxSelection) {
                    qty++;
                    holder.binding.tvQuantity.setText(String.valueOf(qty));
                    // The row's model is updated first, so a model appended to a parent list below
                    // already carries the new quantity.
                    modelList.get(position).setQty(qty);
                    switch (fromWhere) {
                        case "SUGGESTIONS" -> {
                            // Items match by id using equals. A matching entry takes the new
                            // quantity; otherwise the row's own model object is appended. The
                            // empty-list branch just skips the search and appends.
                            if (adOnsRecyclerAdapter.suggestionsList.size() > 0) {
                                found = false;
                                for (AdOnItemModel adOnItemModel : adOnsRecyclerAdapter.suggestionsList) {
                                    if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                        adOnItemModel.setQty(qty);
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    adOnsRecyclerAdapter.suggestionsList.add(modelList.get(position));
                                }
                            } else {
                                adOnsRecyclerAdapter.suggestionsList.add(modelList.get(position));
                            }
                            // Outside ProductDetailActivity, only the parent list changes. Inside
                            // it, every productModel suggestion with this id takes the quantity,
                            // and the total is refreshed only when menu_adons and its suggestions
                            // list are both non-null.
                            if (activity instanceof ProductDetailActivity) {
                                if (((ProductDetailActivity) activity).productModel.getMenu_adons() != null) {
                                    if (((ProductDetailActivity) activity).productModel.getMenu_adons().getSuggestions() != null) {
                                        for (AdOnItemModel adOnItemModel : ((ProductDetailActivity) activity).productModel.getMenu_adons().getSuggestions()) {
                                            if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                                adOnItemModel.setQty(qty);
                                            }
                                        }
                                        ((ProductDetailActivity) activity).setTotalPrice();
                                    }
                                }
                            }
                        }
                        // Same merge as above, run against adOnsList and mirrored into
                        // productModel's adons.
                        case "ADD_ONS" -> {
                            if (adOnsRecyclerAdapter.adOnsList.size() > 0) {
                                found = false;
                                for (AdOnItemModel adOnItemModel : adOnsRecyclerAdapter.adOnsList) {
                                    if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                        adOnItemModel.setQty(qty);
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    adOnsRecyclerAdapter.adOnsList.add(modelList.get(position));
                                }
                            } else {
                                adOnsRecyclerAdapter.adOnsList.add(modelList.get(position));
                            }
                            if (activity instanceof ProductDetailActivity) {
                                if (((ProductDetailActivity) activity).productModel.getMenu_adons() != null) {
                                    if (((ProductDetailActivity) activity).productModel.getMenu_adons().getAdons() != null) {
                                        for (AdOnItemModel adOnItemModel : ((ProductDetailActivity) activity).productModel.getMenu_adons().getAdons()) {
                                            if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                                adOnItemModel.setQty(qty);
                                            }
                                        }
                                        ((ProductDetailActivity) activity).setTotalPrice();
                                    }
                                }
                            }
                        }
                        // Same merge, run against upgradesList and mirrored into productModel's
                        // upgrades.
                        case "UPGRADE_DRINK" -> {
                            if (adOnsRecyclerAdapter.upgradesList.size() > 0) {
                                found = false;
                                for (AdOnItemModel adOnItemModel : adOnsRecyclerAdapter.upgradesList) {
                                    if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                        adOnItemModel.setQty(qty);
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    adOnsRecyclerAdapter.upgradesList.add(modelList.get(position));
                                }
                            } else {
                                adOnsRecyclerAdapter.upgradesList.add(modelList.get(position));
                            }

                            if (activity instanceof ProductDetailActivity) {
                                if (((ProductDetailActivity) activity).productModel.getMenu_adons() != null) {
                                    if (((ProductDetailActivity) activity).productModel.getMenu_adons().getUpgrades() != null) {
                                        for (AdOnItemModel adOnItemModel : ((ProductDetailActivity) activity).productModel.getMenu_adons().getUpgrades()) {
                                            if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                                adOnItemModel.setQty(qty);
                                            }
                                        }
                                        ((ProductDetailActivity) activity).setTotalPrice();
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // Mirror of the plus handler: lowers the quantity by one and removes the item from the
            // parent list once it reaches 0.
            holder.binding.btnMinus.setOnClickListener(v -> {
                boolean found;
                int qty = modelList.get(position).getQty();
                // At 0 the click does nothing, so quantities never go negative.
                if (qty > 0) {
                    qty--;
                    holder.binding.tvQuantity.setText(String.valueOf(qty));
                    modelList.get(position).setQty(qty);
                    switch (fromWhere) {
                        case "SUGGESTIONS" -> {
                            // modelIndex counts the entries passed before the match. Example: the
                            // item sits at index 2 and qty drops from 1 to 0, so the loop stops
                            // with modelIndex 2 and remove(2) drops it. At a higher quantity the
                            // entry only takes the new value. If no entry matches, found stays
                            // false and nothing is removed.
                            found = false;
                            int modelIndex = 0;
                            for (AdOnItemModel adOnItemModel : adOnsRecyclerAdapter.suggestionsList) {
                                if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                    if (qty == 0) {
                                        found = true;
                                        break;
                                    }
                                    adOnItemModel.setQty(qty);
                                    break;
                                }
                                modelIndex++;
                            }

                            if (found) {
                                // remove with an int argument removes by index, not by object.
                                adOnsRecyclerAdapter.suggestionsList.remove(modelIndex);
                            }
                            // productModel still receives the new quantity, 0 included, so the
                            // item stays in the product's sublist with quantity 0 instead of being
                            // removed.
                            if (activity instanceof ProductDetailActivity) {
                                if (((ProductDetailActivity) activity).productModel.getMenu_adons() != null) {
                                    if (((ProductDetailActivity) activity).productModel.getMenu_adons().getSuggestions() != null) {
                                        for (AdOnItemModel adOnItemModel : ((ProductDetailActivity) activity).productModel.getMenu_adons().getSuggestions()) {
                                            if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                                adOnItemModel.setQty(qty);
                                            }
                                        }
                                        ((ProductDetailActivity) activity).setTotalPrice();
                                    }
                                }
                            }
                        }
                        // Same removal, run against adOnsList and productModel's adons.
                        case "ADD_ONS" -> {
                            found = false;
                            int modelIndex = 0;
                            for (AdOnItemModel adOnItemModel : adOnsRecyclerAdapter.adOnsList) {
                                if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                    if (qty == 0) {
                                        found = true;
                                        break;
                                    }
                                    adOnItemModel.setQty(qty);
                                    break;
                                }
                                modelIndex++;
                            }

                            if (found) {
                                adOnsRecyclerAdapter.adOnsList.remove(modelIndex);
                            }
                            if (activity instanceof ProductDetailActivity) {
                                if (((ProductDetailActivity) activity).productModel.getMenu_adons() != null) {
                                    if (((ProductDetailActivity) activity).productModel.getMenu_adons().getAdons() != null) {
                                        for (AdOnItemModel adOnItemModel : ((ProductDetailActivity) activity).productModel.getMenu_adons().getAdons()) {
                                            if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                                adOnItemModel.setQty(qty);
                                            }
                                        }
                                        ((ProductDetailActivity) activity).setTotalPrice();
                                    }
                                }
                            }
                        }
                        // Same removal, run against upgradesList and productModel's upgrades.
                        case "UPGRADE_DRINK" -> {
                            found = false;
                            int modelIndex = 0;
                            for (AdOnItemModel adOnItemModel : adOnsRecyclerAdapter.upgradesList) {
                                if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                    if (qty == 0) {
                                        found = true;
                                        break;
                                    }
                                    adOnItemModel.setQty(qty);
                                    break;
                                }
                                modelIndex++;
                            }

                            if (found) {
                                adOnsRecyclerAdapter.upgradesList.remove(modelIndex);
                            }
                            if (activity instanceof ProductDetailActivity) {
                                if (((ProductDetailActivity) activity).productModel.getMenu_adons() != null) {
                                    if (((ProductDetailActivity) activity).productModel.getMenu_adons().getUpgrades() != null) {
                                        for (AdOnItemModel adOnItemModel : ((ProductDetailActivity) activity).productModel.getMenu_adons().getUpgrades()) {
                                            if (adOnItemModel.getId().equals(modelList.get(position).getId())) {
                                                adOnItemModel.setQty(qty);
                                            }
                                        }
                                        ((ProductDetailActivity) activity).setTotalPrice();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Keeps the row binding so onBindViewHolder can reach the buttons and the quantity text.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        AdonsItemsRecyclerItemBinding binding;

        public MyViewHolder(AdonsItemsRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * The price line comes out like "+ <value> <currency>".
         */
        public void bind(AdOnItemModel model, Activity activity) {
            // An exception while filling the row is printed. Views set before the failure keep
            // their new values, and the rest keep whatever they showed before.
            try {
                binding.tvTitle.setText(model.getName());
                binding.tvQuantity.setText(String.valueOf(model.getQty()));
                String priceText = "+ " + Utility.getDecimalValue(model.getPrice()) + " " + activity.getString(R.string.aed);
                binding.tvPrice.setText(priceText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
