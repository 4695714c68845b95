// Stand-in for ExoPlayer r2.1, which no registry here serves: the prepared media's timeline, its duration.
package com.google.android.exoplayer2;

public final class Timeline {
    private final long mDurationMs;

    public Timeline(long durationMs) {
        mDurationMs = durationMs;
    }
}
