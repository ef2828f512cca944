/*
 * Reads a booking's price from backend JSON into a total plus two lists of named amounts. Each
 * amount is a Price that pairs cents with ready-formatted text. It is parcelled as JSON text and
 * rebuilt by CREATOR through fromJSON, and the nested types travel inside that text.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

import java.util.List;
/**
 * The price of a booking: its total, the lines it is made of, and the fees.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pricing extends BaseModel {

    @JsonProperty("total_to_pay")
    public Price totalToPay;

    /**
     * The lines and fees lists share the Line type, and either list is null, not empty, when its
     * key is missing.
     */
    @JsonProperty("lines")
    public List<Line> lines;

    @JsonProperty("fees")
    public List<Line> fees;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Price {
        /**
         * The two fields are read independently. Nothing here derives formatted from cents, so
         * both come exactly as the backend sent them.
         */
        @JsonProperty("cents")
        public Integer cents;

        @JsonProperty("formatted")
        public String formatted;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Line {
        @JsonProperty("name")
        public String name;

        @JsonProperty("amount")
        public Price amount;
    }

    public static final Parcelable.Creator<Pricing> CREATOR = new Parcelable.Creator<Pricing>() {
        @Override
        public Pricing createFromParcel(Parcel source) {
            String str = source.readString();
            return str!=null ? fromJSON(str) : null;
        }
        @Override
        public Pricing[] newArray(int size) {
            return new Pricing[size];
        }
    };

    public static Pricing fromJSON(String str) {
        if (str==null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(str, Pricing.class);
        } catch (IOException e) {
            // A malformed nested line or price fails the whole parse and gives null.
            return null;
        }
    }
}
