/*
 * Checks a payment configuration against an ordered chain of rules and keeps the single
 * highest-priority failure, or a ready outcome. Merchant and cart fields are checked first, one by
 * one, and the first failure ends the chain. After that, the billing and shipping addresses are
 * delegated to two AddressValidator instances created up front, and their stored state is copied
 * as the result. getState runs validate lazily with default flags the first time it is called.
 */
package com.payment.paymentsdk.validator

import com.payment.paymentsdk.device.CountryRegistry
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.validationstate.ConfigCheckResult

/**
 * Validator used for checking payment details for completeness
 * Contains logic used to verify every specific field of configuration data
 */
class ConfigDataValidator (private val details: PaymentSdkConfigurationDetails?)
{
    /**
     * Set on every validate run to a non-null outcome. Every branch assigns chainHead, and the
     * address branches are only taken after a failed validation has set the validator's state.
     */
    private var state: ConfigCheckResult? = null
    /**
     * Built once from the initial details. Both validators receive null addresses when details is
     * null, although that case never reaches them.
     */
    private val billingValidator = AddressValidator(details?.billingDetails, false)
    private val shippingValidator = AddressValidator(details?.shippingDetails, true)

    /**
     * Validates at most once with default flags. To apply hideBilling or checkAlternatives, call
     * validate first; a later validate call replaces the stored result.
     */
    fun getState(): ConfigCheckResult? {
        if (state == null)
            validate()
        return state
    }
    /**
     * Verify provided configuration details instance for completeness
     * according to the boarding rules.
     */
    fun validate(hideBilling: Boolean = false, checkAlternatives: Boolean = false) {
        // order of checks below reflects their importance on the final result,
        // the higher the rule used in validation chain, the higher its priority
        // over lower priority rules.
        var chainHead: ConfigCheckResult? = null
        if (details == null) {
            // no data!
            chainHead = ConfigCheckResult.NullConfig
        }
        else {
            if(isProfileIdEmpty(details.profileId)) {
                chainHead = ConfigCheckResult.ProfileIdMissing
            }
            else if(isServerKeyEmpty(details.serverKey)) {
                chainHead = ConfigCheckResult.ServerKeyMissing
            }
            else if(isClientKeyEmpty(details.clientKey)) {
                chainHead = ConfigCheckResult.ClientKeyMissing
            }
            else if(isCartIdEmpty(details.cartId)) {
                chainHead = ConfigCheckResult.CartIdMissing
            }
            else if(isCartDescriptionEmpty(details.cartDescription)) {
                chainHead = ConfigCheckResult.CartDescriptionMissing
            }
            else if(isCurrencyCodeInvalid(details.currencyCode)) {
                // null or "" gives the flag true. A present code such as "USDX", with length 4,
                // gives false.
                chainHead = ConfigCheckResult.CurrencyCodeEmpty(details.currencyCode.isNullOrEmpty())
            }
            else if(isAmountZero(details.amount)) {
                // Only exactly 0.0 fails. A null or negative amount passes this check.
                chainHead = ConfigCheckResult.AmountInvalid
            }
            else if(isCustomerIpInvalid(details.customerIp)) {
                // A null IP passes, because the safe call yields null, which is not equal to
                // false.
                chainHead = ConfigCheckResult.CustomerIpInvalid
            }
            else if(isMerchantCountryInvalid(details.merchantCountry)) {
                chainHead = ConfigCheckResult.MerchantCountryEmpty(details.merchantCountry.isNullOrEmpty())
            }
            else if(isBillingInvalid(hideBilling) && details.showBillingInfo == false) {
                // isBillingInvalid runs first and always re-validates the billing address, even
                // when showBillingInfo is true or null. The failure only counts when
                // showBillingInfo is explicitly false and no token is present.
                chainHead = billingValidator.getState()
            }
            else if(isShippingInvalid() && details.showShippingInfo == false
                && details.forceShippingInfoValidation == true) {
                // shipping details are only checked when the merchant
                // does not ask for them (using showShippingInfo parameter)
                // and forces the check
                // (using forceShippingInfoValidation parameter)
                chainHead = shippingValidator.getState()
            }
            else {
                // Both branches here end in a final outcome. Alternatives are only inspected when
                // the caller asks for them.
                if (checkAlternatives){
                    chainHead = if (details.alternativePaymentMethods.isNullOrEmpty())
                        ConfigCheckResult.AlternativeMethodsUnavailable
                    else
                        ConfigCheckResult.PaymentReady
                }
                else{
                    chainHead = ConfigCheckResult.PaymentReady
                }

            }
        }

        state = chainHead
    }

    /** Checks whether the input value is 0.0 or not */
    private fun isAmountZero(amount:Double?): Boolean {
        return amount == 0.0
    }

    private fun isCurrencyCodeInvalid(currencyCode: String?): Boolean {
        val isEmpty = currencyCode.isNullOrEmpty()
        // The length test also covers the empty case. For example, "EURO" fails because its length
        // is 4.
        return isEmpty || currencyCode?.length != 3
    }

    private fun isBillingInvalid(hideBilling: Boolean): Boolean {
        // A hidden billing form makes the billing name mandatory. A non-empty token excuses any
        // billing failure, although validate still runs first and updates the billing state.
        return !billingValidator.validate(checkName = hideBilling) && isTokenMissing()
    }

    private fun isShippingInvalid(): Boolean {
        // Calls validate with defaults, so its events go to a throwaway LiveData. A token excuses
        // the failure here as well.
        return !shippingValidator.validate() && isTokenMissing()
    }
    private fun isCartDescriptionEmpty(cartDescription:String?): Boolean {
        return cartDescription.isNullOrEmpty()
    }

    /**
     * A null details object counts as a missing token.
     */
    private fun isTokenMissing(): Boolean {
        return details?.token.isNullOrEmpty()
    }

    private fun isCartIdEmpty(cartId:String?): Boolean {
        return cartId.isNullOrEmpty()
    }

    private fun isClientKeyEmpty(clientKey:String?): Boolean {
        return clientKey.isNullOrEmpty()
    }

    private fun isCustomerIpInvalid(customerIp:String?): Boolean {
        return customerIp?.matches(Regex("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$")) == false
    }

    private fun isMerchantCountryInvalid(merchantCountry:String?): Boolean {
        // A null merchant country is passed to CountryRegistry unchanged, which decides whether it
        // is valid.
        return !CountryRegistry.isValidCountryCode(merchantCountry)
    }
    private fun isProfileIdEmpty(profileId:String?): Boolean {
        return profileId.isNullOrEmpty()
    }

    private fun isServerKeyEmpty(serverKey:String?): Boolean {
        return serverKey.isNullOrEmpty()
    }
}
