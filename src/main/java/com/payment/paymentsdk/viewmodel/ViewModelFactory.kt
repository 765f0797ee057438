/*
 * Builds the app's view models through the lifecycle factory, giving each PaymentViewModel the
 * TransactionRepository passed in at construction.
 */
package com.payment.paymentsdk.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.cards.secure.TransactionRepository
import com.payment.paymentsdk.checkout.viewmodel.PaymentViewModel

//View Model Factory
class ViewModelFactory(private val repo: TransactionRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only PaymentViewModel or one of its supertypes passes this check; any other requested
        // class falls through to the exception below.
        if (modelClass.isAssignableFrom(PaymentViewModel::class.java))
            return PaymentViewModel(repo) as T
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
