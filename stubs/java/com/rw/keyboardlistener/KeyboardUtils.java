// Stand-in for KeyboardUtils (keyboardlistener), which no registry here serves: the soft keyboard's show and hide,
// read from the window's layout changes, and closing it through InputMethodManager.
package com.rw.keyboardlistener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * The keyboard counts as shown while more than a quarter of the window is hidden from view.
     * The listener hears each change, starting from hidden.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mVisible;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int total = root.getHeight();
                boolean shown = total - visible.height() > total / 4;
                if (shown != mVisible) {
                    mVisible = shown;
                    listener.onToggleSoftKeyboard(shown);
                }
            }
        });
    }

    public static void forceCloseKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
