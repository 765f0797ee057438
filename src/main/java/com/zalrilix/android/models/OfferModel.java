/*
 * Carries a promo code's terms exactly as Gson parses them. Nothing here computes a discount;
 * callers read the fields and apply them.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A promo offer. discountType is "PERCENTAGE" or "PRICE"; forAllCategories is "YES" or "NO", and
 * with "NO" the offer applies to categoryIds only.
 */
public class OfferModel {
    @SerializedName("title") @Expose private String title;
    @SerializedName("description") @Expose private String description;
    @SerializedName("code") @Expose private String code;
    /**
     * Starts empty, so a reply without categoryIds reads as no ids rather than null.
     */
    @SerializedName("categoryIds") @Expose private List<CategoryIdModel> categoryIds = new ArrayList<>();
    @SerializedName("minimumOrderValue") @Expose private double minimumOrderValue;
    /**
     * A missing key leaves this null, as with forAllCategories. Comparing with the literal first,
     * as in "PERCENTAGE".equals(getDiscountType()), avoids a NullPointerException.
     */
    @SerializedName("discountType") @Expose private String discountType;
    /**
     * This double and the two below it read 0.0 when the reply leaves them out, so a zero can mean
     * either absent or sent as zero.
     */
    @SerializedName("discountValue") @Expose private double discountValue;
    @SerializedName("maxDiscountPrice") @Expose private double maxDiscountPrice;
    @SerializedName("forAllCategories") @Expose private String forAllCategories;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public List<CategoryIdModel> getCategoryIds() {
        return categoryIds;
    }

    public double getMinimumOrderValue() {
        return minimumOrderValue;
    }

    public String getDiscountType() {
        return discountType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public double getMaxDiscountPrice() {
        return maxDiscountPrice;
    }

    public String getForAllCategories() {
        return forAllCategories;
    }
}
