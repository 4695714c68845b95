/*
 * Runs the forgot-password step. The submit button clears the old error, validates the email
 * field, and on success sends the address to the API. A successful reply opens ResetActivity with
 * the email as an extra, and a failure shows the server message in a snackbar. The activity also
 * listens for kill broadcasts and finishes when one carries its ID.
 */
package com.nornetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.nornetec.composites.Keyboards;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.responses.ForgotResponse;
import com.nornetec.receivers.KillActivityReceiver;

import java.util.List;

import retrofit2.Response;

public class ForgotActivity extends BaseActivity implements Validator.ValidationListener, KillActivityReceiver.Callback {
    /**
     * Compared with the id in each kill broadcast; only a matching id finishes this screen.
     */
    public static final int ID = 3;
    @Email(message = "Invalid email address")
    @BindView(R.id.forgot_email)
    protected AppCompatEditText mEmailView;
    private Validator mValidator;
    private KillActivityReceiver mKillActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        ButterKnife.bind(this);
        // The validator checks the annotated mEmailView field, which bind has just filled.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        mKillActivityReceiver = KillActivityReceiver.register(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KillActivityReceiver.unregister(this, mKillActivityReceiver);
    }

    @OnClick(R.id.forgot_submit_button)
    public void onSubmitClick() {
        // Errors are cleared before each validation, so a field that is now valid does not keep
        // its old message.
        clearErrors();
        mValidator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        attemptForgot();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            // Only views wrapped in a ValidateLayout can show an error; others are skipped.
            ValidateLayout layout = ValidateLayout.getValidateLayout(view);
            if (layout != null) {
                layout.setError(message);
            }
        }
    }

    private void clearErrors() {
        // The email field must sit inside a ValidateLayout, because the result is used without a
        // null check.
        ValidateLayout
                .getValidateLayout(mEmailView)
                .setError(null);
    }

    private void attemptForgot() {
        Keyboards.hideKeyboard(getCurrentFocus());
        // Captured as a final value, so the success callback forwards exactly the address that was
        // submitted.
        final String email = mEmailView.getText().toString();
        showLoading();
        AppContext.getApiService(this).forgotPassword(email).enqueue(new ApiCallback<ForgotResponse>() {
            @Override
            public void success(ForgotResponse forgotResponse, Response<ForgotResponse> response) {
                hideLoading();
                Intent intent = new Intent(ForgotActivity.this, ResetActivity.class);
                intent.putExtra(BundleExtra.EXTRA_TEXT1, email);
                startActivity(intent);
            }

            @Override
            public void failure(boolean connection, String message, String reference) {
                hideLoading();
                // The snackbar shows the message; the reference is not used.
                Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onKillReceived(int id) {
        // Kill broadcasts carrying other ids are ignored.
        if (ForgotActivity.ID == id) {
            finish();
        }
    }
}
