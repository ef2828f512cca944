/*
 * Two-valued mapping between the maintenance-scope strings "global" and "team" and their
 * constants, used by Jackson through fromStringValue.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumVehicleMaintenanceScope {
    GLOBAL("global"),
    TEAM("team");



    private final String value;

    EnumVehicleMaintenanceScope(String value) {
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
    protected static EnumVehicleMaintenanceScope fromStringValue(String value) {
        if (value == null) {
            return null;
        }
        String _value = String.valueOf(value);
        if (_value.equals("global")) {
            return GLOBAL;
        } else if (_value.equals("team")) {
            return TEAM;
        } else {
            Log.w("EnumVehicleMaintenanceScope", "Invalid enum value \"" + value + "\"");
        }
        return null;
    }
}
