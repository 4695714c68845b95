// Stand-in for ExoPlayer r2.1, which no registry here serves: the track selector, left to MediaPlayer.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
