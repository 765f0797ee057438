package com.payment.paymentsdk.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.cards.secure.TransactionRepository
import com.payment.paymentsdk.checkout.viewmodel.PaymentViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.validator.ConfigDataValidator

/**
 * Factory class for creating instances of [PaymentViewModel] with required dependencies.
 *
 * This factory injects:
 *  - [TransactionRepository] for handling transaction logic.
 *  - [PaymentSdkConfigurationDetails] holding the SDK configuration, if any.
 *
 * @property repo The repository to handle transaction data.
 * @param configDataValidator A config data validator; accepted but not used by this factory.
 * @property configDetails The SDK configuration passed on to the view model.
 */
class PaymentViewModelFactory(
    private val repo: TransactionRepository,
    configDataValidator: ConfigDataValidator,
    private val configDetails: PaymentSdkConfigurationDetails?
) : ViewModelProvider.Factory {

    /**
     * Creates a ViewModel instance of the requested type.
     *
     * If the requested [modelClass] is [PaymentViewModel] or one of its supertypes, a new instance
     * is returned with the necessary dependencies passed in. Otherwise, an exception is thrown.
     *
     * @param modelClass The class of the ViewModel to create.
     * @return A new instance of [PaymentViewModel].
     * @throws IllegalArgumentException If the requested ViewModel class is unknown.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check runs from the requested class toward PaymentViewModel, so a request for
        // ViewModel itself or any supertype also gets a PaymentViewModel, while a subclass of
        // PaymentViewModel is rejected.
        if (modelClass.isAssignableFrom(PaymentViewModel::class.java)) {
            // The unchecked cast holds because the check above guarantees PaymentViewModel is
            // assignable to T.
            return PaymentViewModel(
                repository = repo,
                configDetails = configDetails,
            ) as T
        }
        // Every class that fails the check ends here; the factory builds no other view model.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
