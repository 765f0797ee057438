/*
 * The per-field events that AddressValidator posts to a LiveData while it checks one address. Each
 * field class carries isEmpty, which is true when the value was null or empty and false when a
 * value was present but rejected, as with an unknown country code. DetailsMissing stands in for a
 * null address object.
 */
package com.payment.paymentsdk.validationstate

/** Represents every possibility for missing address info */
sealed class MissingInfoEvent {
    object NoMissingInfo: MissingInfoEvent()
    /**
     * isEmpty is false when a country code is present but not recognised by CountryRegistry.
     */
    class CountryMissing(private val empty: Boolean): MissingInfoEvent()
    {
        val isEmpty = empty
    }
    class CityMissing(private val empty: Boolean): MissingInfoEvent()
    {
        val isEmpty = empty
    }
    class EmailMissing(private val empty: Boolean): MissingInfoEvent()
    {
        val isEmpty = empty
    }
    class NameMissing(private val empty: Boolean): MissingInfoEvent()
    {
        val isEmpty = empty
    }
    object DetailsMissing: MissingInfoEvent()
    class PhoneMissing(private val empty: Boolean): MissingInfoEvent()
    {
        val isEmpty = empty
    }
    class StateMissing(private val empty: Boolean): MissingInfoEvent()
    {
        val isEmpty = empty
    }
    class AddressLineMissing(private val empty: Boolean): MissingInfoEvent()
    {
        val isEmpty = empty
    }

    class ZipMissing(private val empty: Boolean): MissingInfoEvent()
    {
        val isEmpty = empty
    }
}
