package com.nornetec.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reason a user can give when reporting another.
 */
public class Reason {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("reason")
    private String reason;

    public long getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
