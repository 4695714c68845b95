/*
 * A user's subscription as Gson reads it from JSON, with the nested Subscription plan; it can be
 * parcelled or round-tripped through JSON text. Equality and hash depend only on id, so copies
 * with a different expiry or update time count as equal, for example in sets or list lookups.
 * toJson and fromJson use the same Expose-only Gson setup, so a string from toJson restores every
 * annotated field. The parcel writer and reader must keep one field order.
 */
package com.nornetec.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's subscription to a plan. Two copies are the same subscription when their ids match.
 */
public class UserSubscription implements Parcelable {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("subscription")
    private Subscription subscription;

    /**
     * Kept as the raw int from JSON. isExpired() treats 1 as true.
     */
    @Expose
    @SerializedName("expired")
    private int expired;

    /**
     * Epoch seconds of the last change on the server.
     */
    @Expose
    @SerializedName("update_at")
    private long updateAt;

    @Expose
    @SerializedName("purchase_token_hash")
    private String purchaseTokenHash;

    public Subscription getSubscription() {
        return subscription;
    }

    public boolean isExpired() {
        return expired == 1;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public String getPurchaseTokenHash() {
        return purchaseTokenHash;
    }

    /**
     * The plan's priority; the subscription must not be null.
     */
    public int getPriority() {
        return subscription.getPriority();
    }

    @Override
    public boolean equals(Object o) {
        // Any other type, and null, gives false, because instanceof is false for null.
        return o instanceof UserSubscription && ((UserSubscription) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, so equal ids give
        // equal hashes; an id of 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

    public String toJson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    public static UserSubscription fromJson(String json) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, UserSubscription.class);
    }

    public UserSubscription() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // The plan is written as a nested Parcelable, so reading it needs Subscription's class
        // loader to find its CREATOR.
        dest.writeParcelable(this.subscription, flags);
        dest.writeInt(this.expired);
        dest.writeLong(this.updateAt);
        dest.writeString(this.purchaseTokenHash);
    }

    protected UserSubscription(Parcel in) {
        this.id = in.readLong();
        // Gives null when the plan was null on writing, and getPriority would then throw.
        this.subscription = in.readParcelable(Subscription.class.getClassLoader());
        this.expired = in.readInt();
        this.updateAt = in.readLong();
        this.purchaseTokenHash = in.readString();
    }

    public static final Parcelable.Creator<UserSubscription> CREATOR = new Parcelable.Creator<UserSubscription>() {
        @Override
        public UserSubscription createFromParcel(Parcel source) {
            return new UserSubscription(source);
        }

        @Override
        public UserSubscription[] newArray(int size) {
            return new UserSubscription[size];
        }
    };
}
