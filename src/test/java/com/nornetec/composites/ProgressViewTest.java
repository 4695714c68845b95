/*
 * Checks ProgressView's frame animation on the main looper under Robolectric: its timing when
 * shown twice, that a view inflated with the image loader queues just one chain of frame steps,
 * that destroying the host screen leaves none queued, and that an opaque white error text color is
 * applied. frameAfter advances the looper clock and reads which frame drawable shows;
 * pendingFrames counts queued messages whose callback is declared inside ProgressView.
 */
package com.nornetec.composites;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {

    /**
     * Idles the main looper for millis of simulated time, running each step that falls due, then
     * returns the resource id the current frame drawable was created from.
     */
    private static int frameAfter(ImageView frames, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(frames.getDrawable()).getCreatedFromResId();
    }

    /** The frame steps waiting on the main looper. */
    private static int pendingFrames() {
        int n = 0;
        // Reads the queue's private message list by reflection and follows each next link; a
        // message counts when its callback's class is nested in ProgressView.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == ProgressView.class) n++;
        return n;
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

    @Test
    public void anInflatedImageLoaderRunsOneFrameChain() {
        ProgressView progress = new ProgressView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.loadingType, "image").build());
        // Calling onFinishInflate by hand plays the inflater's part for a view built from
        // attributes; after idling exactly one step must wait.
        progress.onFinishInflate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pendingFrames());
    }

    @Test
    public void closingTheScreenEndsTheFrameChain() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ProgressView progress = new ProgressView(screen.get());
        screen.get().setContentView(progress);
        progress.show();
        frameAfter((ImageView) progress.getChildAt(1), 700);
        // Destroying the screen after one frame has run must remove the pending step rather than
        // leave it queued.
        screen.pause().stop().destroy();
        assertEquals(0, pendingFrames());
    }

    @Test
    public void anOpaqueWhiteErrorTextColorIsKept() {
        ProgressView progress = new ProgressView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.errorTextColor, "#ffffffff").build());
        // The error text is the first child of the panel that holds the button.
        LinearLayout panel = (LinearLayout) progress.getButton().getParent();
        assertEquals(Color.WHITE, ((TextView) panel.getChildAt(0)).getCurrentTextColor());
    }
}
