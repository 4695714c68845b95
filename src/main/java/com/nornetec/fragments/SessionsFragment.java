/*
 * Lists session groups, worldwide or around the user, in a three-column grid. attemptLoad picks
 * the endpoint by the type from the arguments. For the around type it first requires location
 * services and permission, and otherwise fills the ProgressView with a prompt whose button walks
 * through the permission request, the location settings and the load. onRequestPermissionsResult
 * and onActivityResult resume the same path. Two receivers registered in onCreate act from
 * outside: new messages redraw the grid, and a refresh-started broadcast for this type reloads.
 * Loads finishing while the view exists broadcast refresh-finished for the requested group index.
 */
package com.nornetec.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nornetec.AppContext;
import com.nornetec.R;
import com.nornetec.adapters.SessionGroupsRecyclerAdapter;
import com.nornetec.composites.ProgressView;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.content.Config;
import com.nornetec.data.models.SessionGroup;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.helpers.Locations;
import com.nornetec.receivers.NewMessageReceiver;
import com.nornetec.receivers.SessionsRefreshReceiver;
import com.nornetec.services.LocationService;

import java.util.ArrayList;
import java.util.Random;

import retrofit2.Response;

public class SessionsFragment extends BaseFragment implements NewMessageReceiver.Callback, SessionsRefreshReceiver.Callback {

    /**
     * Values stored in the arguments by newInstance. attemptLoad sends a request only for these
     * two.
     */
    public static final int TYPE_WORLD = 1;
    public static final int TYPE_AROUND = 2;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.progress_view)
    ProgressView mProgressView;

    private Unbinder unbinder;

    private GridLayoutManager mLayoutManager;
    /**
     * Groups from the last successful load, each stamped with its list index and mType. The list
     * is also saved and restored across state changes.
     */
    private ArrayList<SessionGroup> mSessionGroups;
    private SessionGroupsRecyclerAdapter mRecyclerAdapter;

    private SessionsRefreshReceiver mSessionsRefreshReceiver;
    private NewMessageReceiver mNewMessageReceiver;
    /**
     * Sent to both endpoints as 1 for true and 0 for false.
     */
    private boolean mEliteOnly;
    private int mType;

    /**
     * Returns a new instance of this fragment.
     */
    public static SessionsFragment newInstance(int type, boolean eliteOnly) {
        SessionsFragment fragment = new SessionsFragment();

        Bundle args = new Bundle();
        args.putInt(BundleExtra.EXTRA_INT1, type);
        args.putBoolean(BundleExtra.EXTRA_BOOLEAN1, eliteOnly);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing argument falls back to TYPE_AROUND with no elite filter.
        mType = getArguments().getInt(BundleExtra.EXTRA_INT1, TYPE_AROUND);
        mEliteOnly = getArguments().getBoolean(BundleExtra.EXTRA_BOOLEAN1, false);

        if (null == mNewMessageReceiver) {
            mNewMessageReceiver = NewMessageReceiver.register(getContext(), this);
        }

        // Both receivers live as long as the fragment: they are registered here once and
        // unregistered in onDestroy.
        if (null == mSessionsRefreshReceiver) {
            mSessionsRefreshReceiver = SessionsRefreshReceiver.register(getContext(), this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mNewMessageReceiver) {
            NewMessageReceiver.unregister(getContext(), mNewMessageReceiver);
        }

        if (null != mSessionsRefreshReceiver) {
            SessionsRefreshReceiver.unregister(getContext(), mSessionsRefreshReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only after a load or restore has set the list, and read back under the same key.
        if (null != mSessionGroups) {
            outState.putParcelableArrayList(BundleExtra.EXTRA_OBJECT1, mSessionGroups);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (null == savedInstanceState) {
            return;
        }

        if (savedInstanceState.containsKey(BundleExtra.EXTRA_OBJECT1)) {
            mSessionGroups = savedInstanceState.getParcelableArrayList(BundleExtra.EXTRA_OBJECT1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sessions, container, false);
        unbinder = ButterKnife.bind(this, view);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_color_red);

        mLayoutManager = new GridLayoutManager(getContext(), 3);
        // Header positions take all three spans and other positions one. A header at 0 followed by
        // three groups lays out as one full-width row, then one row of three. With no adapter,
        // every position takes the full row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (null == mRecyclerAdapter) {
                    return 3;
                }
                return (mRecyclerAdapter.isHeader(position)) ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts LocationService early for the around type, but only when location is on and
        // permitted. attemptLoad below starts it again after its own checks pass.
        if (mType == TYPE_AROUND && Locations.isLocationEnabled(getContext()) && Locations.hasPermission(getContext())) {
            updateSessionLocation();
        }

        attemptLoad(false, 0);

        // Swipe reloads pass isRefresh true, so the list stays visible and a failure appears as a
        // toast instead of in the ProgressView.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptLoad(true, 0);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner while the field is still bound. unbind sets mSwipeRefreshLayout to
        // null, which the API callbacks read as the view being gone.
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }

        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onNewMessage(long threadId) {
        // Redraws all cells for any thread once a non-empty list and its adapter exist.
        if (null != mSessionGroups && mSessionGroups.size() > 0) {
            if (null != mRecyclerAdapter) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMessagesCleared(long threadId) {
        if (null != mSessionGroups && mSessionGroups.size() > 0) {
            if (null != mRecyclerAdapter) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * isRefresh decides whether the full-screen ProgressView appears and how a failure is shown.
     * index names the group reported in the finished broadcast; every caller except
     * onRefreshStarted passes 0.
     */
    private void attemptLoad(boolean isRefresh, int index) {

        // refuse to load for TYPE_AROUND when location is disabled or not permitted
        if (mType == TYPE_AROUND) {
            // Location services are checked before permission. Either gap ends the call before any
            // spinner or request and leaves the matching prompt in the ProgressView.
            if (!Locations.isLocationEnabled(getContext())) {
                setUpProgressViewForLocation();
                return;

            } else if (!Locations.hasPermission(getContext())) {
                setUpProgressViewForLocationPermission();
                return;
            }
        }

        if (!isRefresh) {
            mProgressView.show();
        }

        // Runs for both types once the checks pass, so the worldwide list also starts
        // LocationService.
        updateSessionLocation();

        ApiCallback<ArrayList<SessionGroup>> callback = new ApiCallback<ArrayList<SessionGroup>>() {

            @Override
            public void success(ArrayList<SessionGroup> data, Response<ArrayList<SessionGroup>> response) {
                // A null field means onDestroyView has already unbound the views. The response is
                // then dropped and no finished broadcast is sent.
                if (null != mSwipeRefreshLayout) {
                    mSessionGroups = data;

                    if (null != data) {
                        // Stamps each group with its position and this fragment's type, so three
                        // groups get indexes 0, 1 and 2.
                        for (int i = 0; i < data.size(); i++) {
                            data.get(i).setIndex(i);
                            data.get(i).setType(mType);
                        }
                    }

                    mProgressView.hide();
                    mSwipeRefreshLayout.setRefreshing(false);

                    // Location is checked again because it may have been turned off while the
                    // request ran. In that case the data stays in mSessionGroups but no adapter is
                    // built.
                    if (mType == TYPE_AROUND && !Locations.isLocationEnabled(getContext())) {
                        setUpProgressViewForLocation();
                        mRecyclerAdapter = null;
                    } else {
                        setUpList(data);
                    }

                    // get(index) throws when the index is past the end or the list is null, and
                    // the catch then reports a null group. With 3 groups, index 4 sends null.
                    try {
                        SessionGroup sessionGroup = mSessionGroups.get(index);
                        SessionsRefreshReceiver.sendBroadcast(getContext(),
                                SessionsRefreshReceiver.ACTION_REFRESH_FINISHED,
                                index,
                                mType,
                                sessionGroup
                        );
                    } catch(Exception e) {
                        SessionsRefreshReceiver.sendBroadcast(getContext(),
                                SessionsRefreshReceiver.ACTION_REFRESH_FINISHED,
                                index,
                                mType,
                                null
                        );
                    }
                }
            }

            @Override
            public void failure(boolean connection, String message, String desc) {
                if (null != mSwipeRefreshLayout) {
                    // The initial load replaces the spinner with an error and a Retry button that
                    // restarts a full load at index 0. A swipe refresh keeps the list and shows a
                    // toast instead.
                    mProgressView.hideLoading();
                    mSwipeRefreshLayout.setRefreshing(false);

                    if (!isRefresh) {
                        mProgressView.hideLoading();
                        mProgressView.showError(message);
                        mProgressView.setButtonText(R.string.retry);
                        mProgressView.setOnButtonClick(new ProgressView.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(ProgressView view) {
                                mProgressView.show();
                                attemptLoad(false, 0);
                            }
                        });

                    } else {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    // The finished broadcast goes out on failure as well, always with a null
                    // group.
                    try {
                        SessionsRefreshReceiver.sendBroadcast(getContext(),
                                SessionsRefreshReceiver.ACTION_REFRESH_FINISHED,
                                index,
                                mType,
                                null
                        );
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public boolean failureWithCode(boolean connection, String message, String desc, int code) {
                // Handles the same session-ending codes as NearbyFragment: these two codes finish
                // the host activity and return true, and any other code returns false.
                if (code == Config.SESSION_EXPIRED || code == Config.SESSION_CLOSED) {
                    try {
                        getContext().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                return false;
            }
        };

        // Both endpoints share one callback and receive the same token and elite flag.
        if (mType == TYPE_AROUND) {
            AppContext.getApiService(getContext())
                    .getSessionsNearby(AuthStore.getAccessToken(getContext()), mEliteOnly ? 1 : 0)
                    .enqueue(callback);

        } else if (mType == TYPE_WORLD) {
            AppContext.getApiService(getContext())
                    .getSessionsWorldwide(AuthStore.getAccessToken(getContext()), mEliteOnly ? 1 : 0)
                    .enqueue(callback);
        }
    }

    private void setUpList(ArrayList<SessionGroup> data) {
        // Each load replaces the adapter, so the span lookup then asks the new adapter which
        // positions are headers.
        mRecyclerAdapter = new SessionGroupsRecyclerAdapter(getActivity(), data, mType);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // An empty result reuses the ProgressView with a random placeholder and a Refresh button
        // that reloads from scratch. The placeholder array must be non-empty, since nextInt(0)
        // throws.
        if (data.size() == 0) {
            final String[] comments = getResources().getStringArray(R.array.nearby_placeholders);
            final Random random = new Random();
            int index = random.nextInt(comments.length);

            mProgressView.show();
            mProgressView.hideLoading();
            mProgressView.showError(comments[index]);
            mProgressView.setButtonText(R.string.refresh);
            mProgressView.setOnButtonClick(new ProgressView.OnButtonClickListener() {
                @Override
                public void onButtonClick(ProgressView view) {
                    mProgressView.show();
                    attemptLoad(false, 0);
                }
            });
        }
    }

    /**
     * Shown when location services are off, with mOnEnableListener on the button. Dropping the
     * adapter makes the span lookup give every position the full row.
     */
    private void setUpProgressViewForLocation() {
        mProgressView.show();
        mProgressView.hideLoading();
        mProgressView.showError(getString(R.string.msg_location_required_progress));
        mProgressView.setButtonText(getString(R.string.enable));
        mProgressView.setOnButtonClick(mOnEnableListener);
        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerAdapter = null;
    }

    /**
     * Same layout as the location prompt but with the permission message. Both prompts share
     * mOnEnableListener, which checks permission first.
     */
    private void setUpProgressViewForLocationPermission() {
        mProgressView.show();
        mProgressView.hideLoading();
        mProgressView.showError(getString(R.string.msg_location_permission_progress));
        mProgressView.setButtonText(getString(R.string.ok));
        mProgressView.setOnButtonClick(mOnEnableListener);
        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerAdapter = null;
    }

    /**
     * Handles the prompt button one step at a time: ask for permission, otherwise ask to turn
     * location on, otherwise load. When it loads, it also replaces the swipe listener with one
     * that runs the same refresh load as the one set in onCreateView.
     */
    ProgressView.OnButtonClickListener mOnEnableListener = new ProgressView.OnButtonClickListener() {
        @Override
        public void onButtonClick(ProgressView view) {
            if (!Locations.hasPermission(getContext())) {
                Locations.requestPermission(getContext(), SessionsFragment.this);

            } else if (!Locations.isLocationEnabled(getContext())) {
                Locations.requestLocation(getContext(), SessionsFragment.this);

            } else {
                updateSessionLocation();
                attemptLoad(false, 0);

                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        attemptLoad(true, 0);
                    }
                });
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When permission is reported granted, the flow continues to the location settings or the
        // load. Otherwise the prompt for the missing requirement comes back, and if neither is
        // missing nothing changes.
        if (Locations.getRequestPermissionsResult(requestCode, grantResults)) {
            if (!Locations.isLocationEnabled(getContext())) {
                Locations.requestLocation(getContext(), this);

            } else {
                updateSessionLocation();
                attemptLoad(false, 0);

                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        attemptLoad(true, 0);
                    }
                });
            }
        } else {
            if (!Locations.isLocationEnabled(getContext())) {
                setUpProgressViewForLocation();
            } else if (!Locations.hasPermission(getContext())) {
                setUpProgressViewForLocationPermission();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the around type reacts to activity results.
        if (mType != TYPE_AROUND) {
            return;
        }

        if (requestCode == 17) {
            // The settings screen answers RESULT_CANCELED even when location was turned on there,
            // so only a location still off shows the prompt again. Otherwise permission is still
            // needed before the load can run.
            if (resultCode == Activity.RESULT_CANCELED && !Locations.isLocationEnabled(getContext())) {
                setUpProgressViewForLocation();

            } else {
                if (!Locations.hasPermission(getContext())) {
                    Locations.requestPermission(getContext(), this);

                } else {
                    updateSessionLocation();
                    attemptLoad(false, 0);

                    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            attemptLoad(true, 0);
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts LocationService through the inherited startService. It is called before each load and
     * from the location flows.
     */
    private void updateSessionLocation() {
        startService(new Intent(getContext(), LocationService.class));
    }

    @Override
    public void onRefreshStarted(int index, int type) {
        // Broadcasts carry a type, so a fragment of the other type ignores them.
        if (type != mType) {
            return;
        }

        // If the view is unbound, setRefreshing throws on the null field, and the catch still
        // reports the refresh as finished with a null group. When the around type stops at a
        // location check, no finished broadcast is sent.
        try {
            mSwipeRefreshLayout.setRefreshing(true);
            attemptLoad(true, index);
        } catch (Exception e) {
            SessionsRefreshReceiver.sendBroadcast(getContext(),
                    SessionsRefreshReceiver.ACTION_REFRESH_FINISHED,
                    index,
                    type,
                    null
            );
        }
    }

    /**
     * Finished broadcasts, including this fragment's own, need no action here.
     */
    @Override
    public void onRefreshFinished(int index, int type, SessionGroup sessionGroup) {
    }
}
