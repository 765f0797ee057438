/*
 * Shows branches with their image, name and location, and returns the branch picked with its
 * select button to the activity that started the host. A tap puts the branch, converted to a
 * string, into the result intent, sets RESULT_OK and finishes the host.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.SelectBranchesRecyclerItemBinding;
import com.zalrilix.android.global.ImageUtils;
import com.zalrilix.android.models.BranchModel;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class SelectBranchesRecyclerAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Starts empty and is owned by the adapter; addList and updateList both append, clearList
     * empties it.
     */
    private final List<BranchModel> modelList;

    public SelectBranchesRecyclerAdapter(Activity activity) {
        super(activity);
        modelList = new ArrayList<>();
        this.activity = activity;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        SelectBranchesRecyclerItemBinding binding;

        public MyViewHolder(SelectBranchesRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(BranchModel branchModel, Activity activity) {
            try {
                ImageUtils.loadImage(branchModel.getImage(), binding.branchImage);
                // The branch name goes in tvLocation and its location in tvPickUpTime; a failing
                // image load or bind is only printed.
                binding.tvLocation.setText(branchModel.getName());
                binding.tvPickUpTime.setText(branchModel.getLocation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addList(List<BranchModel> newList) {
        modelList.addAll(newList);
        notifyDataSetChanged();
    }

    public void updateList(List<BranchModel> newList) {
        modelList.addAll(newList);
        notifyDataSetChanged();
    }

    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SelectBranchesRecyclerItemBinding binding = SelectBranchesRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {

            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.bind(modelList.get(position), activity);
            // Only the select button is given a listener; a tap elsewhere on the row does nothing
            // here.
            myViewHolder.binding.btnSelect.setOnClickListener(v -> {
                Intent result = new Intent();
                // The branch goes back as a string under "branchModel".
                result.putExtra("branchModel", Utility.convertToString(modelList.get(position)));
                // The result is set before finish so the caller receives it with RESULT_OK.
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }
}
