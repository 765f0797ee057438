package com.zalrilix.android.interfaces;

import android.app.Dialog;

public interface OnDialogClickListener {
    /**
     * Receives the dialog itself, despite the parameter name.
     */
    void onClick(Dialog selectedValue);
}
