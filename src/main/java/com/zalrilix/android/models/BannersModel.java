package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A home-screen banner; image is a path under the uploads folder.
 */
public class BannersModel {
    /**
     * The path is relative, so it needs the uploads location in front of it before loading.
     */
    @SerializedName("image") @Expose private String image;

    public String getImage() {
        return image;
    }
}
