// Stand-in for ExoPlayer r2.1, which no registry here serves: a playback error.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
