package com.nornetec.data.net.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nornetec.data.models.Profile;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiResponse;

/**
 * Activation result: the access_token, the open session (null when there is none) and the
 * profile.
 */
public class ActivateResponse extends ApiResponse {

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("session")
    @Expose
    private Session session;

    @SerializedName("profile")
    @Expose
    private Profile profile;

    public String getAccessToken() {
        return accessToken;
    }

    public Session getSession() {
        return session;
    }

    public Profile getProfile() {
        return profile;
    }

}
