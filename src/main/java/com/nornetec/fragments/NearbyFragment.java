/*
 * Shows nearby sessions in a three-column grid, loaded from the API with the stored access token.
 * onCreateView binds the views and starts the first load, and pull-to-refresh and the snackbar's
 * Retry action both call attemptLoad again. Each successful load replaces the adapter and records
 * the list in mSessions. A NewMessageReceiver, registered in onCreate and unregistered in
 * onDestroy, redraws the grid when messages arrive or are cleared. The loaded list goes into the
 * saved state and is read back in onRestoreInstanceState.
 */
package com.nornetec.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nornetec.AppContext;
import com.nornetec.R;
import com.nornetec.adapters.SessionsRecyclerAdapter;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.content.Config;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.receivers.NewMessageReceiver;

import java.util.ArrayList;
import java.util.Random;

import retrofit2.Response;

public class NearbyFragment extends BaseFragment implements NewMessageReceiver.Callback {

    @BindView(R.id.text1)
    AppCompatTextView mNoResultsView;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set by ButterKnife.bind in onCreateView. Unbinding nulls the three bound view fields, and
     * the API callbacks test those fields before touching the UI.
     */
    private Unbinder unbinder;

    private GridLayoutManager mLayoutManager;
    /**
     * Holds the last list returned by the API or restored from saved state. The message callbacks
     * redraw only when it holds at least one session.
     */
    private ArrayList<Session> mSessions;
    private SessionsRecyclerAdapter mNearbyRecyclerAdapter;

    private NewMessageReceiver mNewMessageReceiver;

    /**
     * Returns a new instance of this fragment.
     */
    public static NearbyFragment newInstance() {
        NearbyFragment fragment = new NearbyFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers only when no receiver is held, so repeated calls keep a single registration.
        if (null == mNewMessageReceiver) {
            mNewMessageReceiver = NewMessageReceiver.register(getContext(), this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the registration made in onCreate, so message callbacks stop once the fragment
        // is destroyed.
        if (null != mNewMessageReceiver) {
            NewMessageReceiver.unregister(getContext(), mNewMessageReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A list exists only after a successful load or a restore. Otherwise the key is left out,
        // and the restore step then leaves mSessions unchanged.
        if (null != mSessions) {
            outState.putParcelableArrayList(BundleExtra.EXTRA_OBJECT1, mSessions);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (null == savedInstanceState) {
            return;
        }

        if (savedInstanceState.containsKey(BundleExtra.EXTRA_OBJECT1)) {
            mSessions = savedInstanceState.getParcelableArrayList(BundleExtra.EXTRA_OBJECT1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        unbinder = ButterKnife.bind(this, view);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_color_red);

        // Three columns, and every item is one cell wide because no span lookup is set.
        mLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Runs on every view creation, so a fresh request goes out even when mSessions was
        // restored.
        attemptLoad();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptLoad();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner and animation while the field is still bound. unbinder.unbind() below
        // sets it to null, and the API callbacks use that null to drop late responses.
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }

        unbinder.unbind();
        super.onDestroyView();
    }

    private void attemptLoad() {
        // Hides the empty-result text from any earlier load before the spinner starts. Only an
        // empty successful result shows it again.
        mNoResultsView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(true);


        // The request runs asynchronously, so the callbacks below may run after the view is gone.
        AppContext.getApiService(getContext()).getNearby(AuthStore.getAccessToken(getContext()))
                .enqueue(new ApiCallback<ArrayList<Session>>() {

            @Override
            public void success(ArrayList<Session> data, Response<ArrayList<Session>> response) {
                // mSwipeRefreshLayout is null once onDestroyView has unbound the views. A response
                // arriving after that changes nothing, not even mSessions.
                if (null != mSwipeRefreshLayout) {
                    mSessions = data;

                    mSwipeRefreshLayout.setRefreshing(false);

                    // A new adapter is built on every success instead of updating the old one, so
                    // a refresh replaces the whole grid.
                    mNearbyRecyclerAdapter = new SessionsRecyclerAdapter(getActivity(), data, false);
                    mRecyclerView.setAdapter(mNearbyRecyclerAdapter);

                    if (data.size() == 0) {
                        // Picks one placeholder at random: for an array of four strings,
                        // nextInt(4) returns 0 to 3. The array must not be empty, since nextInt(0)
                        // throws IllegalArgumentException.
                        final String[] comments = getResources().getStringArray(R.array.nearby_placeholders);
                        final Random random = new Random();
                        int index = random.nextInt(comments.length);

                        mNoResultsView.setVisibility(View.VISIBLE);
                        mNoResultsView.setText(comments[index]);
                    }
                }
            }

            @Override
            public void failure(boolean connection, String message, String desc) {
                if (null != mSwipeRefreshLayout) {
                    mSwipeRefreshLayout.setRefreshing(false);

                    // The snackbar stays until it is dismissed or Retry calls attemptLoad, which
                    // shows the spinner again.
                    Snackbar
                            .make(mSwipeRefreshLayout, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    attemptLoad();
                                }
                            })
                            .show();
                }
            }


            @Override
            public boolean failureWithCode(boolean connection, String message, String desc, int code) {
                // Codes 11014 and 11015 finish the host activity and return true; every other code
                // returns false. Without an activity, the failure is only logged.
                if(code == Config.SESSION_EXPIRED || code == Config.SESSION_CLOSED) {
                    try{
                        getContext().finish();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                return false;
            }
        });
    }


    /**
     * Any new message redraws every cell, not only the thread's. Nothing happens until a non-empty
     * list and its adapter both exist.
     */
    @Override
    public void onNewMessage(long threadId) {
        if (null != mSessions && mSessions.size() > 0) {
            if (null != mNearbyRecyclerAdapter) {
                mNearbyRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the same redraw rule as onNewMessage, applied when a thread's messages are cleared.
     */
    @Override
    public void onMessagesCleared(long threadId) {
        if (null != mSessions && mSessions.size() > 0) {
            if (null != mNearbyRecyclerAdapter) {
                mNearbyRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }
}
