/*
 * Holds what a card scan yields: a required card number plus an optional holder name and expiry
 * date, compared field by field.
 */
package com.payment.paymentsdk.cards

data class CardScanResult(
    val holderName :String?,
    val cardNumber : String,
    val expiryDate : String?){

    /**
     * Two results are equal when they are the same instance or all three fields match.
     */
    override fun equals(other: Any?): Boolean {
        return this===other
                ||
                (other is CardScanResult)
                &&
                holderName==other.holderName
                && cardNumber==other.cardNumber
                && expiryDate==other.expiryDate
    }

    override fun toString(): String {
        return "$holderName  his card number is $cardNumber and expires in $expiryDate"
    }
}
