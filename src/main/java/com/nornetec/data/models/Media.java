/*
 * Holds one media item as named in JSON by its Gson annotations and passes it between components
 * as a Parcelable. writeToParcel and the Parcel constructor move the same seven fields in the same
 * order, and CREATOR relies on that order to rebuild the item.
 */
package com.nornetec.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One picture, video or voice note. tag names the session slot it fills: center, left or right.
 */
public class Media implements Parcelable {
    @Expose
    @SerializedName("id")
    private long mediaId;

    /**
     * "image", "video" or "audio".
     */
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("thumb")
    private String thumb;

    /**
     * Shown as sent, for example "0:05".
     */
    @Expose
    @SerializedName("duration")
    private String duration;

    /**
     * In kB.
     */
    @Expose
    @SerializedName("size")
    private long size;

    @Expose
    @SerializedName("tag")
    private String tag;

    public long getMediaId() {
        return mediaId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    /**
     * An exact, case-sensitive match: null or any other value gives false. There is no video check
     * here.
     */
    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isAudio() {
        return "audio".equals(type);
    }

    /**
     * Leaves every field at its default: 0 for the numbers, null for the strings.
     */
    public Media() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract with Media(Parcel), so a new field must be added at the same
     * place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mediaId);
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.thumb);
        dest.writeString(this.duration);
        dest.writeLong(this.size);
        dest.writeString(this.tag);
    }

    /**
     * Reads the values back in the order writeToParcel wrote them; a mismatch shifts every later
     * field.
     */
    protected Media(Parcel in) {
        this.mediaId = in.readLong();
        this.type = in.readString();
        this.url = in.readString();
        this.thumb = in.readString();
        this.duration = in.readString();
        this.size = in.readLong();
        this.tag = in.readString();
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
