package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.R

/**
 * A screen that enters from the bottom (its callers animate that) and leaves the same way.
 */
abstract class ModalActivity : BaseActivity() {

    override fun overridePendingTransitionExit() {
        overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom)
    }
}
