/*
 * Describes one action that can be run on a booking, read from backend JSON. Like the other
 * models, it is parcelled as its JSON text and rebuilt by CREATOR through fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * An action that can be run on a booking; some need a scanned QR code first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingAction extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    /**
     * Boxed, so a missing enforce_qr_code stays null. Callers must treat null apart from true and
     * false, since unboxing it throws a NullPointerException.
     */
    @JsonProperty("enforce_qr_code")
    public Boolean enforceQrCode;

    public static final Parcelable.Creator<BookingAction> CREATOR = new Parcelable.Creator<BookingAction>() {
        @Override
        public BookingAction createFromParcel(Parcel source) {
            String str = source.readString();
            // A null string means nothing usable was written, so null is returned.
            return str!=null ? fromJSON(str) : null;
        }
        @Override
        public BookingAction[] newArray(int size) {
            return new BookingAction[size];
        }
    };

    public static BookingAction fromJSON(String str) {
        if (str==null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(str, BookingAction.class);
        } catch (IOException e) {
            // Parse failures become null instead of propagating to the caller.
            return null;
        }
    }
}
