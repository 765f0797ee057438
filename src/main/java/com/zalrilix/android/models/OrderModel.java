/*
 * Holds one order as Gson reads it, with its nested address, branch, cart lines and status track.
 * There are getters only, so once parsed the order changes only through the nested objects. The
 * id-only constructor builds a placeholder whose other fields all keep their defaults.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An order. Times are "yyyy-MM-dd'T'HH:mm:ss"; estimatedDeliveryTime is minutes; deliveryType is
 * "DELIVERY" or "PICK_UP"; whenToDeliver "NOW" or "LATER"; paymentType "CASH" or "CARD".
 */
public class OrderModel {
    @SerializedName("id") @Expose private int id;
    @SerializedName("bookingCode") @Expose private String bookingCode;
    @SerializedName("status") @Expose private String status;
    @SerializedName("created") @Expose private String created;
    @SerializedName("dateTime") @Expose private String dateTime;
    /**
     * Kept as text, so it must be parsed before any arithmetic on the minutes.
     */
    @SerializedName("estimatedDeliveryTime") @Expose private String estimatedDeliveryTime;
    @SerializedName("whenToDeliver") @Expose private String whenToDeliver;
    @SerializedName("deliveryType") @Expose private String deliveryType;
    @SerializedName("paymentType") @Expose private String paymentType;
    @SerializedName("itemsPrice") @Expose private double itemsPrice;
    @SerializedName("deliveryCharges") @Expose private double deliveryCharges;
    /**
     * Unlike the other amounts, discount is a boxed Double. It is null when the reply omits it, so
     * check it before unboxing.
     */
    @SerializedName("discount") @Expose private Double discount;
    @SerializedName("vat") @Expose private double vat;
    @SerializedName("totalPrice") @Expose private double totalPrice;
    /**
     * Reads false when the key is missing.
     */
    @SerializedName("reviewAdded") @Expose private boolean reviewAdded;
    @SerializedName("driverPhone") @Expose private String driverPhone;
    @SerializedName("address") @Expose private AddressModel address;
    @SerializedName("branch") @Expose private BranchModel branch;
    /**
     * Both lists start empty, so an order without cartItems or statusTrack reads as empty lists
     * rather than null.
     */
    @SerializedName("cartItems") @Expose private List<ProductModel> cartItems = new ArrayList<>();
    @SerializedName("statusTrack") @Expose private List<OrderStatusModel> statusTrack = new ArrayList<>();

    /**
     * Gson builds orders through this no-arg constructor, so the list initializers above still
     * run.
     */
    public OrderModel() {
    }

    /**
     * Id -1 marks the "view all" entry at the end of the home screen's past orders.
     */
    public OrderModel(int id) {
        // Only id is set here, so every other getter returns null, 0, false or an empty list.
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getBookingCode() {
        return bookingCode;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated() {
        return created;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getEstimatedDeliveryTime() {
        return estimatedDeliveryTime;
    }

    public String getWhenToDeliver() {
        return whenToDeliver;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public double getItemsPrice() {
        return itemsPrice;
    }

    public double getDeliveryCharges() {
        return deliveryCharges;
    }

    public Double getDiscount() {
        return discount;
    }

    public double getVat() {
        return vat;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    /**
     * The getter is named getReviewAdded rather than isReviewAdded. Gson reads the field directly,
     * so the name does not affect parsing.
     */
    public boolean getReviewAdded() {
        return reviewAdded;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public AddressModel getAddress() {
        return address;
    }

    public BranchModel getBranch() {
        return branch;
    }

    public List<ProductModel> getCartItems() {
        return cartItems;
    }

    public List<OrderStatusModel> getStatusTrack() {
        return statusTrack;
    }
}
