// Stand-in for ExoPlayer r2.1, which no registry here serves: the media a player prepares.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
