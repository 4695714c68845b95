// Stand-in for ExoPlayer r2.1, which no registry here serves: a source of media bytes and its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }
}
