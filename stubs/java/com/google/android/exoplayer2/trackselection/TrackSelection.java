// Stand-in for ExoPlayer r2.1, which no registry here serves: a track selection and its factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
