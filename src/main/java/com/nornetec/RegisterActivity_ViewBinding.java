/*
 * Butter Knife binding for RegisterActivity. The constructor finds each annotated view by id under
 * a root view, writes it into the activity's fields, and wires the sign-up button to
 * onSignUpClick. unbind clears those fields and the listener, and it can run only once per
 * binding.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    private View viewSignUpButton;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // With no root given, the search starts at the window's decor view, so the layout must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view has another type; the quoted name appears in
        // that error.
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.register_name, "field 'mNameView'", AppCompatEditText.class);
        target.mEmailView = Utils.findRequiredViewAsType(source, R.id.register_email, "field 'mEmailView'", AppCompatEditText.class);
        target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'mPasswordView'", AppCompatEditText.class);
        target.mConfirmView = Utils.findRequiredViewAsType(source, R.id.register_confirm, "field 'mConfirmView'", AppCompatEditText.class);
        target.mDateOfBirthView = Utils.findRequiredViewAsType(source, R.id.register_dob, "field 'mDateOfBirthView'", AppCompatEditText.class);

        view = Utils.findRequiredView(source, R.id.register_signup_button, "method 'onSignUpClick'");
        this.viewSignUpButton = view;
        // The debouncing listener drops repeat taps that arrive before it re-arms, so a fast
        // double tap validates once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSignUpClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterActivity target = this.target;
        // target is nulled next, so a second unbind reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameView = null;
        target.mEmailView = null;
        target.mPasswordView = null;
        target.mConfirmView = null;
        target.mDateOfBirthView = null;

        // The button is kept in a field so that its listener, which holds the activity, can be
        // removed here.
        this.viewSignUpButton.setOnClickListener(null);
        this.viewSignUpButton = null;
    }
}
