/*
 * Lists the signed-in user's favorite sessions, fetched from the API with the stored access token,
 * and lets a long press remove one. setUp registers a FavoriteChangeReceiver and makes the first
 * load. The receiver callbacks and swipe-to-refresh reload silently, while the first load and the
 * retry and refresh buttons report errors in the progress view. Each successful load replaces the
 * adapter with a new one, and onDestroy unregisters the receiver that setUp registered.
 */
package com.nornetec;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nornetec.adapters.FavoritesRecyclerAdapter;
import com.nornetec.composites.ProgressView;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.FavoriteStore;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;
import com.nornetec.receivers.FavoriteChangeReceiver;

import java.util.ArrayList;

import retrofit2.Response;

public class FavoritesActivity extends BaseActivity implements FavoriteChangeReceiver.Callback, FavoritesRecyclerAdapter.ItemClickListener {
    @BindView(R.id.title_view)
    AppCompatTextView mTitleView;
    @BindView(R.id.progress_view)
    ProgressView mProgressView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rebuilt on every successful load, so a removal that finishes later acts on whichever adapter
     * is current at that time.
     */
    private FavoritesRecyclerAdapter mRecyclerAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Registered in setUp and unregistered in onDestroy, so it lives as long as the activity.
     */
    private FavoriteChangeReceiver mFavoriteChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUp();
    }

    @Override
    protected void onDestroy() {
        FavoriteChangeReceiver.unregister(this, mFavoriteChangeReceiver);
        super.onDestroy();
    }

    private void setUp() {
        mTitleView.setText(R.string.favorites);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mFavoriteChangeReceiver = FavoriteChangeReceiver.register(this, this);
        // The first load is not silent, so a failure appears in the progress view with a retry
        // button rather than as a toast.
        attemptLoad(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads silently: a failure becomes a toast and the current list
                // stays in place.
                attemptLoad(true);
            }
        });
    }

    /**
     * silent changes only how a failure is reported. False puts the message in the progress view
     * with a Retry button, and true shows a toast. Success is handled the same way in both cases.
     */
    private void attemptLoad(final boolean silent) {
        ApiCallback<ArrayList<Session>> callback = new ApiCallback<ArrayList<Session>>() {
            @Override
            public void success(ArrayList<Session> sessions, Response<ArrayList<Session>> response) {
                try {
                    mProgressView.hide();
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A null body is replaced by an empty list, so the adapter never receives
                    // null.
                    mRecyclerAdapter = new FavoritesRecyclerAdapter(FavoritesActivity.this, sessions == null ? new ArrayList<Session>() : sessions);
                    mRecyclerAdapter.setClickListener(FavoritesActivity.this);
                    mRecyclerView.setAdapter(mRecyclerAdapter);
                    // When there are no sessions, the progress view is shown again with its
                    // spinner off as an empty-state message, and its Refresh button starts a
                    // non-silent load.
                    if (sessions == null || sessions.size() == 0) {
                        mProgressView.show();
                        mProgressView.hideLoading();
                        mProgressView.showError(getString(R.string.no_favorites));
                        mProgressView.setButtonText(R.string.refresh);
                        mProgressView.setOnButtonClick(new ProgressView.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(ProgressView view) {
                                mProgressView.show();
                                attemptLoad(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(boolean connection, String message, String reference) {
                try {
                    // The spinners stop in both modes; only the non-silent path reuses the
                    // progress view for the error.
                    mProgressView.hideLoading();
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (!silent) {
                        mProgressView.hideLoading();
                        mProgressView.showError(message);
                        mProgressView.setButtonText(R.string.retry);
                        mProgressView.setOnButtonClick(new ProgressView.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(ProgressView view) {
                                mProgressView.show();
                                attemptLoad(false);
                            }
                        });
                    } else {
                        // In silent mode the list stays visible, so a short toast carries the
                        // message.
                        Toast.makeText(FavoritesActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // enqueue returns at once and Retrofit delivers the result on the main thread, which is
        // why the callbacks can touch views directly.
        AppContext.getApiService(FavoritesActivity.this).getFavorites(AuthStore.getAccessToken(this)).enqueue(callback);
    }

    /**
     * Any add broadcast starts a full silent reload with the refresh spinner on; the session id
     * itself is not used.
     */
    @Override
    public void onFavoriteAdded(long sessionId) {
        try {
            mSwipeRefreshLayout.setRefreshing(true);
            attemptLoad(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handled exactly like an addition: the whole list is fetched again.
     */
    @Override
    public void onFavoriteRemoved(long sessionId) {
        try {
            mSwipeRefreshLayout.setRefreshing(true);
            attemptLoad(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Shows a one-item menu. Choosing it removes the session on the server, then from
     * FavoriteStore and the adapter. Returning true marks the long press as consumed.
     */
    @Override
    public boolean onLongClick(View view, final int position, final Session session) {
        // OPEN CONTEXT MENU FOR REMOVE
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(
                new CharSequence[]{
                        getString(R.string.remove_favorite)}
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the only entry, the remove item.
                        switch (which) {
                            case 0: {
                                showProgress();
                                AppContext
                                        .getApiService(FavoritesActivity.this)
                                        .removeFavorite(AuthStore.getAccessToken(FavoritesActivity.this), session.getSessionId())
                                        .enqueue(new ApiCallback<ApiSuccess>() {
                                            @Override
                                            public void success(ApiSuccess o, Response<ApiSuccess> response) {
                                                try {
                                                    hideProgress();
                                                    // Local state changes only after the server
                                                    // confirms, so a failed call leaves the store and
                                                    // the list unchanged.
                                                    FavoriteStore.init().remove(session.getSessionId());
                                                    // Removes the row by the position captured when the
                                                    // long press happened.
                                                    mRecyclerAdapter.remove(position);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void failure(boolean connection, String message, String reference) {
                                                try {
                                                    hideProgress();
                                                    Toast.makeText(FavoritesActivity.this, message, Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                break;
                            }
                        }
                        // The dialog closes at once while the request keeps running, and its
                        // result comes back through hideProgress and a toast.
                        dialog.dismiss();
                    }
                });
        builder.show();
        return true;
    }

}
