/*
 * Gson-mapped API reply that adds the reset_pin string to the fields inherited from ApiResponse.
 * The setter lets code fill the value directly.
 */
package com.nornetec.data.net.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nornetec.data.net.api.ApiResponse;

public class ForgotResponse extends ApiResponse {

    @SerializedName("reset_pin")
    @Expose
    private String resetPin;

    public String getResetPin() {
        return resetPin;
    }

    public void setResetPin(String resetPin) {
        this.resetPin = resetPin;
    }
}
