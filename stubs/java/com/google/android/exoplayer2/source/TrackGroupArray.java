// Stand-in for ExoPlayer r2.1, which no registry here serves: the tracks of a media.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
