package de.torralix.fleetbutler.activities

/**
 * An individual screen of the car connection flows.
 */
abstract class IndividualBluetoothConnectionAwareActivity : IndividualActivity()
