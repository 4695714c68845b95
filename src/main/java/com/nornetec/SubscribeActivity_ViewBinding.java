/*
 * Attaches the image and upgrade container as fields. The subscribe button is both a field and a
 * click target, while the more and terms buttons get click handlers only. Each handler is a
 * debouncing listener that calls the matching method on the activity. The three clicked views are
 * kept here so unbind can detach their listeners after clearing the activity fields.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds SubscribeActivity's image, buttons and click handlers. unbind reverses every binding.
 */
public class SubscribeActivity_ViewBinding implements Unbinder {
  private SubscribeActivity target;

  private View subscribeClickView;

  private View moreClickView;

  private View termsClickView;

  @UiThread
  public SubscribeActivity_ViewBinding(SubscribeActivity target) {
    // Searches from the window's decor view, so the activity's layout must be in place first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscribeActivity_ViewBinding(final SubscribeActivity target, View source) {
    this.target = target;

    View view;
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
    // Found once as a plain View and then cast, since the same view serves both the field and the
    // click handler; the description names both uses for the missing-view error.
    view = Utils.findRequiredView(source, R.id.subscribe_button, "field 'mSubscribeButton' and method 'onSubscribeClick'");
    // castView throws if the view at subscribe_button is not an AppCompatButton.
    target.mSubscribeButton = Utils.castView(view, R.id.subscribe_button, "field 'mSubscribeButton'", AppCompatButton.class);
    subscribeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscribeClick();
      }
    });
    // Typed as FrameLayout, so the layout must use that class or a subclass at upgrade_button.
    target.mUpgradeButton = Utils.findRequiredViewAsType(source, R.id.upgrade_button, "field 'mUpgradeButton'", FrameLayout.class);
    // The more and terms buttons get no activity field; only their listener is set.
    view = Utils.findRequiredView(source, R.id.more_button, "method 'onMoreClick'");
    moreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_button, "method 'onTermsClick'");
    termsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeActivity target = this.target;
    // The binding can be undone once; target is nulled right after, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mSubscribeButton = null;
    target.mUpgradeButton = null;

    // Each stored view loses its listener, which holds the activity, before its reference is
    // dropped.
    subscribeClickView.setOnClickListener(null);
    subscribeClickView = null;
    moreClickView.setOnClickListener(null);
    moreClickView = null;
    termsClickView.setOnClickListener(null);
    termsClickView = null;
  }
}
