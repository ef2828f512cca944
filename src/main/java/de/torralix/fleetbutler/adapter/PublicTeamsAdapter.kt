/*
 * Shows a paginated list of public teams from a location search, with teams whose first parking
 * lies within mRestrictedDistance kept ahead of those farther away. loadPage asks the Api for one
 * page. getFormattedTeamsFromResponse reorders that page and records where the first far team
 * lands. getItemViewType turns that row into a separator row showing both the team and a distance
 * notice. mFoundRestrictedPosition is the state these two methods share, and setFilters resets it,
 * so it has to run before reloading with a new location or the old separator row survives.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.hdodenhof.circleimageview.CircleImageView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.WelcomeDashboardActivity
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.ui.MarginItemDecoration
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Parking
import de.torralix.fleetbutler_sdk.models.PublicCar
import de.torralix.fleetbutler_sdk.models.PublicTeam
import de.torralix.fleetbutler_sdk.models.SearchTeamsResponse
import java.util.Locale

class PublicTeamsAdapter(
    private var mLocation: LatLng?,
    val mSwipeRefreshLayout: SwipeRefreshLayout,
    private var mIsCurrentLocation: Boolean,
    private val mIsLoggedInMode: Boolean
) : PaginatedAdapter<PublicTeam?, ViewHolder>() {

    /**
     * -1 means no far team has been placed yet. Otherwise it holds the adapter position of the
     * first team whose first parking is farther than mRestrictedDistance.
     */
    private var mFoundRestrictedPosition: Int = -1

    /**
     * Threshold compared against the first parking's distance. The separator highlights it
     * followed by " km", so distances are read as kilometres.
     */
    private val mRestrictedDistance = 20

    /**
     * Only pages loaded after this call use the new location. Clearing the position lets the next
     * first page choose a fresh separator row.
     */
    fun setFilters(currentLocation: LatLng?, isCurrentLocation: Boolean) {
        mFoundRestrictedPosition = -1
        mLocation = currentLocation
        mIsCurrentLocation = isCurrentLocation
    }

    /**
     * Without a location the lat/lng fields stay unset on the builder. Both callbacks stop the
     * refresh spinner before handing over to the paginated base class.
     */
    override fun loadPage(context: Context, page: Int) {
        val paramsForSearchTeamsBuilder = Api.ParamsForSearchTeamsBuilder()
        paramsForSearchTeamsBuilder.page = page
        mLocation?.let {
            paramsForSearchTeamsBuilder.lat = it.latitude.toFloat()
            paramsForSearchTeamsBuilder.lng = it.longitude.toFloat()
        }
        Api.getInstance().searchTeams(
            context,
            paramsForSearchTeamsBuilder,
            object : Callback<SearchTeamsResponse> {
                override fun onSuccess(result: SearchTeamsResponse) {
                    mSwipeRefreshLayout.isRefreshing = false
                    // The page is reordered before it reaches onPageLoaded, so the recorded
                    // separator position refers to rows as they will stand once this page is
                    // appended.
                    onPageLoaded(context, page, getFormattedTeamsFromResponse(result, page))
                }

                override fun onError(error: Throwable) {
                    mSwipeRefreshLayout.isRefreshing = false
                    onPageLoadFailed(context, page)
                }
            }
        )
    }

    fun getFormattedTeamsFromResponse(
        teamsResponse: SearchTeamsResponse,
        page: Int
    ): List<PublicTeam> {
        val teams = ArrayList<PublicTeam>()
        // A response without a team list produces an empty page.
        val newTeamsNotNull: List<PublicTeam> = teamsResponse.teams ?: return teams
        // A team with no parkings or a null distance counts as 0 and so falls in the near group.
        // Filter keeps the server order within each group.
        val allTeamsWithoutRestrictedPosition =
            newTeamsNotNull.filter {
                (it.parkings?.firstOrNull()?.distance ?: 0f) <= mRestrictedDistance
            }
        val allTeamsWithRestrictedPosition =
            newTeamsNotNull.filter { (it.parkings?.firstOrNull()?.distance ?: 0f) > mRestrictedDistance }

        // Make sure that you use that on first page or when you don't know yet if you already
        // found the position
        return if (page == 1 || isRestrictedPositionNotFound()) {
            // A page is reordered only if it holds at least one far team. For example, with 4 rows
            // already listed, a page [A 5 km, B 30 km, C 10 km] becomes [A, C, B], and the
            // position is 4 + 2 = 6, which is B.
            if (allTeamsWithRestrictedPosition.isNotEmpty()) {
                // Adapter position of the first far team: the rows already listed plus its index
                // within this page. It is the row that getItemViewType later turns into the
                // separator.
                mFoundRestrictedPosition = mEntries.size + allTeamsWithoutRestrictedPosition.size
                teams.addAll(allTeamsWithoutRestrictedPosition)
                teams.addAll(allTeamsWithRestrictedPosition)
                teams
            } else {
                // No far team on this page, so it is kept as is and the position stays unset for
                // the next page to try.
                newTeamsNotNull
            }
        } else {
            // Once a separator is placed, later pages keep the server order, so near and far teams
            // may mix below it.
            newTeamsNotNull
        }
    }

    private fun isRestrictedPositionNotFound() = mFoundRestrictedPosition == -1

    /**
     * Only base type 0 (an entry row) is examined; other base types such as the loading row pass
     * through. The first far row asked about while no position is recorded claims the separator
     * and records itself. After that, only the recorded position can be type 2, and only while its
     * team is still farther than the threshold. A null distance never makes a separator.
     */
    override fun getItemViewType(position: Int): Int {
        var superViewType = super.getItemViewType(position)
        // 0: team entry, 2: team entry with restriction separator
        if (superViewType == 0) {
            val team = mEntries[position]
            val distance = team?.parkings?.firstOrNull()?.distance
            if ((isRestrictedPositionNotFound() || mFoundRestrictedPosition == position) && distance != null && distance > mRestrictedDistance) {
                mFoundRestrictedPosition = position
                superViewType = 2
            } else {
                superViewType = 0
            }
        }
        return superViewType
    }

    /**
     * Entry holders are built in onCreateViewHolder by view type, so this base hook is not used
     * and returns null.
     */
    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder? = null

    /**
     * An unknown view type yields a null holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        return when (viewType) {
            1 -> onCreateLoadingViewHolder(parent)
            0 -> onCreatePublicTeamEntryViewHolder(parent)
            2 -> onCreateSeparatorEntryViewHolder(parent)
            else -> null
        }
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        // Not used
    }

    /**
     * Binding the loading row, which appears when the user scrolls to the end, triggers the next
     * page. At position 0 the list holds no entries, and no page is requested from here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                if (position != 0) {
                    loadMore(holder.itemView.context)
                }
            }
            0 -> onBindPublicTeamEntryViewHolder(
                holder as PublicTeamEntryViewHolder,
                position
            )
            // SeparatorEntryViewHolder extends the team holder, so the full team content is bound
            // for it too.
            2 -> onBindSeparatorEntryViewHolder(
                holder as SeparatorEntryViewHolder,
                position
            )
        }
    }

    /**
     * The loading row reuses the team holder class. Its nullable lookups tolerate ids that this
     * layout does not contain.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_loading, parent, false)
        return PublicTeamEntryViewHolder(view)
    }

    private fun onCreatePublicTeamEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_public_team, parent, false)
        return PublicTeamEntryViewHolder(view)
    }

    /**
     * Holders are recycled, so every view touched here is given a definite state on every branch.
     * Otherwise a previous team's values would show through.
     */
    private fun onBindPublicTeamEntryViewHolder(
        holder: PublicTeamEntryViewHolder,
        position: Int
    ) {
        val team = mEntries[position]
        // Without a name view the whole binding is skipped.
        val context = holder.name?.context ?: return

        // Set initial visibility state before doing anything more advanced
        holder.distance?.visibility = GONE
        holder.parkings?.visibility = GONE

        showPublicCarsList(holder, team?.cars)

        if (team?.cars.isNullOrEmpty()) {
            holder.teamCarsRecyclerView?.visibility = GONE
        } else {
            holder.teamCarsRecyclerView?.visibility = VISIBLE
        }

        holder.emptyView?.visibility = GONE

        WelcomeDashboardActivity.setPublicTeamImage(context, holder.teamImage, team)

        holder.name?.text = team?.name

        showTeamParkingsInfo(holder, team?.parkings)

        val minimumCarPricing = WelcomeDashboardActivity.getMinimumCarPricingForPublicTeam(team)
        // The "from" price is shown only when cents is present and nonzero. A null pricing, null
        // cents or 0 cents hides it.
        if (minimumCarPricing != null) {
            val cents = minimumCarPricing.cents
            if (cents != null && cents != 0) {
                holder.minimumPricing?.visibility = VISIBLE
                holder.minimumPricing?.text = String.format(Locale.getDefault(),"%s %s", context.getString(R.string.common_from), minimumCarPricing.formatted)
            } else {
                holder.minimumPricing?.visibility = GONE
            }
        } else {
            holder.minimumPricing?.visibility = GONE
        }

        // Only teams with an id get a register button.
        holder.registerButton?.visibility = if (team?.id != null) VISIBLE else GONE
        holder.fee?.text = PrintHelper.getSignupFeesString(context, team?.signupFee,
            team?.subscriptionCosts, team?.subscriptionRecurrence)

        val minimumAgeRequirement = team?.minimumAgeInsuranceRequirement
        // An age of 0 counts as no requirement. INVISIBLE keeps the row's layout space, unlike the
        // GONE used elsewhere.
        if (minimumAgeRequirement != null && minimumAgeRequirement != 0) {
            holder.minimumAge?.visibility = VISIBLE
            holder.minimumAge?.text = context.getString(R.string.search_teams_minimum_age_label, minimumAgeRequirement)
        } else {
            holder.minimumAge?.visibility = INVISIBLE
        }

        // The button label depends on whether the list is shown in logged-in mode; the click hands
        // this binding's team to the listener.
        holder.registerButton?.text = context.getString(if (mIsLoggedInMode) R.string.public_teams_add_team_button_title else R.string.login_register_button)
        holder.registerButton?.setOnClickListener { mOnItemClickListener?.onItemClick(it, team) }
    }

    /**
     * At most six cars reach the nested adapter. With 8 cars, numberOfMoreVehicles becomes 3 and
     * cars 0–5 are shown. With 7 cars it is 2. With exactly 6 the difference is 1: six are shown
     * and the counter stays 0. With 5 or fewer all are shown. A null list clears the nested
     * adapter.
     */
    private fun showPublicCarsList(
        holder: PublicTeamEntryViewHolder,
        publicCars: List<PublicCar>?
    ) {
        val context: Context = holder.name?.context ?: return
        // Reset first so a recycled holder does not keep the previous team's counter.
        holder.publicCarsAdapter?.numberOfMoreVehicles = 0
        // Show only 6 items and then the More item
        publicCars?.let {
            val numberOfVehicles = it.size
            val numberOfMoreVehicles = numberOfVehicles - 5
            if (numberOfMoreVehicles > 1) {
                holder.publicCarsAdapter?.numberOfMoreVehicles = numberOfMoreVehicles
                holder.publicCarsAdapter?.setEntries(publicCars.subList(0, 6))
            } else if (numberOfMoreVehicles == 1) {
                holder.publicCarsAdapter?.setEntries(publicCars.subList(0, 6))
            } else {
                holder.publicCarsAdapter?.setEntries(
                    publicCars
                )
            }
        } ?: run {
            holder.publicCarsAdapter?.setEntries(null)
        }
        // The nested adapter redraws from the entries just set.
        holder.publicCarsAdapter?.reload(context, false)
    }

    /**
     * Distance and parking count come from the first parking only. The "show all" entry appears
     * only when there are two or more parkings.
     */
    private fun showTeamParkingsInfo(holder: PublicTeamEntryViewHolder, parkings: List<Parking>?) {
        val context = holder.name?.context ?: return
        if (parkings == null || parkings.isEmpty()) {
            // Hide distance and parkings number when the team has no parkings
            holder.distance?.visibility = GONE
            holder.parkings?.visibility = GONE
        } else {
            // Show first parking info by default
            val firstParking = parkings[0]
            if (parkings.size > 1) {
                holder.parkings?.visibility = VISIBLE
                holder.parkings?.text = context.getString(R.string.search_teams_parkings_show_all_button, parkings.size)
                holder.parkings?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,
                        R.drawable.ic_parking_sign_black_24dp), null, null, null)
                holder.parkings?.setOnClickListener { v: View? ->
                    showParkingSlotsDialog(
                        context, parkings
                    )
                }
            } else {
                holder.parkings?.visibility = GONE
                // Clearing the listener stops a recycled row from opening the previous team's
                // parking dialog.
                holder.parkings?.setOnClickListener(null)
            }

            if (firstParking.distance != null) {
                // The distance value is printed as is, with no rounding.
                holder.distance?.text = String.format("%s km", firstParking.distance)
                holder.distance?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,
                        R.drawable.ic_location_search_black_24dp), null, null, null)
                holder.distance?.visibility = VISIBLE
            } else {
                holder.distance?.visibility = GONE
            }
        }
    }

    /**
     * Each parking becomes "street number" on one line and "zipcode town" on the next, plus a
     * distance line when known. Entries are separated by a blank line, with none after the last. A
     * null street number prints as empty.
     */
    private fun showParkingSlotsDialog(context: Context?, parkings: List<Parking>) {
        if (context == null) return
        val dialogBuilder = MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
        dialogBuilder.setTitle(context.getString(R.string.search_teams_parkings_list_dialog_title))
        val sb = StringBuilder()
        for (i in parkings.indices) {
            val parking = parkings[i]
            sb.append(
                String.format(
                    Locale.getDefault(),
                    "%s %s\n%s %s",
                    parking.street,
                    parking.streetNumber ?: "",
                    parking.zipcode,
                    parking.town
                )
            )
            if (parking.distance != null) sb.append(
                String.format("\n%s km", parking.distance)
            )
            if (i < parkings.size - 1) {
                sb.append("\n\n")
            }
        }
        dialogBuilder.setMessage(sb.toString())
        dialogBuilder.setPositiveButton(android.R.string.ok, null)
        dialogBuilder.show()
    }

    private fun onCreateSeparatorEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_public_team_restriction_separator, parent, false)
        return SeparatorEntryViewHolder(view)
    }

    /**
     * Binds the full team content first, then the notice above it. The notice text depends on
     * whether the search used the current location, and the "<distance> km" part is set in bold.
     */
    private fun onBindSeparatorEntryViewHolder(holder: SeparatorEntryViewHolder, position: Int) {
        onBindPublicTeamEntryViewHolder(holder, position)
        val context = holder.name?.context ?: return

        val restrictedDistance = String.format(Locale.getDefault(), "%d", mRestrictedDistance)
        if (mIsCurrentLocation) {
            holder.separatorDistance.text = context.getString(R.string.search_results_public_teams_current_location_restriction_text, restrictedDistance)
        } else {
            holder.separatorDistance.text = context.getString(R.string.search_results_public_teams_restriction_text, restrictedDistance)
        }
        holder.separatorDistance.text?.let {
            PrintHelper.setStyleOnPartOfTextView(holder.separatorDistance, it.toString(), "$restrictedDistance km", Typeface.BOLD)
        }
    }

    /**
     * Open so the separator holder can add its own view on top of the shared team fields.
     */
    open class PublicTeamEntryViewHolder(itemView: View) :
        ViewHolder(itemView) {
        val teamImage: CircleImageView? = itemView.findViewById(R.id.public_team_image)
        val name: TextView? = itemView.findViewById(R.id.public_team_name)
        val distance: TextView? = itemView.findViewById(R.id.distance)
        val parkings: TextView? = itemView.findViewById(R.id.parkings_number)
        val registerButton: Button? = itemView.findViewById(R.id.register_button)
        val minimumPricing: TextView? = itemView.findViewById(R.id.minimum_pricing)
        val fee: TextView? = itemView.findViewById(R.id.fee)
        val minimumAge: TextView? = itemView.findViewById(R.id.minimum_age)
        val emptyView: View? = itemView.findViewById(R.id.empty)
        val teamCarsRecyclerView: RecyclerView? = itemView.findViewById(R.id.team_cars)
        /**
         * Each holder owns one nested cars adapter, created with the holder and reused across
         * binds.
         */
        var publicCarsAdapter : PublicCarsAdapter? = PublicCarsAdapter()

        /**
         * The horizontal cars list is wired once per holder. Disabling nested scrolling keeps it
         * from competing with the outer list's vertical scrolling.
         */
        init {
            teamCarsRecyclerView?.let {
                it.addItemDecoration(MarginItemDecoration(it.context.resources.getDimensionPixelSize(R.dimen.material_horizontal_margin), 1, 0))
                it.isNestedScrollingEnabled = false
                it.adapter = publicCarsAdapter
                publicCarsAdapter?.applyEmptyState(it, emptyView)
                it.itemAnimator = DefaultItemAnimator()
                publicCarsAdapter?.applyScrollListener(it, LinearLayoutManager(itemView.context,
                        LinearLayoutManager.HORIZONTAL,
                        false))
            }
        }
    }

    class SeparatorEntryViewHolder(itemView: View) :
        PublicTeamEntryViewHolder(itemView) {
        /**
         * Declared non-null, so the separator layout must contain separator_distance or creating
         * the holder fails.
         */
        val separatorDistance: TextView = itemView.findViewById(R.id.separator_distance)
    }
}
