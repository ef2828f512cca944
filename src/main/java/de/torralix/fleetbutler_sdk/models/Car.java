package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A car, with whether it is free for the asked range and why not.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Car {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("available")
    public Boolean available;

    @JsonProperty("unavailability_reason")
    public String unavailabilityReason;
}
