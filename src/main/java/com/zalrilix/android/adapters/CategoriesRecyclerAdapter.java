/*
 * Shows categories as rows with a name and image, and opens ProductsActivity for the tapped
 * category, passing its id under the key categoryId. The adapter owns its list: addList and
 * updateList both append to it and clearList empties it, each followed by a full redraw.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.ProductsActivity;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.CategoriesRecyclerItemBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.global.ImageUtils;
import com.zalrilix.android.models.CategoryModel;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class CategoriesRecyclerAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<CategoryModel> modelList = new ArrayList<>();

    public CategoriesRecyclerAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void addList(List<CategoryModel> newArrayList) {
        modelList.addAll(newArrayList);
        notifyDataSetChanged();
    }

    /**
     * Appends exactly as addList does and replaces no existing entries, so a caller that wants a
     * fresh list must call clearList first.
     */
    public void updateList(List<CategoryModel> newArrayList) {
        modelList.addAll(newArrayList);
        notifyDataSetChanged();
    }

    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CategoriesRecyclerItemBinding binding = CategoriesRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.bind(modelList.get(position), activity);
            // The listener reads the list at click time using the position captured at bind, and
            // hands the bundle to Utility.startActivity together with Constants.START_ACTIVITY.
            holder.itemView.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putInt("categoryId", modelList.get(position).getId());
                Utility.startActivity(activity, ProductsActivity.class, Constants.START_ACTIVITY, bundle);
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CategoriesRecyclerItemBinding binding;

        public MyViewHolder(CategoriesRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(CategoryModel model, Activity activity) {
            try {
                binding.tvCategoryTitle.setText(model.getName());
                // The no_image_again drawable is passed to ImageUtils.loadImage along with the
                // image; any exception thrown in bind is printed, leaving the views as they were.
                ImageUtils.loadImage(model.getImage(), binding.image, R.drawable.no_image_again);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
