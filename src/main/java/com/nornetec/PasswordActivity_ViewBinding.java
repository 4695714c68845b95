/*
 * Binds PasswordActivity's three password fields. It also attaches debounced click listeners that
 * forward the forgot and save buttons to onForgotClick and onSaveClick. The two view fields keep
 * those buttons so unbind can remove their listeners. unbind clears every bound field and throws
 * if called a second time.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PasswordActivity_ViewBinding implements Unbinder {
  private PasswordActivity target;

  private View view2131296519;

  private View view2131296522;

  @UiThread
  public PasswordActivity_ViewBinding(PasswordActivity target) {
    // Searches the whole window from the decor view, so setContentView must have run before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PasswordActivity_ViewBinding(final PasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view is not an
    // AppCompatEditText.
    target.mOldView = Utils.findRequiredViewAsType(source, R.id.password_old, "field 'mOldView'", AppCompatEditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password_new, "field 'mPasswordView'", AppCompatEditText.class);
    target.mConfirmView = Utils.findRequiredViewAsType(source, R.id.password_confirm, "field 'mConfirmView'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.password_forgot_button, "method 'onForgotClick'");
    view2131296519 = view;
    // A click that arrives before the previous one is handled is dropped, so a quick double tap
    // does not start ForgotActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.password_save_button, "method 'onSaveClick'");
    view2131296522 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call fails at the check above.
    this.target = null;

    target.mOldView = null;
    target.mPasswordView = null;
    target.mConfirmView = null;

    // Detaching the listeners drops their captured reference to the activity.
    view2131296519.setOnClickListener(null);
    view2131296519 = null;
    view2131296522.setOnClickListener(null);
    view2131296522 = null;
  }
}
