// Stand-in for ExoPlayer r2.1, which no registry here serves: the buffering policy, left to MediaPlayer.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
