package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A way of paying that the account has set up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayinSource {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;
}
