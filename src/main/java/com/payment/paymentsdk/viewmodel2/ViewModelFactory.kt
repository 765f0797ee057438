/*
 * Tells ViewModelProvider how to build a PaymentViewModel around a single TransactionRepository.
 * Any other requested class is rejected.
 */
package com.payment.paymentsdk.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.cards.secure.TransactionRepository
import com.payment.paymentsdk.checkout.viewmodel.PaymentViewModel

class ViewModelFactory(private val repo: TransactionRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes for PaymentViewModel or any supertype of it, so the unchecked cast to T
        // holds.
        if (modelClass.isAssignableFrom(PaymentViewModel::class.java)){
            return PaymentViewModel(repo) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
