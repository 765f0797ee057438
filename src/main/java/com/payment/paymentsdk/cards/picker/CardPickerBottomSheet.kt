/*
 * Shows the card names from CountryRegistry in a bottom sheet, with a close button. When a name is
 * picked, it looks up that name's code and sends it as a fragment result. The result goes under
 * the key given to newInstance, and the sheet then closes. Create the sheet through newInstance,
 * because without that argument no result is sent.
 */
package com.payment.paymentsdk.cards.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payment.paymentsdk.R
import com.payment.paymentsdk.cards.SingleSelectionAdapter
import com.payment.paymentsdk.device.CountryRegistry
import com.payment.paymentsdk.utils.listeners.ItemSelectionListener
import com.payment.paymentsdk.utils.ui.findView
import com.payment.paymentsdk.utils.ui.onClick

class CardPickerBottomSheet : BottomSheetDialogFragment(),
    ItemSelectionListener<String>{
    /**
     * This is read from the arguments the first time it is used. It stays null if the sheet was
     * created without newInstance.
     */
    private val keyToListen by lazy { arguments?.getString("keyToListen") }

    companion object {
        fun newInstance(keyToListen: String) =
            CardPickerBottomSheet().apply {
                arguments = Bundle().apply {
                    putString("keyToListen", keyToListen)
                }
            }
    }

    override fun getTheme(): Int {
        return R.style.BaseBottomSheetDialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.bottom_sheet_list_single_selection, container, false)
        val cardNames = CountryRegistry.getCardsNameList()
        val adapter = SingleSelectionAdapter(cardNames, this)
        rootView.findView<RecyclerView>(R.id.payment_sdk_recyclerView).adapter =
            adapter
        rootView.findView<View>(R.id.payment_sdk_iv_close).onClick {
            dismiss()
        }
        return rootView
    }


    override fun onItemSelected(item:String?) {
        // The looked-up code is sent as it is, even when the lookup gives null.
        val cardCode = CountryRegistry.getCardCodeFromNameOrNull(item)
        keyToListen?.let{
            // Listeners registered under keyToListen get the card code under the bundle key
            // "countryIso".
            setFragmentResult(it, bundleOf("countryIso" to cardCode))
        }
        // The sheet closes even when no key is set and no result was sent.
        dismiss()
    }

}
