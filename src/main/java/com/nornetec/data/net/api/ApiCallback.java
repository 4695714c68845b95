/*
 * Turns Retrofit results into two callbacks a subclass implements: success for an HTTP 200 with a
 * non-null body, and failure for everything else. A 400 error body is decoded as ApiError to get
 * the server's message, and failureWithCode gets the first chance to handle its code before the
 * generic failure. Transport errors reaching onFailure are split into connection faults
 * (IOException) and other errors. User-facing text comes from string resources through AppContext.
 */
package com.nornetec.data.net.api;

import com.google.gson.Gson;
import com.nornetec.AppContext;
import com.nornetec.R;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Caller-chosen id kept with the callback for its handler to read back; it is 0 when the
     * no-arg constructor is used.
     */
    private long metaId;

    public ApiCallback() {

    }

    public ApiCallback(long metaId) {
        this.metaId = metaId;
    }

    public long getMetaId() {
        return metaId;
    }

    public void setMetaId(long metaId) {
        this.metaId = metaId;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only exactly 200 counts as success; any other 2xx such as 201 or 204 falls to the
        // generic failure at the bottom.
        if (response.code() == 200) {
            T data = response.body();
            if (data != null) {
                success(data, response);
            } else {
                failure(false, AppContext.getInstance().getString(R.string.msg_unexpected_error), null);
            }
        }
        else if (response.code() == 400) {
            // reference keeps the generic text even when message is replaced by the server's, so a
            // handler receives both.
            String errorMessageReference = AppContext.getInstance().getString(R.string.msg_unexpected_error);
            String errorMessage = errorMessageReference;
            ResponseBody body = response.errorBody();
            ApiError error = null;
            if (body != null) {
                try {
                    // Read or parse errors are only printed; error stays null and the generic
                    // message is kept.
                    error = new Gson().fromJson(body.string(), ApiError.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (error != null) {
                    errorMessage = error.getError().getMessage();
                }
                if (error != null) {
                    // A true return means the subclass handled this code, so failure is not called
                    // as well.
                    if (failureWithCode(false, errorMessage, errorMessageReference, error.getError().getCode()))
                        return;
                }
            }
            failure(false, errorMessage, errorMessageReference);
        }
        else {
            failure(false, AppContext.getInstance().getString(R.string.msg_unexpected_error), null);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // connection is true only here, for IOException failures such as no network or a timeout.
        if (t instanceof IOException) {
            failure(true, AppContext.getInstance().getString(R.string.msg_internet_error), t.getMessage());
        }
        else {
            failure(false, AppContext.getInstance().getString(R.string.msg_unexpected_error), t.getMessage());
        }
    }

    public abstract void success(T data, Response<T> response);

    public abstract void failure(boolean connection, String message, String reference);

    public boolean failureWithCode(boolean connection, String message, String reference, int code) {
        return false;
    }

}
