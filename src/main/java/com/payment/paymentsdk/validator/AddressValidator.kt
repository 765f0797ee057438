/*
 * Checks one billing or shipping address, field by field, and records why it fails. validate runs
 * every field check without stopping at the first failure. Each failing check overwrites the
 * stored state and posts a MissingInfoEvent, so observers see one event per failing field.
 * Afterwards getState returns the last failure in the fixed order: country, city, state, address
 * line, zip, name, phone, email. The constructor flag decides whether Shipping or Billing variants
 * are produced and whether a name is required.
 */
package com.payment.paymentsdk.validator

import androidx.lifecycle.MutableLiveData
import com.payment.paymentsdk.address.AddressDetails
import com.payment.paymentsdk.device.CountryRegistry
import com.payment.paymentsdk.validationstate.ConfigCheckResult
import com.payment.paymentsdk.validationstate.MissingInfoEvent

/**
 * Validator used for checking address details for completeness
 * Contains logic used to verify every specific field of address data
 */
open class AddressValidator(private val details: AddressDetails?, private val shipping: Boolean) {
    /**
     * Holds the last failing field from the most recent validate call. It stays null when no call
     * has been made yet or when the last run passed.
     */
    private var state: ConfigCheckResult? = null

    /** Validates billing and shipping info compliance
    with the boarding rules */
    fun validate(missingInfoSealedLD: MutableLiveData<MissingInfoEvent> = MutableLiveData(), checkName: Boolean = false): Boolean {
        var infoValid = true
        // Clears the result of an earlier run so that a passing run does not keep reporting an old
        // failure.
        state = null

        if (details == null) {
            // no address details!
            state = ConfigCheckResult.DetailsMissing
            missingInfoSealedLD.value = MissingInfoEvent.DetailsMissing
            infoValid = false
        }
        else {
            // With a country code that is present but unknown, the flag passed is false. With a
            // null code, the flag is true.
            if (isCountryInvalid(details.countryCode)) {
                state = if (shipping)
                    ConfigCheckResult.ShippingCountryEmpty(details.countryCode.isNullOrEmpty())
                else
                    ConfigCheckResult.BillingCountryEmpty(details.countryCode.isNullOrEmpty())
                missingInfoSealedLD.value = MissingInfoEvent.CountryMissing(details.countryCode.isNullOrEmpty())
                infoValid = false
            }
            if (isCityEmpty(details.city)) {
                state = if (shipping)
                    ConfigCheckResult.ShippingCityEmpty(details.city.isNullOrEmpty())
                else
                    ConfigCheckResult.BillingCityEmpty(details.city.isNullOrEmpty())
                missingInfoSealedLD.value = MissingInfoEvent.CityMissing(details.city.isNullOrEmpty())
                infoValid = false
            }
            if (isStateEmpty(details.state)) {
                state = if (shipping)
                    ConfigCheckResult.ShippingStateEmpty(details.state.isNullOrEmpty())
                else
                    ConfigCheckResult.BillingStateEmpty(details.state.isNullOrEmpty())
                missingInfoSealedLD.value = MissingInfoEvent.StateMissing(details.state.isNullOrEmpty())
                infoValid = false
            }
            if (isAddressLineEmpty(details.addressLine)) {
                state = if (shipping)
                    ConfigCheckResult.ShippingAddressEmpty(details.addressLine.isNullOrEmpty())
                else
                    ConfigCheckResult.BillingAddressEmpty(details.addressLine.isNullOrEmpty())
                missingInfoSealedLD.value = MissingInfoEvent.AddressLineMissing(details.addressLine.isNullOrEmpty())
                infoValid = false
            }
            // The zip flag is false when a country has a fixed zip and a different non-empty zip
            // was supplied.
            if (isZipInvalid(details.zip, details.countryCode)) {
                state = if (shipping)
                    ConfigCheckResult.ShippingZipEmpty(details.zip.isNullOrEmpty())
                else
                    ConfigCheckResult.BillingZipEmpty(details.zip.isNullOrEmpty())
                missingInfoSealedLD.value = MissingInfoEvent.ZipMissing(details.zip.isNullOrEmpty())
                infoValid = false
            }
            // Name is only checked for shipping, or for billing when checkName is set, as decided
            // by isNameMissing.
            if (isNameMissing(details.name, checkName)) {
                state = if (shipping)
                    ConfigCheckResult.ShippingNameEmpty(details.name.isNullOrEmpty())
                else
                    ConfigCheckResult.BillingNameEmpty(details.name.isNullOrEmpty())
                missingInfoSealedLD.value = MissingInfoEvent.NameMissing(details.name.isNullOrEmpty())
                infoValid = false
            }
            if (isPhoneEmpty(details.phone)) {
                state = if (shipping)
                    ConfigCheckResult.ShippingPhoneEmpty(details.phone.isNullOrEmpty())
                else
                    ConfigCheckResult.BillingPhoneEmpty(details.phone.isNullOrEmpty())
                missingInfoSealedLD.value = MissingInfoEvent.PhoneMissing(details.phone.isNullOrEmpty())
                infoValid = false
            }
            if (isEmailEmpty(details.email)) {
                state = if (shipping)
                    ConfigCheckResult.ShippingEmailEmpty(details.email.isNullOrEmpty())
                else
                    ConfigCheckResult.BillingEmailEmpty(details.email.isNullOrEmpty())
                missingInfoSealedLD.value = MissingInfoEvent.EmailMissing(details.email.isNullOrEmpty())
                infoValid = false
            }
        }
        return infoValid
    }

    /**
     * Validity is decided entirely by CountryRegistry. A null code is passed through unchanged.
     */
    private fun isCountryInvalid(country:String?): Boolean {
        return !CountryRegistry.isValidCountryCode(country)
    }
    private fun isCityEmpty(city:String?): Boolean {
        return city.isNullOrEmpty()
    }
    private fun isStateEmpty(stateName:String?): Boolean {
        return stateName.isNullOrEmpty()
    }
    private fun isAddressLineEmpty(addressLine:String?): Boolean {
        return addressLine.isNullOrEmpty()
    }
    /**
     * A country in the without-zip or optional-zip lists never fails, even with a null zip. For a
     * fixed-zip country, only an exact match passes, so a null or empty zip fails. For any other
     * code, including null, the zip only needs to be non-empty.
     */
    private fun isZipInvalid(zip:String?, countryCode: String?): Boolean {
        // listed countries skip the zip check, countries with a fixed zip must match it
        if(countryCode in CountryRegistry.countriesWithoutZip() || countryCode in
            CountryRegistry.countriesWithOptionalZip())
            return false
        if (countryCode in CountryRegistry.fixedZipCodes().keys) {
            if (zip != CountryRegistry.fixedZipCodes()[countryCode])
                return true
            return false
        }
        return zip.isNullOrEmpty()
    }
    private fun isEmailEmpty(email:String?): Boolean {
        return email.isNullOrEmpty()
    }
    private fun isPhoneEmpty(phone:String?): Boolean {
        return phone.isNullOrEmpty()
    }

    /**
     * Reads the shipping constructor flag, so billing validators can only require a name through
     * checkName.
     */
    private fun isNameMissing(name: String?, checkName: Boolean): Boolean{
        if (shipping || checkName){
            // for shipping, name is a mandatory field
            return name.isNullOrEmpty()
        }
        // name is optional for billing
        return false
    }

    /**
     * Reflects only the latest validate call and does not run validation itself.
     */
    fun getState() = state
}
