/*
 * Connects the game to the Facebook SDK for login, profile and friend queries, sharing and app
 * invites, and reports results through callbacks the caller registers. The constructor registers
 * the manager with the activity's lifecycle, so onCreate initializes the SDK and builds the
 * CallbackManager and ShareDialog before the other calls can use them. Login runs in stages. Login
 * opens the SDK flow, and the activity result is forwarded to the CallbackManager. The login
 * callback then stores the result and requests the user's profile, and LoginCompleted hands the
 * profile JSON string to the success callback. Friends and invite work is posted to a Handler and
 * runs later on that Handler's thread.
 */
package com.selrorio;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookManager implements ILifeCycle
{
    private static final String TAG = "FacebookManager";

    private SelrorioActivity m_Activity;
    /**
     * Created in onCreate and shared by the share dialog and the login callback; every activity
     * result must reach it through onActivityResult for either of them to report back.
     */
    private CallbackManager m_CallbackManager;
    private ShareDialog m_ShareDialog;
    /**
     * Set when the login flow succeeds and cleared by Logout; RetrieveUserInfo, LoginCompleted and
     * RunGetFriends treat null as not logged in.
     */
    private LoginResult m_LoginResult;
    /**
     * Profile object returned by the me request; null until that request completes, after a
     * logout, or when the request handed back no object.
     */
    private JSONObject m_UserInfo;
    private JSONArray m_Friends;
    /**
     * Receives the profile as a JSON string on a completed login, while the cancel and error
     * callbacks take no arguments; any of them may stay null, and each call site checks before
     * calling.
     */
    private ObjectCallback m_LoginSuccess;
    private VoidCallback m_LoginCancel;
    private VoidCallback m_LoginError;
    private ObjectCallback m_GetFriendsSuccessCb;
    private VoidCallback m_GetFriendsErrorCb;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the manager; GetFriends and ShowInvite run their work there.
     */
    private Handler mHandler = new Handler();

    FacebookManager(SelrorioActivity Activity)
    {
        // Every callback starts unset, so events that fire before a caller registers one are
        // skipped by the null checks.
        m_Activity = null;
        m_CallbackManager = null;
        m_ShareDialog = null;
        m_LoginSuccess = null;
        m_LoginCancel = null;
        m_LoginError = null;
        m_GetFriendsSuccessCb = null;
        m_GetFriendsErrorCb = null;

        m_Activity = Activity;
        // Registering here is what makes the lifecycle deliver onCreate and onActivityResult to
        // this manager; without it the callback manager and share dialog are never built.
        m_Activity.GetLifeCycle().AddClient(this);
    }

    // --------------------------------------------------------------------------------------------------------

    // ILifeCycle impl
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before the other SDK calls below, because the share dialog, login manager and graph
        // requests all rely on an initialized SDK.
        FacebookSdk.sdkInitialize(m_Activity.getApplicationContext());

        // Turns on each SDK log category listed here, together with debug mode, so requests, raw
        // responses and cache activity show up in the device log.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
        FacebookSdk.setIsDebugEnabled(true);

        // The App Link target carried by the launching intent is only logged; nothing here stores
        // it or acts on it.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(m_Activity, m_Activity.getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }

        m_CallbackManager = CallbackManager.Factory.create();

        m_ShareDialog = new ShareDialog( m_Activity );
        // Share outcomes are reported only to the log and only on error; success and cancel do
        // nothing, and no caller callback runs for any share result.
        m_ShareDialog.registerCallback(
                m_CallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e( TAG, error.getMessage() );
                    }
                });


        LoginManager.getInstance().registerCallback(
                m_CallbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        // The result must be stored before RetrieveUserInfo runs, because that
                        // method sends no request while m_LoginResult is null.
                        m_LoginResult = loginResult;
                        // Success is not reported yet; the caller's success callback fires only
                        // after the profile request completes in LoginCompleted.
                        RetrieveUserInfo();
                    }

                    @Override
                    public void onCancel()
                    {
                        if (m_LoginCancel != null)
                        {
                            m_LoginCancel.Call();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        Log.e(TAG, exception.getMessage());

                        if (m_LoginError != null)
                        {
                            m_LoginError.Call();
                        }
                    }
                });
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards every activity result to the SDK, which routes the ones it recognizes to the
        // login and share callbacks; this needs onCreate to have run first, since that is where
        // m_CallbackManager is created.
        m_CallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // --------------------------------------------------------------------------------------------------------

    public LoginResult GetLoginResult()
    {
        return m_LoginResult;
    }

    public JSONObject GetUserInfo() 
    { 
        return m_UserInfo; 
    }

    public String GetUserInfoString()
    {
        // Callers get an empty string instead of null when no profile is loaded.
        return (m_UserInfo == null) ? "" : m_UserInfo.toString();
    }

    // --------------------------------------------------------------------------------------------------------

    public void Login()
    {
        // Starts the SDK login with the public_profile and user_friends read permissions; the
        // outcome arrives later through the login callback registered in onCreate, and a
        // FacebookException thrown while starting goes to the same error callback.
        try
        {
            Log.d(TAG, "Login");

            // Login using Facebook
            LoginManager.getInstance().logInWithReadPermissions(
                    m_Activity,
                    Arrays.asList("public_profile", "user_friends") );
        }
        catch (FacebookException ex)
        {
            Log.e(TAG, ex.getMessage());

            if (m_LoginError != null)
            {
                m_LoginError.Call();
            }
        }
    }

    public void Logout()
    {
        try
        {
            Log.d(TAG, "Logout");

            // After this, GetLoginResult and GetUserInfo return null and RunGetFriends takes its
            // not-logged-in path.
            LoginManager.getInstance().logOut();
            m_LoginResult = null;
            m_UserInfo = null;
        }
        catch (FacebookException ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }

    // --------------------------------------------------------------------------------------------------------

    // Callback registration
    public void SetLoginSuccessCallback(ObjectCallback obj) { m_LoginSuccess = obj; }
    public void SetLoginCancelCallback(VoidCallback obj) { m_LoginCancel = obj; }
    public void SetLoginErrorCallback(VoidCallback obj) { m_LoginError = obj; }
    public void SetGetFriendsSuccessCallback(ObjectCallback cb) { m_GetFriendsSuccessCb = cb; }
    public void SetGetFriendsErrorCallback(VoidCallback cb) { m_GetFriendsErrorCb = cb; }

    // --------------------------------------------------------------------------------------------------------

    private void MakeGraphRequest(AccessToken token, Bundle params, GraphRequest.GraphJSONObjectCallback callback)
    {
        // Builds a request for the logged-in user's own node, sets its parameters to params and
        // runs it asynchronously, so callback receives the result later.
        GraphRequest request = GraphRequest.newMeRequest(token, callback);
        request.setParameters(params);
        request.executeAsync();
    }

    private void RetrieveUserInfo()
    {
        // Without a login result no request is sent, so none of the login callbacks fire.
        if (m_LoginResult != null)
        {
            GraphRequest.GraphJSONObjectCallback callback =
                    new GraphRequest.GraphJSONObjectCallback()
                    {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response)
                        {
                            Log.d(TAG, "RetrieveUserInfo - onCompleted");

                            // The object is stored even when null, and LoginCompleted then reports
                            // an error instead of success.
                            m_UserInfo = object;

                            LoginCompleted();
                        }
                    };

            Bundle params = new Bundle();
            // Asks for name, first name, a 64 by 64 square picture and the installed flag; the
            // whole returned object becomes the string handed to the success callback.
            params.putString("fields", "name,first_name,picture.type(square).width(64).height(64),installed");

            MakeGraphRequest(m_LoginResult.getAccessToken(), params, callback);
        }
    }

    // Called when login is completed;
    private void LoginCompleted()
    {
        // Success needs both a login result and a profile; if either is missing, the error
        // callback runs instead.
        if (m_LoginResult == null || m_UserInfo == null)
        {
            if (m_LoginError != null)
            {
                m_LoginError.Call();
            }
        }
        else
        {
            if (m_LoginSuccess != null)
            {
                m_LoginSuccess.Call(GetUserInfoString());
            }
        }
    }


    public void PostPicture(Bitmap picture, String message, String url)
    {
        // The message becomes the photo's caption, and url is set as the content's ref value.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(picture).setCaption(message).build();

        SharePhotoContent content =
                new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .setRef(url )
                        .build();

        // When the device cannot show a photo share dialog, nothing is shown and no callback or
        // log reports it.
        if (ShareDialog.canShow(SharePhotoContent.class)) 
        {
            m_ShareDialog.show( content );
        }
    }

    public void ShareOpenGraphStory(String AppName, String Object, String Action, String Title, String Desc, String Image)
    {
        // The object type joins the app namespace and the object name with a colon, so AppName
        // "mygame" and Object "level" give "mygame:level"; the action type is built the same way
        // from Action.
        ShareOpenGraphObject object = 
                new ShareOpenGraphObject.Builder()
                    .putString("og:type", AppName + ":" + Object)
                    .putString("og:title", Title)
                    .putString("og:description", Desc)
                    .putString("og:image", Image)
                    .build();

        // Object serves both as the key the object is attached under and as the preview property
        // name below, so the two match.
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(AppName + ":" + Action)
                .putObject(Object, object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(Object)
                .setAction(action)
                .build();

        // The outcome reaches only the share callback registered in onCreate, which logs errors.
        m_ShareDialog.show(content);
    }

    public void postAchievement(String achievementId)
    {
        Log.d(TAG, "Post achievement: " + achievementId);

        Bundle params = new Bundle();
        params.putString("achievement", achievementId);

        // Posts the achievement id to the current user's achievements edge with the token the SDK
        // currently holds, not the one in m_LoginResult; the response is only logged, and no
        // caller callback runs.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/achievements",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        FacebookRequestError error = response.getError();
                        if (error != null)
                        {
                            Log.e(TAG, error.getErrorMessage());
                        }

                        JSONObject obj = response.getJSONObject();
                        if (obj != null)
                        {
                            Log.d(TAG, "Response: " + obj);
                        }
                    }
                }
        ).executeAsync();
    }

    // -------------------------------------------------------------------------

    class BaseSdkTask implements Runnable {
        /**
         * Holds the manager so anonymous subclasses can call back into it; run does nothing unless
         * it is overridden, as GetFriends and ShowInvite do.
         */
        protected FacebookManager mFacebookManager;

        BaseSdkTask(FacebookManager Facebook) {
            mFacebookManager = Facebook;
        }

        @Override
        public void run() {

        }
    }

    public void GetFriends()
    {
        // Defers the request to mHandler's thread; results arrive later through the friends
        // callbacks rather than as a return value.
        mHandler.post( new BaseSdkTask( this ) {
            @Override public void run()
            {
                mFacebookManager.RunGetFriends();
            }
        });
    }
    // --------------------------------------------------------------------------------------------------------
    public void RunGetFriends()
    {
        Log.d(TAG, "GetFriends");

        // Without a login result the error callback fires at once and no request is sent.
        if (m_LoginResult == null) {
            if (m_GetFriendsErrorCb != null) {
                m_GetFriendsErrorCb.Call();
            }
            Log.d(TAG, "GetFriends - not logged in");

            return;
        }

        // Retrieving friends uses a different endpoint than user info, and the results need to
        // be retrieved as JSONArray using the GraphJSONArrayCallback callback.
        GraphRequest.GraphJSONArrayCallback friendsCallback = new GraphRequest.GraphJSONArrayCallback()
        {
            @Override
            public void onCompleted(JSONArray object, GraphResponse response)
            {
                Log.d(TAG, "GetFriends - onCompleted");

                // A null array takes the error path below.
                m_Friends = object;

                if (m_GetFriendsSuccessCb != null) {

                    if (m_Friends != null) {

                        // GetFriends is a java callback and needs to give the friends to the game os loop by calling a cpp function.
                        // Pass an array of JSONObject strings to the cpp function.
                        // Then when the json is parsed, everything is in cpp.
                        ArrayList<String> RetArray = new ArrayList<String>();
                        // Each friend is turned into its JSON string, and an entry that cannot be
                        // read as an object is skipped, so the array passed on may be shorter than
                        // m_Friends; for three readable friends the success callback gets an
                        // Object array of three JSON strings.
                        for ( int i = 0; i < m_Friends.length(); i++ )
                        {
                            try
                            {
                                JSONObject obj = m_Friends.getJSONObject(i);
                                RetArray.add( obj.toString() );
                            }
                            catch ( JSONException e )
                            {
                            }
                        }
                        m_GetFriendsSuccessCb.Call( RetArray.toArray() );
                    } else {
                        if (m_GetFriendsErrorCb != null) {
                            m_GetFriendsErrorCb.Call();
                        }
                        Log.d(TAG, "GetFriends - onCompleted - no friends");
                    }
                } else {
                    // With no success callback registered, the error callback runs instead, even
                    // though the request completed.
                    if (m_GetFriendsErrorCb != null) {
                        m_GetFriendsErrorCb.Call();
                    }
                    Log.d(TAG, "GetFriends - onCompleted - no callback");
                }
            }
        };

        Bundle params = new Bundle();
        // Uses the same fields as the profile request plus id, so each friend string carries its
        // identifier.
        params.putString("fields", "id,name,first_name,picture.type(square).width(64).height(64),installed");

        // Uses the SDK's current access token; m_LoginResult only gates the call above.
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),friendsCallback);
        request.setParameters(params);
        request.executeAsync();
    }
    // --------------------------------------------------------------------------------------------------------
    void ShowInvite()
    {
        // Posts the dialog work to mHandler's thread, the same way GetFriends does.
        mHandler.post( new BaseSdkTask( this ) {
            @Override public void run()
            {
                mFacebookManager.RunShowInvite();
            }
        });
    }
    // --------------------------------------------------------------------------------------------------------
    void RunShowInvite()
    {
        String appLinkUrl = "";
        try
        {
            // The invite link comes from the manifest meta-data key FbApplink; when that entry or
            // the package lookup is missing, the link stays an empty string and is still passed to
            // the dialog.
            ApplicationInfo ai = m_Activity.getPackageManager().getApplicationInfo(m_Activity.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("FbApplink");
            if (value != null)
            {
                appLinkUrl = value.toString();
            }
            else
            {
                Log.d(TAG, "Server url is missing in manifest");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d(TAG, "Server url is missing in manifest");
        }

        AppInviteContent content = null;
        // The dialog is built and shown only when the SDK reports that it can show one; otherwise
        // the call does nothing.
        if (AppInviteDialog.canShow())
        {
            content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .build();
            AppInviteDialog.show(m_Activity, content);
        }
    }

}
