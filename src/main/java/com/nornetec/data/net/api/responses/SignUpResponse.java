/*
 * Gson-mapped API reply that extends ApiResponse with an activation flag, an activation PIN and an
 * access token. Each is read from its snake_case JSON key.
 */
package com.nornetec.data.net.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nornetec.data.net.api.ApiResponse;

public class SignUpResponse extends ApiResponse {

    @SerializedName("activated")
    @Expose
    private int activated;

    @SerializedName("activation_pin")
    @Expose
    private String activationPin;

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    public int getActivated() {
        return activated;
    }

    /**
     * Only the exact value 1 counts as activated. A value of 0 or 2 gives false, and so does a
     * missing key, which leaves the int at its default 0.
     */
    public boolean isActivated() {
        return activated == 1;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public String getActivationPin() {
        return activationPin;
    }

    public void setActivationPin(String activationPin) {
        this.activationPin = activationPin;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
