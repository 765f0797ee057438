/*
 * Maps one status lookup onto the events of PaymentStatusViewModel, with loading true while the
 * lookup runs.
 */
package com.payment.paymentsdk.transaction.viewmodel

import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.result.TransactionResult
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.transaction.query.TransactionStatusFetcher
import com.payment.paymentsdk.viewmodel3.PaymentStatusViewModel
import kotlinx.coroutines.launch

/**
 * Fetches a transaction's status: successEvent tells whether it is paid, errorEvent carries the
 * gateway's error body, failureEvent a connection or other failure.
 */
internal class CheckoutViewModel(private val repo: TransactionStatusFetcher) : PaymentStatusViewModel() {

    /**
     * Loading is set before the coroutine starts, so an observer sees it at once; it returns to
     * false after whichever event is set.
     */
    fun fetchTransaction(transactionRef: String, profileId: String) {
        loading.value = true
        viewModelScope.launch {
            // A success carries a TransactionResponseBody whose isPaid is true only for status
            // "paid"; any result other than a success or an API error counts as a failure.
            when (val result = repo.fetchTransaction(transactionRef, profileId)) {
                is TransactionResult.Success<*> -> successEvent.value = (result.data as TransactionResponseBody).isPaid
                is TransactionResult.ApiError -> errorEvent.value = result.errorResponseBody
                else -> failureEvent.value = true
            }
            loading.value = false
        }
    }
}
