/*
 * Turns a Facebook Graph "me" answer or a Google sign-in result into a SocialProfile of email, id
 * and name, and reports progress through one of two callback interfaces. Each path calls its
 * started method first, then an error, parsing-error or success method. The Facebook path finishes
 * asynchronously, inside the Graph request callback. The Google path runs synchronously on a
 * result the caller already holds. SocialProfile has no setters, and its email and name may be
 * null.
 */
package com.nornetec.helpers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.nornetec.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Facebook or Google sign-in into the profile the app's own social login sends.
 */
public class SocialHelper {

    /**
     * The load error carries the Graph error object, and the parsing error carries the JSON
     * exception's message.
     */
    public interface FacebookLoadingCallback {
        void onFacebookLoadingStarted();

        void onFacebookLoadingError(FacebookRequestError error);

        void onFacebookParsingError(String errorText);

        void onFacebookProfileLoadingSuccess(SocialProfile socialProfile);
    }

    /**
     * Both error methods receive text: the sign-in status message or the generic error string.
     */
    public interface GoogleLoadingCallback {
        void onGoogleLoadingStarted();

        void onGoogleLoadingError(String errorText);

        void onGoogleParsingError(String errorText);

        void onGoogleProfileLoadingSuccess(SocialProfile socialProfile);
    }

    public static class SocialProfile {
        private String email;
        private String id;
        private String name;

        public SocialProfile(String email, String id, String name) {
            this.email = email;
            this.id = id;
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Asks the Graph API for the signed-in user's id, name and email. The email is optional on
     * Facebook, so a missing one comes through as null; a missing id is a parsing error.
     */
    public static void loadFacebookProfile(final FacebookLoadingCallback callback) {
        callback.onFacebookLoadingStarted();
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A Graph error is reported as it is, and the JSON object is not read.
                if (response.getError() != null) {
                    callback.onFacebookLoadingError(response.getError());
                    return;
                }
                try {
                    // Arguments are passed in the constructor's order: email, id, name. getString
                    // throws JSONException for a missing id, which goes to the catch below.
                    callback.onFacebookProfileLoadingSuccess(new SocialProfile(
                            object.optString("email", null), object.getString("id"), object.optString("name", null)));
                } catch (JSONException e) {
                    callback.onFacebookParsingError(e.getMessage());
                }
            }
        });
        Bundle parameters = new Bundle();
        // The parameters must be set before executeAsync sends the request.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * A failed sign-in reports the status message, or the generic error when it has none.
     */
    public static void handleGoogleSignInResult(Context context, GoogleSignInResult result, GoogleLoadingCallback callback) {
        callback.onGoogleLoadingStarted();
        if (result == null || !result.isSuccess()) {
            // A null result gives no message, and TextUtils.isEmpty treats null and "" alike, so
            // either falls back to msg_unexpected_error.
            String message = result != null ? result.getStatus().getStatusMessage() : null;
            callback.onGoogleLoadingError(TextUtils.isEmpty(message) ? context.getString(R.string.msg_unexpected_error) : message);
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        // A successful sign-in without an account or an id is a parsing error, so the
        // SocialProfile built on this path always has an id.
        if (account == null || account.getId() == null) {
            callback.onGoogleParsingError(context.getString(R.string.msg_unexpected_error));
            return;
        }
        // The email and display name pass through as they are and may be null.
        callback.onGoogleProfileLoadingSuccess(new SocialProfile(account.getEmail(), account.getId(), account.getDisplayName()));
    }
}
