/*
 * Signs a user in by email and password or through Facebook or Google, then opens either the home
 * screen or account verification. Email sign-in first passes the annotated field checks through
 * the validator. Social sign-in first obtains a provider account, then loads its profile through
 * SocialHelper, whose callbacks feed attemptSocialLogin. Both paths end in login, which shows a
 * loading state, posts to the login endpoint and stores the session and profile on success.
 * Provider results arrive through onActivityResult, which offers every result to the Facebook
 * callback manager and passes only request code 1 to the Google handler.
 */
package com.nornetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.nornetec.composites.Keyboards;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.content.Config;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.responses.LoginResponse;
import com.nornetec.helpers.SocialHelper;
import com.nornetec.receivers.KillActivityReceiver;
import com.nornetec.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

public class LoginActivity extends BaseActivity
  implements Validator.ValidationListener, KillActivityReceiver.Callback, FacebookCallback<LoginResult>, GoogleApiClient.OnConnectionFailedListener
{
  /**
   * Id this screen answers to in onKillReceived: a kill broadcast carrying 1 finishes it, and
   * other ids are ignored.
   */
  public static final int ID = 1;

  @Email(message="Invalid email address")
  @BindView(R.id.login_email)
  protected AppCompatEditText mEmailView;

  /**
   * Validation rejects passwords shorter than 7 characters before any request is sent.
   */
  @Password(min=7, message="The minimum length is 7")
  @BindView(R.id.login_password)
  protected AppCompatEditText mPasswordView;

  /**
   * Registered in onCreate and unregistered in onDestroy, so kill broadcasts are handled only
   * while the activity exists.
   */
  private KillActivityReceiver mKillActivityReceiver;
  private Validator mValidator;
  private CallbackManager mCallbackManager;

  /**
   * Routes the Google sign-in result in onActivityResult; it shares the value 1 with ID, but the
   * two are compared in unrelated places.
   */
  private static final int RC_GOOGLE_SIGN_IN = 1;
  private GoogleApiClient mGoogleApiClient;
  /**
   * Options and client are built on the first Google button tap and reused afterwards, so
   * enableAutoManage is applied to this activity only once.
   */
  private GoogleSignInOptions mGoogleSignInOptions;

  /**
   * Receives the stages of the Facebook profile load started in onSuccess. A loaded profile
   * becomes a social login with provider "facebook"; errors clear the loading state and show a
   * toast.
   */
  private SocialHelper.FacebookLoadingCallback mFacebookCallback = new SocialHelper.FacebookLoadingCallback()
  {
    @Override
    public void onFacebookLoadingStarted() {
      LoginActivity.this.showLoading();
    }

    @Override
    public void onFacebookLoadingError(FacebookRequestError error)
    {
      LoginActivity.this.hideLoading();
      Toast.makeText(LoginActivity.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookParsingError(String errorText)
    {
      LoginActivity.this.hideLoading();
      Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookProfileLoadingSuccess(SocialHelper.SocialProfile socialProfile)
    {
      LoginActivity.this.attemptSocialLogin(socialProfile.getEmail(), socialProfile.getId(), "facebook", socialProfile.getName());
    }
  };

  /**
   * Plays the same role for Google, fed from onActivityResult and ending in a social login with
   * provider "google".
   */
  private SocialHelper.GoogleLoadingCallback mGoogleCallback = new SocialHelper.GoogleLoadingCallback()
  {
    @Override
    public void onGoogleLoadingStarted() {
      LoginActivity.this.showLoading();
    }

    @Override
    public void onGoogleLoadingError(String errorText)
    {
      LoginActivity.this.hideLoading();
      Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGoogleParsingError(String errorText)
    {
      LoginActivity.this.hideLoading();
      Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGoogleProfileLoadingSuccess(SocialHelper.SocialProfile socialProfile)
    {
      attemptSocialLogin(socialProfile.getEmail(), socialProfile.getId(), "google", socialProfile.getName());
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_login);
    // Binding fills the annotated fields that the validator reads when validate runs.
    ButterKnife.bind(this);

    this.mValidator = new Validator(this);
    this.mValidator.setValidationListener(this);
    this.mKillActivityReceiver = KillActivityReceiver.register(this, this);

    // Must exist before any Facebook login starts, because onActivityResult forwards every result
    // to it; outcomes come back to onSuccess, onCancel and onError.
    mCallbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(this.mCallbackManager, this);
    createTermsSpan();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    KillActivityReceiver.unregister(this, this.mKillActivityReceiver);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Facebook results are reported through this activity's FacebookCallback methods; the Google
    // result is then picked out by its request code.
    this.mCallbackManager.onActivityResult(requestCode, resultCode, data);

    if (requestCode == RC_GOOGLE_SIGN_IN)
      SocialHelper.handleGoogleSignInResult(this, Auth.GoogleSignInApi.getSignInResultFromIntent(data), this.mGoogleCallback);
  }

  @OnClick({R.id.login_login_button, R.id.forgot_password_button, R.id.login_signup_button, R.id.login_facebook_button, R.id.login_google_button})
  public void onClick(View view)
  {
    switch (view.getId()) {
    case R.id.login_login_button:
      // Errors from an earlier attempt are cleared first, so only this run's failures stay
      // visible; the outcome arrives in onValidationSucceeded or onValidationFailed.
      clearErrors();
      this.mValidator.validate();
      break;
    case R.id.forgot_password_button:
      startActivity(new Intent(this, ForgotActivity.class));
      break;
    case R.id.login_signup_button:
      startActivity(new Intent(this, RegisterActivity.class));
      break;
    case R.id.login_facebook_button:
      LogUtils.log("Facebook-Login", "Logging in...");
      LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[] { "public_profile", "email" }));
      break;
    case R.id.login_google_button:
      if (this.mGoogleSignInOptions == null) {
        this.mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
          .requestScopes(new Scope("profile")).requestEmail()

          .requestProfile()
          .requestId()
          .build();
      }

      if (this.mGoogleApiClient == null) {
        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        this.mGoogleApiClient = new GoogleApiClient.Builder(this)
          .enableAutoManage(this, this)

          .addApi(Auth.GOOGLE_SIGN_IN_API, this.mGoogleSignInOptions)
          .build();
      }

      LogUtils.log("Google-Login", "Logging in...");
      startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.mGoogleApiClient), RC_GOOGLE_SIGN_IN);
    }
  }

  @Override
  public void onValidationSucceeded()
  {
    attemptLogin();
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors)
  {
    // Each message is shown on the ValidateLayout around its field; a field without one shows
    // nothing.
    for (ValidationError error : errors) {
      View view = error.getView();
      String message = error.getCollatedErrorMessage(this);

      ValidateLayout validateLayout = ValidateLayout.getValidateLayout(view);
      if (validateLayout != null)
        validateLayout.setError(message);
    }
  }

  private void clearErrors()
  {
    ValidateLayout.getValidateLayout(this.mEmailView).setError(null);
    ValidateLayout.getValidateLayout(this.mPasswordView).setError(null);
  }

  private void attemptLogin()
  {
    Keyboards.hideKeyboard(getCurrentFocus());
    // Email login sends a password but no social id, name or date of birth; the stored push token
    // and platform go with every login.
    login(this.mEmailView.getText().toString(), this.mPasswordView.getText().toString(), null, "email", null, null, AuthStore.getPushToken(this), Config.PLATFORM);
  }

  private void attemptSocialLogin(String email, String socialId, String socialProvider, String name)
  {
    Keyboards.hideKeyboard(getCurrentFocus());
    // Social login sends the provider's id and name instead of a password, and uses the provider
    // name as the account type.
    login(email, null, socialId, socialProvider, name, null, AuthStore.getPushToken(this), Config.PLATFORM);
  }

  /**
   * The parameters are final so the retry action can resend exactly the same request, including
   * the push token read at the first attempt.
   */
  private void login(final String email, final String password, final String socialId, final String accountType, final String name, final String dateOfBirth, final String push, final String os)
  {
    showLoading();

    AppContext.getApiService(this).login(email, password, socialId, accountType, name, dateOfBirth, push, os)
      .enqueue(new ApiCallback<LoginResponse>()
    {
      @Override
      public void success(LoginResponse response, Response<LoginResponse> rawResponse)
      {
        LoginActivity.this.hideLoading();

        // Session and profile are saved before the activation check, so both activated and
        // unactivated accounts store them.
        DataStore.setSession(LoginActivity.this, response.getSession());
        DataStore.setProfile(LoginActivity.this, response.getProfile());

        // Only an activated account stores an access token and goes home, finishing this screen.
        // Otherwise verification opens with the email, and this screen stays below it.
        if (response.isActivated()) {
          AuthStore.setAccessToken(LoginActivity.this, response.getAccessToken());
          LoginActivity.this.startActivity(new Intent(LoginActivity.this, HomeActivity.class));
          LoginActivity.this.finish();
        } else {
          Intent intent = new Intent(LoginActivity.this, VerifyActivity.class);
          intent.putExtra(BundleExtra.EXTRA_TEXT1, email);
          LoginActivity.this.startActivity(intent);
        }
      }

      @Override
      public void failure(boolean connection, String message, String code)
      {
        LoginActivity.this.hideLoading();
        // Retry repeats the login with the same captured arguments; each new failure shows another
        // snackbar.
        LoginActivity.this.showSnackBar(LoginActivity.this.findViewById(R.id.content), message, Snackbar.LENGTH_LONG, R.string.retry, new View.OnClickListener()
        {
          @Override
          public void onClick(View v) {
            LoginActivity.this.login(email, password, socialId, accountType, name, dateOfBirth, push, os);
          }
        });
      }
    });
  }

  // The terms link is the text between the two '#' markers of the string resource.
  @SuppressWarnings("deprecation")
  private void createTermsSpan() {
    // Example: for "By #Terms#", start is 3 and the second marker is at 9, so end is 8. In "By
    // Terms", "Terms" covers indices 3 to 7, and 8 is the exclusive end. The string must contain
    // both markers for these indices to be valid.
    String byText = getString(R.string.by_signing_up);
    int start = byText.indexOf("#");
    // The minus one accounts for the first marker, whose removal shifts the later characters one
    // place left.
    int end = byText.indexOf("#", start + 1) - 1;

    byText = byText.replaceAll("#", "");
    SpannableString byTextSpannable = new SpannableString(byText);
    byTextSpannable.setSpan(new ClickableSpan()
      {
        @Override
        public void onClick(View widget)
        {
          LoginActivity.this.startActivity(new Intent(LoginActivity.this, TermsActivity.class));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);

          // Replaces the link color set by super while keeping its other link styling.
          ds.setColor(LoginActivity.this.getResources().getColor(R.color.app_color_red));
        }
      }
      , start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    AppCompatTextView byTextView = (AppCompatTextView)findViewById(R.id.login_by_signingup);
    // Without this movement method, taps on the text never reach the span's onClick.
    byTextView.setMovementMethod(LinkMovementMethod.getInstance());
    byTextView.setText(byTextSpannable);
  }

  @Override
  public void onKillReceived(int id)
  {
    if (ID == id)
      finish();
  }

  @Override
  public void onSuccess(LoginResult loginResult)
  {
    LogUtils.log("Facebook-Login-Success", loginResult.getAccessToken().getUserId());
    // A successful Facebook login yields only a token; the profile load that follows ends in
    // mFacebookCallback.
    SocialHelper.loadFacebookProfile(this.mFacebookCallback);
  }

  @Override
  public void onCancel()
  {
    LogUtils.log("Facebook-Login-Cancel", "Canceled");
    Toast.makeText(this, "Facebook Login Canceled", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onError(FacebookException error)
  {
    LogUtils.log("Facebook-Login-Error", error.toString());
    Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult result)
  {
    LogUtils.log("Google-Login-Error", result.getErrorMessage());
    // Reached through enableAutoManage when the Google client cannot connect; the library's
    // message is shown unchanged.
    Toast.makeText(this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
  }
}
