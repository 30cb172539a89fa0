/*
 * Bridges static entry points to Google Play Games leaderboards, achievements, sign-out, server
 * auth codes and permissions. Each public static method forwards to a private method on one lazily
 * created instance. Before every Games call, a fresh client is built from the current activity and
 * the last signed-in account, and the call is skipped when there is no activity or no sign-in.
 * Results go back through a callback proxy as a boolean for writes or a JSON string for loads, and
 * the string is empty whenever nothing could be loaded.
 */
package com.beldavel.LLSocialGPGS;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLPermissionListener;
import com.beldavel.LLSocialGPGS.util.JSONConverters.LLAchievementJSONConverter;
import com.beldavel.LLSocialGPGS.util.JSONConverters.LLLeaderboardScoreJSONConverter;
import com.beldavel.LLSocialGPGS.util.LLGooglePermission;
import com.beldavel.LLSocialGPGS.util.LLGoogleSignInConnector;
import com.safedk.android.utils.Logger;

public class LLSocialGPGS {

    private static final String TAG = "LLSocialGPGS";

    /**
     * Callers pass the ordinal, not the name, so the order Daily, Weekly, AllTime fixes the
     * meaning of the integers 0 to 2; reordering the constants changes what callers get.
     */
    private enum LLTimeSpan
    {
        Daily,
        Weekly,
        AllTime
    }

    /**
     * Also addressed by ordinal from LLSocialGPGSLoadScores, with 0 = CurrentPlayer, 1 = Centered
     * and 2 = Top.
     */
    private enum LLLeaderboardType
    {
        CurrentPlayer,
        Centered,
        Top
    }



    /**
     * Both converters are created once in the constructor and reused by every load, including
     * loads that complete on listener callbacks.
     */
    private LLLeaderboardScoreJSONConverter _leaderboardScoreJSONConverter;
    private LLAchievementJSONConverter _achievementJSONConverter;

    /**
     * Holder idiom: the instance is built when Singleton is first touched, and JVM class
     * initialization makes that happen once even under concurrent first calls.
     */
    private static class Singleton {
        private static final LLSocialGPGS instance = new LLSocialGPGS();

        private static LLSocialGPGS getInstance() {
            return instance;
        }
    }

    private static LLSocialGPGS getInstance() { return Singleton.getInstance(); }

    private LLSocialGPGS()
    {
        LLCustomDebug.logDebug(TAG, "Create LLSocialGPGS");

        _leaderboardScoreJSONConverter = new LLLeaderboardScoreJSONConverter();
        _achievementJSONConverter = new LLAchievementJSONConverter();
    }

    private void initialize(String webClientId)
    {
        LLCustomDebug.logDebug(TAG, "Initialize LLSocialGPGS");
        // The web client id is passed on to LLLocalUserGPGS, which receives the current activity
        // here; initialize should run after the activity exists.
        LLLocalUserGPGS.getInstance().initialize(getCurrentActivity(), webClientId);
    }

    private void signOut()
    {
        LLGoogleSignInConnector.getInstance().signOut();
    }

    private String getServerAuthCode()
    {
        return LLGoogleSignInConnector.getInstance().getServerAuthCode();
    }

    private boolean hasPermission(int permissionIndex)
    {
        // The int is a raw ordinal into LLGooglePermission, so a value outside its range throws
        // ArrayIndexOutOfBoundsException before the connector is asked.
        LLGooglePermission permission = LLGooglePermission.values()[permissionIndex];
        return LLGoogleSignInConnector.getInstance().hasPermission(permission);
    }

    private void requestPermission(int permissionIndex, ILLLibSetCallback callback)
    {
        // The proxy is created before the asynchronous request so it already exists when the
        // listener fires later.
        final BeldaVelCallbackProxy tempCallback = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        LLGooglePermission permission = LLGooglePermission.values()[permissionIndex];
        LLGoogleSignInConnector.getInstance().requestPermission(permission, new ILLPermissionListener() {
            @Override
            public void onComplete(boolean permissionWasGranted) {
                tempCallback.OnCallback(permissionWasGranted);
            }
        });
    }

    //region Leaderboard

    private void showLeaderboardUI()
    {
        LeaderboardsClient leaderboardsClient = getLeaderboardsClient();
        if(leaderboardsClient != null) {
            LLCustomDebug.logDebug(TAG, "Show leaderboard UI");
            leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    // Both Games UIs use request code 4999, so a result handler cannot tell the
                    // leaderboard screen from the achievements screen by code alone.
                    startActivityForResult(getCurrentActivity(), intent, 4999);
                }
            });
        }
    }

    private void submitScore(long score, String leaderboardId, ILLLibSetCallback callback)
    {
        // The proxy is created up front so the callback fires on both branches below.
        BeldaVelCallbackProxy proxy = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        LeaderboardsClient leaderboardsClient = getLeaderboardsClient();
        if(leaderboardsClient != null) {
            LLCustomDebug.logDebug(TAG, "Submit score " + leaderboardId + " by " + score);
            leaderboardsClient.submitScore(leaderboardId, score);
        }

        // The reported value only says whether a client existed and the submission was handed to
        // it, because submitScore is not awaited; true does not mean the score was stored.
        proxy.OnCallback(leaderboardsClient != null);
    }

    /**
     * Builds the load task without checking for a client again, so it must only run after
     * getLeaderboardsClient() returned non-null, as loadScoresJSON ensures. CurrentPlayer and
     * Centered share the player-centered query and differ only in the row count chosen by the
     * caller.
     */
    private Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> getLeaderboardTask(String leaderboardId, LLLeaderboardType type, LLTimeSpan time, int rows)
    {
        switch (type) {
            case CurrentPlayer:
            case Centered:
                return getLeaderboardsClient().loadPlayerCenteredScores(
                        leaderboardId,
                        getTimeSpanValue(time),
                        LeaderboardVariant.COLLECTION_PUBLIC,
                        rows);

            case Top:
                return getLeaderboardsClient().loadTopScores(
                        leaderboardId,
                        getTimeSpanValue(time),
                        LeaderboardVariant.COLLECTION_PUBLIC,
                        rows);

            // Unreachable for the three enum constants but required for the switch to return on
            // every path; loadScoresJSON treats null as an empty result.
            default:
                return null;
        }
    }

    private void loadScoresJSON(String leaderboardId, LLLeaderboardType type, LLTimeSpan time, int rows, ILLLibSetCallback callback)
    {
        final BeldaVelCallbackProxy tempCallback = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        if(getLeaderboardsClient() != null) {
            // Caps the request at 25 rows, so 40 becomes 25 and 10 stays 10; values below 1 pass
            // through unchanged.
            rows = rows > 25 ? 25 : rows;
            if(type == LLLeaderboardType.CurrentPlayer) {
                // A CurrentPlayer query is a player-centered query trimmed to one row, so it
                // returns only the player's own entry.
                rows = 1;
            }
            LLCustomDebug.logDebug(TAG, String.format("Try loadScores with leaderboardId: %s, type: %s, rows: %s, time: %s", leaderboardId, type, rows, time));
            Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> leaderboardTask = getLeaderboardTask(leaderboardId, type, time, rows);

            if (leaderboardTask != null) {
                // The listener is not tied to the activity, so it still runs if the activity stops
                // before the load completes.
                leaderboardTask.addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                        // Starts empty so that a failed task and a missing score buffer both reach
                        // the callback as an empty string, the same value returned when no client
                        // or task exists.
                        String leaderboardScoresJSONData = "";
                        if (task.isSuccessful()) {
                            LeaderboardsClient.LeaderboardScores leaderboardScores = task.getResult().get();
                            if (leaderboardScores != null) {
                                leaderboardScoresJSONData = _leaderboardScoreJSONConverter.toJSON(leaderboardScores.getScores());
                                // The score buffer is released only after toJSON has finished
                                // reading it, because released Play Games buffers can no longer be
                                // read.
                                leaderboardScores.release();
                            }
                            LLCustomDebug.logDebug(TAG, "LeaderboardScores data: " + leaderboardScoresJSONData);
                        } else {
                            LLCustomDebug.logDebug(TAG, "Could not get LeaderboardScores with error: " + task.getException());
                        }

                        tempCallback.OnCallback(leaderboardScoresJSONData);
                    }
                });
            } else {
                // Every exit path calls the callback exactly once, so the caller never waits
                // forever; callers see the same empty string for every kind of failure.
                tempCallback.OnCallback("");
            }
        } else {
            tempCallback.OnCallback("");
        }
    }

    //endregion

    //region Achievements

    private void showAchievementsUI() {

        AchievementsClient achievementsClient = getAchievementsClient();
        if(achievementsClient != null)
        {
            LLCustomDebug.logDebug(TAG, "Show achievements UI");
            achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    startActivityForResult(getCurrentActivity(), intent, 4999);
                }
            });
        }
    }

    private void unlockAchievement(String id, ILLLibSetCallback callback)
    {
        BeldaVelCallbackProxy proxy = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        AchievementsClient achievementsClient = getAchievementsClient();
        if(achievementsClient != null)
        {
            LLCustomDebug.logDebug(TAG, "Unlock achievement " + id);
            achievementsClient.unlock(id);
        }

        // As with submitScore, the boolean reflects only whether a client was available; the
        // unlock request itself is not awaited.
        proxy.OnCallback(achievementsClient != null);
    }

    private void incrementAchievement(String id, int value, ILLLibSetCallback callback)
    {
        BeldaVelCallbackProxy proxy = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        AchievementsClient achievementsClient = getAchievementsClient();
        if(achievementsClient != null)
        {
            LLCustomDebug.logDebug(TAG, "Increment achievement " + id + " by " + value);
            // The value is passed unchanged as the number of steps to add; no range check is made
            // here.
            achievementsClient.increment(id, value);
        }

        // Reports only that a client existed, not whether the increment was accepted.
        proxy.OnCallback(achievementsClient != null);
    }

    private void loadAchievements(ILLLibSetCallback callback)
    {
        final BeldaVelCallbackProxy tempCallback = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        if (getAchievementsClient() != null) {
            // The argument false asks for the cached achievement data rather than forcing a fresh
            // server load.
            Task<AnnotatedData<AchievementBuffer>> task = getAchievementsClient().load(false);

            if (task != null) {
                task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                        String achievementsJSONData = "";
                        if (task.isSuccessful()) {
                            AchievementBuffer achievements = task.getResult().get();
                            if (achievements != null) {
                                achievementsJSONData = _achievementJSONConverter.toJSON(achievements);
                                // Released after conversion for the same reason as the score
                                // buffer; reading it after release would fail.
                                achievements.release();
                            }
                            LLCustomDebug.logDebug(TAG, "Achievements data: " + achievementsJSONData);
                        } else {
                            LLCustomDebug.logDebug(TAG, "Could not get Achievements with error: " + task.getException());
                        }
                        tempCallback.OnCallback(achievementsJSONData);
                    }
                });
            } else {
                // An empty string is sent for a null task, a missing client and a failed load
                // alike.
                tempCallback.OnCallback("");
            }
        } else {
            tempCallback.OnCallback("");
        }
    }

    //endregion

    //region Utils
    private Activity getCurrentActivity() {
        // Reads a static field on LLActivity, which may be null, for example before the activity
        // exists; the client getters below check for that.
        return LLActivity.selfInstance;
    }

    // Starts a Games UI intent on the given activity; a null intent is ignored
    private static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A new client is created on each call rather than cached, so it always uses the account that
     * is signed in at that moment and returns null after sign-out.
     */
    private LeaderboardsClient getLeaderboardsClient() {
        Activity activity = getCurrentActivity();
        if(activity != null && LLGoogleSignInConnector.getInstance().isSignedIn())
        {
            return Games.getLeaderboardsClient(activity, LLGoogleSignInConnector.getInstance().getLastSignedInAccount());
        }
        return null;
    }

    private AchievementsClient getAchievementsClient() {
        Activity activity = getCurrentActivity();
        if(activity != null && LLGoogleSignInConnector.getInstance().isSignedIn())
        {
            return Games.getAchievementsClient(activity, LLGoogleSignInConnector.getInstance().getLastSignedInAccount());
        }
        return null;
    }

    /**
     * Maps the enum to Play Games time-span constants; AllTime and any unmatched value fall to the
     * all-time span.
     */
    private int getTimeSpanValue(LLTimeSpan timeSpan) {
        switch (timeSpan) {
            case Daily: return LeaderboardVariant.TIME_SPAN_DAILY;
            case Weekly: return LeaderboardVariant.TIME_SPAN_WEEKLY;
            default: return LeaderboardVariant.TIME_SPAN_ALL_TIME;
        }
    }
    //endregion

    //region Android Methods
    public static void LLSocialGPGSInit(String webClientId) {
        // Must run once the activity exists, because initialize reads the current activity and
        // passes it on.
        LLSocialGPGS.getInstance().initialize(webClientId);
    }

    public static String LLSocialGPGSGetServerAuthCode()
    {
        return LLSocialGPGS.getInstance().getServerAuthCode();
    }

    public static boolean LLSocialGPGSHasPermission(int permissionIndex) {
        return LLSocialGPGS.getInstance().hasPermission(permissionIndex);
    }

    public static void LLSocialGPGSRequestPermission(int permissionIndex, ILLLibSetCallback callback) {
        LLSocialGPGS.getInstance().requestPermission(permissionIndex, callback);
    }

    public static void LLSocialGPGSSignOut() { LLSocialGPGS.getInstance().signOut(); }

    public static void LLSocialGPGSUnlockAchievement(String id, ILLLibSetCallback callback) { LLSocialGPGS.getInstance().unlockAchievement(id, callback); }

    public static void LLSocialGPGSIncrementAchievement(String id, int value, ILLLibSetCallback callback) { LLSocialGPGS.getInstance().incrementAchievement(id, value, callback); }

    public static void LLSocialGPGSSubmitScore(long score, String leaderboardId, ILLLibSetCallback callback) {
        LLSocialGPGS.getInstance().submitScore(score, leaderboardId, callback);
    }

    /**
     * Converts the integer arguments to enum values by ordinal; type and time must each be 0 to 2,
     * or values() indexing throws before any load begins.
     */
    public static void LLSocialGPGSLoadScores(String leaderboardId, int type, int time, int rows, ILLLibSetCallback callback) {
        LLSocialGPGS.getInstance().loadScoresJSON(leaderboardId, LLLeaderboardType.values()[type], LLTimeSpan.values()[time], rows, callback);
    }

    public static void LLSocialGPGSLoadAchievements(ILLLibSetCallback callback) {
        LLSocialGPGS.getInstance().loadAchievements(callback);
    }

    public static void LLSocialGPGSShowAchievementsUI() {
        LLSocialGPGS.getInstance().showAchievementsUI();
    }

    public static void LLSocialGPGSShowLeaderboardUI() {
        LLSocialGPGS.getInstance().showLeaderboardUI();
    }
    //endregion
}
