/*
 * Exposes a loading flag plus success, failure and error events to observers, with its own
 * five-thread pool and a settable device-info listener; it is open so subclasses can reuse these.
 */
package com.payment.paymentsdk.viewmodel3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payment.paymentsdk.core.livedata.LiveEvent
import com.payment.paymentsdk.network.models.request.DeviceInfoPayload
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal open class PaymentStatusViewModel : ViewModel() {

    val loading = MutableLiveData<Boolean>()
    val successEvent = LiveEvent<Boolean>()
    val failureEvent = LiveEvent<Boolean>()
    /**
     * Only this class can replace the error event; observers can read it but not swap it.
     */
    var errorEvent = LiveEvent<ErrorResponseBody>()
        private set

    private val executorService: ExecutorService = Executors.newFixedThreadPool(5)

    var listener: DeviceInfoPayload? = null

}
