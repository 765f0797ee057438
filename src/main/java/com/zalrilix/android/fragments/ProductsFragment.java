/*
 * Shows a product list in a two-column grid and filters it on request. The list given to the
 * constructor is handed to ProductsRecyclerAdapter in onCreateView. After each layout pass, the
 * no-data label is shown or hidden according to the adapter's item count. applyFilter depends on
 * onCreateView having run, because adapter is only set there.
 */
package com.zalrilix.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zalrilix.android.adapters.ProductsRecyclerAdapter;
import com.zalrilix.android.app.BaseFragment;
import com.zalrilix.android.databinding.FragmentProductsBinding;
import com.zalrilix.android.models.ProductModel;

import java.util.List;

public class ProductsFragment extends BaseFragment {

    private ProductsRecyclerAdapter adapter;
    private List<ProductModel> productsModelList;
    private FragmentProductsBinding binding;

    /**
     * Leaves productsModelList null, so the adapter is built with a null list.
     */
    public ProductsFragment() {}

    public ProductsFragment(List<ProductModel> products) {
        productsModelList = products;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it productsModelList, across configuration changes;
        // onCreateView still runs again and builds a new binding and adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentProductsBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();

        // Two columns
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        binding.recyclerView.setLayoutManager(layoutManager);

        adapter = new ProductsRecyclerAdapter(getActivity(), productsModelList, binding.recyclerView);
        binding.recyclerView.setAdapter(adapter);

        // Toggle the empty state whenever the list is laid out
        ViewTreeObserver observer = binding.recyclerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(() -> {
            if (adapter.getItemCount() > 0) {
                binding.tvNoData.setVisibility(View.GONE);
            } else {
                binding.tvNoData.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    public void applyFilter(String query) {
        try {
            // Filter.filter works asynchronously and publishes its own result; any exception,
            // including adapter still being null, is printed and swallowed.
            adapter.getFilter().filter(query);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
