/*
 * Reads the reply to adding a pay-in source from backend JSON and parcels it as that JSON text,
 * which CREATOR parses back through fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * The answer to adding a pay-in source: the web setup URL, when the web flow is to be used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewPayinSourceResponse extends BaseModel {

    /**
     * Null when the reply has no new_payin_source_setup_url key, so callers must check it before
     * opening it.
     */
    @JsonProperty("new_payin_source_setup_url")
    public String newPayinSourceSetupUrl;

    public static final Parcelable.Creator<NewPayinSourceResponse> CREATOR = new Parcelable.Creator<NewPayinSourceResponse>() {
        @Override
        public NewPayinSourceResponse createFromParcel(Parcel source) {
            String str = source.readString();
            // Null on either side: a string that failed to write, or one that fails to parse.
            return str!=null ? fromJSON(str) : null;
        }
        @Override
        public NewPayinSourceResponse[] newArray(int size) {
            return new NewPayinSourceResponse[size];
        }
    };

    public static NewPayinSourceResponse fromJSON(String str) {
        if (str==null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(str, NewPayinSourceResponse.class);
        } catch (IOException e) {
            // The IOException covers both malformed JSON and a value of the wrong type.
            return null;
        }
    }
}
