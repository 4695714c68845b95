// Stand-in for ExoPlayer r2.1, which no registry here serves: the default container readers, left to MediaPlayer.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
