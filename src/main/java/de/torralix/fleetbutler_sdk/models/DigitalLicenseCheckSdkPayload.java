/*
 * Carries the licence and ID workflow tokens from backend JSON, nested as an IxrerexKyx that holds
 * two Workflow objects. It crosses Parcels as JSON text like the other models. It also compares by
 * that JSON form, so two separately parsed payloads with the same content count as equal.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * What the identity SDK needs for the licence check: the user's licence and ID workflows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DigitalLicenseCheckSdkPayload extends BaseModel {

    @JsonProperty("ixrerex_kyx")
    public IxrerexKyx ixrerexKyx;

    /**
     * The nested types are plain holders, not BaseModel subclasses. They are written and read only
     * as part of the outer payload's JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IxrerexKyx {
        @JsonProperty("license_workflow")
        public Workflow licenseWorkflow;

        @JsonProperty("id_workflow")
        public Workflow idWorkflow;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Workflow {
        /**
         * Either workflow, or its status and token, stays null when the JSON omits it.
         */
        @JsonProperty("status")
        public String status;

        @JsonProperty("token")
        public String token;
    }

    public static final Parcelable.Creator<DigitalLicenseCheckSdkPayload> CREATOR = new Parcelable.Creator<DigitalLicenseCheckSdkPayload>() {
        @Override
        public DigitalLicenseCheckSdkPayload createFromParcel(Parcel source) {
            String str = source.readString();
            return str!=null ? fromJSON(str) : null;
        }
        @Override
        public DigitalLicenseCheckSdkPayload[] newArray(int size) {
            return new DigitalLicenseCheckSdkPayload[size];
        }
    };

    public static DigitalLicenseCheckSdkPayload fromJSON(String str) {
        if (str==null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(str, DigitalLicenseCheckSdkPayload.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Equal when both write the same JSON tree.
     */
    @Override
    public boolean equals(Object other) {
        // Both sides are turned into Jackson trees and the trees are compared. This way the nested
        // Workflow objects, which define no equals of their own, still compare by content: two
        // payloads whose license_workflow has the same status and token are equal. The exact class
        // check keeps a subclass instance from equalling a parent instance.
        return other!=null && getClass().equals(other.getClass())
                && getObjectMapper().valueToTree(this).equals(getObjectMapper().valueToTree(other));
    }
}
