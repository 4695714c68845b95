/*
 * Connects ForgotActivity's email field and puts a debounced click listener on the submit button
 * that calls onSubmitClick. unbind nulls the field, removes the listener and drops the stored
 * button view. The button is kept in its own field because the activity has none for it, and a
 * second unbind throws.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ForgotActivity_ViewBinding implements Unbinder {
    private ForgotActivity target;

    private View forgotSubmitButtonView;

    @UiThread
    public ForgotActivity_ViewBinding(ForgotActivity target) {
        // Searches the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ForgotActivity_ViewBinding(final ForgotActivity target, View source) {
        this.target = target;

        View view;
        target.mEmailView = Utils.findRequiredViewAsType(source, R.id.forgot_email, "field 'mEmailView'", AppCompatEditText.class);
        view = Utils.findRequiredView(source, R.id.forgot_submit_button, "method 'onSubmitClick'");
        forgotSubmitButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSubmitClick();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        ForgotActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mEmailView = null;


        // Removing the listener drops its captured reference to the activity.
        forgotSubmitButtonView.setOnClickListener(null);
        forgotSubmitButtonView = null;


    }
}
