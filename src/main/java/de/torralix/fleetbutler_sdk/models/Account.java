package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed-in account, with its session and calendar subscription link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Account {

    @JsonProperty("email")
    public String email;

    @JsonProperty("session_token")
    public String sessionToken;

    @JsonProperty("calendar_subscription_url")
    public String calendarSubscriptionUrl;
}
