/*
 * Lists cities by title and, on a tap, opens SearchAreasActivity with the city's id, title,
 * latitude and longitude packed as strings into a bundle. When the host is SelectEmiratesActivity,
 * its fromProfile and isAddressAvailable flags go into the bundle as well, so those two values
 * travel on to the next screen. The adapter owns the list, which grows only through addList or
 * updateList until clearList empties it.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.activities.SearchAreasActivity;
import com.zalrilix.android.activities.SelectEmiratesActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.EmiratesRecyclerItemBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.CityModel;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class CityRecyclerAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<CityModel> modelList = new ArrayList<>();

    public CityRecyclerAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void addList(List<CityModel> newArrayList) {
        modelList.addAll(newArrayList);
        notifyDataSetChanged();
    }

    /**
     * Same append behaviour as addList; existing cities are kept.
     */
    public void updateList(List<CityModel> newArrayList) {
        modelList.addAll(newArrayList);
        notifyDataSetChanged();
    }


    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EmiratesRecyclerItemBinding binding = EmiratesRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.bind(modelList.get(position), activity);
            // The click reads modelList at the bound position when tapped, not when bound.
            holder.itemView.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                // From any other host the two flags are absent from the bundle, so the receiving
                // screen gets whatever default it reads them with.
                if (activity instanceof SelectEmiratesActivity) {
                    bundle.putBoolean("fromProfile", ((SelectEmiratesActivity) activity).fromProfile);
                    bundle.putBoolean("isAddressAvailable", ((SelectEmiratesActivity) activity).isAddressAvailable);
                }
                // Every value, the id and coordinates included, goes in as a string through
                // String.valueOf, so the receiver has to parse the numbers back.
                bundle.putString("cityId", String.valueOf(modelList.get(position).getId()));
                bundle.putString("cityName", String.valueOf(modelList.get(position).getTitle()));
                bundle.putString("lat", String.valueOf(modelList.get(position).getLat()));
                bundle.putString("lng", String.valueOf(modelList.get(position).getLng()));
                Utility.startActivity(activity, SearchAreasActivity.class, Constants.START_ACTIVITY, bundle);
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        EmiratesRecyclerItemBinding binding;

        public MyViewHolder(EmiratesRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Only the title is shown; any exception while setting it is printed rather than thrown.
         */
        public void bind(CityModel model, Activity activity) {
            try {
                binding.tvTitle.setText(model.getTitle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
