/*
 * Carries two UserSubscription objects, mapped by Gson from user_subscription_1 and
 * user_subscription_2, and makes them Parcelable so the pair can be passed in intents or bundles.
 * The Parcel constructor reads back exactly what writeToParcel wrote, so the two methods must stay
 * in step.
 */
package com.nornetec.data.net.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nornetec.data.models.UserSubscription;

public class SubscriptionsResponse implements Parcelable {

    @SerializedName("user_subscription_1")
    @Expose
    private UserSubscription userSubscription1;

    @SerializedName("user_subscription_2")
    @Expose
    private UserSubscription userSubscription2;

    public UserSubscription getUserSubscription1() {
        return userSubscription1;
    }

    public void setUserSubscription1(UserSubscription userSubscription1) {
        this.userSubscription1 = userSubscription1;
    }

    public UserSubscription getUserSubscription2() {
        return userSubscription2;
    }

    public void setUserSubscription2(UserSubscription userSubscription2) {
        this.userSubscription2 = userSubscription2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, first then second, is the contract the Parcel constructor depends on.
        // Swapping the order on either side would swap the two subscriptions on restore.
        dest.writeParcelable(this.userSubscription1, flags);
        dest.writeParcelable(this.userSubscription2, flags);
    }

    public SubscriptionsResponse() {
    }

    protected SubscriptionsResponse(Parcel in) {
        // Reads in the same order as writeToParcel, so a new field has to be added at the same
        // position in both methods.
        this.userSubscription1 = in.readParcelable(UserSubscription.class.getClassLoader());
        this.userSubscription2 = in.readParcelable(UserSubscription.class.getClassLoader());
    }

    public static final Creator<SubscriptionsResponse> CREATOR = new Creator<SubscriptionsResponse>() {
        @Override
        public SubscriptionsResponse createFromParcel(Parcel source) {
            return new SubscriptionsResponse(source);
        }

        @Override
        public SubscriptionsResponse[] newArray(int size) {
            return new SubscriptionsResponse[size];
        }
    };
}
