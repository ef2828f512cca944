/*
 * Maps booking state strings from backend JSON to constants. Jackson calls fromStringValue when
 * reading, and toString gives back each constant's string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Booking states. Each constant keeps its exact wire string, and toString returns it.
 */
public enum EnumBookingState {
    NEEDS_APPROVAL("needs_approval"),
    UPCOMING("upcoming"),
    RUNNING("running"),
    DELAYED("delayed"),
    FINISHED("finished"),
    CANCELLED("cancelled");



    private final String value;

    EnumBookingState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        if (value != null) {
            return value;
        }
        return "";
    }

    /**
     * Null or unknown strings map to null. Only unknown ones are logged.
     */
    @JsonCreator
    protected static EnumBookingState fromStringValue(String value) {
        if (value == null) {
            return null;
        }
        // Matching is exact and case-sensitive, so "Running" or " running" falls through to the
        // warning and returns null.
        String _value = String.valueOf(value);
        if (_value.equals("needs_approval")) {
            return NEEDS_APPROVAL;
        } else if (_value.equals("upcoming")) {
            return UPCOMING;
        } else if (_value.equals("running")) {
            return RUNNING;
        } else if (_value.equals("delayed")) {
            return DELAYED;
        } else if (_value.equals("finished")) {
            return FINISHED;
        } else if (_value.equals("cancelled")) {
            return CANCELLED;
        } else {
            // The warning goes to logcat under the EnumBookingState tag and the caller gets null,
            // so a booking that carries a new state still parses with its state left null.
            Log.w("EnumBookingState", "Invalid enum value \"" + value + "\"");
        }
        return null;
    }
}
