package com.payment.paymentsdk.cards.scan

import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.customerDetails
import com.payment.paymentsdk.integrationmodels.toShippingDetails
import com.payment.paymentsdk.network.models.request.CardDetails
import com.payment.paymentsdk.network.models.request.DeviceInfoPayload
import com.payment.paymentsdk.network.models.request.PaymentRequest

/**
 * Card fields are set one at a time; all other request fields are read from ptConfigData when
 * build runs.
 */
class CardRequestBuilder(
    private val ptConfigData: PaymentSdkConfigurationDetails

) {
    /**
     * Fields start as empty strings, so an expiry that is never set becomes a null month and year.
     */
    private var cardNumber: String = ""
    private var tokenFormat: String? = null
    private var paymentOptions: DeviceInfoPayload? = null

    private var expiryYear = ""
    private var expiryMonth = ""
    private var cvv = ""
    private var holderName = ""

    /**
     * To set the expiry month of the card
     *
     * @param expMonth : Expiry month of the card as a number i.e. 01, 02 etc.
     */
    fun setExpiryMonth(
        expMonth: String
    ) = apply {
        this.expiryMonth = expMonth
    }

    /**
     * To set the expiry year of the card
     *
     * @param expYear : Last two digits of the expiry year of the card i.e. 22, 23 etc.
     */
    fun setExpiryYear(
        expYear: String
    ) = apply {
        this.expiryYear = expYear
    }

    fun setPaymentOptions(
        paymentOptions: DeviceInfoPayload?
    ) = apply {
        this.paymentOptions = paymentOptions
    }

    /**
     * To set the CVV of the card
     *
     * @param cvv : CVV of the card i.e. 123
     */
    fun setCvv(
        cvv: String
    ) = apply {
        this.cvv = cvv
    }

    /**
     * To set the name of the card holder
     *
     * @param holderName : name of the card holder
     */
    fun setHolderName(
        holderName: String
    ) = apply {
        this.holderName = holderName
    }

    /**
     * To set the card number
     *
     * @param cardNumber : The card number
     */
    fun setCardNumber(cardNumber: String) = apply {
        this.cardNumber = cardNumber
    }

    fun setTokenization(canTokenize: Boolean) = apply {
        // The token format is copied from the configuration only when tokenizing; otherwise the
        // request carries none.
        tokenFormat = if (canTokenize) ptConfigData.tokenFormat else null
    }


    /**
     * Each call builds a new request from the current fields. Example: month "05" and year "27"
     * give expMonth 5 and expYear 2027; unset or non-numeric values become null instead of
     * throwing.
     */
    fun build(): PaymentRequest {
        // The two-digit expiry year is expanded to a year in the 2000s
        val cardDetails = CardDetails(
            securityCode = cvv, expMonth = expiryMonth.toIntOrNull(),
            expYear = if (expiryYear.isEmpty()) null else ("20$expiryYear").toIntOrNull(), pan = cardNumber
        )

        // Customer details exist only when billing details are configured; they take the entered
        // holder name and the configured customer IP.
        val customerDetails = ptConfigData.billingDetails?.customerDetails(ptConfigData.customerIp, holderName)
        val shippingDetails = ptConfigData.shippingDetails?.toShippingDetails()

        // Transaction reference, reference, redirect and callback URLs are always null in this
        // request.
        return PaymentRequest(
            amount = ptConfigData.amount,
            transactionReference = null,
            currency = ptConfigData.currencyCode,
            cartDescription = ptConfigData.cartDescription,
            transactionClass = ptConfigData.transactionClass,
            transactionType = ptConfigData.transactionType,
            cartId = ptConfigData.cartId,
            cardDetails = cardDetails,
            customerDetails = customerDetails,
            shippingDetails = shippingDetails,
            locale = ptConfigData.locale.toString(),
            profileId = ptConfigData.profileId,
            tokenFormat = tokenFormat,
            paymentOptions = paymentOptions,
            redirectUrl = null,
            callbackUrl = null,
            reference = null
        )
    }


}
