/*
 * Server success flag decoded from JSON.
 */
package com.nornetec.data.net.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiSuccess extends ApiResponse {

    @Expose
    @SerializedName("success")
    private int success;

    /**
     * True only for exactly 1; 0, other values or a missing field give false.
     */
    public boolean isSuccess() {
        return success == 1;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
