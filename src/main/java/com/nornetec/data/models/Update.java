package com.nornetec.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to the version check. update_type "force" makes the update mandatory.
 */
public class Update {
    @Expose
    @SerializedName("version")
    private int version;

    @Expose
    @SerializedName("update_type")
    private String updateType;

    public int getVersion() {
        return version;
    }

    public String getUpdateType() {
        return updateType;
    }
}
