/*
 * Collects name, email, password with confirmation and birth date, checks them with Saripaar
 * annotations, then posts a sign-up request. The flow runs onSignUpClick, then clearErrors, then
 * Validator.validate. Validation calls back either onValidationFailed, which puts each message on
 * the field's ValidateLayout, or onValidationSucceeded, which calls attemptSignUp. The request
 * runs asynchronously; its callback ends the loading state, picks the next screen from the
 * response's activation flag and finishes this screen. The terms line is built once in onCreate as
 * a clickable span.
 */
package com.nornetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.nornetec.composites.DatePickerEditText;
import com.nornetec.composites.Keyboards;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.content.Config;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.responses.SignUpResponse;
import com.nornetec.receivers.KillActivityReceiver;

import java.util.List;

import retrofit2.Response;

/**
 * Email sign-up. An account the server reports as activated goes straight to HomeActivity and ends
 * LoginActivity; otherwise VerifyActivity asks for the emailed activation pin.
 */
public class RegisterActivity extends BaseActivity implements Validator.ValidationListener {

    /**
     * The Validator built in onCreate reads the Saripaar rules on these fields, and each failing
     * rule gives a ValidationError for onValidationFailed.
     */
    @NotEmpty
    @BindView(R.id.register_name)
    protected AppCompatEditText mNameView;

    @Email(message = "Invalid email address")
    @BindView(R.id.register_email)
    protected AppCompatEditText mEmailView;

    /**
     * Seven or more characters pass; a six-character entry fails with the message given here.
     */
    @Password(min = 7, message = "The minimum length is 7")
    @BindView(R.id.register_password)
    protected AppCompatEditText mPasswordView;

    @ConfirmPassword
    @NotEmpty
    @BindView(R.id.register_confirm)
    protected AppCompatEditText mConfirmView;

    /**
     * Only presence is checked here; the value sent comes from mDatePicker.
     */
    @NotEmpty
    @BindView(R.id.register_dob)
    protected AppCompatEditText mDateOfBirthView;

    /**
     * Created in onCreate with this activity as listener; each validate() reports to
     * onValidationSucceeded or onValidationFailed.
     */
    private Validator mValidator;
    private DatePickerEditText mDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        // The server gets the picked date, not the text shown in the field.
        mDatePicker = DatePickerEditText.init(this, R.id.register_dob);
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        // Needs the layout set above, since it looks up the terms text view by id.
        createTermsSpan();
    }

    @OnClick(R.id.register_signup_button)
    public void onSignUpClick() {
        // Old errors are cleared first because onValidationFailed only sets errors on fields that
        // fail now; a field fixed since the last try would otherwise keep its message.
        clearErrors();
        mValidator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        attemptSignUp();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error carries its field's view; a field not wrapped in a ValidateLayout gets null
        // back, and its message is dropped.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            ValidateLayout layout = ValidateLayout.getValidateLayout(view);
            if (layout != null) {
                layout.setError(message);
            }
        }
    }

    /**
     * Unlike onValidationFailed, this does not check for null, so each of the five fields must sit
     * inside a ValidateLayout.
     */
    private void clearErrors() {
        ValidateLayout.getValidateLayout(mNameView).setError(null);
        ValidateLayout.getValidateLayout(mEmailView).setError(null);
        ValidateLayout.getValidateLayout(mPasswordView).setError(null);
        ValidateLayout.getValidateLayout(mConfirmView).setError(null);
        ValidateLayout.getValidateLayout(mDateOfBirthView).setError(null);
    }

    private void attemptSignUp() {
        Keyboards.hideKeyboard(getCurrentFocus());
        // Read once before the request, so the callback passes VerifyActivity the address that was
        // sent, even if the field changes while the call is in flight.
        final String email = mEmailView.getText().toString();

        // Both callback paths below call hideLoading first, so the loading state ends whatever the
        // outcome.
        showLoading();
        AppContext.getApiService(this).signUp(email, mPasswordView.getText().toString(), null, "email",
                mNameView.getText().toString(), mDatePicker.getSimpleDate(Config.DATE_PATTERN),
                AuthStore.getPushToken(this), Config.PLATFORM)
                .enqueue(new ApiCallback<SignUpResponse>() {
                    @Override
                    public void success(SignUpResponse signUpResponse, Response<SignUpResponse> response) {
                        hideLoading();
                        // Only this branch saves a token; on the other branch VerifyActivity gets
                        // one later from its activation call.
                        if (signUpResponse.isActivated()) {
                            AuthStore.setAccessToken(RegisterActivity.this, signUpResponse.getAccessToken());
                            startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
                            KillActivityReceiver.sendBroadcast(RegisterActivity.this, LoginActivity.ID);
                        } else {
                            Intent intent = new Intent(RegisterActivity.this, VerifyActivity.class);
                            // VerifyActivity reads this key for the address it shows and resends
                            // the pin to.
                            intent.putExtra(BundleExtra.EXTRA_TEXT1, email);
                            startActivity(intent);
                        }
                        // Either way this form is done; back from VerifyActivity returns to Login.
                        finish();
                    }

                    @Override
                    public void failure(boolean connection, String message, String code) {
                        hideLoading();
                        // The text comes from the failed call; the form stays filled so the user
                        // can resubmit.
                        showSnackBar(findViewById(R.id.content), message, Snackbar.LENGTH_LONG);
                    }
                });
    }

    // As on LoginActivity: the text between the two '#' markers opens TermsActivity.
    @SuppressWarnings("deprecation")
    private void createTermsSpan() {
        // The string must contain two '#' markers; the span bounds come from their positions.
        String text = getString(R.string.by_signing_up);
        int start = text.indexOf("#");
        // Minus one because removing the first '#' shifts the second marker left. For "ab#cd#e",
        // start is 2 and the second '#' is at 5, so end is 4, and the span covers "cd" in "abcde".
        int end = text.indexOf("#", start + 1) - 1;

        SpannableString span = new SpannableString(text.replaceAll("#", ""));
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegisterActivity.this, TermsActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // getColor(int) is deprecated from API 23, which the suppression on the method
                // covers.
                ds.setColor(getResources().getColor(R.color.app_color_red));
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AppCompatTextView termsView = (AppCompatTextView) findViewById(R.id.register_by_signingup);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setText(span);
    }
}
