/*
 * Gson-mapped API reply that adds the activation_pin string to the ApiResponse fields. When Gson
 * is set to require @Expose, only marked fields are read.
 */
package com.nornetec.data.net.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nornetec.data.net.api.ApiResponse;

public class ResendResponse extends ApiResponse {

    @SerializedName("activation_pin")
    @Expose
    private String activationPin;

    public String getActivationPin() {
        return activationPin;
    }

    public void setActivationPin(String activationPin) {
        this.activationPin = activationPin;
    }

}
