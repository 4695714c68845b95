/*
 * Full-screen profile of another participant passed in the intent, showing their nickname, status
 * and a pager of their media with up to three dot indicators, plus buttons to favorite, open a
 * chat or close. setUp reads the Session and the chat flag from the intent, fills the views, ties
 * the pager to the dots and asks FavoriteStore for the initial favorite state through a callback.
 * Tapping favorite calls the add or remove endpoint according to isFavorite, and only on success
 * flips isFavorite, updates FavoriteStore and broadcasts the change. The user's own profile hides
 * chat and favorite.
 */
package com.nornetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nornetec.adapters.MediaPagerAdapter;
import com.nornetec.composites.TintProgressBar;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.FavoriteStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;
import com.nornetec.receivers.FavoriteChangeReceiver;

import retrofit2.Response;

public class ParticipantActivity extends BaseActivity {

    /**
     * ButterKnife fills these fields in onCreate; they are null until bind runs.
     */
    @BindView(R.id.view_pager) ViewPager mViewPager;
    @BindView(R.id.text1) AppCompatTextView mTitleView;
    @BindView(R.id.text2) AppCompatTextView mStatusView;
    @BindView(R.id.indicator1) ImageView mIndicator1;
    @BindView(R.id.indicator2) ImageView mIndicator2;
    @BindView(R.id.indicator3) ImageView mIndicator3;
    @BindView(R.id.pager_indicator) LinearLayout mPagerIndicator;
    @BindView(R.id.favorite_button) ImageView mFavoriteButton;
    @BindView(R.id.next_button) ImageView mNextButton;
    @BindView(R.id.cancel_button) ImageView mCancelButton;
    @BindView(R.id.favorite_progress) TintProgressBar mFavoriteProgress;

    private Session mParticipant;
    /**
     * isFavorite comes from FavoriteStore and from successful API calls, and decides which
     * endpoint onFavoriteClick calls. mShowChatButton comes from the intent and defaults to true.
     */
    private boolean isFavorite, mShowChatButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant);
        hideActionBar();
        // bind must follow setContentView, and setUp must follow bind because it uses the bound
        // views.
        ButterKnife.bind(this);
        setUp();
    }

    private void setUp() {
        // setUp expects EXTRA_OBJECT1 to hold a Session.
        mParticipant = getIntent().getParcelableExtra(BundleExtra.EXTRA_OBJECT1);
        mShowChatButton = getIntent().getBooleanExtra(BundleExtra.EXTRA_BOOLEAN1, true);
        mTitleView.setText(mParticipant.getNickname());
        mStatusView.setText(mParticipant.getStatus());
        mNextButton.setVisibility(mShowChatButton ? View.VISIBLE : View.GONE);
        mViewPager.setAdapter(new MediaPagerAdapter(this, getSupportFragmentManager(), mParticipant.getMedias()));
        // The dot row is hidden below two media, and each dot shows once the count reaches its
        // position; for example, 2 media show the row with dots 1 and 2 and hide dot 3.
        mPagerIndicator.setVisibility(mParticipant.getMedias().size()<2?View.GONE:View.VISIBLE);
        mIndicator1.setVisibility(mParticipant.getMedias().size()<1?View.GONE:View.VISIBLE);
        mIndicator2.setVisibility(mParticipant.getMedias().size()<2?View.GONE:View.VISIBLE);
        mIndicator3.setVisibility(mParticipant.getMedias().size()<3?View.GONE:View.VISIBLE);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageSelected(int position) {
                // The selected page's dot gets the accent color and the others white; pages past
                // index 2 light no dot.
                mIndicator1.setBackgroundResource(position==0 ? R.color.colorAccent : android.R.color.white);
                mIndicator2.setBackgroundResource(position==1 ? R.color.colorAccent : android.R.color.white);
                mIndicator3.setBackgroundResource(position==2 ? R.color.colorAccent : android.R.color.white);
            }
            public void onPageScrollStateChanged(int i) {}
        });
        // Until this callback reports membership, isFavorite stays false and the endpoint choice
        // follows that.
        FavoriteStore.init().contains(mParticipant.getSessionId(), new FavoriteStore.GetCallback() {
            @Override
            public void contains(boolean result) {
                isFavorite = result;
                mFavoriteButton.setImageResource(isFavorite ? R.drawable.ic_star_filled_white_32dp : R.drawable.ic_star_border_white_32dp);
            }
        });
        Session mySession = DataStore.getSession(this);
        // The user's own profile hides chat and favorite; this runs after the mShowChatButton
        // line, so it overrides the intent flag.
        if(mySession!=null && mySession.getSessionId()==mParticipant.getSessionId()) {
            mNextButton.setVisibility(View.GONE);
            mFavoriteButton.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.next_button, R.id.cancel_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button :
                finish();
                break;
            case R.id.next_button :
                // Opens the chat for this participant with the clear-and-stay action, then
                // finishes so that Back does not return to this profile.
                Intent chatIntent = new Intent(this, ChatActivity.class);
                chatIntent.setAction(ChatActivity.ACTION_CLEAR_CHAT_AND_STAY);
                chatIntent.putExtra(BundleExtra.EXTRA_OBJECT2, mParticipant);
                startActivity(chatIntent);
                finish();
                break;
        }
    }

    @OnClick(R.id.swipe_left_button)
    void onSwipeLeftClick() {
        // On the first page a left tap closes the profile; otherwise it moves back one page.
        int position = mViewPager.getCurrentItem();
        if (position > 0) {
            mViewPager.setCurrentItem(--position);
        } else finish();
    }

    @OnClick(R.id.swipe_right_button)
    void onSwipeRightClick() {
        int position = mViewPager.getCurrentItem();
        // On the last page a right tap closes the profile; with no media, size minus 1 is -1, so
        // any tap closes.
        if (position < mParticipant.getMedias().size() - 1) {
            mViewPager.setCurrentItem(++position);
        } else finish();
    }

    @OnClick(R.id.favorite_button)
    void onFavoriteClick() {
        // The spinner replaces the button until the call finishes, which prevents repeated taps
        // while a request is pending.
        mFavoriteProgress.setVisibility(View.VISIBLE);
        mFavoriteButton.setVisibility(View.INVISIBLE);
        ApiCallback callback = new ApiCallback<ApiSuccess>() {
            @Override
            public void success(ApiSuccess data, Response<ApiSuccess> response) {
                try {
                    // The state flips only after the server succeeds, so a failure keeps the old
                    // value and icon.
                    isFavorite = !isFavorite;
                    if(isFavorite) {
                        FavoriteStore.init().add(mParticipant.getSessionId());
                        FavoriteChangeReceiver.sendBroadcast(ParticipantActivity.this, FavoriteChangeReceiver.ACTION_FAVORITE_ADDED, mParticipant.getSessionId());
                    } else {
                        FavoriteStore.init().remove(mParticipant.getSessionId());
                        FavoriteChangeReceiver.sendBroadcast(ParticipantActivity.this, FavoriteChangeReceiver.ACTION_FAVORITE_REMOVED, mParticipant.getSessionId());
                    }
                    mFavoriteProgress.setVisibility(View.GONE);
                    mFavoriteButton.setVisibility(View.VISIBLE);
                    mFavoriteButton.setImageResource(isFavorite ? R.drawable.ic_star_filled_white_32dp : R.drawable.ic_star_border_white_32dp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(boolean connection, String message, String code) {
                try {
                    // The failure path shows the message and restores the button without changing
                    // the state or the icon.
                    Toast.makeText(ParticipantActivity.this, message, Toast.LENGTH_SHORT).show();
                    mFavoriteProgress.setVisibility(View.GONE);
                    mFavoriteButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The current state picks the request: an existing favorite is removed, otherwise it is
        // added, using the stored access token.
        if(isFavorite) {
            AppContext.getApiService(this).removeFavorite(AuthStore.getAccessToken(this), mParticipant.getSessionId()).enqueue(callback);
        } else {
            AppContext.getApiService(this).addFavorite(AuthStore.getAccessToken(this), mParticipant.getSessionId()).enqueue(callback);
        }
    }
}
