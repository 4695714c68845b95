/*
 * Shows the signed-in user's profile, a notification toggle and subscription controls, and sends
 * taps on to the account, password, terms, about, subscription and logout screens. setUp fills the
 * views from the cached profile and settings and creates one SubscriptionHelper, whose callbacks
 * relabel the subscribe button and show or hide unsubscribe; onResume then asks that helper to
 * refresh. An account edit that returns RESULT_OK reruns setUp. Logout is confirmed and sent to
 * the server, and only after the success dialog closes are the token, local chats and messages,
 * badge and notifications cleared and the activity finished with RESULT_OK.
 */
package com.nornetec;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nornetec.composites.Keyboards;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Profile;
import com.nornetec.data.models.UserSubscription;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;
import com.nornetec.helpers.ChatHelper;
import com.nornetec.helpers.SubscriptionHelper;

import retrofit2.Response;

public class SettingsActivity extends BaseActivity {
    /**
     * Request code that lets onActivityResult recognize the return from the account screen.
     */
    private static final int RC_EDIT_ACCOUNT = 2;

    @BindView(R.id.settings_name)
    protected AppCompatTextView mNameView;

    @BindView(R.id.settings_email)
    protected AppCompatTextView mEmailView;

    @BindView(R.id.settings_date_of_birth)
    protected AppCompatTextView mDateOfBirthView;

    @BindView(R.id.settings_notifications)
    protected SwitchCompat mNotificationsSwitch;

    @BindView(R.id.settings_subscribe)
    protected AppCompatButton mSubscribeButton;

    @BindView(R.id.settings_unsubscribe)
    protected AppCompatButton mUnSubscribeButton;

    /**
     * Created once in setUp and then reused; onResume calls it, so setUp must run in onCreate
     * before the first resume.
     */
    private SubscriptionHelper mSubscriptionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        // Hides the home icon, up arrow and title; getSupportActionBar must return a bar here or
        // these calls throw.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSubscriptionHelper.resume();
    }

    @OnClick(R.id.settings_edit_account)
    public void onAccountClick() {
        Intent intent = new Intent(this, AccountActivity.class);
        // Started for a result so that a successful edit can refresh the shown profile.
        startActivityForResult(intent, RC_EDIT_ACCOUNT);
    }

    @OnClick(R.id.settings_change_password)
    public void onPasswordClick() {
        startActivity(new Intent(this, PasswordActivity.class));
    }

    @OnClick(R.id.settings_terms)
    public void onTermsClick() {
        startActivity(new Intent(this, TermsActivity.class));
    }

    @OnClick(R.id.settings_about)
    public void onAboutClick() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @OnClick(R.id.settings_logout)
    public void onLogoutClick() {
        // Asks for confirmation first; only OK starts the network logout, and Cancel just closes
        // the dialog.
        alert(this, getString(R.string.logout), getString(R.string.msg_logout))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attemptLogout();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Runs from onCreate and again after an account edit, so each step has to tolerate a second
     * run.
     */
    private void setUp() {
        Profile profile = DataStore.getProfile(this);
        // Without a cached profile, the name, email and birth date keep their layout text.
        if (null != profile) {
            mNameView.setText(profile.getFullName());
            mEmailView.setText(profile.getEmail());
            mDateOfBirthView.setText(profile.getDateOfBirth());
            // The password row is hidden unless the account type is exactly "email"; a null type
            // hides it as well.
            if (!"email".equals(profile.getAccountType()))
                findViewById(R.id.settings_change_password).setVisibility(View.GONE);
        }

        // On the first run the stored value is applied before any listener exists, so it is not
        // written back; every later toggle is saved at once.
        mNotificationsSwitch.setChecked(SettingStore.getNotificationsSettings(this));
        mNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingStore.setNotificationsSettings(SettingsActivity.this, isChecked);
            }
        });

        // Keeps setUp from building a second helper when it reruns after an account edit.
        if (null == mSubscriptionHelper) {
            mSubscriptionHelper = new SubscriptionHelper(this) {
                @Override
                public void setUpBasicPlan() {
                    // The helper's own basic-plan setup runs first, and these lines then overwrite
                    // the button label and visibility.
                    super.setUpBasicPlan();
                    mSubscribeButton.setText(R.string.upgrade_to_elite);
                    mUnSubscribeButton.setVisibility(View.VISIBLE);
                    // On the basic plan, the unsubscribe button stays visible only when the
                    // current subscription has a non-empty purchase token hash; null counts as
                    // empty, and so does no subscription (setUpNotSubscribed comes through here).
                    UserSubscription current = SubscriptionStore.getInstance().getCurrentSubscription();
                    if (null == current || TextUtils.isEmpty(current.getPurchaseTokenHash()))
                        mUnSubscribeButton.setVisibility(View.GONE);
                    else
                        mUnSubscribeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void setUpNotSubscribed() {
                    super.setUpNotSubscribed();
                    mSubscribeButton.setText(R.string.subscribe);
                    // Set after super, so the button ends hidden even if the helper's setup passed
                    // through setUpBasicPlan and showed it.
                    mUnSubscribeButton.setVisibility(View.GONE);
                }

                @Override
                public void setUpElitePlan() {
                    super.setUpElitePlan();
                    // Elite members get a downgrade label and always see unsubscribe, with no
                    // token check.
                    mSubscribeButton.setText(R.string.downgrade_to_basic);
                    mUnSubscribeButton.setVisibility(View.VISIBLE);
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and a cancelled account edit leaves the screen as it
        // was.
        switch (requestCode) {
            case RC_EDIT_ACCOUNT:
                if (RESULT_OK == resultCode) {
                    setUp();
                }
                break;
        }
    }

    /**
     * Logs out on the server first. Local state is cleared when the user closes the success dialog.
     */
    private void attemptLogout() {
        // Hides the keyboard for whichever view has focus before the loading indicator is shown.
        Keyboards.hideKeyboard(getCurrentFocus());

        showLoading();
        String accessToken = AuthStore.getAccessToken(this);
        String pushToken = AuthStore.getPushToken(this);

        AppContext.getApiService(this).logout(accessToken, pushToken).enqueue(new ApiCallback<ApiSuccess>() {
            @Override
            public void success(ApiSuccess result, Response<ApiSuccess> response) {
                // Loading is hidden on both outcomes, success and failure.
                hideLoading();
                alert(SettingsActivity.this, getString(R.string.logout),
                        getString(R.string.msg_logout_successful))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The access token is overwritten before the rest of the cleanup;
                                // the tables are emptied on a separate thread that finish does not
                                // wait for.
                                AuthStore.setAccessToken(SettingsActivity.this, "");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppDatabase appDatabase = AppContext.getAppDatabase();
                                        // Messages are deleted before chats, each by loading every
                                        // row and passing that list back to the same DAO.
                                        appDatabase.messageDao().deleteAll(appDatabase.messageDao().getAll());
                                        appDatabase.chatDao().deleteAll(appDatabase.chatDao().getAll());
                                    }
                                }).start();
                                // Clears the badge count and every notification this app has
                                // posted, so nothing from the old session stays visible.
                                ChatHelper.clearBadgeCount(SettingsActivity.this);
                                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                nm.cancelAll();
                                // RESULT_OK tells the caller that logout finished. Cancelling the
                                // dialog ends the same way.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The server session is gone either way, so back or an outside tap
                                // clears the device as OK does.
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                            }
                        })
                        .show();
            }

            @Override
            public void failure(boolean isConnectionFailure, String errorMessage, String errorDetail) {
                hideLoading();

                // On failure the local session is kept as it is, and the server's error message is
                // shown in a long snackbar so the user can try again.
                Snackbar.make(findViewById(R.id.content), errorMessage,
                        Snackbar.LENGTH_LONG)
                        .show();
            }
        });
    }

    @OnClick(R.id.settings_subscribe)
    void onSubscribeClick() {
        // Picks the offer from the current plan: not subscribed opens the basic offer, basic opens
        // the elite offer, and elite opens the basic offer in downgrade mode, matching the labels
        // the helper set.
        boolean isElite = SubscriptionStore.getInstance().isEliteMember();
        if (!SubscriptionStore.getInstance().isSubscribed()) {
            SubscribeActivity.startBasic(this);
        } else if (!isElite) {
            SubscribeActivity.startElite(this);
        } else {
            SubscribeActivity.startBasic(this, true);
        }
    }

    @OnClick(R.id.settings_unsubscribe)
    void onUnSubscribeClick() {
        // Opens the Play Store subscription page for the current product and this package. A
        // current subscription must exist here; the basic-plan setup shows this button only when
        // one does.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%1$s&package=%2$s",
                        SubscriptionStore.getInstance().getCurrentSubscription().getSubscription().getProductId(),
                        getPackageName()))));
    }
}
