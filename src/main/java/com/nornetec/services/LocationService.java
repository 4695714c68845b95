/*
 * Keeps sending the device location to the API on a repeating timer while the service runs: each
 * start resets the loop and posts mRunnable, which refreshes the GPSTracker and calls
 * updateLocation. The answer to each upload schedules the next run on mHandler, after ten minutes
 * on success, or after five on failure or when no coordinate is read. mUpdateCall ties an answer
 * to the current loop, and a session expired or closed error stops the service.
 */
package com.nornetec.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nornetec.AppContext;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.content.Config;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.utils.GPSTracker;

import retrofit2.Call;
import retrofit2.Response;

public class LocationService extends Service {

    private Handler mHandler;
    private GPSTracker mGpsTracker;
    /**
     * The upload whose answer schedules the next run. A start or a destroy clears it, so an answer
     * still on its way then schedules nothing.
     */
    private Call<Session> mUpdateCall;

    /**
     * One cycle: create the tracker on first use, otherwise ask it for a fresh location, then
     * upload.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if ( mGpsTracker == null ) {
                mGpsTracker = new GPSTracker ( LocationService.this );
            } else {
                mGpsTracker.getLocation();
            }
            updateLocation();
        }
    };

    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here on the main thread, so every posted run and delayed retry runs on that
        // thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mGpsTracker == null) {
            mGpsTracker = new GPSTracker ( LocationService.this );
        } else {
            mGpsTracker.getLocation();
        }

        if ( mHandler == null ) {
            mHandler = new Handler ();
        } else {
            // Drops any pending run, so repeated starts don't leave two timers going.
            mHandler.removeCallbacksAndMessages ( null );
        }
        // Clearing the current call stops an upload already in flight from scheduling its own next
        // run alongside the one posted below.
        mUpdateCall = null;
        mHandler.post ( mRunnable );


        return super.onStartCommand(intent, flags, startId);
    }

    private void updateLocation() {

        double longitude = mGpsTracker.getLongitude();
        double latitude = mGpsTracker.getLatitude();

        // A zero longitude or latitude is taken as no reading: nothing is uploaded and the cycle
        // retries in 300000 ms, five minutes.
        if ((longitude == 0) || (latitude == 0)) {
            mHandler.postDelayed(mRunnable, 300000);
            if (mGpsTracker != null) {
                mGpsTracker.stopUsingGPS();
            }
        } else {

            final Call<Session> call = AppContext.getApiService(this).updateLocation(
                    AuthStore.getAccessToken(this),
                    mGpsTracker.getLongitude(),
                    mGpsTracker.getLatitude()
            );
            mUpdateCall = call;
            call.enqueue(new ApiCallback<Session>() {
                @Override
                public void success(Session data, Response<Session> response) {
                    // Reschedules after 600000 ms, ten minutes, but only if this call is still
                    // mUpdateCall.
                    if (call == mUpdateCall) {
                        mHandler.postDelayed(mRunnable, 600000);
                    }
                    if (mGpsTracker != null) {
                        mGpsTracker.stopUsingGPS();
                    }
                }

                @Override
                public void failure(boolean connection, String message, String reference) {
                    if (call == mUpdateCall) {
                        // A failed upload retries sooner, after 300000 ms, five minutes.
                        mHandler.postDelayed(mRunnable, 300000);
                    }
                    if (mGpsTracker != null) {
                        mGpsTracker.stopUsingGPS();
                    }
                }

                @Override
                public boolean failureWithCode(boolean connection, String message, String reference, int errorCode) {
                    super.failureWithCode(connection, message, reference, errorCode);
                    // For an expired or closed session, GPS use stops, the service stops itself
                    // and true is returned; every other code returns false.
                    if (errorCode == Config.SESSION_EXPIRED || errorCode == Config.SESSION_CLOSED) {
                        if (mGpsTracker != null) {
                            mGpsTracker.stopUsingGPS();
                        }
                        stopSelf();
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Removing pending runs and clearing mUpdateCall together mean that neither a queued
            // run nor a late upload answer restarts the loop after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        mUpdateCall = null;
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        return super.stopService(name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
