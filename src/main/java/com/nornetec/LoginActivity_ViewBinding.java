/*
 * Connects LoginActivity's two input fields and five buttons to views found under a source view,
 * and later disconnects them. Each button gets a debouncing listener that forwards the click to
 * target.onClick, which switches on the view id. unbind reverses this once: it nulls the fields
 * and detaches each listener, and it throws if called again.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding
  implements Unbinder
{
  private LoginActivity target;
  /**
   * Each button view is kept so that unbind can remove its listener.
   */
  private View view2131296487;
  private View view2131296425;
  private View view2131296489;
  private View view2131296485;
  private View view2131296486;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target)
  {
    // Without an explicit source, lookups start from the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source)
  {
    this.target = target;

    View view;
    // A view that is missing or of the wrong type makes this lookup throw, naming the quoted field
    // in the message.
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'mEmailView'", AppCompatEditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mPasswordView'", AppCompatEditText.class);

    view = Utils.findRequiredView(source, R.id.login_login_button, "method 'onClick'");
    this.view2131296487 = view;
    // Rapid repeated taps are collapsed before doClick forwards the click to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password_button, "method 'onClick'");
    this.view2131296425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_signup_button, "method 'onClick'");
    this.view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_facebook_button, "method 'onClick'");
    this.view2131296485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_google_button, "method 'onClick'");
    this.view2131296486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind()
  {
    LoginActivity target = this.target;
    // Clearing target first makes a second unbind fail immediately instead of touching already
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailView = null;
    target.mPasswordView = null;

    this.view2131296487.setOnClickListener(null);
    this.view2131296487 = null;
    this.view2131296425.setOnClickListener(null);
    this.view2131296425 = null;
    this.view2131296489.setOnClickListener(null);
    this.view2131296489 = null;
    this.view2131296485.setOnClickListener(null);
    this.view2131296485 = null;
    this.view2131296486.setOnClickListener(null);
    this.view2131296486 = null;
  }
}
