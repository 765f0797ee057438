/*
 * Launches the card recognizer's scan screen and turns what it returns into a CardScanResult. The
 * returned card number is required, while the holder name and expiry date may be null.
 */
package com.payment.paymentsdk.cards.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.contract.ActivityResultContract
import com.payment.paymentsdk.cards.CardScanResult
import com.paytabs.paytabscardrecognizer.cards.pay.paycardsrecognizer.sdk.Card
import com.paytabs.paytabscardrecognizer.cards.pay.paycardsrecognizer.sdk.ScanCardIntent

class CardScanContract : ActivityResultContract<String?, CardScanResult?>() {

    /**
     * The String input is ignored, and the scan intent is built with the builder's default
     * settings.
     */
    override fun createIntent(context: Context, input: String?): Intent {
        val cardIntent: Intent = ScanCardIntent.Builder(context).build()
        return cardIntent
    }


    override fun parseResult(resultCode: Int, intent: Intent?): CardScanResult? {
        Log.d("payment_sdk_Logs", "parseResult: ")
        var cardScanResult: CardScanResult? = null
        // Any result code other than RESULT_OK, or a result with no card, yields null, so callers
        // must handle having no scan.
        if (resultCode == Activity.RESULT_OK) {
            // The scanned card is read from the "RESULT_PAYCARDS_CARD" extra, and it is null when
            // the intent or the extra is absent.
            val scanResult: Card? = intent?.getParcelableExtra("RESULT_PAYCARDS_CARD")
            Log.d("payment_sdk_Logs", "parseResult: " + scanResult?.cardNumberRedacted)

            // When there is no card number, the elvis return leaves parseResult with null before
            // any result is built.
            cardScanResult = CardScanResult(
                holderName = scanResult?.cardHolderName,
                cardNumber = scanResult?.cardNumber ?: return null,
                expiryDate = scanResult?.expirationDate
            )
        }
        return cardScanResult
    }
}
