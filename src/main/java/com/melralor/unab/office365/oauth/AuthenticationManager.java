/*
 * Runs the OAuth 2.0 authorization-code sign-in against Microsoft's login endpoints through
 * AppAuth, stores the tokens and expiry in the "auth" SharedPreferences, and renews the access
 * token with a form POST over OkHttp. setContextActivity must be called before
 * startAuthenticationFlow or processAuthorizationCode, because both use the AuthorizationService
 * and activity it sets. The browser step ends by starting EmailActivity; processAuthorizationCode
 * takes that redirect intent and exchanges its code for tokens. Other code reads the saved token
 * with getAccessToken and checks it with hasValidSession. disconnect clears the tokens and drops
 * the singleton, so the next getInstance builds a fresh one.
 */
package com.melralor.unab.office365.oauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.office365.EmailActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.ConnectionBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationManager {

    private static final String TAG = AuthenticationManager.class.getSimpleName();

    private static AuthenticationManager INSTANCE;
    private SharedPreferences authPrefs;
    private static final String PREFS_KEY = "auth";
    private static final String PREFS_ACCESS_TOKEN = "accessToken";
    private static final String PREFS_REFRESH_TOKEN = "refreshToken";
    private static final String PREFS_ACCESS_EXPIRE = "accessExpire";

    /**
     * Space-separated scopes; offline_access asks the server for the refresh token that
     * refreshToken depends on. The same string is sent again on every refresh.
     */
    private final static String SCOPES = "https://graph.microsoft.com/Files.ReadWrite "
            + "https://graph.microsoft.com/User.ReadWrite "
            + "https://graph.microsoft.com/User.ReadBasic.All "
            + "https://graph.microsoft.com/Mail.Send "
            + "https://graph.microsoft.com/Mail.ReadWrite "
            + "https://graph.microsoft.com/Contacts.Read "
            + "offline_access";

    /**
     * System property that points the sign-in at another server (e.g. a stand-in); the
     * endpoints' paths stay. The redirect is the app's registered address and does not change.
     */
    public final static String LOGIN_SERVER_PROPERTY = "office365.login";
    private final static String LOGIN_SERVER = "https://login.microsoftonline.com";
    private final static String REDIRECT_URL = "https://login.microsoftonline.com/common/oauth2/nativeclient";
    private final static String AUTH_ENDPOINT = "/common/oauth2/v2.0/authorize";
    private final static String TOKEN_ENDPOINT = "/common/oauth2/v2.0/token";

    /**
     * Null until setContextActivity creates it.
     */
    AuthorizationService mAuthService;
    private Activity mContextActivity;
    AuthorizationServiceConfiguration mConfig;
    /**
     * Null when the constructor found an empty client id.
     */
    AuthorizationRequest mAuthRequest;

    // Authorization State
    AuthState mAuthState;

    public static synchronized AuthenticationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AuthenticationManager();
        }
        return INSTANCE;
    }

    private AuthenticationManager() {
        // Azure auth endpoints
        Uri uriAuth = Uri.parse(getLoginServer() + AUTH_ENDPOINT);
        // The login server property is read once, here. A later change takes effect only after
        // disconnect, when a new instance is built.
        Uri uriToken = Uri.parse(getLoginServer() + TOKEN_ENDPOINT);
        mConfig = new AuthorizationServiceConfiguration(uriAuth, uriToken, null);
        String clientId = getAppId();

        // getAppId falls back to a fixed default string, so this check fails only when an empty id
        // was stored. In that case mAuthRequest stays null and startAuthenticationFlow cannot be
        // used.
        if (clientId != null && !clientId.isEmpty()) {
            // Create authorization request
            mAuthRequest = new AuthorizationRequest.Builder(mConfig, clientId, ResponseTypeValues.CODE, Uri.parse(REDIRECT_URL)).setScopes(SCOPES).build();
        }
    }

    /**
     * App needs to provide configured Activity reference
     */
    public void startAuthenticationFlow() {

        // AppAuth fires this PendingIntent after authorization, starting EmailActivity with the
        // result attached to the intent.
        Intent postAuthorizationIntent = new Intent(mContextActivity, EmailActivity.class);
        // The request's hash serves as the request code, which keeps this PendingIntent apart from
        // others for the same activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContextActivity, mAuthRequest.hashCode(), postAuthorizationIntent, 0);
        mAuthService.performAuthorizationRequest(mAuthRequest, pendingIntent,
                mAuthService.createCustomTabsIntentBuilder()
                        .setToolbarColor(getColorCompat(R.color.first_color))
                        .build());

        // The calling activity closes at once; the flow continues in the custom tab and comes back
        // through EmailActivity.
        mContextActivity.finish();
    }

    /**
     * Execute authentication process
     */
    public void processAuthorizationCode(final Intent intent, final AuthorizationService.TokenResponseCallback callerCallback) {
        AuthorizationResponse authorizationResponse = AuthorizationResponse.fromIntent(intent);
        AuthorizationException exception = AuthorizationException.fromIntent(intent);

        // Get auth state from response
        mAuthState = new AuthState(authorizationResponse, exception);

        if (authorizationResponse != null) {
            // If we got a response, get auth token and save it in shared settings
            TokenRequest tokenRequest = authorizationResponse.createTokenExchangeRequest(new HashMap<String, String>());
            AuthorizationService.TokenResponseCallback callback = new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException

                        ex) {
                    // Keeps the AuthState in step with the token result, including errors.
                    mAuthState.update(tokenResponse, ex);
                    if (tokenResponse != null) {
                        String accessToken = tokenResponse.accessToken;
                        String refreshToken = tokenResponse.refreshToken;
                        long accessExpire = tokenResponse.accessTokenExpirationTime;
                        // The expiry is stored as epoch milliseconds, the same scale
                        // hasValidSession compares against.
                        setAccessToken(accessToken, refreshToken, accessExpire);
                    }
                    // The caller is told in both the success and error cases, but not when the
                    // authorization response itself was missing.
                    callerCallback.onTokenRequestCompleted(tokenResponse, ex);
                }
            };
            // Runs asynchronously; the callback above fires when the token endpoint answers.
            mAuthService.performTokenRequest(tokenRequest, callback);
        } else {
            // Else log the error message
            Log.i(TAG, "Authorization failed: " + exception);
        }
    }

    public String getAppId() {
        // Reads from the package-named preferences, not from the "auth" file used for tokens.
        SharedPreferences prefs = MelralorApp.getAppContext().getSharedPreferences(MelralorApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        String appId = prefs.getString("office365ClientId", "YOUR_OFFICE365_CLIENT_ID");

        Log.d("DEBUG_TAG", "client id: " + appId);
        return appId;
    }

    public void disconnect() {

        // A null string value removes that key, and the expiry becomes 0, so hasValidSession
        // returns false afterwards.
        setAccessToken(null, null, 0L);
        // The next getInstance builds a new manager, which re-reads the client id and the login
        // server.
        resetInstance();
    }

    private static synchronized void resetInstance() {
        INSTANCE = null;
    }


    public void setContextActivity(Activity contextActivity) {
        mContextActivity = contextActivity;
        // Disposing the old service releases its browser connection before a new service is made
        // for the new activity.
        if (mAuthService != null) {
            mAuthService.dispose();
        }
        // Init Authorization Service. AppAuth talks only https; a plain http sign-in server set
        // by the property is reached through a plain connection.
        if (getLoginServer().startsWith("https:")) {
            mAuthService = new AuthorizationService(mContextActivity);
        } else {
            mAuthService = new AuthorizationService(mContextActivity, new AppAuthConfiguration.Builder()
                    .setConnectionBuilder(new ConnectionBuilder() {
                        @Override
                        public HttpURLConnection openConnection(Uri uri) throws IOException {
                            return (HttpURLConnection) new URL(uri.toString()).openConnection();
                        }
                    }).build());
        }
    }

    private static String getLoginServer() {
        return System.getProperty(LOGIN_SERVER_PROPERTY, LOGIN_SERVER);
    }

    public String getAccessToken() {
        // Null when no token is stored, including after disconnect or a failed refresh.
        return getSharedPreferences().getString(PREFS_ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return getSharedPreferences().getString(PREFS_REFRESH_TOKEN, null);
    }

    public long getAccessExpireTime() {
        // 0 when nothing is stored, which hasValidSession treats as expired.
        return getSharedPreferences().getLong(PREFS_ACCESS_EXPIRE, 0);
    }

    public void setAccessToken(String token, String refresh, Long expire) {
        // commit writes synchronously, so a read right after sees the new values; in refreshToken
        // this runs on OkHttp's thread.
        getSharedPreferences().edit()
                .putString(PREFS_ACCESS_TOKEN, token)
                .putString(PREFS_REFRESH_TOKEN, refresh)
                .putLong(PREFS_ACCESS_EXPIRE, expire)
                .commit();
    }

    public SharedPreferences getSharedPreferences() {
        if (authPrefs == null) {
            // Created on first use from the application context and cached.
            authPrefs = MelralorApp.getAppContext().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        }
        return authPrefs;
    }

    private int getColorCompat(int resourceId) {
        return mContextActivity.getResources().getColor(resourceId);
    }

    public boolean hasValidSession() {
        String token = getAccessToken();
        long timestamp = getAccessExpireTime();

        Date expires = new Date(timestamp);
        Date now = new Date();

        // Example: a stored expiry of 0 is the start of the epoch, long past, so the session is
        // invalid; a token with an expiry an hour ahead is valid. An expired token is not
        // refreshed here.
        return token != null && expires.after(now);
    }

    public void refreshToken() {
        String refreshToken = getRefreshToken();
        // Form-encoded body; Uri.encode escapes the spaces in SCOPES and the slashes and colon in
        // the redirect URL.
        String requestBody = "client_id=" + Uri.encode(getAppId());
        requestBody += "&scope=" + Uri.encode(SCOPES);
        requestBody += "&redirect_uri=" + Uri.encode(REDIRECT_URL);
        requestBody += "&grant_type=refresh_token";
        requestBody += "&refresh_token=" + Uri.encode(refreshToken);

        Request.Builder requestBuilder = new Request.Builder().url(getLoginServer() + TOKEN_ENDPOINT);
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), requestBody);
        requestBuilder.method("POST", body);

        OkHttpClient client = new OkHttpClient();
        // The call is asynchronous and reports to nobody; callers learn the result only by reading
        // the stored tokens afterwards.
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "Fail to refresh token: " + e.getMessage());
                // A network failure clears every stored token, so hasValidSession turns false and
                // a new sign-in is needed.
                setAccessToken(null, null, 0l);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() >= 200 && response.code() < 300) {
                    String accessToken = null;
                    String refreshToken = null;
                    long expire = 0;

                    try {
                        // string() reads the whole body and closes it.
                        JSONObject body = new JSONObject(response.body().string());
                        accessToken = body.getString("access_token");
                        // When the answer has no new refresh token, null is stored and the earlier
                        // refresh token is removed.
                        refreshToken = body.optString("refresh_token", null);

                        int expireIn = body.getInt("expires_in");

                        Date currentDate = new Date();
                        Calendar c = Calendar.getInstance();
                        c.setTime(currentDate);
                        // Example: expires_in 3600 gives an expiry 3,600,000 ms after now.
                        c.add(Calendar.SECOND, expireIn);
                        expire = c.getTimeInMillis();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Saved even after a parse error. A missing access_token leaves all three
                    // values empty, while a failure only at expires_in keeps both tokens with
                    // expiry 0, which hasValidSession reports as invalid.
                    setAccessToken(accessToken, refreshToken, expire);

                } else {
                    Log.d(TAG, "Response code not successful");
                    response.body().close();
                    // Any non-2xx answer, such as a rejected refresh token, clears the stored
                    // tokens.
                    setAccessToken(null, null, 0l);
                }
            }
        });
    }
}
