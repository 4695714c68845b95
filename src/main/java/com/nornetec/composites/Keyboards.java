/*
 * Static helpers that show or hide the soft keyboard for a view through the system input method
 * service.
 */
package com.nornetec.composites;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Keyboards {

    public static void showKeyboard(View view) {
        getInputManager(view.getContext()).showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        // A null view is ignored here, whereas showKeyboard would throw on one.
        if (view == null)
            return;

        getInputManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private Keyboards() {
        throw new AssertionError("No instances.");
    }
}
