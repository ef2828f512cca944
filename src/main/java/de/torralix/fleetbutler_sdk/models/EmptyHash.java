package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The empty answer of calls that return nothing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyHash {
}
