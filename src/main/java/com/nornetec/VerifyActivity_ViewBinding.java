/*
 * Butter Knife binding for VerifyActivity. It fills the text and pin fields from views under a
 * root, and routes the resend button to onResendClick through a debouncing listener. unbind
 * reverses this and throws on a second call. The PinView callback is not set here; VerifyActivity
 * sets it in onCreate.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nornetec.composites.PinView;

public class VerifyActivity_ViewBinding implements Unbinder {
    private VerifyActivity target;

    private View viewResendButton;

    @UiThread
    public VerifyActivity_ViewBinding(VerifyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VerifyActivity_ViewBinding(final VerifyActivity target, View source) {
        this.target = target;

        View view;
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.verify_text, "field 'mTextView'", AppCompatTextView.class);
        target.mPinView = Utils.findRequiredViewAsType(source, R.id.verify_pin, "field 'mPinView'", PinView.class);

        view = Utils.findRequiredView(source, R.id.verify_resend_button, "method 'onResendClick'");
        this.viewResendButton = view;
        // A second tap that comes before the debouncer re-arms is dropped, so one double tap sends
        // one resend request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onResendClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VerifyActivity target = this.target;
        // target is nulled next, so only the first unbind gets past this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.mPinView = null;

        // Detaches the listener, which holds the activity, from the resend button.
        this.viewResendButton.setOnClickListener(null);
        this.viewResendButton = null;
    }
}
