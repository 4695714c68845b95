// Stand-in for ExoPlayer r2.1, which no registry here serves: the playback controls' visibility listener.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {
    private PlaybackControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
