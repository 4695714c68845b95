// Stand-in for ExoPlayer r2.1's SimpleExoPlayer, which no registry here serves: playback is handed to
// android.media.MediaPlayer, whose states are reported to the listeners as ExoPlayer's, on the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Besides the four ExoPlayer methods, only the audio stream type and video surface setters exist
 * here. The library's SimpleExoPlayer also offers seeking, volume and position queries, which
 * callers of this stub cannot use.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        mContext = context;
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mState == STATE_READY) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    /**
     * Takes effect from the next preparation; the one that prepare posts picks up a type set right
     * after it.
     */
    public void setAudioStreamType(int streamType) {
        mStreamType = streamType;
    }

    /**
     * Video is drawn on the view's surface whenever it exists.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mMediaPlayer != null && mSurfaceHolder == holder) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mMediaPlayer != null && mSurfaceHolder == holder) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        if (mMediaPlayer != null && hasSurface()) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        // ExoPlayer's prepare takes any MediaSource, but this stub accepts only an
        // ExtractorMediaSource. Any other source type fails this cast with a ClassCastException
        // before a MediaPlayer is made.
        final Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                for (EventListener listener : mListeners) {
                    listener.onLoadingChanged(false);
                    listener.onTimelineChanged(new Timeline(mp.getDuration()), null);
                }
                if (mPlayWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
                return true;
            }
        });
        setState(STATE_BUFFERING);
        for (EventListener listener : mListeners) {
            listener.onLoadingChanged(true);
        }
        // Posted, as ExoPlayer prepares on its own thread, so calls made right after prepare apply.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.setAudioStreamType(mStreamType);
                    if (mSurfaceHolder != null && hasSurface()) {
                        mediaPlayer.setDisplay(mSurfaceHolder);
                    }
                    mediaPlayer.setDataSource(mContext, uri);
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    fail(new ExoPlaybackException(e.getMessage(), e));
                }
            }
        });
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        mListeners.clear();
    }

    private boolean hasSurface() {
        Surface surface = mSurfaceHolder.getSurface();
        return surface != null && surface.isValid();
    }

    private void releaseMediaPlayer() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = STATE_IDLE;
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        for (EventListener listener : mListeners) {
            listener.onLoadingChanged(false);
            listener.onPlayerError(error);
            listener.onPlayerStateChanged(mPlayWhenReady, STATE_IDLE);
        }
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }
}
