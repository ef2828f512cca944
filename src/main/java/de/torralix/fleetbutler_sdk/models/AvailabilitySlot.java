/*
 * Reads the range a booking may move within from backend JSON and passes it through Parcels as
 * that JSON text, which BaseModel writes and CREATOR reads back via fromJSON.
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
 * The free time around a booking in which its range can move. A null until is open-ended.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailabilitySlot extends BaseModel {

    /**
     * Jackson fills both Calendars from the JSON, and the shared mapper writes them back as date
     * text rather than epoch numbers, so a parcel round trip reads the same form it wrote.
     */
    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    public static final Parcelable.Creator<AvailabilitySlot> CREATOR = new Parcelable.Creator<AvailabilitySlot>() {
        @Override
        public AvailabilitySlot createFromParcel(Parcel source) {
            String str = source.readString();
            return str!=null ? fromJSON(str) : null;
        }
        @Override
        public AvailabilitySlot[] newArray(int size) {
            return new AvailabilitySlot[size];
        }
    };

    public static AvailabilitySlot fromJSON(String str) {
        if (str==null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(str, AvailabilitySlot.class);
        } catch (IOException e) {
            // Unreadable input, such as a date Jackson cannot parse, yields null for the whole
            // slot, so a null result is a different case from a slot whose until is null.
            return null;
        }
    }
}
