package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of one or two lines of text (android's simple list item layouts).
 */
class TextRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val text1: TextView = itemView.findViewById(android.R.id.text1)
    val text2: TextView? = itemView.findViewById(android.R.id.text2)

    companion object {
        fun create(parent: ViewGroup, layout: Int) =
            TextRowViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }
}
