/*
 * JSON model for a link holding an href and an optional DigitalLicenseCheckSdkPayload. It is
 * parsed with the shared object mapper from BaseModel, and unknown JSON fields are ignored.
 * Parcels carry the whole object as one JSON string, which CREATOR turns back into a Link through
 * fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link extends BaseModel {

    @JsonProperty("href")
    public String href;

    @JsonProperty("sdk_payload")
    public DigitalLicenseCheckSdkPayload sdkPayload;

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel source) {
            // The parcel must hold one JSON string. A null string gives a null Link rather than an
            // empty one.
            String str = source.readString();
            return str!=null ? fromJSON(str) : null;
        }
        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    /**
     * Returns null both for null input and for JSON that fails to parse, so callers cannot tell
     * the two cases apart.
     */
    public static Link fromJSON(String str) {
        if (str==null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(str, Link.class);
        } catch (IOException e) {
            return null;
        }
    }
    
    @Override
    public boolean equals(Object other) {
        boolean equal = false;
        if (other!=null) {
            // Objects of a subclass never compare equal to a plain Link, because the classes must
            // match exactly. Two nulls count as equal for each field.
            if (getClass().equals(other.getClass())) {
                Link obj = (Link)other;
                equal = true;
                equal = equal && ((href==null && obj.href==null) || (href!=null && href.equals(obj.href)));
                equal = equal && ((sdkPayload==null && obj.sdkPayload==null) || (sdkPayload!=null && sdkPayload.equals(obj.sdkPayload)));
            }
        }
        return equal;
    }
}
