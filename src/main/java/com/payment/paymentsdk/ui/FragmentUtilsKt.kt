/*
 * Fragment helpers for short toasts, a yes/no confirmation dialog, and receiving fragment results
 * sent by child fragments.
 */
package com.payment.paymentsdk.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.payment.paymentsdk.R

fun Fragment.showToast(msg: String) {
    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
}

/**
 * Only the positive button runs the callback; the negative button just dismisses the dialog.
 */
fun Fragment.showAlertDialog(title: String, msg: String, onPositiveClicked: () -> Unit) {
    AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.payment_sdk_yes) { _, _ -> onPositiveClicked() }
        .setNegativeButton(R.string.payment_sdk_no, null)
        .show()
}

fun Fragment.listenToRequestKeyBundle(
    reqKey: String,
    callback: (bundle: Bundle) -> Unit
) {

    // Listens on the child fragment manager and is tied to the view lifecycle, so it must be
    // called once the view exists.
    childFragmentManager.setFragmentResultListener(
        reqKey,
        viewLifecycleOwner
    ) { _, b ->
        callback(b)
    }
}
