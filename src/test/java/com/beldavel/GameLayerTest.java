/*
 * Drives the game layer's static entry points against a launched LLActivity, with each test
 * starting signed out after LLSocialGPGSInit. Google screens the layer opens are taken off
 * LLActivity's shadow and answered with consent or a cancel, and each screen's request code is
 * checked: 5100 for sign-in, 5101 and 5102 for the profile and Drive consents, 4999 for the
 * leaderboard and achievement UIs. Results records every callback value, and last() idles before
 * reading so that answers still queued on a Looper count. Player and board ids come from
 * newAccountId, so no two tests share them.
 */
package com.beldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLSocialGPGS.LLLocalUserGPGS;
import com.beldavel.LLSocialGPGS.LLSavedGamesGPGS;
import com.beldavel.LLSocialGPGS.LLSocialGPGS;
import com.beldavel.LLSocialGPGS.util.LLSnapshotCoordinator;
import com.beldavel.Utilities.Utilities;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import support.LaunchedApp;

/**
 * The game layer's static entry points as Unity calls them, with LLActivity launched and Google's
 * screens answered through the stand-in's helper.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLayerTest {

    /**
     * Permission kinds passed to LLSocialGPGSHasPermission and LLSocialGPGSRequestPermission.
     */
    private static final int PROFILE = 0, DRIVE_APP_FOLDER = 1, GAMES_LITE = 2;
    /**
     * Second and third arguments of LLSocialGPGSLoadScores: CURRENT_PLAYER returns only the
     * signed-in player's row and TOP the ranked list; TOP and ALL_TIME share 2 as values of
     * different parameters.
     */
    private static final int CURRENT_PLAYER = 0, TOP = 2, ALL_TIME = 2;
    private static int accounts;

    /** Unity's side: records what the game layer reports. */
    static class Results implements ILLLibSetCallback {
        final List<Object> values = new ArrayList<>();
        public void OnCallback(boolean result) { values.add(result); }
        public void OnCallback(String result) { values.add(result); }
        /**
         * Idles first so answers still queued are recorded; with no value at all, values.get(-1)
         * throws.
         */
        Object last() { LaunchedApp.idle(); return values.get(values.size() - 1); }
    }

    private LLActivity activity;

    @Before
    public void launch() {
        activity = LaunchedApp.launch().get();
        LLSocialGPGS.LLSocialGPGSInit("web-client-id");
        // Signing out after init starts every test with no player, whatever the test before left
        // signed in.
        LLSocialGPGS.LLSocialGPGSSignOut();
    }

    private static String newAccountId() {
        // The counter plus nano time gives a new id on each call, so boards and players made by
        // one test don't collide with another's.
        return "player-" + (++accounts) + "-" + System.nanoTime();
    }

    /** Plays the user on the Google screen that the game layer opened last. */
    private ShadowActivity.IntentForResult answerScreen(boolean agree, String accountId) {
        // Null when the layer started no screen, and screen.intent then throws.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel sends RESULT_CANCELED with no data, so accountId matters only when agreeing.
        Intent data = agree ? GoogleSignIn.agreeOnScreen(screen.intent, accountId, accountId + " name") : null;
        shadowOf(activity).receiveResult(screen.intent, agree ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        return screen;
    }

    private String signIn() {
        String id = newAccountId();
        Results authenticated = new Results();
        LLLocalUserGPGS.LLLocalUserGPGSAuthenticate(authenticated);
        // 5100 is the sign-in screen's request code, and true must come back through the
        // Authenticate callback.
        assertEquals(5100, answerScreen(true, id).requestCode);
        assertEquals(true, authenticated.last());
        return id;
    }

    @Test
    public void signInGivesPlayerAndServerAuthCodeUntilSignOut() {
        String id = signIn();
        assertTrue(LLLocalUserGPGS.LLLocalUserGPGSIsAuthenticated());
        // playerId comes first, then the display name that answerScreen built as the id plus "
        // name".
        assertEquals("{\"playerId\":\"" + id + "\",\"displayName\":\"" + id + " name\"}",
                LLLocalUserGPGS.LLLocalUserGPGSGetCurrentPlayerJSON());
        String code = LLSocialGPGS.LLSocialGPGSGetServerAuthCode();
        assertFalse(code.isEmpty());

        // A second account must get a different server auth code, so the first one's is not
        // reused.
        signIn();
        assertNotEquals(code, LLSocialGPGS.LLSocialGPGSGetServerAuthCode());
        LLSocialGPGS.LLSocialGPGSSignOut();
        assertFalse(LLLocalUserGPGS.LLLocalUserGPGSIsAuthenticated());
    }

    @Test
    public void cancelledSignInOrConsentGivesFalse() {
        Results authenticated = new Results();
        LLLocalUserGPGS.LLLocalUserGPGSAuthenticate(authenticated);
        // A cancelled sign-in screen answers false and leaves no player.
        answerScreen(false, null);
        assertEquals(false, authenticated.last());
        assertFalse(LLLocalUserGPGS.LLLocalUserGPGSIsAuthenticated());

        signIn();
        Results granted = new Results();
        LLSocialGPGS.LLSocialGPGSRequestPermission(DRIVE_APP_FOLDER, granted);
        // Declining the Drive consent answers false and leaves that grant off.
        answerScreen(false, null);
        assertEquals(false, granted.last());
        assertFalse(LLSocialGPGS.LLSocialGPGSHasPermission(DRIVE_APP_FOLDER));
    }

    @Test
    public void googlePermissionsAreAskedForAndKept() {
        signIn();
        // Sign-in grants GAMES_LITE alone; PROFILE and DRIVE_APP_FOLDER each need their own
        // consent screen.
        assertTrue(LLSocialGPGS.LLSocialGPGSHasPermission(GAMES_LITE));
        assertFalse(LLSocialGPGS.LLSocialGPGSHasPermission(PROFILE));
        assertFalse(LLSocialGPGS.LLSocialGPGSHasPermission(DRIVE_APP_FOLDER));

        Results granted = new Results();
        LLSocialGPGS.LLSocialGPGSRequestPermission(DRIVE_APP_FOLDER, granted);
        // The Drive consent opens with request code 5102 and the profile consent below with 5101;
        // agreeing keeps the player signed in.
        assertEquals(5102, answerScreen(true, null).requestCode);
        assertEquals(true, granted.last());
        assertTrue(LLSocialGPGS.LLSocialGPGSHasPermission(DRIVE_APP_FOLDER));
        assertTrue(LLLocalUserGPGS.LLLocalUserGPGSIsAuthenticated());

        LLSocialGPGS.LLSocialGPGSRequestPermission(PROFILE, granted);
        assertEquals(5101, answerScreen(true, null).requestCode);
        assertEquals(true, granted.last());
        assertTrue(LLSocialGPGS.LLSocialGPGSHasPermission(PROFILE));

        // Already held: answered at once, no screen.
        LLSocialGPGS.LLSocialGPGSRequestPermission(GAMES_LITE, granted);
        assertEquals(true, granted.last());
        // Three values: Drive, profile and the immediate GAMES_LITE answer, with no screen started
        // for the last.
        assertEquals(3, granted.values.size());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void notSignedInGivesFalseOrEmpty() {
        Results results = new Results();
        LLSocialGPGS.LLSocialGPGSSubmitScore(10, "board", results);
        LLSocialGPGS.LLSocialGPGSLoadScores("board", TOP, ALL_TIME, 10, results);
        LLSocialGPGS.LLSocialGPGSUnlockAchievement("a", results);
        LLSocialGPGS.LLSocialGPGSLoadAchievements(results);
        LLLocalUserGPGS.LLLocalUserGPGSLoadFriends(results);
        LLSavedGamesGPGS.LLSavedGamesGPGSSetCallbacks(results, results);
        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("{}");
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        LLSocialGPGS.LLSocialGPGSShowLeaderboardUI();
        LaunchedApp.idle();
        // In call order: submit false, load scores "", unlock false, load achievements "", friends
        // "", save false, load "". SetCallbacks reports nothing and the leaderboard UI neither
        // reports nor opens a screen, so nine calls give seven values.
        assertEquals(List.of(false, "", false, "", "", false, ""), results.values);
        assertFalse(LLSocialGPGS.LLSocialGPGSHasPermission(GAMES_LITE));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void scoresAreSubmittedAndLoadedRanked() {
        // A board named after a fresh id starts empty, so only this test's scores are on it.
        String board = "board-" + newAccountId();
        String first = signIn();
        Results results = new Results();
        LLSocialGPGS.LLSocialGPGSSubmitScore(50, board, results);
        assertEquals(true, results.last());
        String second = signIn();
        LLSocialGPGS.LLSocialGPGSSubmitScore(70, board, results);
        // The second player's 60 after 70 doesn't replace 70: the load shows 70 at rank 1 ahead of
        // the first player's 50.
        LLSocialGPGS.LLSocialGPGSSubmitScore(60, board, results);

        LLSocialGPGS.LLSocialGPGSLoadScores(board, TOP, ALL_TIME, 10, results);
        assertEquals("[{\"playerId\":\"" + second + "\",\"displayName\":\"" + second + " name\",\"rank\":1,\"score\":70},"
                + "{\"playerId\":\"" + first + "\",\"displayName\":\"" + first + " name\",\"rank\":2,\"score\":50}]", results.last());

        LLSocialGPGS.LLSocialGPGSShowLeaderboardUI();
        // 4999 is the request code the leaderboard UI is started with.
        assertEquals(4999, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void loadScoresCapsRowsAndCurrentPlayerLoadsOne() {
        String board = "board-" + newAccountId();
        for (int i = 0; i < 30; i++) {
            // Each pass agrees on a sign-in Intent for a new account and submits i * 10 straight
            // through the Games client, so the board holds 0, 10, ..., 290 from 30 other players.
            Intent screen = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
            GoogleSignIn.agreeOnScreen(screen, newAccountId(), "other");
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).submitScore(board, i * 10);
        }
        String me = signIn();
        Results results = new Results();
        LLSocialGPGS.LLSocialGPGSSubmitScore(155, board, results);

        LLSocialGPGS.LLSocialGPGSLoadScores(board, TOP, ALL_TIME, 100, results);
        // 100 rows are asked for but 25 come back from 31 scores; counting occurrences of the rank
        // key counts rows.
        assertEquals(25, ((String) results.last()).split("\"rank\"").length - 1);
        LLSocialGPGS.LLSocialGPGSLoadScores(board, CURRENT_PLAYER, ALL_TIME, 100, results);
        // Fourteen scores, 160 through 290, are above 155, so the player's rank is 15, and
        // CURRENT_PLAYER returns that one row.
        assertEquals("[{\"playerId\":\"" + me + "\",\"displayName\":\"" + me + " name\",\"rank\":15,\"score\":155}]", results.last());
    }

    @Test
    public void achievementsAreUnlockedIncrementedAndLoaded() {
        signIn();
        Results results = new Results();
        LLSocialGPGS.LLSocialGPGSUnlockAchievement("ach_unlocked", results);
        LLSocialGPGS.LLSocialGPGSIncrementAchievement("ach_steps", 3, results);
        LLSocialGPGS.LLSocialGPGSIncrementAchievement("ach_steps", 2, results);
        LLSocialGPGS.LLSocialGPGSLoadAchievements(results);
        // The unlocked one reads state 0 with 0 steps; increments of 3 then 2 give 5 steps with
        // state 1.
        assertEquals("[{\"id\":\"ach_unlocked\",\"state\":0,\"steps\":0},{\"id\":\"ach_steps\",\"state\":1,\"steps\":5}]", results.last());
        assertEquals(List.of(true, true, true), results.values.subList(0, 3));

        LLSocialGPGS.LLSocialGPGSShowAchievementsUI();
        assertEquals(4999, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void gameProgressIsSavedLoadedAndDeleted() {
        signIn();
        Results saved = new Results(), loaded = new Results();
        LLSavedGamesGPGS.LLSavedGamesGPGSInit();
        LLSavedGamesGPGS.LLSavedGamesGPGSSetCallbacks(saved, loaded);
        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("{\"level\":3}");
        assertEquals(true, saved.last());
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        assertEquals("{\"level\":3}", loaded.last());

        LLSavedGamesGPGS.LLSavedGamesGPGSDeleteGameProgress();
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        assertEquals("", loaded.last());
    }

    @Test
    public void aSecondSaveOrLoadWhileOneWaitsIsAnsweredAtOnce() {
        signIn();
        Results saved = new Results(), loaded = new Results();
        LLSavedGamesGPGS.LLSavedGamesGPGSSetCallbacks(saved, loaded);
        SnapshotsClient client = Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        // Keeping Game_Progress open through the coordinator makes the layer's first save and
        // first load wait; 2 is passed as the conflict policy.
        Snapshot held = LLSnapshotCoordinator.getInstance().open(client, "Game_Progress", true, 2).getResult().getData();

        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("{\"level\":4}");
        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("{\"level\":5}");
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        LaunchedApp.idle();
        // While those wait, the second save answers false and the second load an empty string at
        // once.
        assertEquals(List.of(false), saved.values);
        assertEquals(List.of(""), loaded.values);

        LLSnapshotCoordinator.getInstance().discardAndClose(client, held);
        LaunchedApp.idle();
        // Once the held snapshot is discarded and closed, the waiting save succeeds and the
        // waiting load reads level 4; level 5, answered false earlier, was not written.
        assertEquals(List.of(false, true), saved.values);
        assertEquals(List.of("", "{\"level\":4}"), loaded.values);
    }

    @Test
    public void friendsAreTheOtherKnownPlayers() {
        // The first account signed in is listed as a friend of the second, which must not list
        // itself.
        String friend = signIn();
        String me = signIn();
        Results results = new Results();
        LLLocalUserGPGS.LLLocalUserGPGSLoadFriends(results);
        String friends = (String) results.last();
        assertTrue(friends, friends.startsWith("[") && friends.contains("\"playerId\":\"" + friend + "\""));
        assertFalse(friends.contains(me));
    }

    @Test
    public void utilitiesReadManifestAndDeviceSettings() {
        assertEquals("app-id-placeholder", Utilities.UtilitiesGetMetaDataString("com.google.android.gms.games.APP_ID"));
        // Meta-data from the test manifest: a string APP_ID and an int gms version.
        assertEquals(1, Utilities.UtilitiesGetMetaDataInt("com.google.android.gms.version"));

        String zeros = "00000000-0000-0000-0000-000000000000";
        assertEquals(zeros, Utilities.UtilitiesGetAmazonAdvertisingId());
        // With no setting written, both getters answer as they do below with tracking limited.
        assertEquals("", Utilities.UtilitiesGetGooglePlayAdvertisingId());

        ContentResolver resolver = activity.getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "android-id-1");
        Settings.Secure.putString(resolver, "advertising_id", "ad-id-1");
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        assertEquals("android-id-1", Utilities.UtilitiesGetAndroidId());
        assertEquals("ad-id-1", Utilities.UtilitiesGetAmazonAdvertisingId());
        // Both getters read the same advertising_id setting while limit_ad_tracking is 0.
        assertEquals("ad-id-1", Utilities.UtilitiesGetGooglePlayAdvertisingId());

        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        // Setting limit_ad_tracking to 1 hides the stored id from both getters.
        assertEquals(zeros, Utilities.UtilitiesGetAmazonAdvertisingId());
        assertEquals("", Utilities.UtilitiesGetGooglePlayAdvertisingId());
    }
}
