/*
 * Callback that receives the chosen value along with the bottom sheet dialog it came from.
 */
package com.zalrilix.android.interfaces;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public interface OnDialogItemClickListener {
    void onClick(String selectedValue, BottomSheetDialog dialog);
}
