/*
 * Holds one message as it arrives in server JSON, with each field mapped to a JSON key through
 * Gson annotations. It carries the sender as a Session and an optional Media attachment. The
 * attachment decides the reported message type: plain text without media, or the media's own type.
 * Instances are Parcelable, including the nested sender and media, so a whole message can be
 * passed between Android components.
 */
package com.nornetec.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatMessage implements Parcelable {
    @Expose
    @SerializedName("id")
    private long messageId;

    @Expose
    @SerializedName("chat_id")
    private long chatId;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("message_time")
    private long messageTime;

    @Expose
    @SerializedName("iseeyou")
    private int iSeeYou;

    /**
     * Nested sender profile, deserialized as a Session and parcelled with it.
     */
    @Expose
    @SerializedName("sender")
    private Session sender;

    /**
     * Left null for a text-only message; getMessageType and getMediaUrl branch on that.
     */
    @Expose
    @SerializedName("media")
    private Media media;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public int getiSeeYou() {
        return iSeeYou;
    }

    public void setiSeeYou(int iSeeYou) {
        this.iSeeYou = iSeeYou;
    }

    public Session getSender() {
        return sender;
    }

    public void setSender(Session sender) {
        this.sender = sender;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Without media this returns Message.TYPE_TEXT; otherwise it returns the attachment's own type
     * string.
     */
    public String getMessageType() {
        return media == null ? Message.TYPE_TEXT : media.getType();
    }

    /**
     * Returns null rather than failing when there is no attachment.
     */
    public String getMediaUrl() {
        return media == null ? null : media.getUrl();
    }

    public ChatMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.messageId);
        dest.writeLong(this.chatId);
        dest.writeString(this.message);
        dest.writeLong(this.messageTime);
        dest.writeInt(this.iSeeYou);
        dest.writeParcelable(this.sender, flags);
        dest.writeParcelable(this.media, flags);
    }

    /**
     * Reads fields in writeToParcel's order, using each nested type's class loader for sender and
     * media.
     */
    protected ChatMessage(Parcel in) {
        this.messageId = in.readLong();
        this.chatId = in.readLong();
        this.message = in.readString();
        this.messageTime = in.readLong();
        this.iSeeYou = in.readInt();
        this.sender = in.readParcelable(Session.class.getClassLoader());
        this.media = in.readParcelable(Media.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
