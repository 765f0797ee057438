/*
 * Holds the signed-in user's token and profile as Gson reads them. Fields are set only through
 * parsing and are exposed through getters.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, as login, verifyOTP and updateProfile return it; Preferences keeps it as JSON.
 */
public class UserModel {
    /**
     * Null when the reply has no auth_token key, so check it before use.
     */
    @SerializedName("auth_token") @Expose private String auth_token;
    /**
     * An int flag that reads 0 when the key is absent, whereas pushNotification is a boxed Integer
     * and may be null.
     */
    @SerializedName("isPhoneVerified") @Expose private int isPhoneVerified;
    @SerializedName("name") @Expose private String name;
    @SerializedName("email") @Expose private String email;
    @SerializedName("country") @Expose private String country;
    @SerializedName("phone") @Expose private String phone;
    @SerializedName("pushNotification") @Expose private Integer pushNotification;

    public String getAuth_token() {
        return auth_token;
    }

    public int getIsPhoneVerified() {
        return isPhoneVerified;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getPushNotification() {
        return pushNotification;
    }
}
