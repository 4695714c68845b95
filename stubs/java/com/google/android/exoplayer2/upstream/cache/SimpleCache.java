// Stand-in for ExoPlayer r2.1, which no registry here serves: a media cache folder; MediaPlayer reads the media itself.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {
    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
    }
}
