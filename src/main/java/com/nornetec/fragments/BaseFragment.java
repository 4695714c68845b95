/*
 * Base fragment that gives subclasses a host that still resolves when getActivity returns null, a
 * system progress dialog, a custom loading dialog, one tracked snackbar, a flag for state restored
 * after recreation and helpers for posting work. Each dialog and snackbar helper checks its field
 * before acting. Repeated show calls therefore do not stack dialogs, and each new snackbar
 * replaces the last. The handler helpers post to mBaseHandler, and run starts a bare thread. The
 * snackbar is dismissed on detach and on destroy so it does not outlive the fragment.
 */
package com.nornetec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetec.R;
import com.nornetec.data.content.BundleExtra;

public class BaseFragment extends Fragment {

    /**
     * Content view inflated by inLoadingLayout; the view handed back for display is mWrapperView.
     */
    protected View mRootView;
    /**
     * Custom loading dialog from showLoading, kept so a second call does not open another while it
     * shows.
     */
    protected Dialog mDialog;

    private ProgressDialog pDialog;
    /**
     * Host stored in onAttach and cleared in onDetach; getContext falls back to it when
     * getActivity returns null.
     */
    private FragmentActivity mActivity;
    /**
     * True only when onCreate received a bundle that onSaveInstanceState wrote, meaning the
     * fragment was recreated.
     */
    protected boolean mStateRecreated;

    protected Snackbar mSnackBar;
    protected View mWrapperView;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * it.
     */
    protected Handler mBaseHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        // Dismissed here and again in onDestroy; the second call does nothing because
        // dismissSnackBar clears the field.
        dismissSnackBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissSnackBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mStateRecreated is restored here, before a subclass runs the rest of its onCreate after
        // calling super.
        onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty placeholder view for subclasses that do not inflate a layout of their own.
        return new LinearLayout(getActivity());
    }

    public View inLoadingLayout(LayoutInflater inflater, ViewGroup container, int resourceId, int loadingResourceId) {
        // Both layouts are inflated against the container without being attached. Only the
        // fragment_base wrapper is returned, and the content view stays in mRootView.
        mWrapperView = inflater.inflate(R.layout.fragment_base, container, false);
        mRootView = inflater.inflate(resourceId, container, false);
        return mWrapperView;
    }

    public void startService(Intent intent) {
        // Goes through getContext, so it uses the stored host when getActivity is null.
        getContext().startService(intent);
    }

    /*-------------------------------------------------------PROGRESS DIALOGs------------------------------------------------------------------*/

    protected void showProgress(int message) {
        // A second call while the dialog shows keeps the first dialog and its message.
        if (pDialog != null && pDialog.isShowing()) {
            return;
        }

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(message));
        // A touch outside does not close it; hideProgress or a back-key cancel does.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    protected void showProgress() {
        showProgress(R.string.loading);
    }

    protected void hideProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public void showLoading(int message) {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        mDialog = new Dialog(getContext());
        // Window features must be requested before setContentView, so the title bar is removed
        // first.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.progress_diag);

        // The progress_diag layout must hold a TextView with id text, or the next line throws a
        // NullPointerException.
        TextView progressLabel = mDialog.findViewById(R.id.text);
        progressLabel.setText(getString(message));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void showLoading() {
        showLoading(R.string.loading_3dots);
    }

    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /*-------------------------------------------------------PROGRESS DIALOGs end-------------------------------------------------------------*/

    /*-------------------------------------------------------SNACKBAR-------------------------------------------------------------------------*/
    protected Snackbar showSnackBar(View parentView, String text, int customDuration, int actionNameId, View.OnClickListener actionClickListener) {
        // Any earlier snackbar is dismissed first, so only the latest one is tracked.
        dismissSnackBar();
        mSnackBar = Snackbar.make(parentView, text, customDuration);
        // An action id of 0 or less adds no action button.
        if (actionNameId > 0) mSnackBar.setAction(actionNameId, actionClickListener);
        mSnackBar.show();
        return mSnackBar;
    }

    protected Snackbar showSnackBar(View parentView, int textId, int customDuration, int actionNameId, View.OnClickListener actionClickListener) {
        return showSnackBar(parentView, getString(textId), customDuration, actionNameId, actionClickListener);
    }

    protected Snackbar showSnackBar(View parentView, String text, int customDuration) {
        return showSnackBar(parentView, text, customDuration, 0, null);
    }

    protected Snackbar showSnackBar(View parentView, int textId, int customDuration, int actionNameId) {
        // The empty listener still produces an action button; tapping it only dismisses the
        // snackbar.
        return showSnackBar(parentView, textId, customDuration, actionNameId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    protected Snackbar showSnackBar(View parentView, String text, int customDuration, int actionNameId) {
        return showSnackBar(parentView, text, customDuration, actionNameId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    protected Snackbar showSnackBar(View parentView, int textId, int customDuration) {
        return showSnackBar(parentView, textId, customDuration, 0, null);
    }

    /**
     * Returns true when a shown snackbar was changed in place, and false when a new one had to be
     * shown. As in showSnackBar, an action id of 0 means no action button.
     */
    protected boolean updateSnackBar(View parentView, String text, int customDuration, int actionNameId, View.OnClickListener actionClickListener) {
        if (mSnackBar != null && mSnackBar.isShownOrQueued()) {
            mSnackBar.setText(text);
            mSnackBar.setDuration(customDuration);
            mSnackBar.setAction(actionNameId > 0 ? getText(actionNameId) : null, actionClickListener);
            return true;
        } else {
            showSnackBar(parentView, text, customDuration, actionNameId, actionClickListener);
            return false;
        }
    }

    protected boolean updateSnackBar(View parentView, int textId, int customDuration, int actionNameId, View.OnClickListener actionClickListener) {
        if (mSnackBar != null && mSnackBar.isShownOrQueued()) {
            // Mirrors the String version, taking the text from a resource id.
            mSnackBar.setText(textId);
            mSnackBar.setDuration(customDuration);
            mSnackBar.setAction(actionNameId > 0 ? getText(actionNameId) : null, actionClickListener);
            return true;
        } else {
            showSnackBar(parentView, textId, customDuration, actionNameId, actionClickListener);
            return false;
        }
    }

    public void dismissSnackBar() {
        if (mSnackBar != null) {
            // Clearing the field makes the next updateSnackBar show a fresh snackbar.
            mSnackBar.dismiss();
            mSnackBar = null;
        }
    }
    /*-------------------------------------------------------SNACKBAR end---------------------------------------------------------------------*/

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state so onRestoreInstanceState can tell a recreation from a first
        // start.
        outState.putBoolean(BundleExtra.EXTRA_STATE_RECREATED, true);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mStateRecreated = savedInstanceState.getBoolean(BundleExtra.EXTRA_STATE_RECREATED, false);
        }
    }

    /*-------------------------------------------------------FRAGMENT VALIDATION FUNCTIONs-----------------------------------------------------*/

    @Override
    public FragmentActivity getContext() {
        // Returns null once the fragment is detached, since onDetach clears mActivity.
        if (getActivity() != null) {
            return getActivity();
        } else {
            return mActivity;
        }
    }

    /**
     * Runs the runnable on the UI thread if the fragment still has an activity.
     */
    public void runOnUiThread(Runnable runnable) {
        if (getContext() == null) {
            return;
        }

        getContext().runOnUiThread(runnable);
    }

    protected void doIn(Runnable runnable, long delayMs) {
        // Passing the same Runnable instance to cancel removes it as long as it has not run yet.
        mBaseHandler.postDelayed(runnable, delayMs);
    }

    protected void doNow(Runnable runnable) {
        mBaseHandler.post(runnable);
    }

    protected void cancel(Runnable runnable) {
        mBaseHandler.removeCallbacks(runnable);
    }

    protected void run(Runnable runnable) {
        // Each call starts a new thread that nothing here tracks or stops.
        new Thread(runnable).start();
    }


    /*-------------------------------------------------------FRAGMENT VALIDATION FUNCTIONs end-------------------------------------------------*/

    public static Fragment newInstance() {
        return new BaseFragment();
    }
}
