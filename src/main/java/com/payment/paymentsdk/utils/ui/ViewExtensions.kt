/*
 * Shorthands for a non-null typed view lookup and a click handler that ignores its view.
 */
package com.payment.paymentsdk.utils.ui

import android.view.View
import androidx.annotation.IdRes

fun <T : View> View.findView(@IdRes id: Int): T = findViewById<T>(id)!!

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }
