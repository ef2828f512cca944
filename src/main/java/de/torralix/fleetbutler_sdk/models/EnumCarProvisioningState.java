/*
 * Maps the provisioning-state strings used in JSON to enum constants and back. Jackson builds
 * constants through fromStringValue, and toString returns the same lower-case string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumCarProvisioningState {
    ACTIVE("active"),
    CANCELLED("cancelled"),
    FINISHED("finished"),
    UPCOMING("upcoming");



    private final String value;

    EnumCarProvisioningState(String value) {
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
    protected static EnumCarProvisioningState fromStringValue(String value) {
        if (value == null) {
            return null;
        }
        String _value = String.valueOf(value);
        if (_value.equals("active")) {
            return ACTIVE;
        } else if (_value.equals("cancelled")) {
            return CANCELLED;
        } else if (_value.equals("finished")) {
            return FINISHED;
        } else if (_value.equals("upcoming")) {
            return UPCOMING;
        } else {
            Log.w("EnumCarProvisioningState", "Invalid enum value \"" + value + "\"");
        }
        return null;
    }
}
