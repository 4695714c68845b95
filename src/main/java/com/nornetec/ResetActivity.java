/*
 * Lets a user choose a new password with a pin. The pin comes from a PinView, while Saripaar
 * checks the password and its confirmation. onSubmitClick runs clearErrors and then validate,
 * which leads either to per-field error messages or to attemptReset. attemptReset sends the pin
 * and the password in one asynchronous call. On success it closes ForgotActivity through
 * KillActivityReceiver, brings LoginActivity forward and finishes; on failure it leaves the form
 * as it is and shows a snackbar.
 */
package com.nornetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.nornetec.composites.Keyboards;
import com.nornetec.composites.PinView;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;
import com.nornetec.receivers.KillActivityReceiver;

import java.util.List;

import retrofit2.Response;

/**
 * Sets a new password with the reset pin that ForgotActivity had mailed. On success it ends
 * ForgotActivity and returns to LoginActivity.
 */
public class ResetActivity extends BaseActivity implements Validator.ValidationListener {

    @BindView(R.id.reset_text)
    protected AppCompatTextView mTextView;

    /**
     * Has no Saripaar rule, so validation ignores it.
     */
    @BindView(R.id.reset_pin)
    protected PinView mPinView;

    /**
     * Same rule as registration: fewer than seven characters fails with this message.
     */
    @Password(min = 7, message = "The minimum length is 7")
    @BindView(R.id.reset_password)
    protected AppCompatEditText mPasswordView;

    @ConfirmPassword
    @NotEmpty
    @BindView(R.id.reset_confirm)
    protected AppCompatEditText mConfirmView;

    private Validator mValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        ButterKnife.bind(this);

        // ForgotActivity puts the email the pin went to under this key.
        mTextView.setText(getString(R.string.reset_msg_pin_sent_to, getIntent().getStringExtra(BundleExtra.EXTRA_TEXT1)));
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
    }

    @OnClick(R.id.reset_submit_button)
    public void onSubmitClick() {
        // Old messages are cleared first, since onValidationFailed only marks fields that fail
        // now.
        clearErrors();
        mValidator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        attemptReset();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            // Null when the field is not inside a ValidateLayout; the message is then dropped.
            ValidateLayout layout = ValidateLayout.getValidateLayout(view);
            if (layout != null) {
                layout.setError(message);
            }
        }
    }

    /**
     * Only the two validated fields can carry errors; both must sit in a ValidateLayout, since the
     * result is not null-checked.
     */
    private void clearErrors() {
        ValidateLayout.getValidateLayout(mPasswordView).setError(null);
        ValidateLayout.getValidateLayout(mConfirmView).setError(null);
    }

    private void attemptReset() {
        Keyboards.hideKeyboard(getCurrentFocus());

        // The server checks the pin.
        showLoading();
        // Sends the pin as PinView holds it at this moment, together with the new password.
        AppContext.getApiService(this).resetPassword(mPinView.getPin(), mPasswordView.getText().toString())
                .enqueue(new ApiCallback<ApiSuccess>() {
                    @Override
                    public void success(ApiSuccess apiSuccess, Response<ApiSuccess> response) {
                        hideLoading();
                        // A toast, so the message stays up over LoginActivity.
                        Toast.makeText(ResetActivity.this, R.string.msg_password_reset, Toast.LENGTH_LONG).show();
                        KillActivityReceiver.sendBroadcast(ResetActivity.this, ForgotActivity.ID);
                        // Returns to the LoginActivity below in the task, if any, instead of
                        // stacking a second one.
                        Intent intent = new Intent(ResetActivity.this, LoginActivity.class);
                        // With SINGLE_TOP, an existing LoginActivity gets this intent through
                        // onNewIntent instead of being recreated; CLEAR_TOP removes the activities
                        // above it, this one included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        // Also covers the case with no LoginActivity in the task, where a new one
                        // was started above this screen.
                        finish();
                    }

                    @Override
                    public void failure(boolean connection, String message, String code) {
                        hideLoading();
                        // Pin and password stay in place so the user can correct them and
                        // resubmit.
                        showSnackBar(findViewById(R.id.content), message, Snackbar.LENGTH_LONG);
                    }
                });
    }
}
