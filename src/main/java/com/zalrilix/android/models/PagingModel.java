/*
 * Holds a paged reply's page count from the key numberofpage, which is 0 when the key is absent.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PagingModel {
    @SerializedName("numberofpage") @Expose private int numberofpage;

    public int getNumberofpage() {
        return numberofpage;
    }
}
