/*
 * Makes Glide keep its disk cache in the app's internal cache folder, capped in size.
 */
package com.nornetec.components;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * Set up max cache size
 */

public class AppGlide implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 102,400,000 bytes, about 97.7 MiB.
        int cacheSize = 102400000;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, cacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
