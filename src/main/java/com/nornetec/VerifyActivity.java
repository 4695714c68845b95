/*
 * Shows which address the pin went to, waits for the PinView to report a full code, and then calls
 * the activation service. onCodeCompleted hides the keyboard and runs activate. A successful
 * response saves the access token, session and profile, opens HomeActivity, closes LoginActivity
 * by broadcast and finishes. A failure offers a retry with the same code, and the resend button
 * asks the server to mail a new pin to the stored address.
 */
package com.nornetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nornetec.composites.Keyboards;
import com.nornetec.composites.PinView;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.responses.ActivateResponse;
import com.nornetec.data.net.api.responses.ResendResponse;
import com.nornetec.receivers.KillActivityReceiver;

import retrofit2.Response;

/**
 * Activates an email account with the pin mailed to it. The pin is sent as soon as all six digits
 * are typed; on success HomeActivity opens and LoginActivity is ended.
 */
public class VerifyActivity extends BaseActivity implements PinView.Callback {

    @BindView(R.id.verify_text)
    protected AppCompatTextView mTextView;

    @BindView(R.id.verify_pin)
    protected PinView mPinView;

    /**
     * Read once in onCreate from the intent; used for the on-screen text and for each resend
     * request.
     */
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        ButterKnife.bind(this);

        // LoginActivity and RegisterActivity put the account's email under this key.
        mEmail = getIntent().getStringExtra(BundleExtra.EXTRA_TEXT1);
        mTextView.setText(getString(R.string.verify_msg_pin_sent_to, mEmail));
        // Registers this activity for onCodeChanged and onCodeCompleted.
        mPinView.setCallback(this);
    }

    /**
     * Partial input needs no handling; only a finished code triggers activation.
     */
    @Override
    public void onCodeChanged(PinView view, String code) {
    }

    @Override
    public void onCodeCompleted(PinView view, String code) {
        Keyboards.hideKeyboard(getCurrentFocus());
        activate(code);
    }

    @OnClick(R.id.verify_resend_button)
    public void onResendClick() {
        // Each callback ends the loading state before showing its snackbar; success shows a fixed
        // string, while failure shows the server's message with no retry action.
        showLoading();
        AppContext.getApiService(this).resendEmail(mEmail).enqueue(new ApiCallback<ResendResponse>() {
            @Override
            public void success(ResendResponse resendResponse, Response<ResendResponse> response) {
                hideLoading();
                showSnackBar(findViewById(R.id.content), R.string.msg_pin_sent, Snackbar.LENGTH_LONG);
            }

            @Override
            public void failure(boolean connection, String message, String code) {
                hideLoading();
                showSnackBar(findViewById(R.id.content), message, Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * code is final so the retry action can call activate again with the same value; a retry does
     * not reread the PinView.
     */
    private void activate(final String code) {
        showLoading();
        AppContext.getApiService(this).activate(code).enqueue(new ApiCallback<ActivateResponse>() {
            @Override
            public void success(ActivateResponse activateResponse, Response<ActivateResponse> response) {
                hideLoading();
                // Token, session and profile are all saved before HomeActivity is started, so they
                // are in place when it is created.
                AuthStore.setAccessToken(VerifyActivity.this, activateResponse.getAccessToken());
                DataStore.setSession(VerifyActivity.this, activateResponse.getSession());
                DataStore.setProfile(VerifyActivity.this, activateResponse.getProfile());
                startActivity(new Intent(VerifyActivity.this, HomeActivity.class));
                KillActivityReceiver.sendBroadcast(VerifyActivity.this, LoginActivity.ID);
                finish();
            }

            @Override
            public void failure(boolean connection, String message, String reference) {
                hideLoading();
                // The snackbar carries a retry action; each tap runs the same request again with
                // its own loading state.
                showSnackBar(findViewById(R.id.content), message, Snackbar.LENGTH_LONG, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activate(code);
                    }
                });
            }
        });
    }
}
