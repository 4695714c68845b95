/*
 * Butter Knife binding for ResetActivity. It fills the text, pin, password and confirmation fields
 * from the views under a root, and routes the submit button to onSubmitClick through a debouncing
 * listener. unbind nulls those fields, removes the listener and refuses a second call.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nornetec.composites.PinView;

public class ResetActivity_ViewBinding implements Unbinder {
    private ResetActivity target;

    private View viewSubmitButton;

    @UiThread
    public ResetActivity_ViewBinding(ResetActivity target) {
        // Defaults the root to the decor view, so setContentView must have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ResetActivity_ViewBinding(final ResetActivity target, View source) {
        this.target = target;

        View view;
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.reset_text, "field 'mTextView'", AppCompatTextView.class);
        // The type check makes a layout with another view class at this id fail here rather than
        // at first use.
        target.mPinView = Utils.findRequiredViewAsType(source, R.id.reset_pin, "field 'mPinView'", PinView.class);
        target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.reset_password, "field 'mPasswordView'", AppCompatEditText.class);
        target.mConfirmView = Utils.findRequiredViewAsType(source, R.id.reset_confirm, "field 'mConfirmView'", AppCompatEditText.class);

        view = Utils.findRequiredView(source, R.id.reset_submit_button, "method 'onSubmitClick'");
        this.viewSubmitButton = view;
        // Repeat taps that land before the debouncer re-arms are dropped, so one fast double tap
        // validates and submits once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSubmitClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ResetActivity target = this.target;
        // Checked before anything is cleared; target is set to null right after, so the next call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.mPinView = null;
        target.mPasswordView = null;
        target.mConfirmView = null;

        // Removing the listener drops the button's reference to the activity.
        this.viewSubmitButton.setOnClickListener(null);
        this.viewSubmitButton = null;
    }
}
