package com.nornetec.composites;

import android.os.Looper;
import android.widget.ImageView;

import com.nornetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {

    private static int frameAfter(ImageView frames, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(frames.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showingAgainKeepsTheLoadingFramesAt700MsEach() {
        ProgressView progress = new ProgressView(RuntimeEnvironment.getApplication());
        ImageView frames = (ImageView) progress.getChildAt(1);
        progress.show();
        frameAfter(frames, 350);
        progress.show();
        // One chain restarted at 350 ms: frame 2 from 1050 ms, frame 3 from 1750 ms.
        assertEquals(R.drawable.img_loading_framed_1, frameAfter(frames, 650));
        assertEquals(R.drawable.img_loading_framed_2, frameAfter(frames, 500));
        assertEquals(R.drawable.img_loading_framed_3, frameAfter(frames, 300));
    }
}
