/*
 * Maps the maintenance-status strings used in JSON to enum constants and back. Jackson
 * deserializes through fromStringValue, and toString returns the declared lower-case string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumVehicleMaintenanceStatus {
    SCHEDULED("scheduled"),
    CANCELLED("cancelled"),
    ACTIVE("active"),
    PAST("past");



    private final String value;

    EnumVehicleMaintenanceStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        if (value != null) {
            return value;
        }
        return "";
    }

    @JsonCreator
    protected static EnumVehicleMaintenanceStatus fromStringValue(String value) {
        if (value == null) {
            return null;
        }
        String _value = String.valueOf(value);
        if (_value.equals("scheduled")) {
            return SCHEDULED;
        } else if (_value.equals("cancelled")) {
            return CANCELLED;
        } else if (_value.equals("active")) {
            return ACTIVE;
        } else if (_value.equals("past")) {
            return PAST;
        } else {
            Log.w("EnumVehicleMaintenanceStatus", "Invalid enum value \"" + value + "\"");
        }
        return null;
    }
}
