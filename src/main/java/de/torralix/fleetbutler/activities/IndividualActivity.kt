package de.torralix.fleetbutler.activities

/**
 * A screen of its own, opened from the side, with the base exit transition; up closes it.
 */
abstract class IndividualActivity : BaseActivity() {

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
