/*
 * Shows a modal error alert whose only exit is its OK button, which closes the dialog and then
 * ends the calling activity.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

import com.payment.paymentsdk.R

object ErrorDialogs {

    @JvmStatic
    fun showErrorDialog(activity: Activity, msg: String) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.payment_sdk_error_validation_title)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.payment_sdk_ok) { dialog, _ ->
                dialog.dismiss()
                // Because the dialog cannot be cancelled, dismissing any error this way always
                // closes the screen too.
                activity.finish()
            }
            .show()
    }
}
