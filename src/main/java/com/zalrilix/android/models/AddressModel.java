package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved address. "address" is a JSON text with the keys name, apartment, buildingName, street,
 * area, city, mapAddress, lat and lng; isDefaultDeliveryAddress is "YES" or "NO".
 */
public class AddressModel {
    /**
     * id is primitive, so an address without one reads 0.
     */
    @SerializedName("id") @Expose private int id;
    @SerializedName("address") @Expose private String address;
    @SerializedName("isDefaultDeliveryAddress") @Expose private String isDefaultDeliveryAddress;
    /**
     * areaId and cityId are boxed and stay null when missing. Unboxing them without a check throws
     * NullPointerException.
     */
    @SerializedName("areaId") @Expose private Integer areaId;
    @SerializedName("cityId") @Expose private Integer cityId;
    @SerializedName("area") @Expose private AreaModel area;
    @SerializedName("city") @Expose private CityModel city;

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getIsDefaultDeliveryAddress() {
        return isDefaultDeliveryAddress;
    }

    /**
     * Keep the value to "YES" or "NO", the two values the flag is read as.
     */
    public void setIsDefaultDeliveryAddress(String isDefaultDeliveryAddress) {
        this.isDefaultDeliveryAddress = isDefaultDeliveryAddress;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public AreaModel getArea() {
        return area;
    }

    public CityModel getCity() {
        return city;
    }
}
