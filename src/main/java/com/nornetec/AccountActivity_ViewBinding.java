/*
 * Assigns AccountActivity's three text fields from views found by id and sends clicks on the save
 * button to onSubmitClick. The button is kept in a field so its listener can be removed on unbind.
 * Lookups run under the window's decor view unless a root view is given.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  private View accountSaveButton;

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    target.mNameView = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'mNameView'", AppCompatEditText.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.account_email, "field 'mEmailView'", AppCompatEditText.class);
    target.mDateOfBirthView = Utils.findRequiredViewAsType(source, R.id.account_dob, "field 'mDateOfBirthView'", AppCompatEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.account_save_button, "method 'onSubmitClick'");
    accountSaveButton = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // fast double tap calls onSubmitClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameView = null;
    target.mEmailView = null;
    target.mDateOfBirthView = null;

    // Removing the listener stops the button from calling into the activity after its fields have
    // been cleared.
    accountSaveButton.setOnClickListener(null);
    accountSaveButton = null;
  }
}
