/*
 * Callback for the item a user picks; the item may be null.
 */
package com.payment.paymentsdk.utils.listeners

interface ItemSelectionListener<T> {
    fun onItemSelected(item: T?)
}
