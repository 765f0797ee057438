/*
 * Read-only category record filled by Gson.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu category; getMenues also lists its products in menuList.
 */
public class CategoryModel {
    @SerializedName("id") @Expose private int id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("image") @Expose private String image;
    /**
     * Starts as an empty list, so getMenuList is not null when the reply has no menuList key. An
     * explicit JSON null still replaces it.
     */
    @SerializedName("menuList") @Expose private List<ProductModel> menuList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<ProductModel> getMenuList() {
        return menuList;
    }
}
