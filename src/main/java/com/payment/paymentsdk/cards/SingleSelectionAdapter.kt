/*
 * Shows a nullable list of strings in a RecyclerView and reports the string of a tapped row to the
 * listener. Each item uses the support library's simple dropdown row layout.
 */
package com.payment.paymentsdk.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payment.paymentsdk.R
import com.payment.paymentsdk.utils.listeners.ItemSelectionListener
import com.payment.paymentsdk.utils.ui.findView
import com.payment.paymentsdk.utils.ui.onClick

internal class SingleSelectionAdapter(
    private val items: List<String>?,
    private val listener: ItemSelectionListener<String>
) :
    RecyclerView.Adapter<SingleSelectionAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ItemViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.support_simple_spinner_dropdown_item,
                parent,
                false
            )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int
    ) {
        holder.itemView.apply {
            val tvItem = findView<TextView>(android.R.id.text1)
            // The list cannot be null here, because a null list gives a count of zero and so no
            // rows are bound.
            tvItem.text = items?.get(position)
            onClick {
                // The click handler reads the item at the position this row had when it was bound.
                // A row that has since moved keeps its older index.
                listener.onItemSelected(items?.get(position))
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return items?.size ?: 0
    }

    internal class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
