/*
 * Holds shipping contact and address fields that Gson maps under the same JSON keys as
 * CustomerDetails.
 */
package com.payment.paymentsdk.address

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, and toPaymentSdkShippingDetails copies every field except ip.
 */
data class ShippingDetails(
     @field:SerializedName("city")
     val city: String? = null,
     @field:SerializedName("country")
     val country: String? = null,
     @field:SerializedName("email")
     val email: String? = null,
     @field:SerializedName("ip")
     val ip: String? = null,
     @field:SerializedName("name")
     val name: String? = null,
     @field:SerializedName("phone")
     val phone: String? = null,
     @field:SerializedName("state")
     val state: String? = null,
     @field:SerializedName("street1")
     val street1: String? = null,
     @field:SerializedName("zip")
     val zip: String? = null
)
