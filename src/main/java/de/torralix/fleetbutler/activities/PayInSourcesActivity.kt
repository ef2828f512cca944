/*
 * Lists the account's pay-in sources by name, loading them on creation, again when the result
 * launcher reports RESULT_OK, and once on the first resume after mShouldReloadOnResume was set.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.StaticListAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse
import de.torralix.fleetbutler_sdk.models.PayinSource

/**
 * The account's pay-in sources from the backend.
 */
class PayInSourcesActivity : IndividualActivity() {

    /**
     * Set while the web setup runs in a Custom Tab: coming back reloads the list.
     */
    var mShouldReloadOnResume = false

    val addNewPayInSourceActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) reload()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_recycler_view_and_empty_state)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        reload()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so one set flag causes exactly one reload.
        if (mShouldReloadOnResume) {
            mShouldReloadOnResume = false
            reload()
        }
    }

    /**
     * True when the response has a non-empty setup URL; null or empty means no web setup.
     */
    fun shouldShowWebPayinSourceSetup(response: NewPayinSourceResponse) = !response.newPayinSourceSetupUrl.isNullOrEmpty()

    /**
     * Each reload builds a fresh adapter whose first page is the whole list.
     */
    private fun reload() {
        Api.getInstance().getPayinSources(this, object : BasicCallback<List<PayinSource>>(this) {
            override fun success(data: List<PayinSource>) {
                val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
                val adapter = object : StaticListAdapter<PayinSource>(data) {
                    override fun getText(context: Context, item: PayinSource) = item.name
                }
                recyclerView.adapter = adapter
                adapter.applyEmptyState(recyclerView, findViewById(R.id.empty))
                // This loads the first page: with two sources the list shows both plus a loading
                // row, whose binding asks for page 2, gets nothing and ends paging; with none, the
                // empty view appears.
                adapter.applyScrollListener(recyclerView, LinearLayoutManager(this@PayInSourcesActivity))
            }
        })
    }
}
