// Stand-in for ExoPlayer r2.1, which no registry here serves: the bandwidth estimate, left to MediaPlayer.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
