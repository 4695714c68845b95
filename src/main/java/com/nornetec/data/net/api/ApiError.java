/*
 * Gson target for an error body. error stays null when the JSON has no "error" key, and code stays
 * 0 when "code" is absent.
 */
package com.nornetec.data.net.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body of a 400 answer: {"error":{"code":N,"message":"..."}}.
 */
public class ApiError {

    @Expose
    @SerializedName("error")
    private ErrorObject error;

    public ErrorObject getError() {
        return error;
    }

    /**
     * Static, so Gson can create it without an enclosing ApiError instance.
     */
    public static class ErrorObject {
        @Expose
        @SerializedName("code")
        private int code;

        /**
         * Shown to the user.
         */
        @Expose
        @SerializedName("message")
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
