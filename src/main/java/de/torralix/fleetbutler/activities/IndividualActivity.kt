package de.torralix.fleetbutler.activities

/**
 * A screen of its own, opened from the side, with the base exit transition.
 */
abstract class IndividualActivity : BaseActivity()
