/*
 * A subscription plan that Gson fills from the JSON keys product_id, title and priority, and that
 * can pass between Android components as a Parcelable. The public no-argument constructor lets
 * Gson create it. writeToParcel and the Parcel constructor must handle the three fields in the
 * same order: string, string, int. CREATOR is what Parcel reading uses to rebuild the object.
 */
package com.nornetec.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A subscription plan. product_id is the store sku; priority 1 is basic and 2 elite.
 */
public class Subscription implements Parcelable {
    @Expose
    @SerializedName("product_id")
    private String productId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("priority")
    private int priority;

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public Subscription() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor below, so a new field goes at the same
        // position in both.
        dest.writeString(this.productId);
        dest.writeString(this.title);
        dest.writeInt(this.priority);
    }

    protected Subscription(Parcel in) {
        this.productId = in.readString();
        this.title = in.readString();
        this.priority = in.readInt();
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel source) {
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
