/*
 * Callback invoked with the Dialog on which a click happened.
 */
package com.zalrilix.android.interfaces;

import android.app.Dialog;

public interface OnDialogClickListener {
    void onClick(Dialog dialog);
}
