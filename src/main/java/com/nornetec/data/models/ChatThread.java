/*
 * Holds one conversation thread as sent by the server, mapped from JSON keys by Gson annotations.
 * It carries the other participant, an unread count, the last ChatMessage and an optional
 * countdown. A missing countdown is what makes isHandshaked return false. It is Parcelable so it
 * can ride inside a Chat, which keeps it only in memory and in parcels.
 */
package com.nornetec.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatThread implements Parcelable {
    @Expose
    @SerializedName("id")
    private long id;

    /**
     * Boxed so that a countdown absent from the JSON stays null; isHandshaked depends on that
     * null.
     */
    @Expose
    @SerializedName("countdown")
    private Long countdown;

    @Expose
    @SerializedName("participant")
    private Session participant;

    @Expose
    @SerializedName("new_messages")
    private int newMessages;

    @Expose
    @SerializedName("last_message")
    private ChatMessage lastMessage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getCountdown() {
        return countdown;
    }

    /**
     * Takes a primitive, so it always leaves countdown non-null and isHandshaked true afterwards.
     */
    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public Session getParticipant() {
        return participant;
    }

    public void setParticipant(Session participant) {
        this.participant = participant;
    }

    public int getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(int newMessages) {
        this.newMessages = newMessages;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * True exactly when a countdown value is present, whatever its number.
     */
    public boolean isHandshaked() {
        return countdown != null;
    }

    public ChatThread() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // writeValue keeps a null countdown as null through the parcel, which a primitive
        // writeLong could not do.
        dest.writeValue(this.countdown);
        dest.writeParcelable(this.participant, flags);
        dest.writeInt(this.newMessages);
        dest.writeParcelable(this.lastMessage, flags);
    }

    protected ChatThread(Parcel in) {
        this.id = in.readLong();
        // Reads the boxed value back, so a thread parcelled without a countdown still reports
        // isHandshaked false.
        this.countdown = (Long) in.readValue(Long.class.getClassLoader());
        this.participant = in.readParcelable(Session.class.getClassLoader());
        this.newMessages = in.readInt();
        this.lastMessage = in.readParcelable(ChatMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatThread> CREATOR = new Parcelable.Creator<ChatThread>() {
        @Override
        public ChatThread createFromParcel(Parcel source) {
            return new ChatThread(source);
        }

        @Override
        public ChatThread[] newArray(int size) {
            return new ChatThread[size];
        }
    };
}
