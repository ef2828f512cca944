/*
 * Holds one booking read from backend JSON, with its state decoded through EnumBookingState and
 * its price as a nested Pricing. It crosses Parcels as the JSON text that BaseModel writes and
 * CREATOR parses back with fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

import java.util.Calendar;
/**
 * A booking of a car for a time range, with its state and price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Booking extends BaseModel {

    /**
     * The numbers are boxed, so an absent id or car_id stays null instead of turning into 0.
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * EnumBookingState.fromStringValue fills this field. An unknown state string such as "Running"
     * leaves it null and logs a warning, while the rest of the booking still parses.
     */
    @JsonProperty("state")
    public EnumBookingState state;

    @JsonProperty("car_id")
    public Integer carId;

    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    @JsonProperty("pricing")
    public Pricing pricing;

    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel source) {
            String str = source.readString();
            return str!=null ? fromJSON(str) : null;
        }
        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    public static Booking fromJSON(String str) {
        if (str==null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(str, Booking.class);
        } catch (IOException e) {
            // Any IOException from the mapper, including one from a malformed nested pricing,
            // gives null for the whole booking.
            return null;
        }
    }
}
