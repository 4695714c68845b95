/*
 * Shows one SessionGroup, passed in the starting intent, as a three-column grid of sessions with
 * pull-to-refresh. A refresh only broadcasts a start request carrying the group's index and type.
 * A finished broadcast with the same index and type stops the spinner and, if it carries a group,
 * replaces the list. New-message and messages-cleared broadcasts redraw the grid in place. Both
 * receivers are registered in setUp and unregistered in onDestroy.
 */
package com.nornetec;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nornetec.adapters.SessionsRecyclerAdapter;
import com.nornetec.composites.ProgressView;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.SessionGroup;
import com.nornetec.receivers.NewMessageReceiver;
import com.nornetec.receivers.SessionsRefreshReceiver;

import java.util.ArrayList;

public class SessionsActivity extends BaseActivity implements
        NewMessageReceiver.Callback,
        SessionsRefreshReceiver.Callback {

    private NewMessageReceiver mNewMessageReceiver;
    private SessionsRefreshReceiver mSessionsRefreshReceiver;

    @BindView(R.id.title_view)
    AppCompatTextView mTitleView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.progress_view)
    ProgressView mProgressView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private SessionsRecyclerAdapter mRecyclerAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Group on display; replaced when a matching refresh result arrives, and its index and type
     * identify which broadcasts apply here.
     */
    private SessionGroup mSessionGroup;
    private boolean mShowFlags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);

        ButterKnife.bind(this);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setUp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mNewMessageReceiver != null) {
            NewMessageReceiver.unregister(this, mNewMessageReceiver);
        }

        if (mSessionsRefreshReceiver != null) {
            SessionsRefreshReceiver.unregister(this, mSessionsRefreshReceiver);
        }
    }

    /**
     * The starting intent must carry the group under EXTRA_OBJECT1, because its title is read
     * right away. EXTRA_BOOLEAN1, false by default, is passed through to the adapter as
     * mShowFlags.
     */
    private void setUp() {
        // The null checks register each receiver only once per instance.
        if (mNewMessageReceiver == null) {
            mNewMessageReceiver = NewMessageReceiver.register(this, this);
        }

        if (mSessionsRefreshReceiver == null) {
            mSessionsRefreshReceiver = SessionsRefreshReceiver.register(this, this);
        }

        mSessionGroup = getIntent().getParcelableExtra(BundleExtra.EXTRA_OBJECT1);
        mShowFlags = getIntent().getBooleanExtra(BundleExtra.EXTRA_BOOLEAN1, false);

        mTitleView.setText(mSessionGroup.getTitle());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_color_red);

        mLayoutManager = new GridLayoutManager(this, 3);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // The sessions already arrive in the intent, so the progress view is hidden without any
        // loading.
        mProgressView.hide();

        // The adapter gets its own copy of the group's session list.
        mRecyclerAdapter = new SessionsRecyclerAdapter(
                this,
                new ArrayList<>(mSessionGroup.getSessions()),
                mShowFlags
        );

        mRecyclerView.setAdapter(mRecyclerAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The null last argument means the request carries no group; the result comes back
                // through onRefreshFinished.
                SessionsRefreshReceiver.sendBroadcast(
                        SessionsActivity.this,
                        SessionsRefreshReceiver.ACTION_REFRESH_STARTED,
                        mSessionGroup.getIndex(),
                        mSessionGroup.getType(),
                        null
                );
            }
        });
    }

    @Override
    public void onRefreshStarted(int index, int type) {
    }

    @Override
    public void onRefreshFinished(int index, int type, SessionGroup group) {
        try {
            if (mSessionGroup == null) {
                return;
            }

            // Only results for this group's index and type apply. For example, with index 2 and
            // type 1, a broadcast for index 2 and type 0 leaves the spinner running.
            if (index == mSessionGroup.getIndex() && type == mSessionGroup.getType()) {
                mSwipeRefreshLayout.setRefreshing(false);

                // A result without a group stops the spinner but keeps the current list.
                if (group == null) {
                    return;
                }

                mSessionGroup = group;

                // A new adapter over a copy of the new sessions replaces the old adapter rather
                // than updating it.
                mRecyclerAdapter = new SessionsRecyclerAdapter(
                        SessionsActivity.this,
                        new ArrayList<>(mSessionGroup.getSessions()),
                        mShowFlags
                );

                mRecyclerView.setAdapter(mRecyclerAdapter);
            }
        } catch (Exception e) {
            // Any exception while applying the result is printed and then swallowed.
            e.printStackTrace();
        }
    }

    @Override
    public void onNewMessage(long sessionId) {
        // Redraws only when a non-empty group and an adapter exist; the sessionId is not used to
        // target one item.
        if (mSessionGroup != null
                && mSessionGroup.getSessions().size() > 0 && mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMessagesCleared(long sessionId) {
        // Same guard as onNewMessage; clearing messages also redraws the whole grid.
        if (mSessionGroup != null
                && mSessionGroup.getSessions().size() > 0 && mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }
}
