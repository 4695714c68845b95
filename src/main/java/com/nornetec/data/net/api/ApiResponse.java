/*
 * Gives response models a text form: simple class name, a space, then JSON of @Expose fields only.
 */
package com.nornetec.data.net.api;

import com.google.gson.GsonBuilder;

public class ApiResponse {

    public ApiResponse() {
    }

    /**
     * Example: an ApiSuccess with success 1 gives ApiSuccess {"success":1}.
     */
    public String toJson() {
        return this.getClass().getSimpleName() + " " + new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create().toJson(this);
    }

    public static <T> String json(T object) {
        return object.getClass().getSimpleName() + " " + new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create().toJson(object);
    }

}
