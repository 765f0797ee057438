/*
 * Shows a single-choice list of customization options as radio-style rows and reports the chosen
 * option to the parent AdOnsRecyclerAdapter. The selected index lives in lastClick. Clicking a row
 * stores that row's position and redraws every row. When the selected row is bound, it replaces
 * the parent's customizeList with a fresh list holding only its option, and every other row shows
 * the unselected icon.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.CheckBoxRecyclerItemBinding;
import com.zalrilix.android.models.AdOnItemModel;

import java.util.ArrayList;
import java.util.List;

public class AdOnsCustomizeRecyclerAdapter extends BaseAdapter {

    private final List<AdOnItemModel> modelList;
    private final Activity activity;
    private final AdOnsRecyclerAdapter adOnsRecyclerAdapter;
    /**
     * Index of the selected row. Starting at 0 means the first option counts as selected, and is
     * written to customizeList, as soon as that row is first bound.
     */
    private int lastClick = 0;

    public AdOnsCustomizeRecyclerAdapter(AdOnsRecyclerAdapter adOnsRecyclerAdapter, Activity activity, List<AdOnItemModel> modelList) {
        super(activity);
        this.adOnsRecyclerAdapter = adOnsRecyclerAdapter;
        this.activity = activity;
        this.modelList = modelList;
    }

    @Override
    public AdOnsCustomizeRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        CheckBoxRecyclerItemBinding binding = CheckBoxRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AdOnsCustomizeRecyclerAdapter.MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AdOnsCustomizeRecyclerAdapter.MyViewHolder) {
            AdOnsCustomizeRecyclerAdapter.MyViewHolder holder = (AdOnsCustomizeRecyclerAdapter.MyViewHolder) viewHolder;
            holder.bind(modelList.get(position), activity);
            if (lastClick ==  position) {
                // The parent learns of a choice here, when the selected row is bound, rather than
                // in the click handler. A fresh list each time holds exactly one entry, so an
                // earlier choice never lingers.
                adOnsRecyclerAdapter.customizeList = new ArrayList<>();
                adOnsRecyclerAdapter.customizeList.add(modelList.get(position));
                holder.binding.imgCheck.setImageResource(R.drawable.radio_fav_selected);
            } else {
                holder.binding.imgCheck.setImageResource(R.drawable.radio_fav);
            }
            holder.itemView.setOnClickListener(v -> {
                // position is the value captured at bind time. notifyDataSetChanged rebinds all
                // rows, so the old choice loses its selected icon and the new one gains it and is
                // written to the parent.
                lastClick = position;
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CheckBoxRecyclerItemBinding binding;

        public MyViewHolder(CheckBoxRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(AdOnItemModel model, Activity activity) {
            try {
                binding.tvTitle.setText(model.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
