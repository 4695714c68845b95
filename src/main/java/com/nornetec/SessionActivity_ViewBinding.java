/*
 * Connects SessionActivity's annotated fields to views found by id under a root view, and routes
 * clicks on five views to the activity's handler methods. The constructor assigns every field and
 * listener and keeps each clicked view. unbind later uses those views to null the fields, detach
 * the listeners and drop its own references. unbind may run only once.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

public class SessionActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which is how a second unbind call is detected.
   */
  private SessionActivity target;

  /**
   * Each of these five fields holds one clickable view so unbind can detach its listener.
   */
  private View view2131296597;

  private View view2131296415;

  private View view2131296476;

  private View view2131296334;

  private View view2131296410;

  @UiThread
  public SessionActivity_ViewBinding(SessionActivity target) {
    // The one-argument form searches the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SessionActivity_ViewBinding(final SessionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.session_name, "field 'mNameView'", AppCompatTextView.class);
    // For a view with both a field and a handler, the view is found once, then cast for the field
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.session_image, "field 'mImageView' and method 'onImageClick'");
    target.mImageView = Utils.castView(view, R.id.session_image, "field 'mImageView'", CircularImageView.class);
    view2131296597 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    target.mBgImageView = Utils.findRequiredViewAsType(source, R.id.session_bg_image, "field 'mBgImageView'", ImageView.class);
    target.mCountdownView = Utils.findRequiredViewAsType(source, R.id.session_countdown, "field 'mCountdownView'", AppCompatTextView.class);
    target.mCountdownWrapper = Utils.findRequiredViewAsType(source, R.id.session_countdown_wrapper, "field 'mCountdownWrapper'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.filter_elite_button, "field 'mFilterEliteButton' and method 'onEliteFilterClick'");
    target.mFilterEliteButton = Utils.castView(view, R.id.filter_elite_button, "field 'mFilterEliteButton'", ImageButton.class);
    view2131296415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEliteFilterClick();
      }
    });
    target.mEliteBadgeView = Utils.findRequiredViewAsType(source, R.id.elite_badge, "field 'mEliteBadgeView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.library_button, "field 'mLibraryButton' and method 'onLibraryClick'");
    target.mLibraryButton = Utils.castView(view, R.id.library_button, "field 'mLibraryButton'", AppCompatImageButton.class);
    view2131296476 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLibraryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.chats_button, "field 'mChatsButton' and method 'onChatsClick'");
    target.mChatsButton = Utils.castView(view, R.id.chats_button, "field 'mChatsButton'", ImageView.class);
    view2131296334 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatsClick();
      }
    });
    // The favorites button has a click handler but no field, so only its listener and stored view
    // are set up.
    view = Utils.findRequiredView(source, R.id.favorites_button, "method 'onFavoriteClick'");
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavoriteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionActivity target = this.target;
    // Clearing target before anything else makes a second call fail with this exception instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mNameView = null;
    target.mImageView = null;
    target.mBgImageView = null;
    target.mCountdownView = null;
    target.mCountdownWrapper = null;
    target.mFilterEliteButton = null;
    target.mEliteBadgeView = null;
    target.mLibraryButton = null;
    target.mChatsButton = null;

    // Removing the listeners stops clicks from reaching the activity after unbind.
    view2131296597.setOnClickListener(null);
    view2131296597 = null;
    view2131296415.setOnClickListener(null);
    view2131296415 = null;
    view2131296476.setOnClickListener(null);
    view2131296476 = null;
    view2131296334.setOnClickListener(null);
    view2131296334 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
  }
}
