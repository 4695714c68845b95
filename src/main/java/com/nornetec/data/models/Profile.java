/*
 * Converts the account profile to and from JSON with Gson, using only fields marked @Expose in
 * both directions.
 */
package com.nornetec.data.models;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account's profile. account_type is "email", "facebook" or "google".
 */
public class Profile {
    @Expose
    @SerializedName("full_name")
    private String fullName;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * yyyy-MM-dd
     */
    @Expose
    @SerializedName("date_of_birth")
    private String dateOfBirth;

    @Expose
    @SerializedName("account_type")
    private String accountType;

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getAccountType() {
        return accountType;
    }

    /**
     * Builds a new Gson on each call, with the same exclusion as fromJson, so a written profile
     * reads back with the same four fields.
     */
    public String toJson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    /**
     * With Gson, keys that match no field are ignored and missing ones leave their fields null.
     */
    public static Profile fromJson(String json) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, Profile.class);
    }
}
