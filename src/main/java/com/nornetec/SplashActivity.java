/*
 * Shows a splash layout, logs the app's signing-key hashes, starts a background re-login, and then
 * opens home, intro or login. An authorized user goes to home; otherwise the intro flag picks
 * intro or login. A push-open intent is routed at once with its action and extras forwarded, while
 * a normal launch is routed later through doIn. Routing does not wait for the re-login, which only
 * refreshes the cached profile if a reply arrives.
 */
package com.nornetec;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.content.Config;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.responses.LoginResponse;
import com.nornetec.fcm.PushBroadcastReceiver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Response;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideActionBar();

        getHashKey();
        // Routing below does not wait for this call's reply.
        silentLogin();

        if (PushBroadcastReceiver.ACTION_PUSH_OPEN.equals(getIntent().getAction())) {
            Class intentClass;
            if (AuthStore.isAuthorized(this)) {
                intentClass = HomeActivity.class;
            } else {
                if (SettingStore.getIntroFirstTime(this))
                    intentClass = IntroActivity.class;
                else
                    intentClass = LoginActivity.class;
            }
            Intent intent = new Intent(this, intentClass);
            intent.setAction(PushBroadcastReceiver.ACTION_PUSH_OPEN);
            // Extras are copied only when present, so a push without a payload still opens the
            // target screen.
            if (null != getIntent().getExtras())
                intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();
        }
        else {
            // Same routing as the push branch, deferred through doIn with 1000 as its delay
            // argument.
            doIn(new Runnable() {
                @Override
                public void run() {
                    Class intentClass;
                    if (AuthStore.isAuthorized(SplashActivity.this)) {
                        intentClass = HomeActivity.class;
                    } else {
                        if (SettingStore.getIntroFirstTime(SplashActivity.this))
                            intentClass = IntroActivity.class;
                        else
                            intentClass = LoginActivity.class;
                    }
                    startActivity(new Intent(SplashActivity.this, intentClass));
                    finish();
                }
            }, 1000);
        }
    }

    private void silentLogin() {
        // Only a user with a stored authorization is logged in again; everyone else skips the
        // request.
        if (!AuthStore.isAuthorized(this))
            return;

        // log in silently
        String accessToken = AuthStore.getAccessToken(this);
        String pushToken = AuthStore.getPushToken(this);
        AppContext.getApiService(this).signOn(accessToken, pushToken, Config.PLATFORM).enqueue(new ApiCallback<LoginResponse>() {
            @Override
            public void success(LoginResponse result, Response<LoginResponse> response) {
                // The profile is cached only for an activated account; otherwise the old cached
                // profile stays.
                if (result.isActivated()) {
                    DataStore.setProfile(SplashActivity.this, result.getProfile());
                }
            }

            // Failures are ignored, leaving the stored token and profile as they were.
            @Override
            public void failure(boolean isConnectionFailure, String errorMessage, String errorDetail) {
                // no-op
            }
        });
    }

    private void getHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Hashes each signing certificate with the "SHA" digest and logs the result in
                // Base64 under the tag KeyHash:.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
    }
}
