/*
 * A city as Gson reads it: id, title and the map coordinates lat and lng, all read-only.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityModel {
    @SerializedName("id") @Expose private int id;
    @SerializedName("title") @Expose private String title;
    /**
     * lat and lng read 0.0 when the reply leaves them out.
     */
    @SerializedName("lat") @Expose private double lat;
    @SerializedName("lng") @Expose private double lng;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
