/*
 * Wires the settings activity's six view fields and seven click handlers to its layout, and undoes
 * that on unbind. A view that is both a field and a click target is looked up once, cast to the
 * field's type and given a listener. Click-only views are kept in the binding's own fields so
 * unbind can detach their listeners later. unbind may run once; it nulls the target first, so a
 * second call throws.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Each of these fields holds one clickable view so that unbind can remove its listener.
   */
  private View view2131296607;

  private View view2131296609;

  private View view2131296602;

  private View view2131296600;

  private View view2131296608;

  private View view2131296599;

  private View view2131296604;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type, and names the
    // field in the message.
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.settings_name, "field 'mNameView'", AppCompatTextView.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.settings_email, "field 'mEmailView'", AppCompatTextView.class);
    target.mDateOfBirthView = Utils.findRequiredViewAsType(source, R.id.settings_date_of_birth, "field 'mDateOfBirthView'", AppCompatTextView.class);
    target.mNotificationsSwitch = Utils.findRequiredViewAsType(source, R.id.settings_notifications, "field 'mNotificationsSwitch'", SwitchCompat.class);
    // The message names both the field and the method, because this one view serves both.
    view = Utils.findRequiredView(source, R.id.settings_subscribe, "field 'mSubscribeButton' and method 'onSubscribeClick'");
    target.mSubscribeButton = Utils.castView(view, R.id.settings_subscribe, "field 'mSubscribeButton'", AppCompatButton.class);
    view2131296607 = view;
    // The debouncing listener keeps a quick double tap from running the handler twice, for example
    // opening two subscribe screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscribeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_unsubscribe, "field 'mUnSubscribeButton' and method 'onUnSubscribeClick'");
    target.mUnSubscribeButton = Utils.castView(view, R.id.settings_unsubscribe, "field 'mUnSubscribeButton'", AppCompatButton.class);
    view2131296609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnSubscribeClick();
      }
    });
    // Click-only views get no field on the activity, only the binding's own reference.
    view = Utils.findRequiredView(source, R.id.settings_edit_account, "method 'onAccountClick'");
    view2131296602 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_change_password, "method 'onPasswordClick'");
    view2131296600 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPasswordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_terms, "method 'onTermsClick'");
    view2131296608 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_about, "method 'onAboutClick'");
    view2131296599 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_logout, "method 'onLogoutClick'");
    view2131296604 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Clearing target before anything else makes a repeated unbind fail here instead of reaching
    // the view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the activity's references are dropped; the views themselves are left as they are.
    target.mNameView = null;
    target.mEmailView = null;
    target.mDateOfBirthView = null;
    target.mNotificationsSwitch = null;
    target.mSubscribeButton = null;
    target.mUnSubscribeButton = null;

    // Each listener holds the activity through target, so it is removed before the reference is
    // dropped.
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
    view2131296609.setOnClickListener(null);
    view2131296609 = null;
    view2131296602.setOnClickListener(null);
    view2131296602 = null;
    view2131296600.setOnClickListener(null);
    view2131296600 = null;
    view2131296608.setOnClickListener(null);
    view2131296608 = null;
    view2131296599.setOnClickListener(null);
    view2131296599 = null;
    view2131296604.setOnClickListener(null);
    view2131296604 = null;
  }
}
