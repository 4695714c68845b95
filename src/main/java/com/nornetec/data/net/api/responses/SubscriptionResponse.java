/*
 * Holds one UserSubscription, read by Gson from the user_subscription key, and lets it travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the same field in the same order. Android uses CREATOR to rebuild instances from a Parcel.
 */
package com.nornetec.data.net.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nornetec.data.models.UserSubscription;

public class SubscriptionResponse implements Parcelable {

    @SerializedName("user_subscription")
    @Expose
    private UserSubscription userSubscription;

    public UserSubscription getUserSubscription() {
        return userSubscription;
    }

    public void setUserSubscription(UserSubscription userSubscription) {
        this.userSubscription = userSubscription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.userSubscription, flags);
    }

    public SubscriptionResponse() {
    }

    protected SubscriptionResponse(Parcel in) {
        // Reads with the UserSubscription class loader so the nested Parcelable class can be
        // resolved. A null written by writeParcelable comes back as null.
        this.userSubscription = in.readParcelable(UserSubscription.class.getClassLoader());
    }

    public static final Creator<SubscriptionResponse> CREATOR = new Creator<SubscriptionResponse>() {
        @Override
        public SubscriptionResponse createFromParcel(Parcel source) {
            return new SubscriptionResponse(source);
        }

        @Override
        public SubscriptionResponse[] newArray(int size) {
            return new SubscriptionResponse[size];
        }
    };
}
