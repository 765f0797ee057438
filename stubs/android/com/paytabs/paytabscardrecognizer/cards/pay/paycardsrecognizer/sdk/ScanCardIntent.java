/*
 * Stand-in for the card recognizer library's scan intent (a camera device, not to be had here):
 * builds the intent that asks for a card scan; the scan screen itself is not part of this build.
 */
package com.paytabs.paytabscardrecognizer.cards.pay.paycardsrecognizer.sdk;

import android.content.Context;
import android.content.Intent;

public final class ScanCardIntent {
    public static final String ACTION_SCAN_CARD = ScanCardIntent.class.getName() + ".SCAN_CARD";

    private ScanCardIntent() {}

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }

        public Intent build() {
            return new Intent(ACTION_SCAN_CARD).setPackage(context.getPackageName());
        }
    }
}
