/*
 * Assembles a PaymentRequest from the constructor's configuration plus optional device info and
 * custom fields. The setters return the same builder so calls can be chained, and build() reads
 * those fields at call time, so setters must run first; anything never set reaches the request as
 * null.
 */
package com.payment.paymentsdk.request

import com.google.gson.Gson
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.customerDetails
import com.payment.paymentsdk.integrationmodels.toShippingDetails
import com.payment.paymentsdk.network.models.request.DeviceInfoPayload
import com.payment.paymentsdk.network.models.request.PaymentRequest
import com.payment.paymentsdk.token.model.SamPayTokenModel

class PaymentRequestBuilder(ptConfigData: PaymentSdkConfigurationDetails) {
    private val configData = ptConfigData
    private var deviceInfo: DeviceInfoPayload? = null
    private var customFields: SamPayTokenModel? = null

    fun setDeviceInfo(payload: DeviceInfoPayload?): PaymentRequestBuilder {
        this.deviceInfo = payload
        return this
    }

    fun setCustomFieldsJson(customFieldJson: String?): PaymentRequestBuilder {
        // Gson returns null for a null string, which clears earlier custom fields; malformed JSON
        // throws instead.
        this.customFields = Gson().fromJson(customFieldJson, SamPayTokenModel::class.java)
        return this
    }

    /**
     * Builds the full PaymentRequest object.
     */
    fun build(): PaymentRequest {
        // Device info is sent as paymentOptions and custom fields as userDefined; billing and
        // shipping are converted only when present.
        return PaymentRequest(
            tokenise = null,
            amount = configData.amount,
            currency = configData.currencyCode,
            cartDescription = configData.cartDescription,
            cartId = configData.cartId,
            customerDetails = configData.billingDetails?.customerDetails(configData.customerIp),
            locale = configData.locale.toString(),
            profileId = configData.profileId,
            shippingDetails = configData.shippingDetails?.toShippingDetails(),
            transactionClass = configData.transactionClass,
            transactionType = configData.transactionType,
            userDefined = customFields,
            paymentOptions = deviceInfo
        )
    }
}
