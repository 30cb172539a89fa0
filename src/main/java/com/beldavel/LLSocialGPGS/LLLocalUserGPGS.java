/*
 * Keeps the signed-in Google Play Games player as a single shared instance, reached through static
 * entry points that each forward to it. initialize attaches the sign-in connector to an LLActivity
 * and registers _signInListener. authenticate queues each caller's callback and starts a sign-in
 * only when none is under way. On a successful sign-in the current player is fetched and cached as
 * JSON before every queued callback gets true; on a failed sign-in they all get false. Friends are
 * fetched on request and handed back as a JSON string.
 */
package com.beldavel.LLSocialGPGS;

import android.app.Activity;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLSignInListener;
import com.beldavel.LLSocialGPGS.util.JSONConverters.LLPlayerJSONConverter;
import com.beldavel.LLSocialGPGS.util.LLGoogleSignInConnector;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public class LLLocalUserGPGS
{
    private static final String TAG = "LLLocalUserGPGS";

    /**
     * loadFriends asks for a single page of this size and fetches no further pages, so at most 200
     * friends are ever reported.
     */
    private static final int FRIENDS_PAGE_SIZE = 200;

    /**
     * Set only by initialize when it is given an LLActivity, and null until then, so
     * getCurrentActivity must not be called before that. It is held weakly so that this long-lived
     * singleton does not keep the activity alive.
     */
    private WeakReference<Activity> _activity = null;

    /**
     * Starts as "" and is replaced only by a successful getCurrentPlayer load; a failed load keeps
     * the previous value.
     */
    private String _currentPlayerJSON;
    /**
     * True from the start of loadCurrentPlayerJSON's request until its completion listener runs.
     * authenticate checks it so that a new sign-in is not started while the player from the last
     * sign-in is still loading.
     */
    private boolean _isLoadingCurrentPlayer;
    private LLPlayerJSONConverter _playerJSONConverter;

    /**
     * Holds the callbacks waiting for the pending sign-in. Calls made before that sign-in finishes
     * all wait here and are drained together, in arrival order, by _signInListener.
     */
    private Queue<BeldaVelCallbackProxy> _callbacksAuthenticate;

    /**
     * On success the queue is drained only after the player load completes, so a caller that gets
     * true can read the player JSON straight away, unless that load failed.
     */
    private ILLSignInListener _signInListener = new ILLSignInListener()
    {
        @Override
        public void onComplete(boolean signedIn)
        {
            LLCustomDebug.logDebug(TAG, "Signed-in: " + signedIn);
            if (signedIn)
                loadCurrentPlayerJSON(new Runnable() {
                    @Override
                    public void run() {
                        while (!_callbacksAuthenticate.isEmpty()) {
                            _callbacksAuthenticate.poll().OnCallback(true);
                        }
                    }
                });
            else {
                while (!_callbacksAuthenticate.isEmpty()) {
                    _callbacksAuthenticate.poll().OnCallback(false);
                }
            }
        }
    };

    /**
     * The instance is built when this holder class is first used, which is the first getInstance
     * call, and class initialization makes that happen only once.
     */
    private static class Singleton
    {
        private final static LLLocalUserGPGS instance = new LLLocalUserGPGS();

        private static LLLocalUserGPGS getInstance()
        {
            return instance;
        }
    }

    public static LLLocalUserGPGS getInstance()
    {
        return Singleton.getInstance();
    }

    private LLLocalUserGPGS()
    {
        LLCustomDebug.logDebug(TAG, "Create " + TAG);

        _currentPlayerJSON = "";
        _playerJSONConverter = new LLPlayerJSONConverter();

        _callbacksAuthenticate = new LinkedList<BeldaVelCallbackProxy>();
    }

    public void initialize(Activity activity, final String webClientId)
    {
        LLCustomDebug.logDebug(TAG, "Initialize " + TAG + " with webClientId " + webClientId);
        // Any other activity type is ignored entirely: no result handler, no connector setup and
        // no listener are installed.
        if (activity instanceof LLActivity) {
            // save activity
            _activity = new WeakReference<Activity>(activity);

            // add handler to catch activity results
            ((LLActivity) activity).AddHandler(LLGoogleSignInConnector.getInstance().getActivityListener());

            // A null webClientId only skips the server auth code request; the rest of the sign-in
            // setup still runs.
            if (webClientId != null) {
                LLGoogleSignInConnector.requestServerAuthCode(webClientId);
            }

            LLGoogleSignInConnector.initializeInstance(activity);
            LLGoogleSignInConnector.getInstance().setListener(_signInListener);
        }
    }

    /**
     * Queues the callback first. It starts a new sign-in only when the connector is not connecting
     * and no player load is running. Otherwise the callback waits for the pending result, so calls
     * made while isConnecting reports true get the same single result as the call that started the
     * sign-in.
     */
    private void authenticate(ILLLibSetCallback callback)
    {
        BeldaVelCallbackProxy callbackProxy = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbacksAuthenticate.add(callbackProxy);

        if ((LLGoogleSignInConnector.getInstance().isConnecting() == false) &&
            (_isLoadingCurrentPlayer == false)) {
            LLGoogleSignInConnector.getInstance().signOut();

            // start new authentication process
            LLGoogleSignInConnector.getInstance().authenticate(false);
        }
    }

    /**
     * Reports the signed-in player's friends as a JSON array, or "" when not signed in or on
     * failure.
     */
    private void loadFriends(ILLLibSetCallback callback)
    {
        final BeldaVelCallbackProxy tempCallback = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        // A PlayersClient needs both the activity and a signed-in account; without either, the
        // callback gets "" at once.
        if ((getCurrentActivity() != null) &&
            (LLGoogleSignInConnector.getInstance().isSignedIn() == true))
        {
            PlayersClient playersClient = Games.getPlayersClient(getCurrentActivity(), LLGoogleSignInConnector.getInstance().getLastSignedInAccount());
            playersClient.loadFriends(FRIENDS_PAGE_SIZE, false)
                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerBuffer>>()
                    {
                        @Override
                        public void onComplete(Task<AnnotatedData<PlayerBuffer>> task)
                        {
                            String friendsJSON = "";
                            if (task.isSuccessful())
                            {
                                // The buffer can be null even when the task succeeds, and the
                                // callback then gets "", the same as on a failure.
                                PlayerBuffer friends = task.getResult().get();
                                if (friends != null)
                                {
                                    friendsJSON = _playerJSONConverter.toJSON(friends);
                                    // The buffer is released right after toJSON, so the converter
                                    // must copy everything it needs out of the buffer.
                                    friends.release();
                                }
                                LLCustomDebug.logDebug(TAG, "Friends data: " + friendsJSON);
                            }
                            else
                            {
                                LLCustomDebug.logDebug(TAG, "Could not get friends with error: " + task.getException());
                            }
                            // This runs on success and on failure alike, so each request that gets
                            // this far yields exactly one callback.
                            tempCallback.OnCallback(friendsJSON);
                        }
                    });
        }
        else
        {
            tempCallback.OnCallback("");
        }
    }

    private boolean isAuthenticated()
    {
        return LLGoogleSignInConnector.getInstance().isSignedIn();
    }

    private boolean isUnderage()
    {
        // TODO
        return false;
    }

    /**
     * Returns null once the activity has been collected; both loaders check for that before
     * building a client.
     */
    private Activity getCurrentActivity()
    {
        return _activity.get();
    }

    private String getCurrentPlayerJSON()
    {
        // Callers always get a string, and before the first successful load that string is "".
        return _currentPlayerJSON == null? "" : _currentPlayerJSON;
    }

    /**
     * Fetches the current player, caches its JSON, then runs callback whether the fetch succeeded
     * or not. Without an activity or a signed-in account it does nothing at all: it neither sets
     * _isLoadingCurrentPlayer nor runs callback.
     */
    private void loadCurrentPlayerJSON(final Runnable callback)
    {
        if ((getCurrentActivity() != null) &&
            (LLGoogleSignInConnector.getInstance().isSignedIn() == true))
        {
            _isLoadingCurrentPlayer = true;
            PlayersClient playersClient = Games.getPlayersClient(getCurrentActivity(), LLGoogleSignInConnector.getInstance().getLastSignedInAccount());
            playersClient.getCurrentPlayer()
                    .addOnCompleteListener(new OnCompleteListener<Player>()
                    {
                        @Override
                        public void onComplete(Task<Player> task)
                        {
                            // The flag is cleared before callback runs, so a sign-in requested
                            // from this point on is not blocked by the finished load.
                            _isLoadingCurrentPlayer = false;
                            if (task.isSuccessful())
                            {
                                _currentPlayerJSON = _playerJSONConverter.toJSON(task.getResult());
                                LLCustomDebug.logDebug(TAG, "CurrentPlayer data: " + _currentPlayerJSON);
                            }
                            else
                            {
                                LLCustomDebug.logDebug(TAG, "Could not get CurrentPlayer with error: " + task.getException());
                            }

                            if (callback != null)
                                callback.run();
                        }
                    });
        }
    }

    private void getFriends()
    {
        // TODO
    }

    /**
     * The static methods below are the only way for outside code to reach the private methods of
     * the instance.
     */
    public static void LLLocalUserGPGSAuthenticate(ILLLibSetCallback callback)
    {
        LLLocalUserGPGS.getInstance().authenticate(callback);
    }

    public static void LLLocalUserGPGSLoadFriends(ILLLibSetCallback callback)
    {
        LLLocalUserGPGS.getInstance().loadFriends(callback);
    }

    public static boolean LLLocalUserGPGSIsAuthenticated()
    {
        return LLLocalUserGPGS.getInstance().isAuthenticated();
    }

    public static boolean LLLocalUserGPGSIsUnderage()
    {
        return LLLocalUserGPGS.getInstance().isUnderage();
    }

    public static String LLLocalUserGPGSGetCurrentPlayerJSON()
    {
        return LLLocalUserGPGS.getInstance().getCurrentPlayerJSON();
    }

    public static void LLLocalUserGPGSGetFriends()
    {
        LLLocalUserGPGS.getInstance().getFriends();
    }
}
