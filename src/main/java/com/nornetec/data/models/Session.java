package com.nornetec.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A user's session. The default, left and right media are picked from medias by their tag.
 */
public class Session implements Parcelable {
    @Expose
    @SerializedName("id")
    private long sessionId;

    @Expose
    @SerializedName("nickname")
    private String nickname;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Kept as the raw int from JSON. isElite() treats 1 as true.
     */
    @Expose
    @SerializedName("elite")
    private int elite;

    @Expose
    @SerializedName("medias")
    private ArrayList<Media> medias;

    @Expose
    @SerializedName("country")
    private Country country;

    public long getSessionId() {
        return sessionId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatus() {
        return status;
    }

    public boolean isElite() {
        return elite == 1;
    }

    public ArrayList<Media> getMedias() {
        return medias;
    }

    public Country getCountry() {
        return country;
    }

    public Media getDefaultMedia() {
        return getMedia("center");
    }

    public Media getMediaLeft() {
        return getMedia("left");
    }

    public Media getMediaRight() {
        return getMedia("right");
    }

    /**
     * The first media with the given tag, or null when the slot is empty.
     */
    private Media getMedia(String tag) {
        if (medias != null) {
            for (Media media : medias) {
                if (tag.equals(media.getTag())) return media;
            }
        }
        return null;
    }

    /**
     * Plain JSON of the exposed fields, read back by fromJson.
     */
    public String toJson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    public static Session fromJson(String json) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, Session.class);
    }

    public static class Country {
        @Expose
        @SerializedName("country_flag")
        private String countryFlag;

        public String getCountryFlag() {
            return countryFlag;
        }
    }

    public Session() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The country travels as a presence flag and its country flag, so a null country stays null.
     * Order must match the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sessionId);
        dest.writeString(this.nickname);
        dest.writeString(this.status);
        dest.writeInt(this.elite);
        dest.writeTypedList(this.medias);
        dest.writeInt(this.country == null ? 0 : 1);
        if (this.country != null) dest.writeString(this.country.countryFlag);
    }

    protected Session(Parcel in) {
        this.sessionId = in.readLong();
        this.nickname = in.readString();
        this.status = in.readString();
        this.elite = in.readInt();
        this.medias = in.createTypedArrayList(Media.CREATOR);
        if (in.readInt() == 1) {
            this.country = new Country();
            this.country.countryFlag = in.readString();
        }
    }

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
