/*
 * Plays one progressive video from a Uri through a disk cache shared by all instances, and turns
 * ExoPlayer state changes into simpler callbacks on a PlayerStateChangedListener. preparePlayer is
 * the entry point: it drops any previous player, builds a new one that starts playing as soon as
 * it can, and feeds it an ExtractorMediaSource whose data sources read through the shared cache.
 * pausePlayer, resumePlayer and releasePlayer act on the current player and do nothing before
 * preparePlayer or after release. The class registers itself as the player's event listener, so
 * onPlayerStateChanged is where the listener callbacks come from.
 */
package com.nornetec.components;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.nornetec.AppContext;
import com.nornetec.utils.LogUtils;

import java.io.File;

public class AppExoPlayer implements ExoPlayer.EventListener {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, used both as the eviction limit for the whole cache
     * and as the largest single cache file a CacheDataSource writes.
     */
    private static final int VIDEO_CACHE_SIZE = 100 * (1024 * 1024);// 100MB ;
    /**
     * One cache for the folder, shared by every player and data source: a SimpleCache keeps the
     * folder's index, so a second instance on the same folder would keep another.
     */
    private static SimpleCache sVideoCache;
    private Context mContext;
    /**
     * Current player, null before the first preparePlayer and after releasePlayer, which the
     * public controls check.
     */
    private SimpleExoPlayer mPlayer;

    private static final String TAG = "AppExoPlayer";

    public AppExoPlayer(Context context) {
        mContext = context;
    }

    private SimpleExoPlayer initiatePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector selector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // Overwrites mPlayer without releasing it, so preparePlayer releases any earlier player
        // before calling here.
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, selector, loadControl);
        // Playback starts on its own once enough is buffered after prepare.
        mPlayer.setPlayWhenReady(true);
        mPlayer.addListener(this);

        return mPlayer;
    }

    public SimpleExoPlayer preparePlayer(Uri uri) {

        // Each call builds a fresh player, so no state carries over from the previous Uri.
        if (mPlayer == null) {
            initiatePlayer();
        } else {
            releasePlayer();
            initiatePlayer();
        }

        DataSource.Factory dataSourceFactory = buildDataSourceFactory();
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        mPlayer.prepare(videoSource);

        return mPlayer;
    }

    private DataSource.Factory buildDataSourceFactory() {
        return new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                File cacheDir = new File(mContext.getCacheDir(), "videos");
                SimpleCache simpleCache;
                // The lock makes two loader threads that create data sources at once still end up
                // with one SimpleCache; cacheDir is recomputed on each call, but only the first
                // call's folder is used.
                synchronized (AppExoPlayer.class) {
                    if (sVideoCache == null) {
                        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(VIDEO_CACHE_SIZE);
                        sVideoCache = new SimpleCache(cacheDir, evictor);
                    }
                    simpleCache = sVideoCache;
                }
                // Upstream for cache misses, a default source that handles the Uri's scheme with
                // this app's user agent.
                DataSource dataSource = buildDefaultDataSourceFactory().createDataSource();
                // FLAG_BLOCK_ON_CACHE makes a reader wait while another reader holds the same
                // cached span instead of bypassing the cache; FLAG_IGNORE_CACHE_ON_ERROR switches
                // to the upstream for the rest of the read if the cache fails.
                return new CacheDataSource(simpleCache, dataSource, CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, VIDEO_CACHE_SIZE);
            }
        };
    }

    private DataSource.Factory buildDefaultDataSourceFactory() {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        String applicationName = AppContext.getInstance().getApplicationInfo().name;
        String userAgent = Util.getUserAgent(mContext, applicationName);
        return new DefaultDataSourceFactory(mContext, userAgent, bandwidthMeter);

    }

    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            // Cleared so later calls see no player; the shared cache stays open for the next
            // player.
            mPlayer = null;
        }
    }

    public void pausePlayer() {
        if (mPlayer != null)
            mPlayer.setPlayWhenReady(false);
    }

    public void resumePlayer() {
        if (mPlayer != null)
            mPlayer.setPlayWhenReady(true);
    }

    /**
     * Caller-attached value; this class only stores and returns it.
     */
    private Object mObject;

    public void setObjectState(Object object) {
        mObject = object;
    }

    public Object getObjectState() {
        return mObject;
    }

    /**
     * Only notifies the listener; it neither clears mObject nor releases mPlayer.
     */
    public void resetObjectState() {
        if (mListener != null) {
            mListener.onPlayerReleased();
        }
    }

    /**
     * All callbacks but onPlayerReleased are derived in onPlayerStateChanged; onPlayerReleased is
     * fired only by resetObjectState.
     */
    public interface PlayerStateChangedListener {
        void onVideoIdle();

        void onPlayerReleased();

        void onVideoLoadingChanged(boolean loading);

        void onVideoEnd();

        void onVideoResume();

        void onVideoPause();
    }

    /**
     * One listener at most: a later set replaces it, and null stops all callbacks.
     */
    private PlayerStateChangedListener mListener;

    public void setPlayerStateChangedListener(PlayerStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Serializes the whole timeline with Gson on each change, just for the log line.
        LogUtils.log(TAG, "onTimelineChanged: " + new Gson().toJson(timeline));
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        LogUtils.log(TAG, "onTracksChanged: " + new Gson().toJson(trackSelections));
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LogUtils.log(TAG, "onLoadingChanged: " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        LogUtils.log(TAG, "onPlayerStateChanged: playWhenReady=>" + playWhenReady + " playbackState=>" + playbackState);

        if (mListener != null) {

            // loading while buffering with playback requested
            mListener.onVideoLoadingChanged(playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING);

            // Example: after pausePlayer while buffering, (false, BUFFERING) gives loading false,
            // then onVideoPause; in STATE_READY only the loading callback fires, with false, so
            // pause and resume are reported only while buffering.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                mListener.onVideoEnd();
            } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                if (playWhenReady) {
                    mListener.onVideoResume();
                } else {
                    mListener.onVideoPause();
                }
            } else if (playbackState == ExoPlayer.STATE_IDLE) {
                // Idle with playback requested, as after a playback error stops the player; idle
                // while paused is not reported.
                if (playWhenReady) {
                    mListener.onVideoIdle();
                }
            }

        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are only logged here; the listener learns of them through the idle state change
        // that follows.
        LogUtils.log(TAG, "onPlayerError: " + error.getLocalizedMessage());
    }

    @Override
    public void onPositionDiscontinuity() {
        LogUtils.log(TAG, "onPositionDiscontinuity");
    }
}
