// Stand-in for ExoPlayer r2.1, which no registry here serves: the container readers of a media source.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
