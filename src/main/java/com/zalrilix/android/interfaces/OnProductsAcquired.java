/*
 * Callback that delivers a list of ProductModel objects once they are obtained.
 */
package com.zalrilix.android.interfaces;

import com.zalrilix.android.models.ProductModel;

import java.util.List;

public interface OnProductsAcquired {
    void onAcquired(List<ProductModel> products);
}
