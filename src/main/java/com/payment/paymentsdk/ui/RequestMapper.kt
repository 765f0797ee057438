/*
 * Serializes any object to JSON with Gson and runs code after an 80 ms delay.
 */
package com.payment.paymentsdk.ui

import android.os.Handler
import com.google.gson.Gson

fun Any.toJson(): String {
    return Gson().toJson(this)
}

fun runDelayed(func: () -> Unit) {
     Handler().postDelayed({
         func()
     }, 80)
}
