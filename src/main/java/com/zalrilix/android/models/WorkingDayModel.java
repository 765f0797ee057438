package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A branch's hours on one day: day is the English name ("Saturday"), the times are "HH:mm".
 */
public class WorkingDayModel {
    /**
     * The names are English, so a day name from a date formatted in the device locale matches only
     * when that locale is English.
     */
    @SerializedName("day") @Expose private String day;
    /**
     * The times are zero-padded "HH:mm", so text order matches time order: "09:00" sorts before
     * "17:30".
     */
    @SerializedName("openTime") @Expose private String openTime;
    @SerializedName("closeTime") @Expose private String closeTime;

    public String getDay() {
        return day;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }
}
