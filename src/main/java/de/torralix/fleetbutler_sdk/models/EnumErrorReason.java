/*
 * Maps the error-reason strings used in JSON to enum constants and back. Jackson deserializes
 * through fromStringValue, and toString gives back the snake_case string each constant was
 * declared with.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumErrorReason {
    HAS_NOT_COMPLETE_PROFILE("has_not_complete_profile"),
    HAS_NOT_VALID_LICENSE("has_not_valid_license"),
    HAS_NOT_DRIVER_CUSTOMER_DATA("has_not_driver_customer_data"),
    HAS_NOT_DRIVER_PAYMENT_DATA("has_not_driver_payment_data"),
    MUST_BE_DRIVER("must_be_driver"),
    CONFIRMATION_ERROR("confirmation_error"),
    NOT_IN_VEHICLE_PROXIMITY("not_in_vehicle_proximity"),
    AUTHORIZATION_FAILED("authorization_failed");



    private final String value;

    EnumErrorReason(String value) {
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
    protected static EnumErrorReason fromStringValue(String value) {
        if (value == null) {
            return null;
        }
        String _value = String.valueOf(value);
        if (_value.equals("has_not_complete_profile")) {
            return HAS_NOT_COMPLETE_PROFILE;
        } else if (_value.equals("has_not_valid_license")) {
            return HAS_NOT_VALID_LICENSE;
        } else if (_value.equals("has_not_driver_customer_data")) {
            return HAS_NOT_DRIVER_CUSTOMER_DATA;
        } else if (_value.equals("has_not_driver_payment_data")) {
            return HAS_NOT_DRIVER_PAYMENT_DATA;
        } else if (_value.equals("must_be_driver")) {
            return MUST_BE_DRIVER;
        } else if (_value.equals("confirmation_error")) {
            return CONFIRMATION_ERROR;
        } else if (_value.equals("not_in_vehicle_proximity")) {
            return NOT_IN_VEHICLE_PROXIMITY;
        } else if (_value.equals("authorization_failed")) {
            return AUTHORIZATION_FAILED;
        } else {
            Log.w("EnumErrorReason", "Invalid enum value \"" + value + "\"");
        }
        return null;
    }
}
