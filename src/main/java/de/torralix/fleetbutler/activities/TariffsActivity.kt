/*
 * Shows a Pricing passed in the intent as two lists, its lines and its fees, each row reading name
 * and formatted amount, each list with its own empty view.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.adapter.StaticListAdapter
import de.torralix.fleetbutler.databinding.ActivityPricingDetailsBinding
import de.torralix.fleetbutler_sdk.models.Pricing

/**
 * The pricing details: the lines and the fees of the Pricing handed in.
 */
class TariffsActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPricingDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        @Suppress("DEPRECATION")
        val pricing = intent.getParcelableExtra<Pricing>("ARGUMENT_PRICING")
        // With no pricing in the intent both calls get null and both lists show their empty view.
        showLines(binding.pricingDetailsRecyclerView, binding.pricingEmpty, pricing?.lines)
        showLines(binding.feesRecyclerView, binding.feesEmpty, pricing?.fees)
    }

    private fun showLines(recyclerView: RecyclerView, empty: View, lines: List<Pricing.Line>?) {
        // Null lines become an empty list, so the first page loads nothing, paging stops and the
        // empty view becomes visible.
        val adapter = object : StaticListAdapter<Pricing.Line>(lines.orEmpty()) {
            override fun getText(context: Context, item: Pricing.Line) = "${item.name}: ${item.amount?.formatted}"
        }
        recyclerView.adapter = adapter
        adapter.applyEmptyState(recyclerView, empty)
        adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))
    }
}
