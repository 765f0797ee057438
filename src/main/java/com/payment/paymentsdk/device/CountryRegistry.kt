package com.payment.paymentsdk.device

import java.util.Locale

/**
 * Country codes (ISO 3166-1 alpha-2) with their postal-code rules, and the cards the picker lists.
 */
object CountryRegistry {
    /**
     * Upper-case alpha-2 codes, so the check is case-sensitive: "ae" and null are not valid.
     */
    private val countryCodes = Locale.getISOCountries().toSet()

    // countries that use no postal codes
    private val withoutZip = setOf(
        "AE", "AG", "AO", "AW", "BF", "BI", "BJ", "BO", "BS", "BW", "BZ", "CD", "CF", "CG", "CI",
        "CK", "CM", "DJ", "DM", "ER", "FJ", "GA", "GD", "GH", "GM", "GQ", "GY", "HK", "KI", "KM",
        "KN", "KP", "LC", "ML", "MO", "MR", "MW", "NR", "NU", "QA", "RW", "SB", "SC", "SL", "SO",
        "SR", "SS", "ST", "SY", "TD", "TG", "TK", "TL", "TO", "TT", "TV", "UG", "VU", "YE", "ZW"
    )
    // countries whose postal codes exist but are not required in an address
    private val optionalZip = setOf("BH", "IE", "JM", "PA")
    // territories where one postal code serves every address
    private val fixedZip = mapOf(
        "AI" to "AI-2640", "FK" to "FIQQ 1ZZ", "GI" to "GX11 1AA", "GS" to "SIQQ 1ZZ",
        "IO" to "BBND 1ZZ", "PN" to "PCRN 1ZZ", "SH" to "STHL 1ZZ", "TC" to "TKCA 1ZZ",
        "VA" to "00120"
    )
    /**
     * A linked map keeps this order for the picker; display names map to card codes.
     */
    private val cards = linkedMapOf(
        "Visa" to "visa", "Mastercard" to "mastercard", "American Express" to "amex", "mada" to "mada"
    )

    fun isValidCountryCode(code: String?) = code in countryCodes

    fun countriesWithoutZip() = withoutZip

    fun countriesWithOptionalZip() = optionalZip

    fun fixedZipCodes() = fixedZip

    fun getCardsNameList() = cards.keys.toList()

    /**
     * Gives null for an unknown name or null.
     */
    fun getCardCodeFromNameOrNull(name: String?) = cards[name]
}
