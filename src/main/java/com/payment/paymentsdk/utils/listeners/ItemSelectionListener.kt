package com.payment.paymentsdk.utils.listeners

interface ItemSelectionListener<T> {
    fun onCountrySelected(country: T?)
}
