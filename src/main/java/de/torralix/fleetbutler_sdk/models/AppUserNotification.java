/*
 * Reads a user notification from backend JSON and passes it between Android components as a Parcel
 * holding that same JSON text, which BaseModel writes and CREATOR parses back through fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * A message for the user, with an optional URL to open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUserNotification extends BaseModel {

    /**
     * Each field stays null when the JSON lacks its key, and unknown keys are skipped instead of
     * failing the parse.
     */
    @JsonProperty("title")
    public String title;

    @JsonProperty("message")
    public String message;

    @JsonProperty("url")
    public String url;

    public static final Parcelable.Creator<AppUserNotification> CREATOR = new Parcelable.Creator<AppUserNotification>() {
        @Override
        public AppUserNotification createFromParcel(Parcel source) {
            String str = source.readString();
            // A null string comes back when toJSON failed on the writing side, and then null is
            // returned instead of an object.
            return str!=null ? fromJSON(str) : null;
        }
        @Override
        public AppUserNotification[] newArray(int size) {
            return new AppUserNotification[size];
        }
    };

    public static AppUserNotification fromJSON(String str) {
        if (str==null) {
            return null;
        }
        try {
            // Malformed JSON or a type mismatch surfaces as an IOException, so callers get null
            // and must check for it instead of catching anything.
            return getObjectMapper().readValue(str, AppUserNotification.class);
        } catch (IOException e) {
            return null;
        }
    }
}
