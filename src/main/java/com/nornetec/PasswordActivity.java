/*
 * Lets a user change their password. The three fields carry validation annotations, and the save
 * button clears old errors and runs the validator. Only a successful validation sends the change
 * request. Validation results arrive through the listener methods, which write messages into the
 * ValidateLayout wrapping each field. The request sends the stored access token with the old and
 * new passwords. Success shows an alert that closes the screen on OK or on cancel, while failure
 * shows the returned message in a snackbar.
 */
package com.nornetec;

import android.content.DialogInterface;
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
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.nornetec.composites.Keyboards;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;

import java.util.List;

import retrofit2.Response;

public class PasswordActivity extends BaseActivity implements Validator.ValidationListener {

  /**
   * The old password must be non-empty; no length rule is applied to it.
   */
  @NotEmpty @BindView(R.id.password_old) protected AppCompatEditText mOldView;

  /**
   * The new password needs at least 7 characters, so a 6-character entry fails with the given
   * message.
   */
  @Password(min = 7, message = "The minimum length is 7") @BindView(R.id.password_new)
  protected AppCompatEditText mPasswordView;

  /**
   * ConfirmPassword requires this text to equal the field annotated with Password, and NotEmpty
   * also rejects a blank confirmation.
   */
  @ConfirmPassword @NotEmpty @BindView(R.id.password_confirm)
  protected AppCompatEditText mConfirmView;

  private Validator mValidator;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_password);
    ButterKnife.bind(this);

    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // Create Validator Rules
    mValidator = new Validator(this);
    // Constructing the Validator with this activity makes it check this activity's annotated
    // fields. The listener receives the outcome of each validate call.
    mValidator.setValidationListener(this);
  }

  @OnClick(R.id.password_forgot_button) public void onForgotClick() {
    Intent intent = new Intent(this, ForgotActivity.class);
    startActivity(intent);
  }

  @OnClick(R.id.password_save_button) public void onSaveClick() {
    // Errors from a previous attempt are removed first, so only fields that fail this round show a
    // message.
    clearErrors();
    // Runs on the current field contents, then calls back either onValidationSucceeded or
    // onValidationFailed.
    mValidator.validate();
  }

  @Override public void onValidationSucceeded() {
    attemptChange();
  }

  @Override public void onValidationFailed(List<ValidationError> errors) {
    // Display Error Messages
    for (ValidationError error : errors) {
      View failedView = error.getView();
      // getCollatedErrorMessage joins the messages of every rule that failed on this field into
      // one string.
      String message = error.getCollatedErrorMessage(this);

      // Display Error Message
      ValidateLayout validView = ValidateLayout.getValidateLayout(failedView);
      // A field that is not wrapped in a ValidateLayout gets no visible message.
      if (validView != null) {
        validView.setError(message);
      }
    }
  }

  private void clearErrors() {
    // Each of the three fields must sit inside a ValidateLayout, since the result is used here
    // without a null check.
    ValidateLayout.getValidateLayout(mOldView).setError(null);
    ValidateLayout.getValidateLayout(mPasswordView).setError(null);
    ValidateLayout.getValidateLayout(mConfirmView).setError(null);
  }

  private void attemptChange() {
    // Hide Soft Keyboard
    Keyboards.hideKeyboard(getCurrentFocus());

    // Store values at the time of the change attempt.
    String oldPassword = mOldView.getText().toString();
    // The confirmation text is not sent, because validation already required it to match the new
    // password.
    String newPassword = mPasswordView.getText().toString();

    // The loading indicator stays up until one of the two callbacks hides it.
    showLoading();
    AppContext.getApiService(this)
        .changePassword(AuthStore.getAccessToken(this), oldPassword, newPassword)
        .enqueue(new ApiCallback<ApiSuccess>() {
      @Override
      public void success(ApiSuccess model, Response<ApiSuccess> response) {
        // Both callbacks start with hideLoading, so the indicator clears whichever way the request
        // ends.
        hideLoading();

        // Show alert message
        alert(PasswordActivity.this, getString(R.string.change_password),
            getString(R.string.msg_password_changed))
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                // OK and cancel both finish the activity, so the alert always returns the user to
                // the previous screen.
                finish();
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override public void onCancel(DialogInterface dialog) {
                finish();
              }
            })
            .show();
      }

      // The connection flag and error code are not used; only the message is shown.
      @Override public void failure(boolean connection, String message, String errorCode) {
        hideLoading();
        // The snackbar is anchored to the view with id content, which must exist in this layout.
        Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_LONG).show();
      }
    });
  }
}
