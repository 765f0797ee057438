package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a composite item (customize, upgrade, add-on or suggestion) with the chosen quantity.
 */
public class AdOnItemModel {
    /**
     * id is boxed and stays null when the key is missing; price and qty read 0.
     */
    @SerializedName("id") @Expose private Integer id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("price") @Expose private double price;
    @SerializedName("qty") @Expose private int qty;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    /**
     * The only setter here. The chosen count changes on the client while id, name and price keep
     * their parsed values.
     */
    public void setQty(int qty) {
        this.qty = qty;
    }
}
