/*
 * Runs one payment call per sendRequest in viewModelScope and reports how it ended through two
 * LiveData fields: the repository's response goes to paymentResponse and any exception goes to
 * paymentFailure. Observers watch both, and each call sets exactly one of them unless the scope is
 * cancelled.
 */
package com.payment.paymentsdk.checkout.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.cards.secure.TransactionRepository
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.network.models.PaymentResponse
import com.payment.paymentsdk.network.models.request.PaymentRequest
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/** Sends a payment request through its repository; the answer or the failure arrives as LiveData. */
class PaymentViewModel(
    private val repository: TransactionRepository,
    val configDetails: PaymentSdkConfigurationDetails? = null
) : ViewModel() {
    val paymentResponse = MutableLiveData<PaymentResponse>()
    val paymentFailure = MutableLiveData<Exception>()

    fun sendRequest(request: PaymentRequest?) {
        viewModelScope.launch {
            try {
                paymentResponse.value = repository.sendRequest(request)
            } catch (e: CancellationException) {
                // Rethrown so that clearing the view model cancels the call without it being
                // reported as a payment failure.
                throw e
            } catch (e: Exception) {
                paymentFailure.value = e
            }
        }
    }
}
