/*
 * Declares the server's REST endpoints for Retrofit, which generates the implementation; each
 * method returns an unexecuted Call whose result is decoded into the type named in its signature.
 * Path constants are built from two version prefixes: most account and profile paths use v1, while
 * login, sign-on, sessions, chat and billing use v2. Authenticated calls carry the token in an
 * accesstoken header, while sign-up, login, email check, activation, password recovery, report
 * reasons and version check send none. Plain fields are form-encoded, and calls that upload media
 * use multipart bodies with separate media and thumbnail parts.
 */
package com.nornetec.data.net.api;

import com.nornetec.data.models.ChatMessage;
import com.nornetec.data.models.ChatThread;
import com.nornetec.data.models.Media;
import com.nornetec.data.models.Profile;
import com.nornetec.data.models.Reason;
import com.nornetec.data.models.Session;
import com.nornetec.data.models.SessionGroup;
import com.nornetec.data.models.Subscription;
import com.nornetec.data.models.Update;
import com.nornetec.data.models.UserSubscription;
import com.nornetec.data.net.api.responses.ActivateResponse;
import com.nornetec.data.net.api.responses.ForgotResponse;
import com.nornetec.data.net.api.responses.LoginResponse;
import com.nornetec.data.net.api.responses.ResendResponse;
import com.nornetec.data.net.api.responses.SignUpResponse;
import com.nornetec.data.net.api.responses.SubscriptionResponse;
import com.nornetec.data.net.api.responses.SubscriptionsResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Holds only constants and abstract methods; an instance comes from a Retrofit builder's create
 * call.
 */
public interface ApiService {

    /**
     * Paths have no leading slash, so Retrofit resolves them relative to the base URL, which must
     * end in a slash for the prefix to be appended rather than replace its last segment.
     */
    String API_PREFIX_V1 = "api/v1";
    String API_PREFIX_V2 = "api/v2";

    // Account API urls

    String API_SIGN_UP                  = API_PREFIX_V1 + "/auth/signup";
    /**
     * Registers a push token under the current access token; signUp, login and signOn also accept
     * push_token directly.
     */
    String API_SET_TOKEN                = API_PREFIX_V1 + "/auth/set_token";
    String API_LOGIN                    = API_PREFIX_V2 + "/auth/login";
    String API_SIGN_ON                  = API_PREFIX_V2 + "/auth/signon";
    String API_LOGOUT                   = API_PREFIX_V1 + "/auth/logout";
    String API_CHECK_EMAIL              = API_PREFIX_V1 + "/auth/check_email/{email}";
    String API_ACTIVATE                 = API_PREFIX_V1 + "/auth/activate/{code}";
    String API_RESEND_EMAIL             = API_PREFIX_V1 + "/auth/resend_activation";
    String API_CHANGE_PASSWORD          = API_PREFIX_V1 + "/auth/change_password";
    String API_FORGOT_PASSWORD          = API_PREFIX_V1 + "/auth/forgot_password";
    String API_RESET_PASSWORD           = API_PREFIX_V1 + "/auth/reset_password";

    // Profile API urls

    String API_GET_PROFILE             = API_PREFIX_V1 + "/social/get_profile";
    String API_SET_PROFILE             = API_PREFIX_V1 + "/social/set_profile";

    // Social API urls

    String API_SET_SESSION                  = API_PREFIX_V2 + "/social/set_session";
    String API_GET_SESSION                  = API_PREFIX_V2 + "/social/get_session";
    String API_SET_SESSION_MEDIA            = API_PREFIX_V2 + "/social/set_session_media";
    String API_CLOSE_SESSION                = API_PREFIX_V2 + "/social/close_session";
    String API_UPDATE_LOCATION              = API_PREFIX_V2 + "/social/update_location";
    String API_PING                         = API_PREFIX_V2 + "/social/ping";
    /**
     * Shared by getNearby and getSessionsNearby, which decode this same path into different list
     * types.
     */
    String API_GET_NEARBY                   = API_PREFIX_V2 + "/social/get_people_nearby";
    String API_GET_WORLD                    = API_PREFIX_V2 + "/social/get_people_worldwide";
    String API_ADD_FAVORITE                 = API_PREFIX_V2 + "/social/add_favorite";
    String API_REMOVE_FAVORITE              = API_PREFIX_V2 + "/social/remove_favorite";
    String API_GET_FAVORED_ID               = API_PREFIX_V2 + "/social/get_favored_ids";
    String API_GET_FAVORITES                = API_PREFIX_V2 + "/social/get_favorites";
    String API_BLOCK                        = API_PREFIX_V2 + "/social/block";
    /**
     * Report reasons and report stay on v1 while the other social paths here use v2.
     */
    String API_GET_REASONS                  = API_PREFIX_V1 + "/social/get_report_reasons";
    String API_REPORT                       = API_PREFIX_V1 + "/social/report";
    /**
     * Used by both sendMessage overloads, one form-encoded and one multipart.
     */
    String API_SEND_MESSAGE                 = API_PREFIX_V2 + "/social/send_message";
    String API_SYNC_CHATS                   = API_PREFIX_V2 + "/social/sync_chats";
    String API_GET_MEDIA_LIBRARY            = API_PREFIX_V2 + "/social/get_media_library";
    String API_CLEAR_MEDIA_LIBRARY          = API_PREFIX_V2 + "/social/clear_media_library";

    // Billing API urls

    String API_GET_SUBSCRIPTION_PLANS   = API_PREFIX_V2 + "/billing/get_subscription_plans";
    String API_GET_SUBSCRIPTION         = API_PREFIX_V2 + "/billing/get_user_subscription";
    String API_UPDATE_SUBSCRIPTION      = API_PREFIX_V2 + "/billing/update_subscription";
    /**
     * The plural path pairs with updateSubscriptions, which sends two product and token pairs at
     * once.
     */
    String API_UPDATE_SUBSCRIPTIONS     = API_PREFIX_V2 + "/billing/update_subscriptions";

    // Other API urls

    String API_CHECK_VERSION    = API_PREFIX_V1 + "/auth/check_version";
    String API_TERMS            = API_PREFIX_V1 + "/social/get_terms";
    String API_ABOUT            = API_PREFIX_V1 + "/social/get_about";

    // Form fields and keys

    String KEY_THUMB              = "thumbnail";
    String KEY_MEDIA              = "media";

    // Account

    @FormUrlEncoded
    @POST(API_SIGN_UP)
    Call<SignUpResponse> signUp(
            @Field("email") String email,
            @Field("password") String password,
            @Field("social_id") String socialId,
            @Field("account_type") String accountType,
            @Field("full_name") String fullName,
            @Field("date_of_birth") String dob,
            @Field("push_token") String pushToken,
            @Field("platform") String platform
    );

    /**
     * Needs an access token and sends only the push token and platform.
     */
    @FormUrlEncoded
    @POST(API_SET_TOKEN)
    Call<ApiSuccess> set_token(
            @Header("accesstoken") String accessToken,
            @Field("push_token") String pushToken,
            @Field("platform") String platform
    );

    /**
     * Takes the same eight form fields, in the same order, as signUp, and returns LoginResponse
     * instead of SignUpResponse.
     */
    @FormUrlEncoded
    @POST(API_LOGIN)
    Call<LoginResponse> login(
            @Field("email") String email,
            @Field("password") String password,
            @Field("social_id") String socialId,
            @Field("account_type") String accountType,
            @Field("full_name") String fullName,
            @Field("date_of_birth") String dob,
            @Field("push_token") String pushToken,
            @Field("platform") String platform
    );

    /**
     * Authenticates with an existing access token in the header instead of credentials, returning
     * the same LoginResponse type as login.
     */
    @FormUrlEncoded
    @POST(API_SIGN_ON)
    Call<LoginResponse> signOn(
            @Header("accesstoken") String accessToken,
            @Field("push_token") String pushToken,
            @Field("platform") String platform
    );

    /**
     * Sends the push token along with the access token header.
     */
    @FormUrlEncoded
    @POST(API_LOGOUT)
    Call<ApiSuccess> logout(
            @Header("accesstoken") String accessToken,
            @Field("push_token") String pushToken
    );

    /**
     * A GET with the address in the path; the result is an ApiSuccess flag read through isSuccess.
     */
    @GET(API_CHECK_EMAIL)
    Call<ApiSuccess> checkEmail(
            @Path("email") String email
    );

    /**
     * No access token: the activation code in the path is the only input.
     */
    @GET(API_ACTIVATE)
    Call<ActivateResponse> activate(
            @Path("code") String code
    );

    @FormUrlEncoded
    @POST(API_RESEND_EMAIL)
    Call<ResendResponse> resendEmail(
            @Field("email") String email
    );

    @FormUrlEncoded
    @POST(API_CHANGE_PASSWORD)
    Call<ApiSuccess> changePassword(
            @Header("accesstoken") String accessToken,
            @Field("old_password") String oldPassword,
            @Field("new_password") String newPassword
    );

    @FormUrlEncoded
    @POST(API_FORGOT_PASSWORD)
    Call<ForgotResponse> forgotPassword(
            @Field("email") String email
    );

    /**
     * Needs no token, like forgotPassword; the reset is keyed only by the reset_pin value.
     */
    @FormUrlEncoded
    @POST(API_RESET_PASSWORD)
    Call<ApiSuccess> resetPassword(
            @Field("reset_pin") String pin,
            @Field("password") String password
    );

    // Profile

    @GET(API_GET_PROFILE)
    Call<Profile> getProfile(
            @Header("accesstoken") String accessToken
    );

    /**
     * Returns the updated Profile rather than a success flag.
     */
    @FormUrlEncoded
    @POST(API_SET_PROFILE)
    Call<Profile> setProfile(
            @Header("accesstoken") String accessToken,
            @Field("full_name") String fullName,
            @Field("date_of_birth") String dob,
            @Field("email") String email
    );

    // Social

    @Multipart
    @POST(API_SET_SESSION)
    Call<Session> setSession(
            @Header("accesstoken") String accessToken,
            @Part("nickname") RequestBody nickname,
            @Part("status") RequestBody status,
            @Part("longitude") RequestBody longitude,
            @Part("latitude") RequestBody latitude,
            @Part("media_type") RequestBody mediaType,
            @Part MultipartBody.Part media,
            @Part MultipartBody.Part thumbnail
    );

    /**
     * Returns the session for the access token as the same Session type that setSession and
     * setSessionMedia return.
     */
    @GET(API_GET_SESSION)
    Call<Session> getSession(
            @Header("accesstoken") String accessToken
    );

    @Multipart
    @POST(API_SET_SESSION_MEDIA)
    Call<Session> setSessionMedia(
            @Header("accesstoken") String accessToken,
            @Part("existing_media_id") RequestBody currentId,
            @Part("successor_media_id") RequestBody nextId,
            @Part("media_type") RequestBody mediaType,
            @Part("tag") RequestBody tag,
            @Part MultipartBody.Part media,
            @Part MultipartBody.Part thumbnail
    );

    /**
     * No fields or parts, so Retrofit sends the POST with an empty body and only the header
     * identifies the caller.
     */
    @POST(API_CLOSE_SESSION)
    Call<ApiSuccess> closeSession(
            @Header("accesstoken") String accessToken
    );

    /**
     * Parameter order is longitude then latitude, the reverse of the common latitude-first order,
     * so arguments must follow it; each double is sent as its string form.
     */
    @FormUrlEncoded
    @POST(API_UPDATE_LOCATION)
    Call<Session> updateLocation(
            @Header("accesstoken") String accessToken,
            @Field("longitude") double longitude,
            @Field("latitude") double latitude
    );

    /**
     * Body-less POST carrying only the access token.
     */
    @POST(API_PING)
    Call<ApiSuccess> ping(
            @Header("accesstoken") String accessToken
    );

    /**
     * No elite query, and the response decodes as a flat Session list.
     */
    @GET(API_GET_NEARBY)
    Call<ArrayList<Session>> getNearby(
            @Header("accesstoken") String accessToken
    );

    /**
     * Same path with elite added; the response decodes as SessionGroup entries instead of single
     * sessions.
     */
    @GET(API_GET_NEARBY)
    Call<ArrayList<SessionGroup>> getSessionsNearby(
            @Header("accesstoken") String accessToken,
            @Query("elite")int elite
    );

    /**
     * Worldwide counterpart of getSessionsNearby, with the same elite query and SessionGroup list.
     */
    @GET(API_GET_WORLD)
    Call<ArrayList<SessionGroup>> getSessionsWorldwide(
            @Header("accesstoken") String accessToken,
            @Query("elite")int elite
    );

    /**
     * Ids decode as boxed Long values; addFavorite and removeFavorite take favored_id as a
     * primitive long.
     */
    @GET(API_GET_FAVORED_ID)
    Call<ArrayList<Long>> getFavoredIds(
            @Header("accesstoken") String accessToken
    );

    @GET(API_GET_FAVORITES)
    Call<ArrayList<Session>> getFavorites(
            @Header("accesstoken") String accessToken
    );

    @FormUrlEncoded
    @POST(API_ADD_FAVORITE)
    Call<ApiSuccess> addFavorite(
            @Header("accesstoken") String accessToken,
            @Field("favored_id") long favoredId
    );

    /**
     * Mirror of addFavorite on its own path; both return only a success flag.
     */
    @FormUrlEncoded
    @POST(API_REMOVE_FAVORITE)
    Call<ApiSuccess> removeFavorite(
            @Header("accesstoken") String accessToken,
            @Field("favored_id") long favoredId
    );

    /**
     * The action is passed as the int action_block rather than through separate paths.
     */
    @FormUrlEncoded
    @POST(API_BLOCK)
    Call<ApiSuccess> block(
            @Header("accesstoken") String accessToken,
            @Field("session_id") long sessionId,
            @Field("action_block") int block
    );
    
    /**
     * The only method here without parameters, so no access token is sent.
     */
    @GET(API_GET_REASONS)
    Call<ArrayList<Reason>> getReportReasons();

    /**
     * details is free text sent with the numeric session_id and reason_id.
     */
    @FormUrlEncoded
    @POST(API_REPORT)
    Call<ApiSuccess> report(
            @Header("accesstoken") String accessToken,
            @Field("session_id") long sessionId,
            @Field("reason_id") long reasonId,
            @Field("details") String details
    );

    /**
     * Text-only variant where every field is form-encoded; the Java parameter incognito is sent
     * under the field name iseeyou.
     */
    @FormUrlEncoded
    @POST(API_SEND_MESSAGE)
    Call<ChatMessage> sendMessage(
            @Header("accesstoken") String accessToken,
            @Field("session_id") long sessionId,
            @Field("message") String message,
            @Field("iseeyou") int incognito,
            @Field("chat_id") long chatId
    );

    /**
     * Multipart overload: the same four fields become RequestBody parts, plus media_type, media
     * and thumbnail; Java chooses between the overloads by parameter types, long versus
     * RequestBody.
     */
    @Multipart
    @POST(API_SEND_MESSAGE)
    Call<ChatMessage> sendMessage(
            @Header("accesstoken") String accessToken,
            @Part("session_id") RequestBody sessionId,
            @Part("message") RequestBody message,
            @Part("iseeyou") RequestBody incognito,
            @Part("chat_id") RequestBody chatId,
            @Part("media_type") RequestBody mediaType,
            @Part MultipartBody.Part media,
            @Part MultipartBody.Part thumbnail
    );

    /**
     * chat_ids is a single String, so several ids must be joined into one value before the call.
     */
    @FormUrlEncoded
    @POST(API_SYNC_CHATS)
    Call<List<ChatThread>> syncChats(
            @Header("accesstoken") String accessToken,
            @Field("chat_ids") String chatIds
    );

    /**
     * sent goes out as a query parameter on a GET; clearMediaLibrary takes the same value.
     */
    @GET(API_GET_MEDIA_LIBRARY)
    Call<List<Media>> getMediaLibrary(
            @Header("accesstoken") String accessToken,
            @Query("sent") int sent
    );

    /**
     * A POST with the flag in the query string and an empty body rather than a form field.
     */
    @POST(API_CLEAR_MEDIA_LIBRARY)
    Call<ApiSuccess> clearMediaLibrary(
            @Header("accesstoken") String accessToken,
            @Query("sent") int sent
    );

    // Billing

    @GET(API_GET_SUBSCRIPTION_PLANS)
    Call<List<Subscription>> getSubscriptionPlans(
            @Header("accesstoken") String accessToken,
            @Query("platform") String platform
    );

    /**
     * Returns SubscriptionResponse rather than the UserSubscription type that updateSubscription
     * returns.
     */
    @GET(API_GET_SUBSCRIPTION)
    Call<SubscriptionResponse> getSubscription(
            @Header("accesstoken") String accessToken,
            @Query("platform") String platform
    );

    /**
     * Sends one product_id with its purchase_token for the given platform.
     */
    @FormUrlEncoded
    @POST(API_UPDATE_SUBSCRIPTION)
    Call<UserSubscription> updateSubscription(
            @Header("accesstoken") String accessToken,
            @Field("platform") String platform,
            @Field("product_id") String productId,
            @Field("purchase_token") String purchaseToken
    );

    /**
     * Two product and token pairs in one request, named with _1 and _2 suffixes; argument order
     * decides which token goes with which product.
     */
    @FormUrlEncoded
    @POST(API_UPDATE_SUBSCRIPTIONS)
    Call<SubscriptionsResponse> updateSubscriptions(
            @Header("accesstoken") String accessToken,
            @Field("platform") String platform,
            @Field("product_id_1") String productId1,
            @Field("purchase_token_1") String purchaseToken1,
            @Field("product_id_2") String productId2,
            @Field("purchase_token_2") String purchaseToken2
    );

    // Other

    @FormUrlEncoded
    @POST(API_CHECK_VERSION)
    Call<Update> checkVersion(
            @Field("platform") String platform,
            @Field("version_number") int versionNumber
    );
}
