/*
 * Builds a CheckoutViewModel around the given status fetcher for ViewModelProvider and rejects
 * every other requested class.
 */
package com.payment.paymentsdk.viewmodel.factory2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.transaction.query.TransactionStatusFetcher
import com.payment.paymentsdk.transaction.viewmodel.CheckoutViewModel

internal class PaymentViewModelFactory(
    private val repo: TransactionStatusFetcher
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, and the unchecked
        // cast still holds because CheckoutViewModel is a ViewModel.
        return if (modelClass.isAssignableFrom(CheckoutViewModel::class.java)) {
            CheckoutViewModel(repo) as T
        } else
            throw IllegalArgumentException("Unknown ViewModel class")
    }
}
