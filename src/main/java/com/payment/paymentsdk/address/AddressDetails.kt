package com.payment.paymentsdk.address

/**
 * An address as the integrator gives it to the SDK; the validator checks its fields.
 */
data class AddressDetails(
    val city: String? = null,
    val countryCode: String? = null,
    val email: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val state: String? = null,
    val addressLine: String? = null,
    val zip: String? = null
)
