/*
 * Reacts to Firebase issuing a new instance-ID token by saving it in AuthStore. If a user is
 * signed in, it then calls signOn with the stored access token, the new push token and the
 * platform. A successful reply for an activated account replaces the stored access token and
 * profile. Failures are ignored.
 */
package com.nornetec.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.nornetec.AppContext;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.content.Config;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.responses.LoginResponse;

import retrofit2.Response;

public class PushInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "FCM";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");
        // Store the token and register it with the server again.
        AuthStore.setPushToken(this, refreshedToken);

        silentLogin();
    }

    private void silentLogin() {
        // When the user is not authorized, the new token is only stored and no request is made.
        if (AuthStore.isAuthorized(this)) {
            AppContext.getApiService(this)
                    .signOn(AuthStore.getAccessToken(this), AuthStore.getPushToken(this), Config.PLATFORM).enqueue(new ApiCallback<LoginResponse>() {
                @Override
                public void success(LoginResponse response, Response<LoginResponse> callResponse) {
                    // A reply for an account that is not activated leaves the stored access token
                    // and profile unchanged.
                    if (response.isActivated()) {
                        AuthStore.setAccessToken(PushInstanceIdService.this, response.getAccessToken());
                        DataStore.setProfile(PushInstanceIdService.this, response.getProfile());
                    }

                }

                @Override
                public void failure(boolean connection, String message, String reference) {

                }
            });
        }
    }
}
