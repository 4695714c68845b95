/*
 * Offers one subscription plan, basic or elite, and records a purchase with the server. The static
 * start methods put a plan priority and a downgrade flag into the intent, and onCreate reads them
 * to choose the image, the label and whether the upgrade button shows. Tapping subscribe asks the
 * SubscriptionHelper for that plan. The helper's updateSubscription override sends the purchase's
 * SKU and token to the server, and a successful reply updates the local subscription store and
 * closes the screen.
 */
package com.nornetec;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.models.UserSubscription;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.helpers.SubscriptionHelper;

import retrofit2.Response;

public class SubscribeActivity extends BaseActivity implements SubscriptionHelper.OnUserSubscriptionUpdatedListener {

    @BindView(R.id.image_view)
    ImageView mImageView;

    @BindView(R.id.subscribe_button)
    AppCompatButton mSubscribeButton;

    @BindView(R.id.upgrade_button)
    FrameLayout mUpgradeButton;

    SubscriptionHelper mSubscriptionHelper;

    /**
     * 1 means basic and 2 means elite, as set by startBasic and startElite; a missing extra falls
     * back to 1.
     */
    int mPriority;
    boolean mDowngrade;

    public static void startBasic(Context context, boolean downgrade) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra("menow.intent.EXTRA_INT1", 1);
        intent.putExtra("menow.intent.EXTRA_BOOLEAN1", downgrade);
        context.startActivity(intent);
    }

    public static void startBasic(Context context) {
        startBasic(context, false);
    }

    /**
     * No downgrade extra is put here, so mDowngrade reads false.
     */
    public static void startElite(Context context) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra("menow.intent.EXTRA_INT1", 2);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        ButterKnife.bind(this);

        // Overrides the purchase callback so that each purchase the helper passes in goes to the
        // server with its SKU and token.
        if(null == mSubscriptionHelper) {
            mSubscriptionHelper = new SubscriptionHelper(this) {
                @Override
                public void updateSubscription(Purchase purchase) {
                    updateSubscriptionByPurchase(purchase.getSku(), purchase.getPurchaseToken());
                }
            };
            mSubscriptionHelper.setOnUserSubscriptionUpdatedListener(this);
        }

        mPriority = getIntent().getIntExtra("menow.intent.EXTRA_INT1", 1);
        mDowngrade = getIntent().getBooleanExtra("menow.intent.EXTRA_BOOLEAN1", false);
        // Example: startBasic(ctx, true) gives priority 1 with downgrade, so upgrade hides, the
        // label reads downgrade and the basic image shows. startElite gives priority 2, so upgrade
        // hides and the label reads subscribe beside the elite image. Plain startBasic shows
        // upgrade, subscribe and the basic image.
        mUpgradeButton.setVisibility(mPriority == 2 || mDowngrade ? View.GONE : View.VISIBLE);
        mSubscribeButton.setText(mPriority == 1 && mDowngrade ? R.string.downgrade : R.string.subscribe);
        mImageView.setImageResource(mPriority == 2 ? R.drawable.img_elite_plan : R.drawable.img_basic_plan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSubscriptionHelper.resume();
    }

    @OnClick(R.id.subscribe_button)
    public void onSubscribeClick() {
        // Passes the plan priority, 1 or 2, to the helper.
        mSubscriptionHelper.getSubscriptionPlan(mPriority);
    }

    @OnClick(R.id.more_button)
    public void onMoreClick() {
        // Replaces this screen with the elite offer rather than stacking a second one.
        SubscribeActivity.startElite(this);
        finish();
    }

    @OnClick(R.id.terms_button)
    public void onTermsClick() {
        startActivity(new Intent(this, TermsActivity.class));
    }

    private void updateSubscriptionByPurchase(String subscriptionIdentifier, String purchaseToken) {
        // Both success and failure hide this progress.
        showProgress(R.string.updating_subscription);
        String accessToken = AuthStore.getAccessToken(this);
        AppContext.getApiService(this).updateSubscription(accessToken, "android", subscriptionIdentifier, purchaseToken)
                .enqueue(new ApiCallback<UserSubscription>() {
                    @Override
                    public boolean failureWithCode(boolean isConnectionFailure, String errorMessage, String errorDetail, int errorCode) {
                        // For error code 11027 the local subscription store is cleared before the
                        // default handling runs and decides the return value.
                        if (11027 == errorCode) {
                            SubscriptionStore.getInstance().clear();
                        }
                        return super.failureWithCode(isConnectionFailure, errorMessage, errorDetail, errorCode);
                    }

                    @Override
                    public void success(UserSubscription result, Response<UserSubscription> response) {
                        hideProgress();
                        // A null body still closes the screen, but the store and the helper's
                        // setup are left untouched.
                        if (null != result) {
                            SubscriptionStore.getInstance().updateCurrentSubscription(result);
                            mSubscriptionHelper.setUpBySubscription();
                            Toast.makeText(SubscribeActivity.this, getString(R.string.subscribed_to, result.getSubscription().getTitle()), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }

                    @Override
                    public void failure(boolean isConnectionFailure, String errorMessage, String errorDetail) {
                        // On failure the screen stays open so the user can try again, and only the
                        // error message is shown.
                        hideProgress();
                        Toast.makeText(SubscribeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onUserSubscriptionUpdated(UserSubscription subscription) {
    }
}
