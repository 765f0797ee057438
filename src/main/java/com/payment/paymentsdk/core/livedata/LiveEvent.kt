package com.payment.paymentsdk.core.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-off events: each value set reaches a lifecycle observer once, not again
 * when the screen is recreated.
 */
class LiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }

    override fun setValue(value: T?) {
        // The flag is set first because super.setValue dispatches at once.
        pending.set(true)
        super.setValue(value)
    }
}
