// Stand-in for ExoPlayer r2.1, which no registry here serves: a data source read through a cache.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    public CacheDataSource(SimpleCache cache, DataSource upstream, int flags, long maxCacheFileSize) {
    }
}
