// Stand-in for ExoPlayer r2.1, which no registry here serves: the selected tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
