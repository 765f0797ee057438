/*
 * Wraps one category id for Gson. The field starts at 0 and keeps 0 when the JSON has no
 * categoryId key, but because the type is Integer it can still be set to null.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryIdModel {

    @SerializedName("categoryId")
    @Expose
    private Integer categoryId = 0;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

}
