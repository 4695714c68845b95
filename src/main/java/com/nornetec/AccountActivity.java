/*
 * Lets the user edit their name, email and date of birth and send them to the server as a profile
 * update. onCreate binds the fields, attaches a date picker to the birth field and a Saripaar
 * validator that reports back to this activity, then fills the form from the cached profile.
 * Pressing save clears old errors and runs validation. On success, attemptRegister posts the
 * values with the stored access token, caches the returned profile and finishes with RESULT_OK. On
 * failure, each validation message goes under its field.
 */
package com.nornetec;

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
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.nornetec.composites.DatePickerEditText;
import com.nornetec.composites.Keyboards;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.content.Config;
import com.nornetec.data.models.Profile;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.helpers.Utilities;

import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class AccountActivity extends BaseActivity implements Validator.ValidationListener {

    @NotEmpty
    @BindView(R.id.account_name)
    protected AppCompatEditText mNameView;

    @Email(message = "Invalid email address")
    @BindView(R.id.account_email)
    protected AppCompatEditText mEmailView;

    @NotEmpty
    @BindView(R.id.account_dob)
    protected AppCompatEditText mDateOfBirthView;

    private Validator mValidator;

    private DatePickerEditText mDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The birth date sent on save is read from this picker, not from the field's raw text.
        mDatePicker = DatePickerEditText.init(this, R.id.account_dob);

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        setUp();
    }

    private void setUp() {
        // With no cached profile, the form stays empty and every field stays editable.
        Profile userProfile = DataStore.getProfile(this);
        if (userProfile != null) {
            mNameView.setText(userProfile.getFullName());
            mEmailView.setText(userProfile.getEmail());
            mDateOfBirthView.setText(userProfile.getDateOfBirth());
            // The picker sends its own date, so it starts from the stored one.
            Date dateOfBirth = Utilities.strToDate(userProfile.getDateOfBirth(), Config.DATE_PATTERN);
            if (dateOfBirth != null) mDatePicker.setDate(dateOfBirth.getTime());
            // Only when the account type is exactly "email" is the address field locked. Other
            // types leave it editable.
            if (userProfile.getAccountType().equals("email")) {
                mEmailView.setEnabled(false);
            }
        }
    }

    @OnClick(R.id.account_save_button)
    public void onSubmitClick() {
        clearErrors();
        mValidator.validate();
    }

    /**
     * All three errors are cleared before validating, because onValidationFailed only sets errors
     * and never clears them. Without this, a field fixed since the last attempt would keep its old
     * message.
     */
    private void clearErrors() {
        ValidateLayout.getValidateLayout(mNameView).setError(null);
        ValidateLayout.getValidateLayout(mEmailView).setError(null);
        ValidateLayout.getValidateLayout(mDateOfBirthView).setError(null);
    }

    @Override
    public void onValidationSucceeded() {
        attemptRegister();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // getCollatedErrorMessage joins every failed rule for one view into a single message. A
        // view with no surrounding ValidateLayout gets no visible error.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            ValidateLayout layout = ValidateLayout.getValidateLayout(view);
            if (layout != null) {
                layout.setError(message);
            }
        }
    }

    private void attemptRegister() {
        Keyboards.hideKeyboard(getCurrentFocus());

        String email = mEmailView.getText().toString();
        String name = mNameView.getText().toString();
        // The picker formats the date with the same Config.DATE_PATTERN that setUp used to parse
        // the stored value, so saving keeps one format.
        String dob = mDatePicker.getSimpleDate(Config.DATE_PATTERN);

        showLoading();
        AppContext.getApiService(this).setProfile(
                AuthStore.getAccessToken(this),
                name,
                dob,
                email
        )
                .enqueue(new ApiCallback<Profile>() {

                             @Override
                             public void success(Profile profile, Response<Profile> response) {
                                 hideLoading();
                                 // The returned profile replaces the cached one, so later reads of
                                 // DataStore.getProfile see the update. RESULT_OK tells the caller
                                 // the save went through.
                                 DataStore.setProfile(AccountActivity.this, profile);
                                 setResult(RESULT_OK);
                                 finish();
                             }

                             @Override
                             public void failure(boolean networkError, String message, String code) {
                                 hideLoading();
                                 // The activity stays open with the entered values, so the user
                                 // can try again.
                                 Snackbar.make(AccountActivity.this.findViewById(R.id.content), message, Snackbar.LENGTH_LONG).show();
                             }

                         }

                );
    }
}
