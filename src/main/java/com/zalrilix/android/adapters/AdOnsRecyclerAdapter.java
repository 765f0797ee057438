/*
 * Shows the collapsible sections of a product's add-on menu and collects what the user picks in
 * them. Each row binds one AdOnsModel, and its heading toggles either a nested item list or, for
 * SPECIAL_REQUEST, a text field. The nested adapters write their choices into the public lists
 * customizeList, upgradesList, adOnsList and suggestionsList held here, and the request field's
 * text goes into notes. A caller reads the whole selection through the getters.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.AdonsRecyclerItemBinding;
import com.zalrilix.android.models.AdOnItemModel;
import com.zalrilix.android.models.AdOnsModel;

import java.util.ArrayList;
import java.util.List;

public class AdOnsRecyclerAdapter extends BaseAdapter {

    /**
     * Not copied: addList, updateList and clearList change the caller's list, so that list must
     * support addAll and clear.
     */
    private final List<AdOnsModel> modelList;
    private final Activity activity;
    /**
     * AdOnsCustomizeRecyclerAdapter replaces this with a one-item list each time its selected row
     * is bound.
     */
    public List<AdOnItemModel> customizeList = new ArrayList<>();
    /**
     * These three are shared with AdOnsItemsRecyclerAdapter instances. They append entries, update
     * quantities by id and remove entries whose quantity reaches 0.
     */
    public List<AdOnItemModel> upgradesList = new ArrayList<>();
    public List<AdOnItemModel> adOnsList = new ArrayList<>();
    public List<AdOnItemModel> suggestionsList = new ArrayList<>();
    /**
     * Latest text of a request field, written by the TextWatcher set in onBindViewHolder. One
     * field serves every SPECIAL_REQUEST row, so the last edit wins.
     */
    public String notes = "";

    public AdOnsRecyclerAdapter(Activity activity, List<AdOnsModel> modelList) {
        super(activity);
        this.activity = activity;
        this.modelList = modelList;
    }

    /**
     * notifyDataSetChanged rebinds every row, which collapses all sections and then reopens the
     * first one.
     */
    public void addList(List<AdOnsModel> models) {
        this.modelList.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * Appends exactly like addList; existing rows are kept, not replaced.
     */
    public void updateList(List<AdOnsModel> models) {
        this.modelList.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * Only the sections are cleared; selections already collected in the four lists and notes
     * remain.
     */
    public void clearList() {
        this.modelList.clear();
        notifyDataSetChanged();
    }

    /**
     * The getters hand out the live lists, so later changes made by the nested adapters show
     * through them.
     */
    public List<AdOnItemModel> getCustomizeList() {
        return customizeList;
    }

    public List<AdOnItemModel> getUpgradesList() {
        return upgradesList;
    }

    public List<AdOnItemModel> getAdOnsList() {
        return adOnsList;
    }

    public List<AdOnItemModel> getSuggestionsList() {
        return suggestionsList;
    }

    public String getNotes() {
        return notes;
    }

    @Override
    public AdOnsRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        AdonsRecyclerItemBinding binding = AdonsRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            AdOnsModel model = modelList.get(position);
            holder.bind(model, activity);
            // Attached before the automatic click at the end of this method, which depends on it.
            // clicked belongs to the holder, so the expanded state follows the holder.
            holder.binding.rlHeading.setOnClickListener(v -> {
                switch (model.getType()) {
                    // Item sections toggle the nested list. A type not listed in either case
                    // leaves the click without effect.
                    case "CUSTOMIZE_ORDER", "UPGRADE_DRINK", "ADD_ONS", "SUGGESTIONS" -> {
                        if (!holder.clicked) {
                            holder.clicked = true;
                            // Pivots on the arrow's centre. Opening turns it from 0 to 90 degrees
                            // over 500 ms, and closing turns it back.
                            RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotate.setDuration(500);
                            // fillAfter keeps the arrow at its final angle after the animation
                            // ends.
                            rotate.setFillAfter(true);
                            rotate.setInterpolator(new LinearInterpolator());
                            holder.binding.imgArrow.startAnimation(rotate);
                            holder.binding.recyclerViewItems.setVisibility(View.VISIBLE);
                        } else {
                            holder.clicked = false;
                            RotateAnimation rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotate.setDuration(500);
                            rotate.setFillAfter(true);
                            rotate.setInterpolator(new LinearInterpolator());
                            holder.binding.imgArrow.startAnimation(rotate);
                            holder.binding.recyclerViewItems.setVisibility(View.GONE);
                        }
                    }
                    // Same toggle, but applied to the request field instead of the item list.
                    case "SPECIAL_REQUEST" -> {
                        if (!holder.clicked) {
                            holder.clicked = true;
                            RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotate.setDuration(500);
                            rotate.setFillAfter(true);
                            rotate.setInterpolator(new LinearInterpolator());
                            holder.binding.imgArrow.startAnimation(rotate);
                            holder.binding.etRequest.setVisibility(View.VISIBLE);
                        } else {
                            holder.clicked = false;
                            RotateAnimation rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotate.setDuration(500);
                            rotate.setFillAfter(true);
                            rotate.setInterpolator(new LinearInterpolator());
                            holder.binding.imgArrow.startAnimation(rotate);
                            holder.binding.etRequest.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Each bind replaces the holder's watcher, so a recycled holder keeps one watcher
            // writing to notes.
            holder.binding.etRequest.removeTextChangedListener(holder.requestWatcher);
            holder.requestWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stores the full current text on every change, not just the typed difference.
                    notes = editable.toString();
                }
            };
            holder.binding.etRequest.addTextChangedListener(holder.requestWatcher);

            // Opens the first section automatically. bind has just reset clicked, so rebinding
            // position 0 on the same holder opens it again rather than closing it.
            if (position == 0) {
                // performClick calls the listener directly, so the section is already open before
                // onBindViewHolder returns. For a SPECIAL_REQUEST row at position 0, it is the
                // text field that appears.
                holder.binding.rlHeading.performClick();
            }
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Inner rather than static, so bind can pass AdOnsRecyclerAdapter.this to the nested adapters
     * that write into the selection lists.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        AdonsRecyclerItemBinding binding;
        /**
         * Serves both ADD_ONS and SUGGESTIONS sections; the holder keeps whichever adapter it
         * built last.
         */
        AdOnsItemsRecyclerAdapter adOnsRecyclerAdapter;
        AdOnsItemsRecyclerAdapter upgradesRecyclerAdapter;
        AdOnsCustomizeRecyclerAdapter adOnsCustomizeRecyclerAdapter;
        /**
         * Holds the expanded state of the section the holder shows; bind resets it to collapsed.
         */
        boolean clicked = false;
        TextWatcher requestWatcher;

        public MyViewHolder(AdonsRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(AdOnsModel model, Activity activity) {
            try {
                binding.tvTitle.setText(model.getTitle());
                // The label is the max_of resource text, a space, then the raw maxSelection string
                // from the model.
                String maxSelection = activity.getString(R.string.max_of) + " " + model.getMaxSelection();
                binding.tvMaxSelection.setText(maxSelection);
                binding.recyclerViewItems.setLayoutManager(new LinearLayoutManager(activity));
                // A recycled holder starts collapsed, with its limit label shown and none of the
                // previous section's items.
                clicked = false;
                // Drops the rotation that fillAfter left on the arrow, returning it to the closed
                // angle.
                binding.imgArrow.clearAnimation();
                binding.recyclerViewItems.setVisibility(View.GONE);
                // The adapter stays null when the matching sublist is null or the type has no case
                // below.
                binding.recyclerViewItems.setAdapter(null);
                binding.etRequest.setVisibility(View.GONE);
                binding.tvMaxSelection.setVisibility(View.VISIBLE);
                switch (model.getType()) {
                    case "CUSTOMIZE_ORDER" -> {
                        if (model.getCustomize() != null) {
                            // Nested adapters are built anew from the model's sublist on every
                            // bind.
                            adOnsCustomizeRecyclerAdapter = new AdOnsCustomizeRecyclerAdapter(AdOnsRecyclerAdapter.this, activity, model.getCustomize());
                            binding.recyclerViewItems.setAdapter(adOnsCustomizeRecyclerAdapter);
                        }
                    }
                    case "UPGRADE_DRINK" -> {
                        if (model.getUpgrades() != null) {
                            upgradesRecyclerAdapter = new AdOnsItemsRecyclerAdapter(AdOnsRecyclerAdapter.this, activity, model.getUpgrades(), "UPGRADE_DRINK", model.getMaxSelection());
                            binding.recyclerViewItems.setAdapter(upgradesRecyclerAdapter);
                        }
                    }
                    case "ADD_ONS" -> {
                        if (model.getAdons() != null) {
                            adOnsRecyclerAdapter = new AdOnsItemsRecyclerAdapter(AdOnsRecyclerAdapter.this, activity, model.getAdons(), "ADD_ONS", model.getMaxSelection());
                            binding.recyclerViewItems.setAdapter(adOnsRecyclerAdapter);
                        }
                    }
                    case "SPECIAL_REQUEST" -> {
                        // The field stays hidden until the heading is clicked, and this section
                        // shows no limit label.
                        binding.etRequest.setVisibility(View.GONE);
                        binding.tvMaxSelection.setVisibility(View.GONE);
                    }
                    case "SUGGESTIONS" -> {
                        if (model.getSuggestions() != null) {
                            adOnsRecyclerAdapter = new AdOnsItemsRecyclerAdapter(AdOnsRecyclerAdapter.this, activity, model.getSuggestions(), "SUGGESTIONS", model.getMaxSelection());
                            binding.recyclerViewItems.setAdapter(adOnsRecyclerAdapter);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure part-way through leaves the views set so far unchanged; a failure
                // after the reset block still leaves the section collapsed and empty.
                e.printStackTrace();
            }
        }
    }
}
