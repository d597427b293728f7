/*
 * Shows a list of payment apps as rows, each with an icon and a name, and reports the package name
 * of the tapped row through the OnItemClick callback. setList replaces the whole list and redraws
 * it, and each row is filled in bindItems.
 */
package com.pelvaro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PaymentModeAdapter(val callback: OnItemClick) : RecyclerView.Adapter<PaymentModeAdapter.ItemViewHolder>() {
    /**
     * setList copies the caller's items into this list, so later changes to the caller's list do
     * not show until setList runs again.
     */
    private val entries = ArrayList<PaymentModeModal>()
    fun setList(dataList: ArrayList<PaymentModeModal>) {
        entries.clear()
        entries.addAll(dataList)
        notifyDataSetChanged()
    }

    interface OnItemClick {
        fun onItemClick(packageName: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.payment_mode_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindItems(entries[position])
    }

    override fun getItemCount(): Int = entries.size
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(dataBean: PaymentModeModal) {
            val ivIcon = itemView.findViewById<ImageView>(R.id.icon)
            val tvTitle = itemView.findViewById<TextView>(R.id.tvName)
            ivIcon.setImageDrawable(dataBean.icon)
            tvTitle.text = dataBean.appName
            // Each bind sets a new listener that holds this row's entry, so a recycled view
            // reports the package it now shows and not the one it showed before.
            itemView.setOnClickListener { callback.onItemClick(dataBean.packageName) }
        }
    }
}
