/*
 * Two-line list of verification steps, the localized type above the localized status, that reports
 * a tapped step to the listener given at construction.
 */
package de.torralix.fleetbutler.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.models.VerificationStep

/**
 * The verification steps, each with its type and status; a tap tells the listener.
 */
class VerificationStepsAdapter(
    private var steps: List<VerificationStep>,
    private val listener: OnVerificationStepListener
) : RecyclerView.Adapter<TextRowViewHolder>() {

    interface OnVerificationStepListener {
        fun onVerificationStepClick(verificationStep: VerificationStep)
    }

    /**
     * Replaces the list and redraws all rows.
     */
    fun setEntries(steps: List<VerificationStep>) {
        this.steps = steps
        notifyDataSetChanged()
    }

    override fun getItemCount() = steps.size

    /**
     * The two-line layout has a second text view, so text2 is set for every row here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TextRowViewHolder.create(parent, android.R.layout.simple_list_item_2)

    override fun onBindViewHolder(holder: TextRowViewHolder, position: Int) {
        val step = steps[position]
        val context = holder.itemView.context
        holder.text1.text = step.type.localize(context)
        holder.text2?.text = step.status.localize(context)
        holder.itemView.setOnClickListener { listener.onVerificationStepClick(step) }
    }
}
