/*
 * Shows the media library as tabs over a ViewPager and lets the user clear all sent or received
 * media for the open tab. The delete button opens a confirmation dialog whose wording follows the
 * current tab. Confirming calls attemptDelete, which calls the API with the access token and a
 * sent flag. On success the pager's adapter is replaced while the same tab stays selected. On
 * failure a toast shows the message, and a session-expired or session-closed code finishes the
 * activity.
 */
package com.nornetec;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nornetec.adapters.LibraryPagerAdapter;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.content.Config;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;

import retrofit2.Response;

public class LibraryActivity extends BaseActivity {
    /**
     * These fields are filled by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.title_view)
    AppCompatTextView mTitleView;
    @BindView(R.id.tab_layout)
    protected TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    protected ViewPager mViewPager;
    @BindView(R.id.delete_button)
    protected AppCompatImageButton mDeleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        ButterKnife.bind(this);

        // Hides the action bar's home, up and title display, because the title is shown in
        // mTitleView from the layout.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setUp();
    }

    private void setUp() {
        mTitleView.setText(R.string.library);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(new LibraryPagerAdapter(this, getSupportFragmentManager()));
    }

    @OnClick(R.id.delete_button)
    void onDeleteButton() {
        // Tab index 1 is treated as Sent, and any other index, such as 0, as Received.
        final boolean tabSentOpened = mViewPager.getCurrentItem() == 1;
        // For tab 1 the formatted title reads "Delete Sent Media" and the message asks about
        // "sent" media.
        new AlertDialog.Builder(this)
                .setTitle(String.format("Delete %s Media", tabSentOpened ? "Sent":"Received"))
                .setMessage(String.format("Are you sure you want to clear all your %s media?",
                        tabSentOpened ? "sent":"received"))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // tabSentOpened is captured when the dialog opens, so the delete targets
                        // that tab even if the pager moves before the user confirms.
                        attemptDelete(tabSentOpened);
                    }
                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, and no request is made.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 清除已发送或已接收的媒体库
     */
    private void attemptDelete(final boolean sent) {
        // Loading is shown before the request, and both the success and failure handlers hide it.
        showLoading();
        ApiCallback<ApiSuccess> cb = new ApiCallback<ApiSuccess>() {
            @Override
            public void success(ApiSuccess apiSuccess, Response<ApiSuccess> response) {
                // Any exception while refreshing is caught and printed, so it does not escape the
                // callback.
                try {
                    hideLoading();
                    // The index is saved because setting a new adapter moves the pager back to its
                    // first page, then restored so the same tab stays selected.
                    int idx = mViewPager.getCurrentItem();
                    mViewPager.setAdapter(new LibraryPagerAdapter(LibraryActivity.this,
                            getSupportFragmentManager()));
                    mViewPager.setCurrentItem(idx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(boolean connection, String message, String reference) {
                try {
                    // Any exception here is caught and printed, so it does not escape the
                    // callback.
                    hideLoading();
                    // Only the message is shown. The reference is not used here.
                    Toast.makeText(LibraryActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean failureWithCode(boolean connection, String message, String reference, int code) {
                // Only the two session codes are handled here: the activity finishes and true is
                // returned. Any other code returns false.
                if(code == Config.SESSION_EXPIRED || code == Config.SESSION_CLOSED) {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        };

        // The flag sends 1 for the Sent tab and 0 for Received.
        AppContext.getApiService(this)
                .clearMediaLibrary(AuthStore.getAccessToken(this), (sent ? 1 : 0))
                .enqueue(cb);
    }
}
