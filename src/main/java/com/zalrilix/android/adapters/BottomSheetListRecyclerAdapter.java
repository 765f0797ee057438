/*
 * Shows a list of strings as tappable rows in a bottom sheet dialog and reports the tapped string,
 * together with the dialog, to a listener supplied by the caller. The adapter keeps its own list,
 * filled from the constructor's list and grown or emptied by addList and clearList, each of which
 * redraws every row. Each row gets its text and a click handler in onBindViewHolder.
 */
package com.zalrilix.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.BottomListRecyclerItemBinding;
import com.zalrilix.android.interfaces.OnDialogItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetListRecyclerAdapter extends BaseAdapter {

    private final Activity activity;
    private OnDialogItemClickListener onDialogItemClickListener;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Holds its own copies of the element references rather than the caller's list, so later
     * changes to the list passed in do not reach the adapter.
     */
    private List<String> modelList = new ArrayList<>();

    public BottomSheetListRecyclerAdapter(Activity activity, List<String> modelList,
                                          OnDialogItemClickListener onDialogItemClickListener,
                                          BottomSheetDialog bottomSheetDialog) {
        super(activity);
        this.activity = activity;
        this.modelList.addAll(modelList);
        this.onDialogItemClickListener = onDialogItemClickListener;
        this.bottomSheetDialog = bottomSheetDialog;
    }

    public void addList(List<String> newArrayList) {
        modelList.addAll(newArrayList);
        notifyDataSetChanged();
    }


    public void clearList() {
        modelList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BottomListRecyclerItemBinding binding = BottomListRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.bind(modelList.get(position));
            viewHolder.binding.tvTitle.setOnClickListener(view -> {
                // The dialog is passed along rather than dismissed here, so whether it closes is
                // left to the listener.
                onDialogItemClickListener.onClick(modelList.get(position), bottomSheetDialog);
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        BottomListRecyclerItemBinding binding;

        public MyViewHolder(BottomListRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(String itemString) {
            binding.tvTitle.setText(itemString);
        }
    }
}
