/*
 * Carries the data, type and version strings stored under the token's 3DS key.
 */
package com.payment.paymentsdk.token.model

import com.google.gson.annotations.SerializedName

data class DsPayload(
    @field:SerializedName("data")
    var data: String? = null,

    @field:SerializedName("type")
    var type: String? = null,

    @field:SerializedName("version")
    var version: String? = null
) {
    /**
     * Labels the text DS rather than DsPayload.
     */
    override fun toString(): String = "DS(data=$data, type=$type, version=$version)"
}
