/*
 * Lists the signed-in user's media library, received or sent according to a type argument, in a
 * three-column grid. attemptLoad runs once when the view is created and again on each
 * pull-to-refresh; it sends the access token and type to the API and handles the reply in a
 * callback. A successful reply installs a new adapter, and an empty one shows a message with a
 * refresh button. Initial loads use the progress view and show failures there with a retry button,
 * while refreshes use the swipe spinner and report failures in a toast. Expired or closed sessions
 * finish the hosting activity.
 */
package com.nornetec.fragments;

import android.os.Bundle;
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
import com.nornetec.adapters.MediasRecyclerAdapter;
import com.nornetec.composites.ProgressView;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.content.Config;
import com.nornetec.data.models.Media;
import com.nornetec.data.net.api.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MediasFragment extends BaseFragment {

    /**
     * Values for mType, sent to the API to choose which library to fetch.
     */
    public static final int TYPE_RECEIVED = 0;
    public static final int TYPE_SENT = 1;

    private GridLayoutManager mLayoutManager;

    private MediasRecyclerAdapter mRecyclerAdapter;

    /**
     * Library type from the arguments; it defaults to TYPE_RECEIVED when the key is absent.
     */
    private int mType;

    private Unbinder unbinder;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.progress_view)
    ProgressView mProgressView;

    public static MediasFragment newInstance(int type){
        MediasFragment fragment = new MediasFragment();
        Bundle args = new Bundle();
        args.putInt(BundleExtra.EXTRA_INT1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt(BundleExtra.EXTRA_INT1, TYPE_RECEIVED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sessions, container,
                false);
        unbinder = ButterKnife.bind(this, rootView);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_color_red);
        // Three items per row.
        mLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The first load uses the progress view; only later swipe gestures pass refresh = true.
        attemptLoad(false);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptLoad(true);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the refresh spinner and its animation before unbinding nulls the field.
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    private void attemptLoad(final boolean refresh){

        // Refreshes already show the swipe spinner, so only initial or retry loads show the
        // progress view.
        if (!refresh) mProgressView.show();

        ApiCallback callback = new ApiCallback<List<Media>>(){

            @Override
            public void success(final List<Media> response, Response<List<Media>> rawResponse) {
                // Exceptions raised by the UI work below are printed and swallowed instead of
                // crashing.
                try {
                    mProgressView.hide();
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Each load builds a new adapter over a copy of the list, replacing the
                    // previous one.
                    mRecyclerAdapter = new MediasRecyclerAdapter(getContext(), new ArrayList<>(response));
                    mRecyclerView.setAdapter(mRecyclerAdapter);
                    // For an empty list the progress view comes back without its spinner, shows
                    // the no-medias text, and its button reloads as a non-refresh load.
                    if (response.size() == 0) {
                        mProgressView.show();
                        mProgressView.hideLoading();
                        mProgressView.showError(getString(R.string.no_medias));
                        mProgressView.setButtonText(R.string.refresh);
                        mProgressView.setOnButtonClick(new ProgressView.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(ProgressView view) {
                                mProgressView.show();
                                attemptLoad(false);
                            }
                        });
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(boolean connection, final String errorMsg, String reference) {
                // If fragment no longer exists then do nothing
                if (mSwipeRefreshLayout == null) {
                    return;
                }
                mProgressView.hideLoading();
                mSwipeRefreshLayout.setRefreshing(false);
                // Initial-load failures replace the content with an error and a retry button,
                // while refresh failures only toast and keep the current list.
                if (!refresh) {
                    mProgressView.hideLoading();
                    mProgressView.showError(errorMsg);
                    mProgressView.setButtonText(R.string.retry);
                    mProgressView.setOnButtonClick(new ProgressView.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(ProgressView view) {
                            mProgressView.show();
                            attemptLoad(false);
                        }
                    });
                } else {
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean failureWithCode(boolean connection, String errorMsg, String reference, int errorCode) {
                // These two codes close the hosting activity and return true. All other codes
                // return false. Without an activity the exception is printed.
                switch (errorCode){

                    case Config.SESSION_EXPIRED:
                    case Config.SESSION_CLOSED:
                        try {
                            getContext().finish();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                }
                return false;
            }
        };
        // The request is enqueued asynchronously, so the callback can run after the view has been
        // destroyed.
        AppContext.getApiService(getContext())
                .getMediaLibrary(AuthStore.getAccessToken(getContext()), mType)
                .enqueue(callback);
    }
}
