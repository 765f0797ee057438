/*
 * Read-only branch record that Gson fills from the keys in the annotations. Any field whose key is
 * missing keeps its Java default, which is 0 or null.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A pick-up branch; location is its address text.
 */
public class BranchModel {
    @SerializedName("id") @Expose private int id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("image") @Expose private String image;
    @SerializedName("location") @Expose private String location;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLocation() {
        return location;
    }
}
