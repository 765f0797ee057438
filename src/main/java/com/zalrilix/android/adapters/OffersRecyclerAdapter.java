/*
 * Lists offers with a title, description and code. The apply button returns the tapped offer to
 * the calling screen as a RESULT_OK result under "offerModel" and finishes that screen, so this
 * adapter works when the activity was opened for a result.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.OffersRecyclerItemBinding;
import com.zalrilix.android.models.OfferModel;
import com.zalrilix.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class OffersRecyclerAdapter extends BaseAdapter {

    private final List<OfferModel> modelList = new ArrayList();
    private final Activity activity;

    public OffersRecyclerAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Appends to the rows already shown; clearList must come first to replace them.
     */
    public void addList(List<OfferModel> list) {
        modelList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Same as addList: it appends and never replaces existing rows.
     */
    public void updateList(List<OfferModel> list) {
        modelList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OffersRecyclerItemBinding binding = OffersRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.bind(modelList.get(position), activity);
            // The offer is read from modelList at tap time using the position captured when the
            // row was bound.
            myViewHolder.binding.btnApplyCode.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("offerModel", Utility.convertToString(modelList.get(position)));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        OffersRecyclerItemBinding binding;

        public MyViewHolder(@NonNull OffersRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * A failure in any setter is only printed, and fields set before it keep their new text.
         */
        public void bind(OfferModel model, Activity activity) {
            try {
                binding.tvTitle.setText(model.getTitle());
                binding.tvDescription.setText(model.getDescription());
                binding.tvCode.setText(model.getCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
