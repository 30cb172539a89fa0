/*
 * Runs Google sign-in for one host activity and keeps its state in a single shared instance.
 * initializeInstance must be called first: it stores the activity and builds the sign-in client,
 * and every later call reads account state through that activity. authenticate tries silent
 * sign-in, interactive sign-in, or silent with an interactive fallback. Each route ends in
 * onSignedIn or a failure, and then every registered listener is told the outcome. Permission
 * requests open a consent screen. Their results come back through the activity listener, which the
 * host must forward activity results to, and some grants rebuild the client and sign in again.
 */
package com.beldavel.LLSocialGPGS.util;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLPermissionListener;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLSignInListener;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps one connecting flag, one permission callback slot and one client, so overlapping flows
 * share and overwrite this state.
 */
@SuppressWarnings("FieldCanBeLocal")
public class LLGoogleSignInConnector {
    private static final String TAG = "LLGoogleSignInConnector";

    /**
     * Request codes run 5100 to 5103 and let onActivityResult tell a sign-in result (5100) from
     * the three permission results (5101 to 5103).
     */
    private static final int RC_GOOGLE_SIGN_IN = 5100;
    private static final int RC_REQ_PROFILE_PERMISSION = RC_GOOGLE_SIGN_IN + 1;
    private static final int RC_REQ_DRIVE_APP_FOLDER_PERMISSION = RC_GOOGLE_SIGN_IN + 2;
    private static final int RC_REQ_GAMES_LITE_PERMISSION = RC_GOOGLE_SIGN_IN + 3;

    /**
     * Set when a silent or interactive attempt starts and cleared when it ends, so authenticate
     * does not start a second flow on top of a running one.
     */
    private boolean _isConnecting;

    private Activity _activity = null;

    /**
     * The host activity forwards its lifecycle events here. Only onActivityResult does any work.
     */
    private LLInterfaces.ILLActivityListener _activityListener = new LLInterfaces.ILLActivityListener()
    {
        @Override
        public void onResume() {}

        @Override
        public void onPause() {}

        @Override
        public void onDestroy() {}

        @Override
        public void onStop() {}

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            LLCustomDebug.logDebug(TAG, "onActivityResult("+requestCode+","+resultCode+","+data+")");
            switch (requestCode) {
                case RC_GOOGLE_SIGN_IN:
                    handleResultSignIn(resultCode, data);
                    break;
                case RC_REQ_PROFILE_PERMISSION:
                case RC_REQ_DRIVE_APP_FOLDER_PERMISSION:
                case RC_REQ_GAMES_LITE_PERMISSION:
                    handleResultRequestPermission(requestCode, resultCode);
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Holds only one callback, so a second permission request made before the first result arrives
     * replaces the earlier callback.
     */
    private ILLPermissionListener _permissionCallback;

    private GoogleSignInClient _googleSignInClient = null;

    private List<ILLSignInListener> _listeners = new ArrayList<>();

    /**
     * Records every permission that was ever passed to requestPermission, granted or not. The
     * shown code only adds to it, so signOut does not clear it.
     */
    private Set<LLGooglePermission> _requestedPermissions = new HashSet<>();

    private String _webClientId = null;
    private String _serverAuthCode = null;
    /**
     * Read only in setupGoogleSignInClient, so it affects a client only when that client is built.
     */
    private boolean _isRequestServerAuthCode;

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialisation makes this happen once even with concurrent callers.
     */
    private static class Singleton
    {
        private static final LLGoogleSignInConnector instance = new LLGoogleSignInConnector();

        private static LLGoogleSignInConnector getInstance() {
            return instance;
        }

    }

    public static LLGoogleSignInConnector getInstance() {
        return Singleton.getInstance();
    }

    private LLGoogleSignInConnector() {}

    /**
     * Depends on the activity stored by initializeInstance.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(getCurrentActivity()) != null;
    }

    public boolean isConnecting() {
        return _isConnecting;
    }

    public GoogleSignInAccount getLastSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(getCurrentActivity());
    }

    public String getServerAuthCode() {
        // Returns an empty string instead of null when no code was requested or none has arrived
        // yet.
        return (_serverAuthCode == null) ? "" : _serverAuthCode;
    }

    public static void initializeInstance(Activity activity) {
        LLCustomDebug.logDebug(TAG, "Initialize LLGoogleSignInConnector");
        LLGoogleSignInConnector connector = LLGoogleSignInConnector.getInstance();
        connector._activity = activity;
        connector.setupGoogleSignInClient();
    }

    /**
     * Call this before initializeInstance so the first client asks for the code; a later call only
     * takes effect when the client is next rebuilt.
     */
    public static void requestServerAuthCode(String webClientId) {
        if (webClientId == null || webClientId.isEmpty()) {
            LLCustomDebug.logDebug(TAG, "ServerAuthCode will not be requested. WebClientId can't be null or empty!");
        } else {
            LLGoogleSignInConnector connector = LLGoogleSignInConnector.getInstance();
            connector._isRequestServerAuthCode = true;
            connector._webClientId = webClientId;
        }
    }

    public void authenticate(boolean trySilent) {
        LLCustomDebug.logDebug(TAG, "Call authenticate");
        // If a flow is already running, the listeners get the current sign-in state at once and no
        // new attempt starts.
        if (!_isConnecting) {
            // Cleared so that a code from an earlier sign-in is never reported for this attempt.
            _serverAuthCode = null;
            if (trySilent) {
                silentSignIn(true);
            } else {
                signIn();
            }
        } else {
            notifyListeners(isSignedIn());
        }
    }

    public void signOut() {
        LLCustomDebug.logDebug(TAG, "Sign-out");
        // Does not notify listeners or reset the stored auth code or the set of requested
        // permissions.
        if (isSignedIn()) _googleSignInClient.signOut();
    }

    public boolean hasPermission(LLGooglePermission permission) {
        boolean hasPermission;
        switch (permission) {
            case Profile:
                // Profile has no predefined scope constant here, so it is checked by the plain
                // scope name.
                hasPermission = hasPermission(new Scope("profile"));
                break;
            case DriveAppFolder:
                hasPermission = hasPermission(Drive.SCOPE_APPFOLDER);
                break;
            case GamesLite:
                hasPermission = hasPermission(Games.SCOPE_GAMES_LITE);
                break;
            default:
                hasPermission = false;
                break;
        }
        return hasPermission;
    }

    public void requestPermission(LLGooglePermission permission, ILLPermissionListener resultCallback) {
        // The permission is recorded before the check, so isRequestedPermission is true even when
        // the request is later denied.
        _permissionCallback = resultCallback;
        // Add in a Set. If permissions already requested from previous authorization, there won't need to be requested again.
        _requestedPermissions.add(permission);
        // If the account already holds the scope, the callback runs synchronously and no consent
        // screen opens.
        if (hasPermission(permission)) {
            if (_permissionCallback != null) {
                _permissionCallback.onComplete(true);
                _permissionCallback = null;
            }
        } else {
            switch (permission) {
                case Profile:
                    requestPermission(RC_REQ_PROFILE_PERMISSION, new Scope("profile"));
                    break;
                case DriveAppFolder:
                    // DriveAppFolder asks for the games-lite scope together with the app-folder
                    // scope in a single consent request.
                    requestPermission(RC_REQ_DRIVE_APP_FOLDER_PERMISSION, Games.SCOPE_GAMES_LITE, Drive.SCOPE_APPFOLDER);
                    break;
                case GamesLite:
                    requestPermission(RC_REQ_GAMES_LITE_PERMISSION, Games.SCOPE_GAMES_LITE);
                    break;
            }
        }
    }

    public boolean isRequestedPermission(LLGooglePermission permission) {
        return _requestedPermissions.contains(permission);
    }

    public void setListener(ILLSignInListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(ILLSignInListener listener) {
        _listeners.remove(listener);
    }

    public LLInterfaces.ILLActivityListener getActivityListener() {
        return _activityListener;
    }

    private void setupGoogleSignInClient() {
        LLCustomDebug.logDebug(TAG, "Setup google sign in client");
        GoogleSignInOptions signInOptions;
        // Starts from the games sign-in defaults and adds extra scopes only when the last
        // signed-in account already holds them. This is why the client must be rebuilt after a
        // grant before later sign-ins carry the new scope.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        if (_isRequestServerAuthCode) {
            LLCustomDebug.logDebug(TAG, "Request server auth code");
            builder = builder.requestServerAuthCode(_webClientId);
        }
        if (hasPermission(LLGooglePermission.Profile)) {
            LLCustomDebug.logDebug(TAG, "Request profile");
            builder = builder.requestProfile();
        }
        if (hasPermission(LLGooglePermission.DriveAppFolder)) {
            LLCustomDebug.logDebug(TAG, "Request DriveAppFolder");
            builder = builder.requestScopes(Drive.SCOPE_APPFOLDER);
        }

        signInOptions = builder.build();
        _googleSignInClient = GoogleSignIn.getClient(getCurrentActivity(), signInOptions);
    }

    private void signIn() {
        LLCustomDebug.logDebug(TAG,"Interactive sign-in");
        _isConnecting = true;
        // The result arrives in onActivityResult with code 5100 and is handled by
        // handleResultSignIn.
        Intent intent = _googleSignInClient.getSignInIntent();
        LLGoogleSignInConnector.safedk_Activity_startActivityForResult(getCurrentActivity(),intent, RC_GOOGLE_SIGN_IN);
    }

    /**
     * When isInteractive is true a failed silent attempt falls back to the interactive flow
     * instead of reporting failure; otherwise listeners are notified of the failure.
     */
    private void silentSignIn(final boolean isInteractive) {
        LLCustomDebug.logDebug(TAG,"Try silent sign-in");
        _isConnecting = true;
        // The listener is scoped to the activity, so the Tasks API drops it if the activity stops
        // before the task completes.
        _googleSignInClient.silentSignIn().addOnCompleteListener(getCurrentActivity(), new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    LLCustomDebug.logDebug(TAG,"Silent sign-in is successful");
                    GoogleSignInAccount account = task.getResult();
                    onSignedIn(account);
                } else {
                    LLCustomDebug.logDebug(TAG,"Silent sign-in is failed");
                    // Also cleared on failure, so a code from an earlier session cannot survive a
                    // failed retry.
                    _serverAuthCode = null;
                    if (isInteractive) {
                        signIn();
                    } else {
                        _isConnecting = false;
                        notifyListeners(false);
                    }
                }
            }
        });
    }

    private void onSignedIn(GoogleSignInAccount account) {
        // Only stored when a server auth code was configured; otherwise it stays null after
        // authenticate cleared it.
        if (_isRequestServerAuthCode) _serverAuthCode = account.getServerAuthCode();
        LLCustomDebug.logDebug(TAG,"Server auth code " + (_serverAuthCode != null ? "received" : "null"));
        LLCustomDebug.logDebug(TAG,"Id " + account.getId());
        // Handles the first sign-in in which the account already holds the profile scope.
        // requestPermission finds the scope granted, so it only records Profile. The client is
        // then rebuilt with requestProfile and signed in silently. On that second pass Profile is
        // already recorded, so the else branch finishes the flow.
        if (hasPermission(LLGooglePermission.Profile) && !isRequestedPermission(LLGooglePermission.Profile)) {
            requestPermission(LLGooglePermission.Profile, null);
            // fullReconnection(true) passes false to silentSignIn, so a failed retry clears
            // _isConnecting and notifies listeners of the failure without opening interactive
            // sign-in.
            fullReconnection(true);
        } else {
            _isConnecting = false;
            notifyListeners(true);
        }
    }

    private boolean hasPermission(Scope scope) {
        // Checks against the account that is currently signed in, so the answer changes after
        // sign-in, sign-out or a grant.
        return GoogleSignIn.hasPermissions(getLastSignedInAccount(), scope);
    }

    private void requestPermission(int requestCode, Scope... scopes) {
        LLCustomDebug.logDebug(TAG,"Request scopes");
        for (int i=0; i < scopes.length; i++) LLCustomDebug.logDebug(TAG,"scope " + scopes[i]);
        // Opens the consent screen for the current account. The result returns to onActivityResult
        // under the given request code.
        GoogleSignIn.requestPermissions(getCurrentActivity(), requestCode, getLastSignedInAccount(), scopes);
    }

    private  void fullReconnection(boolean silent) {
        LLCustomDebug.logDebug(TAG,"Start full reconnection");
        // Rebuilds first so the silent attempt uses options that include any newly granted scopes.
        setupGoogleSignInClient();
        // When nobody is signed in, nothing is attempted, listeners are not notified and the
        // connecting flag is left as it was. The argument is inverted, so silent=false gives a
        // silent attempt with an interactive fallback.
        if (isSignedIn()) silentSignIn(!silent);
    }

    private Activity getCurrentActivity() {
        return _activity;
    }

    private void notifyListeners(boolean isSuccess) {
        if (_listeners == null) {
            return;
        }
        // Listeners are kept in a list, so a listener added twice is called twice, and
        // removeListener removes only one of its entries.
        for (ILLSignInListener e : _listeners) {
            e.onComplete(isSuccess);
        }
    }

    private void handleResultSignIn(int resultCode, Intent data) {
        // Cleared before onSignedIn, which may set it again when it starts a silent reconnection.
        _isConnecting = false;
        if (resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                LLCustomDebug.logDebug(TAG,"Interactive sign-in successful");
                onSignedIn(task.getResult(ApiException.class));
            } catch (ApiException apiException) {
                LLCustomDebug.logDebug(TAG,"Interactive sign-in failed. "+ apiException.getStatusCode() + apiException.getMessage());
                notifyListeners(false);
            }
        } else {
            LLCustomDebug.logDebug(TAG,"Interactive sign-in canceled");
            notifyListeners(false);
        }
    }

    private void handleResultRequestPermission(int requestCode, int resultCode) {
        // Any result code other than RESULT_OK, including a cancelled screen, counts as denied.
        boolean isAccessGranted = (resultCode == Activity.RESULT_OK);

        if (isAccessGranted) {
            LLCustomDebug.logDebug(TAG,"Received permission with request code: " + requestCode);
            switch (requestCode) {
                case RC_REQ_PROFILE_PERMISSION: {
                    // A profile grant only rebuilds the client. It does not sign in again, so
                    // listeners are not notified here.
                    setupGoogleSignInClient();
                    break;
                }
                case RC_REQ_DRIVE_APP_FOLDER_PERMISSION: {
                    // An app-folder grant rebuilds the client and signs in silently with an
                    // interactive fallback, and that attempt ends with a listener notification. A
                    // games-lite grant matches neither case and only reaches the callback below.
                    fullReconnection(false);
                    break;
                }
            }
        } else LLCustomDebug.logDebug(TAG,"Access denied. Permission with request code: " + requestCode);

        // Runs before the asynchronous re-sign-in started above completes, so the callback reports
        // the grant and not the outcome of the reconnection.
        if (_permissionCallback != null) {
            _permissionCallback.onComplete(isAccessGranted);
            _permissionCallback = null;
        }
    }


    /**
     * Writes a log line and then starts the activity for a result. It returns without doing
     * anything when the intent is null, and in that case no result ever reaches onActivityResult.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
