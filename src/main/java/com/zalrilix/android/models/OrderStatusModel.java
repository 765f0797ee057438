/*
 * Holds a timeline step's status, message and creation time. Gson builds it through the no-arg
 * constructor, or code builds it directly through the four-argument one. Only msg and type can
 * change afterwards; the other fields are read-only.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One step of an order's timeline. type is set on the app side only: "NORMAL" rows, or the
 * "PREPARING" animation row.
 */
public class OrderStatusModel {
    @SerializedName("id") @Expose private int id;
    @SerializedName("status") @Expose private String status;
    @SerializedName("msg") @Expose private String msg;
    @SerializedName("created") @Expose private String created;
    /**
     * Both constructors leave type at "NORMAL", so a step stays normal until setType marks it
     * otherwise.
     */
    private String type = "NORMAL";

    public OrderStatusModel() {
    }

    public OrderStatusModel(int id, String status, String msg, String created) {
        this.id = id;
        this.status = status;
        this.msg = msg;
        this.created = created;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Lets the screens replace the message after parsing, for example with text of their own.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCreated() {
        return created;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
