/*
 * Creates PushInstanceIdService for a signed-in account and calls onTokenRefresh. It then expects
 * the current FirebaseInstanceId token in AuthStore, the account's profile in DataStore, and the
 * access token unchanged.
 */
package com.nornetec.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nornetec.AppTestCase;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** A push token refresh as the host hands it to the app's service. */
public class PushTokenTest extends AppTestCase {

    @Test
    public void aRefreshedTokenIsStoredAndSignedOn() throws Exception {
        String token = signIn("push@example.com");
        Robolectric.buildService(PushInstanceIdService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AuthStore.getPushToken(app));
        // The profile is waited for rather than read at once.
        waitFor(() -> DataStore.getProfile(app) != null);
        assertEquals("push@example.com", DataStore.getProfile(app).getEmail());
        assertEquals(token, AuthStore.getAccessToken(app));
    }
}
