/*
 * Common base for the app's activities. It wires up a toolbar and a back view when the layout has
 * them, runs delayed work on a main-thread Handler, shows and hides loading dialogs and snackbars,
 * and asks the server whether an update is forced. All posted runnables go through one Handler,
 * and its queue is emptied on destroy and on back press, so work queued with doIn or doNow never
 * runs after either. Loading uses a custom dialog with a ProgressDialog fallback, and hideLoading
 * closes both.
 */
package com.nornetec;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nornetec.composites.Keyboards;
import com.nornetec.data.content.Config;
import com.nornetec.data.models.Update;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.receivers.KillActivityReceiver;

import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected Handler mBaseHandler;
    protected View mBackBtn;
    protected Dialog mDialog;
    protected ProgressDialog pDialog;
    protected Snackbar mSnackBar;
    private FirebaseAnalytics mFirebaseAnalytics;

    public BaseActivity() {
        // Handler() binds to the looper of the thread that constructs the activity, which is the
        // main thread, so posted runnables may touch views.
        mBaseHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending callback keeps delayed runnables from running against a destroyed
        // activity.
        mBaseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pending work is dropped before super handles the back press.
        mBaseHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The toolbar is looked up only while the field is null, so later setContentView calls
        // keep the first toolbar found.
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar == null) {
                // Returning here also skips the back view setup below, so a layout with no
                // toolbar, or one that yields no action bar, never gets a back view listener.
                return;
            }
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                return;
            }
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        if (mBackBtn == null) {
            mBackBtn = findViewById(R.id.back);
            if (mBackBtn == null) {
                return;
            }

            // The custom back view goes through onHomeBackPressed, which also hides the keyboard.
            // The action bar home item goes through onOptionsItemSelected, which does not.
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHomeBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void onHomeBackPressed() {
        onBackPressed();
        Keyboards.hideKeyboard(getCurrentFocus());
    }

    protected void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Runs on the main thread after millis. To cancel, pass the same Runnable instance to cancel.
     * onDestroy and onBackPressed also clear it.
     */
    public void doIn(Runnable runnable, long millis) {
        mBaseHandler.postDelayed(runnable, millis);
    }

    public void doNow(Runnable runnable) {
        mBaseHandler.post(runnable);
    }

    public void cancel(Runnable runnable) {
        mBaseHandler.removeCallbacks(runnable);
    }

    /**
     * Starts a new thread on every call, outside the Handler, so destroy does not clear this work
     * and the runnable must not touch views directly.
     */
    public void run(Runnable runnable) {
        Thread t = new Thread(runnable);
        t.start();
    }

    public void showProgress(int progressMessage) {
        // A dialog still showing is closed first, or it would stay up with no reference to it.
        hideProgress();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(progressMessage));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void showLoading(int trayMessage) {
        try {
            // A new dialog is built only when none is showing, so a second call during loading
            // keeps the first message.
            if (mDialog == null || !mDialog.isShowing()) {
                mDialog = new Dialog(this);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.progress_diag);
                TextView text = (TextView) mDialog.findViewById(R.id.text);
                text.setText(getString(trayMessage));
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        } catch (Exception e) {
            // If building or showing the custom dialog fails for any reason, a ProgressDialog with
            // the same message is shown instead.
            showProgress(trayMessage);
        }
    }

    public void showProgress() {
        showProgress(R.string.loading_3dots);
    }

    public void showLoading() {
        showLoading(R.string.loading_3dots);
    }

    public void hideProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // Both kinds of dialog are closed, because showLoading may have fallen back to the
        // ProgressDialog.
        hideProgress();
    }

    public void showTimesUpDialog(DialogInterface.OnDismissListener dialog) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Time's Up!");
        alert.setMessage("Your session is expired. Go on and start a new session to proceed.");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // The caller's listener runs however the dialog closes: through OK, the back key or any
        // other dismissal.
        alert.setOnDismissListener(dialog);
        alert.show();
    }

    public void dismissSnackBar() {
        if (mSnackBar != null) {
            mSnackBar.dismiss();
            mSnackBar = null;
        }
    }

    /**
     * Only one snackbar is tracked, so the previous one is dismissed first. An actionResId of 0 or
     * less means no action button, and the listener is then unused.
     */
    protected Snackbar showSnackBar(View view, String msg, int length, int actionResId, View.OnClickListener listener) {
        dismissSnackBar();
        mSnackBar = Snackbar.make(view, msg, length);
        if (actionResId > 0) mSnackBar.setAction(actionResId, listener);
        mSnackBar.show();
        return mSnackBar;
    }

    protected void showSnackBar(View view, int messId, int length, int actionResID, View.OnClickListener listener) {
        String msg = getString(messId);
        showSnackBar(view, msg, length, actionResID, listener);
    }

    protected void showSnackBar(View view, String msg, int length) {
        showSnackBar(view, msg, length, 0, null);
    }

    protected void showSnackBar(View view, int messId, int length, int actionResID) {
        // The empty listener still produces an action button. Tapping it only closes the bar.
        showSnackBar(view, messId, length, actionResID, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    protected void showSnackBar(View view, String msg, int length, int actionResID) {
        showSnackBar(view, msg, length, actionResID, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    protected void showSnackBar(View view, int messId, int length) {
        showSnackBar(view, messId, length, 0, null);
    }

    public AlertDialog.Builder alert(Context context, String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    public void checkVersion() {
        // Sends Config.PLATFORM and the fixed value 22. The answer's version and update type
        // decide whether the app is blocked.
        AppContext.getApiService(this).checkVersion(Config.PLATFORM, 22)
                .enqueue(new ApiCallback<Update>() {
                    @Override
                    public void success(Update update, Response<Update> response) {
                        // The dialog is shown only for a non-null answer whose version is above -1
                        // and whose update type is exactly "force". Any other answer does nothing.
                        try {
                            //noinspection ConstantConditions
                            if (update != null && update.getVersion() > -1 && "force".equals(update.getUpdateType())) {
                                AlertDialog.Builder builder = alert(BaseActivity.this, getString(R.string.new_version_available), getString(R.string.update_app));
                                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String appPackageName = BaseActivity.this.getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                });

                                // This runs however the dialog closes, including after Update: the
                                // activity finishes and KillActivityReceiver broadcasts
                                // HomeActivity.ID and SessionActivity.ID.
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        BaseActivity.this.finish();
                                        KillActivityReceiver.sendBroadcast(BaseActivity.this, HomeActivity.ID, SessionActivity.ID);
                                    }
                                });
                                builder.show();
                            }
                        } catch (Exception ignored) {
                            // Any exception while building the dialog is printed and otherwise
                            // ignored.
                            ignored.printStackTrace();

                        }
                    }

                    @Override
                    public void failure(boolean networkError, String message, String code) {
                        // A failed check only shows a short toast with the message, and the app
                        // keeps running.
                        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
