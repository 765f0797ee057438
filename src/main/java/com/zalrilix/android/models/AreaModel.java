/*
 * Holds one area as Gson reads it from a reply, each field under the JSON key in its annotation,
 * with getters only.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A delivery area of a city; the times are minutes, shown as text.
 */
public class AreaModel {
    @SerializedName("id") @Expose private int id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("deliveryTime") @Expose private String deliveryTime;
    @SerializedName("pickupTime") @Expose private String pickupTime;
    /**
     * Reads 0.0 when the reply leaves the key out, since a primitive double cannot be null.
     */
    @SerializedName("deliveryCharges") @Expose private double deliveryCharges;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public double getDeliveryCharges() {
        return deliveryCharges;
    }
}
