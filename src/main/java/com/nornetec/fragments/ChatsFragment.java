/*
 * Shows the user's chats from a Room LiveData query. While the fragment is resumed, it checks them
 * against the server every 15 seconds and deletes those the server no longer reports as live.
 * Loading goes through attemptLoad, whose observer rebuilds the adapter on each database change. A
 * sync round first runs a background read that collects every local chat id, then calls syncChats
 * on the main thread to send the ids to the API. The response decides which chats to delete and
 * schedules the next round. mSyncRound is captured at each step, so results arriving after onPause
 * are dropped and cannot start a second cycle.
 */
package com.nornetec.fragments;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.GsonBuilder;
import com.nornetec.AppContext;
import com.nornetec.BaseActivity;
import com.nornetec.R;
import com.nornetec.adapters.ChatsRecyclerAdapter;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.ChatThread;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.helpers.ChatHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import ru.whalemare.sheetmenu.SheetMenu;

public class ChatsFragment extends BaseFragment implements ChatsRecyclerAdapter.ItemClickListener {

    /**
     * Milliseconds before the next round after a successful or empty sync; SYNC_INTERVAL_ERROR is
     * the delay after a failed request.
     */
    private static final long SYNC_INTERVAL_DEFAULT = 15000L;
    private static final long SYNC_INTERVAL_ERROR = 15000L;

    private Unbinder unbinder;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.text1)
    AppCompatTextView mNoResultsView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Runs the sync rounds; onPause removes everything queued on it.
     */
    protected Handler mHandler = new Handler();
    // Counts pauses, so a sync round begun before a pause schedules no further round after it.
    private int mSyncRound;
    private LiveData<List<Chat>> mChatsData;

    private ChatsRecyclerAdapter mRecyclerAdapter;
    private LinearLayoutManager mLayoutManager;

    public static ChatsFragment newInstance() {
        return new ChatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chats, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_color_red);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        attemptLoad();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptLoad();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }

        if (mChatsData != null) {
            // The observer was added with observeForever, so it would keep firing after the view
            // is gone unless it is removed here.
            mChatsData.removeObserver(observer);
        }

        // Unbinding sets the bound views to null. The observer and the API callbacks check for
        // that before touching views.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume queues one round 100 ms later; onPause cancels it and bumps the round
        // counter.
        if (mHandler == null)
            mHandler = new Handler();

        //Sync
        mHandler.postDelayed(new SyncRunnable(), 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Incrementing the counter invalidates every round already in flight, and clearing the
        // handler removes rounds still waiting.
        mSyncRound++;
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    private void attemptLoad() {
        mNoResultsView.setVisibility(View.GONE);
        // The spinner stops when the observer receives the first result.
        mSwipeRefreshLayout.setRefreshing(true);

        // observeForever is not bound to the lifecycle, so the observer must be removed from the
        // previous load's data here and from the last one in onDestroyView, or it keeps firing.
        if (mChatsData != null)
            mChatsData.removeObserver(observer);
        // Room's LiveData runs the query off the main thread and delivers each result to the
        // observer on the main thread.
        mChatsData = AppContext.getAppDatabase().chatDao().getAllLive();
        mChatsData.observeForever(observer);
    }

    private Observer<List<Chat>> observer = new Observer<List<Chat>>() {
        @Override
        public void onChanged(@Nullable List<Chat> chats) {
            // The null check skips updates that arrive after onDestroyView has unbound the views.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A new adapter is built for every emission instead of updating the old one.
                mRecyclerAdapter = new ChatsRecyclerAdapter(getActivity(), chats);

                //Push RecyclerView to the Top
                mRecyclerView.setAdapter(mRecyclerAdapter);

                mRecyclerAdapter.setClickListener(ChatsFragment.this);
                // An empty list shows the no-results text; a null list hides it, the same as a
                // non-empty one.
                if (chats != null && chats.size() == 0) {
                    mNoResultsView.setVisibility(View.VISIBLE);
                } else {
                    mNoResultsView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public boolean onLongClick(View view, int position, final Chat chat) {
        // Blocked chats get menu_chat_prime instead of menu_chat.
        SheetMenu.with(getContext()).setMenu(chat.isBlocked() ? R.menu.menu_chat_prime : R.menu.menu_chat)
                .setAutoCancel(true)
                .setClick(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_report:
                                // These helpers receive the host cast to BaseActivity, which fails
                                // for any other activity type.
                                ChatHelper.getReportReasons((BaseActivity) getContext(), mSwipeRefreshLayout, chat.getParticipantId());
                                break;

                            case R.id.action_delete:
                                ChatHelper.deleteChat(getContext(), chat);
                                break;

                            case R.id.action_block:
                                // Passes 0 for a chat that is already blocked and 1 otherwise, so
                                // the action toggles the block.
                                ChatHelper.block((BaseActivity) getContext(), mSwipeRefreshLayout, chat.getParticipantId(), chat.isBlocked() ? 0 : 1, null);
                                break;

                            default:
                                break;
                        }
                        return false;
                    }
                })
                .show();
        return true;
    }

    //Always create a new runnable object or it gets added multiple times and runs multiple times
    private class SyncRunnable implements Runnable {
        @Override
        public void run() {
            sync();
        }
    }

    public void syncChats(final List<Long> expiredChats) {
        // For a List<Long>, the expose-only Gson still writes a plain JSON array of the ids, such
        // as [5,7,9].
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(expiredChats);
        // Round number at the time of the request; the callbacks compare it with mSyncRound to
        // learn whether a pause came in between.
        final int round = mSyncRound;

        // With no local chats there is nothing to send, so the next round is scheduled at once.
        if (expiredChats.size() == 0) {
            mProgressBar.setVisibility(View.GONE);
            mHandler.postDelayed(new SyncRunnable(), SYNC_INTERVAL_DEFAULT);
            return;
        }

        AppContext.getApiService(getContext()).syncChats(AuthStore.getAccessToken(getContext()), json).enqueue(new ApiCallback<List<ChatThread>>() {
            @Override
            public void success(List<ChatThread> value, Response<List<ChatThread>> response) {
                // A null progress bar means the view was unbound, so the response is ignored and
                // no further round is scheduled.
                if (mProgressBar != null) {
                    for (ChatThread chat : value) {
                        // The ids start as every local chat. Threads the server reports as not
                        // handshaked, or with a countdown still running, are removed, and the
                        // chats left are deleted. For example, with local [5,7,9], the server
                        // returns 5 with countdown 30 and 7 handshaked with countdown 0. Chat 5 is
                        // removed from the list, while 7 and 9 are deleted, 9 because the server
                        // did not return it.
                        if (!chat.isHandshaked() || (chat.getCountdown() > 0)) {
                            // Long.valueOf selects remove(Object); a primitive argument would call
                            // remove(int) and drop an entry by index.
                            expiredChats.remove(Long.valueOf(chat.getId()));
                        }
                    }

                    //Delete chat with Expired ChatThreads on server
                    if (expiredChats.size() > 0) {
                        // The lookup and the deletions touch the database, so they run on
                        // AsyncTask's background executor.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<Chat> chats = AppContext.getAppDatabase().chatDao().getAllExpired(expiredChats);
                                for (Chat chat : chats) {
                                    ChatHelper.deleteChat(getContext(), chat);
                                }
                            }
                        });
                    }

                    // Rescheduling only after a response, and only while no pause came since the
                    // request, keeps at most one sync cycle pending.
                    if (round == mSyncRound)
                        mHandler.postDelayed(new SyncRunnable(), SYNC_INTERVAL_DEFAULT);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(boolean networkFailure, String message, String reference) {
                if (mProgressBar != null) {
                    // A failed request retries after SYNC_INTERVAL_ERROR, under the same round
                    // check.
                    if (round == mSyncRound)
                        mHandler.postDelayed(new SyncRunnable(), SYNC_INTERVAL_ERROR);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    private void sync() {
        try {
            // This runs on the main thread from the handler, so it can touch the progress bar
            // directly.
            mProgressBar.setVisibility(View.VISIBLE);
            final int round = mSyncRound;
            // The database read runs off the main thread. The result returns through
            // runOnUiThread, which drops it if the fragment is detached; it is also dropped after
            // a pause, when the view may be gone and onResume starts a round of its own.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    List<Chat> chats = AppContext.getAppDatabase().chatDao().getAll();
                    final List<Long> expiredChats = new ArrayList<>();
                    for (Chat chat : chats) {
                        // Collects each chat's server chat id, the ids later matched against
                        // ChatThread.getId() in syncChats.
                        expiredChats.add(Long.valueOf(chat.getChatId()));
                    }

                    // Once list of expired chats are available, call api
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (round == mSyncRound)
                                syncChats(expiredChats);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception here is only printed, and this path schedules no next round.
            e.printStackTrace();
        }
    }
}
