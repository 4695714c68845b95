/*
 * Hosts a session's tabbed screen: a ViewPager of SessionPagerAdapter pages and a header with the
 * stored session's nickname, avatar and blurred backdrop. It also has buttons for chats,
 * favorites, the library and an elite-only filter. onCreate wires the views, the subscription
 * helper and two receivers, then loads the session from DataStore. The mEliteOnly flag is shared
 * by the filter dialog, the basic-plan hook and saved state, and each change to it is applied by
 * setting a fresh adapter. While the screen is resumed, a Handler loop calls the helper's resume()
 * at once and then every 60 seconds; onPause and onDestroy cancel it.
 */
package com.nornetec;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.adapters.SessionPagerAdapter;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.FavoriteStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.fcm.PushBroadcastReceiver;
import com.nornetec.helpers.SubscriptionHelper;
import com.nornetec.receivers.BadgeChangeReceiver;
import com.nornetec.receivers.KillActivityReceiver;
import com.nornetec.services.LocationService;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import retrofit2.Response;

/**
 * SessionActivity used to handle sessions ui.
 */


public class SessionActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener,
        KillActivityReceiver.Callback,
        BadgeChangeReceiver.Callback {

    /**
     * Id matched in onKillReceived: a kill broadcast carrying 11 finishes this screen, and any
     * other id is ignored.
     */
    public static final int ID = 11;

    @BindView(R.id.tab_layout)
    protected TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    protected ViewPager mViewPager;
    @BindView(R.id.session_name)
    protected AppCompatTextView mNameView;
    @BindView(R.id.session_image)
    protected CircularImageView mImageView;
    @BindView(R.id.session_bg_image)
    protected ImageView mBgImageView;

    @BindView(R.id.session_countdown)
    protected AppCompatTextView mCountdownView;
    @BindView(R.id.session_countdown_wrapper)
    protected LinearLayout mCountdownWrapper;

    @BindView(R.id.filter_elite_button)
    protected ImageButton mFilterEliteButton;
    @BindView(R.id.elite_badge)
    protected ImageView mEliteBadgeView;

    @BindView(R.id.library_button)
    protected AppCompatImageButton mLibraryButton;
    @BindView(R.id.chats_button)
    protected ImageView mChatsButton;

    /**
     * Session read from DataStore in onCreate; if it is null there, the activity finishes.
     */
    private Session mSession;
    /**
     * When true, pages are built with the elite-only filter. It is restored from saved state and
     * reset to false by the basic-plan hook.
     */
    private boolean mEliteOnly;
    /**
     * Runs mBillingRunnable. It is created in onCreate or lazily in onResume, and all its
     * callbacks are removed on pause and on destroy.
     */
    private Handler mHandler;
    private KillActivityReceiver mKillActivityReceiver;
    private BadgeChangeReceiver mBadgeChangeReceiver;

    /**
     * Holds the plan-specific hooks that show or hide the elite controls; the null check in
     * onCreate creates it only once per instance.
     */
    private SubscriptionHelper mSubscriptionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);

        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();

        // Without an action bar the method returns here, so the pages, session header, receivers
        // and version check are all skipped.
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        if (mSubscriptionHelper == null) {
            mSubscriptionHelper = new SubscriptionHelper(this) {

                // After the base setup, a basic member cannot keep the elite filter: if it was on,
                // the flag is cleared and the pager is rebuilt unfiltered, otherwise the current
                // adapter is kept. The elite controls are hidden, the library icon is greyed, and
                // the right and end margins of the countdown and avatar drop to 0.
                @Override
                public void setUpBasicPlan() { //common+basic
                    super.setUpBasicPlan();

                    if (mEliteOnly) {
                        mEliteOnly = false;
                        mViewPager.setAdapter(new SessionPagerAdapter(
                                SessionActivity.this,
                                getSupportFragmentManager(),
                                mEliteOnly
                        ));
                    }

                    mFilterEliteButton.setVisibility(View.GONE);
                    mEliteBadgeView.setVisibility(View.GONE);
                    mLibraryButton.setImageResource(R.drawable.ic_library_grey_disabled_with_shadow_32dp);
                    ViewGroup.MarginLayoutParams paramsCountdown = (ViewGroup.MarginLayoutParams) mCountdownWrapper.getLayoutParams();
                    paramsCountdown.rightMargin = 0;

                    // setMarginEnd exists only from API 17, so older devices rely on rightMargin
                    // alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        paramsCountdown.setMarginEnd(0);
                    }

                    ViewGroup.MarginLayoutParams paramsImage = (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
                    paramsImage.rightMargin = 0;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        paramsImage.setMarginEnd(0);
                    }
                }

                // Mirror of the basic hook: shows the elite controls and uses the white library
                // icon. It also sets the countdown and avatar right and end margins to the
                // padding_xlarge_56dp dimension in pixels.
                @Override
                public void setUpElitePlan() { //common+elite
                    super.setUpElitePlan();

                    mFilterEliteButton.setVisibility(View.VISIBLE);
                    mEliteBadgeView.setVisibility(View.VISIBLE);
                    mLibraryButton.setImageResource(R.drawable.ic_library_white_with_shadow_32dp);
                    int dimens = getResources().getDimensionPixelSize(R.dimen.padding_xlarge_56dp);

                    ViewGroup.MarginLayoutParams paramsCountdown = (ViewGroup.MarginLayoutParams) mCountdownWrapper.getLayoutParams();
                    paramsCountdown.rightMargin = dimens;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        paramsCountdown.setMarginEnd(dimens);
                    }

                    ViewGroup.MarginLayoutParams paramsImage = (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
                    paramsImage.rightMargin = dimens;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        paramsImage.setMarginEnd(dimens);
                    }
                }
            };
        }

        startService(new Intent(this, LocationService.class));


        mTabLayout.setupWithViewPager(mViewPager);
        // The three page-change callbacks this registers are all empty.
        mViewPager.addOnPageChangeListener(this);

        // A recreated screen builds its pages with the saved filter.
        if (savedInstanceState != null)
            mEliteOnly = savedInstanceState.getBoolean(BundleExtra.EXTRA_BOOLEAN1, false);

        // Initial pages use the saved filter, or false on a fresh start.
        mViewPager.setAdapter(new SessionPagerAdapter(
                this,
                getSupportFragmentManager(),
                mEliteOnly
        ));

        mFilterEliteButton.setImageResource(mEliteOnly ?
                R.drawable.ic_elite_red_with_shadow_72dp :
                R.drawable.ic_elite_all_with_shadow_72dp);

        // The chat icon is red whenever the stored badge count is non-zero, e.g. 3 gives red and 0
        // gives white; onBadgeChanged applies the same rule later.
        mChatsButton.setImageResource(SettingStore.getBadgeCount(this) == 0 ?
                R.drawable.ic_chat_white_with_shadow_32dp :
                R.drawable.ic_chat_red_with_shadow_32dp);

        mSession = DataStore.getSession(this);

        if (mSession != null) {

            mNameView.setText(mSession.getNickname());

            // Avatar and backdrop load the same thumbnail: the first load shows a grey circle
            // placeholder and fades in, the second blurs the image. DiskCacheStrategy.SOURCE keeps
            // the original download on disk for both loads.
            if (mSession.getDefaultMedia() != null) {
                Glide.with(this)
                        .load(mSession.getDefaultMedia().getThumb())
                        .placeholder(R.drawable.bg_grey_circle)
                        .animate(android.R.anim.fade_in)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mImageView);

                Glide.with(this)
                        .load(mSession.getDefaultMedia().getThumb())
                        .bitmapTransform(new BlurTransformation(this))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mBgImageView);
            }

            // A pending push-open is forwarded and favored ids are fetched only when a session
            // exists.
            checkAction();
            loadFavored();
        } else {
            // finish() does not end this method, so the handler and receivers below are still set
            // up and later released in onDestroy.
            finish();
        }

        mHandler = new Handler();

        // The returned instances are kept so onDestroy unregisters the same objects.
        mKillActivityReceiver = KillActivityReceiver.register(this, this);
        mBadgeChangeReceiver = BadgeChangeReceiver.register(this, this);

        checkVersion();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This key must match the one read in onCreate and onRestoreInstanceState.
        outState.putBoolean(BundleExtra.EXTRA_BOOLEAN1, mEliteOnly);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, which already built the pages with the saved flag; it only
        // refreshes the filter icon from it.
        mEliteOnly = savedInstanceState.getBoolean(BundleExtra.EXTRA_BOOLEAN1, false);

        mFilterEliteButton.setImageResource(mEliteOnly ?
                R.drawable.ic_elite_red_with_shadow_72dp :
                R.drawable.ic_elite_all_with_shadow_72dp);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Starts the billing loop immediately; each run reposts itself.
        mHandler.post(mBillingRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Passing null removes every pending callback, which ends the 60-second loop until
        // onResume posts it again.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null); // cancel before pause
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both receivers were registered whether or not a session existed, so both are released
        // here.
        KillActivityReceiver.unregister(this, mKillActivityReceiver);
        BadgeChangeReceiver.unregister(this, mBadgeChangeReceiver);

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @OnClick(R.id.chats_button)
    void onChatsClick() {
        startActivity(new Intent(this, ChatsActivity.class));
    }

    @OnClick(R.id.favorites_button)
    void onFavoriteClick() {
        startActivity(new Intent(this, FavoritesActivity.class));
    }

    @OnClick(R.id.session_image)
    void onImageClick() {
        // Reads the store again rather than using mSession, so the participant screen gets the
        // current stored session; if there is none, nothing opens.
        Session session = DataStore.getSession(this);

        if (session != null) {
            Intent intent = new Intent(this, ParticipantActivity.class);
            intent.putExtra(BundleExtra.EXTRA_OBJECT1, session);
            startActivity(intent);
        }
    }

    @OnClick(R.id.library_button)
    void onLibraryClick() {
        // Non-elite members are sent to the elite subscription screen instead of the library.
        if (!SubscriptionStore.getInstance().isEliteMember()) {
            SubscribeActivity.startElite(this);
        } else {
            startActivity(new Intent(this, LibraryActivity.class));
        }
    }

    @OnClick(R.id.filter_elite_button)
    void onEliteFilterClick() {
        // Same membership gate as the library button; only elite members get the filter dialog.
        if (!SubscriptionStore.getInstance().isEliteMember()) {
            SubscribeActivity.startElite(this);
        } else {
            final Dialog dialog = new Dialog(this, R.style.DialogNoBackground);

            // Touching outside dismisses the dialog without changing the filter.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.filter_elite_popup);

            // Each choice sets the flag, swaps the filter icon, sets a new adapter so the pages
            // rebuild with that filter, then closes the dialog. Picking the option already in
            // force still rebuilds the pages.
            dialog.findViewById(R.id.filter_elite_all_members).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEliteOnly = false;
                    mFilterEliteButton.setImageResource(R.drawable.ic_elite_all_with_shadow_72dp);
                    mViewPager.setAdapter(new SessionPagerAdapter(
                            SessionActivity.this,
                            getSupportFragmentManager(),
                            mEliteOnly
                    ));
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.filter_elite_elite_club).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEliteOnly = true;
                    mFilterEliteButton.setImageResource(R.drawable.ic_elite_red_with_shadow_72dp);
                    mViewPager.setAdapter(new SessionPagerAdapter(
                            SessionActivity.this,
                            getSupportFragmentManager(),
                            mEliteOnly
                    ));
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onKillReceived(int id) {
        if (id == ID) {
            finish();
        }
    }

    @Override
    public void onBadgeChanged(long count) {
        // Same rule as in onCreate: a count of zero gives the white icon, any other count the red
        // one.
        mChatsButton.setImageResource(count == 0 ?
                R.drawable.ic_chat_white_with_shadow_32dp :
                R.drawable.ic_chat_red_with_shadow_32dp);
    }

    /**
     * Loads favored ids into the favorite store.
     */

    private void loadFavored() {
        // Favored ids are fetched with the stored access token. A non-null list is handed to
        // FavoriteStore, while a null body or any failure leaves the store untouched.
        AppContext.getApiService(this)
                .getFavoredIds(AuthStore.getAccessToken(this))
                .enqueue(new ApiCallback<ArrayList<Long>>() {
                    @Override
                    public void success(ArrayList<Long> model, Response<ArrayList<Long>> response) {
                        if (model != null) {
                            FavoriteStore.init().set(model);
                        }
                    }

                    @Override
                    public void failure(boolean connection, String errorMessage, String error) {
                    }
                });
    }

    /**
     * Checks the intent action and opens the chat if needed.
     */

    private void checkAction() {
        String action = getIntent().getAction();

        // Only an intent with ACTION_PUSH_OPEN is forwarded, and ChatActivity receives that same
        // action plus all of this intent's extras.
        if (PushBroadcastReceiver.ACTION_PUSH_OPEN.equals(action)) {
            Intent intent = new Intent(SessionActivity.this, ChatActivity.class);
            intent.setAction(PushBroadcastReceiver.ACTION_PUSH_OPEN);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }
    }

    /**
     * Loop body: calls the helper's resume(), then reposts itself 60000 ms later, so it runs once
     * a minute until the callbacks are removed.
     */
    private Runnable mBillingRunnable = new Runnable() {
        @Override
        public void run() {
            mSubscriptionHelper.resume();
            mHandler.postDelayed(mBillingRunnable, 60000L);
        }
    };
}
