package com.nornetec.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A titled group of sessions from the server. index and type are set on the client (type 1 world,
 * 2 around) and are not part of the JSON, but they are parcelled so refreshes can be matched.
 */
public class SessionGroup implements Parcelable {
    @Expose
    @SerializedName("title")
    private String title;

    /**
     * How many sessions the group shows.
     */
    @Expose
    @SerializedName("count")
    private int count;

    /**
     * How many sessions the group holds in total.
     */
    @Expose
    @SerializedName("session_count")
    private int sessionCount;

    @Expose
    @SerializedName("sessions")
    private ArrayList<Session> sessions;

    private int index;

    private int type;

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public ArrayList<Session> getSessions() {
        return sessions;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SessionGroup() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.count);
        dest.writeInt(this.sessionCount);
        dest.writeTypedList(this.sessions);
        dest.writeInt(this.index);
        dest.writeInt(this.type);
    }

    protected SessionGroup(Parcel in) {
        this.title = in.readString();
        this.count = in.readInt();
        this.sessionCount = in.readInt();
        this.sessions = in.createTypedArrayList(Session.CREATOR);
        this.index = in.readInt();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<SessionGroup> CREATOR = new Parcelable.Creator<SessionGroup>() {
        @Override
        public SessionGroup createFromParcel(Parcel source) {
            return new SessionGroup(source);
        }

        @Override
        public SessionGroup[] newArray(int size) {
            return new SessionGroup[size];
        }
    };
}
