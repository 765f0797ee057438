/*
 * Callback that reports a yes/no existence result together with a ProductModel.
 */
package com.zalrilix.android.interfaces;

import com.zalrilix.android.models.ProductModel;

public interface OnProductsExist {
    void onExist(boolean exist, ProductModel model);
}
