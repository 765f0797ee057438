/*
 * A closed set of outcomes from the configuration and address checks. ConfigDataValidator stores
 * exactly one of these as its result, taking the address cases from AddressValidator, which picks
 * the Billing or Shipping variant by its shipping flag. Objects carry no data. Each class carries
 * one flag, isEmpty, which is true when the checked value was null or empty and false when a value
 * was present but rejected. A caller can therefore tell a missing field apart from a malformed
 * one.
 */
package com.payment.paymentsdk.validationstate

/** Captures every possible result from validator run */
sealed class ConfigCheckResult {
    object NullConfig: ConfigCheckResult()
    object ProfileIdMissing: ConfigCheckResult()
    object ServerKeyMissing: ConfigCheckResult()
    object ClientKeyMissing: ConfigCheckResult()
    /**
     * Produced when the country code fails CountryRegistry.isValidCountryCode, so isEmpty is false
     * for a code that is present but not recognised.
     */
    class BillingCountryEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class BillingCityEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class BillingStateEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class BillingAddressEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    /**
     * isEmpty is false when a zip was given but does not equal the fixed zip listed for its
     * country.
     */
    class BillingZipEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class BillingEmailEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class BillingPhoneEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class BillingNameEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    object AmountInvalid: ConfigCheckResult()
    /**
     * isEmpty is false when a code is present but its length is not 3, such as "US" with length 2.
     */
    class CurrencyCodeEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    object CartDescriptionMissing: ConfigCheckResult()
    object CartIdMissing: ConfigCheckResult()
    object CustomerIpInvalid: ConfigCheckResult()
    class MerchantCountryEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }

    class ShippingCountryEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class ShippingCityEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class ShippingStateEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class ShippingAddressEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class ShippingZipEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class ShippingEmailEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class ShippingPhoneEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    class ShippingNameEmpty(private val empty: Boolean): ConfigCheckResult(){
        val isEmpty = empty
    }
    /**
     * Used when the whole address object is null, so no single field variant applies.
     */
    object DetailsMissing: ConfigCheckResult()
    object ShippingInfoValid: ConfigCheckResult()
    /**
     * Only produced when the alternatives check is requested and the configured list of
     * alternative payment methods is null or empty.
     */
    object AlternativeMethodsUnavailable: ConfigCheckResult()
    /**
     * The final outcome, reached only when every higher-priority check in the chain passed.
     */
    object PaymentReady: ConfigCheckResult()
}
