/*
 * Saves, loads and deletes one Google Play Games snapshot that holds the game's progress as a JSON
 * string, through a single shared instance reached by static entry points. Each operation first
 * waits through LLSnapshotCoordinator for the snapshot to close, then opens it, creating it if
 * missing. It then reads and discards, writes and commits, or deletes it. The _isLoading and
 * _isSaving flags turn away a second load or save while one is running, and they tell
 * invokeCallbackFailedAndReset which stored callback to fail. setCallbacks must run before any
 * load or save, because results are reported only through the callbacks it stores.
 */
package com.beldavel.LLSocialGPGS;

import android.app.Activity;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.beldavel.LLSocialGPGS.util.LLGoogleSignInConnector;
import com.beldavel.LLSocialGPGS.util.LLSnapshotCoordinator;

import java.io.IOException;

public class LLSavedGamesGPGS
{
    private static final String TAG = "LLSavedGamesGPGS";

    /**
     * Load, save and delete all use this one name, so each save overwrites the contents of the
     * same snapshot.
     */
    private String GAME_PROGRESS_SNAPSHOT_NAME = "Game_Progress";

    /**
     * Set when a load starts and cleared by readSavedGame, by an unresolved conflict, or by
     * invokeCallbackFailedAndReset. While it is true, further loads are answered with "" at once.
     */
    private boolean _isLoading;
    /**
     * Set when a save starts and cleared when commitAndClose completes, on an unresolved conflict,
     * or by invokeCallbackFailedAndReset. While it is true, saves answer false at once and delete
     * requests are ignored.
     */
    private boolean _isSaving;
    /**
     * Loads report a JSON string, which is "" on any failure, and saves report a boolean.
     */
    private BeldaVelCallbackProxy _callbackLoaded;
    private BeldaVelCallbackProxy _callbackSaved;

    private static class Singleton
    {
        private final static LLSavedGamesGPGS instance = new LLSavedGamesGPGS();
        
        private static LLSavedGamesGPGS getInstance()
        {
            return instance;
        }
    }

    private static LLSavedGamesGPGS getInstance()
    {
        return Singleton.getInstance();
    }

    private LLSavedGamesGPGS()
    {
        LLCustomDebug.logDebug(TAG, "Start " + TAG);
    }

    private void initialize()
    {
        LLCustomDebug.logDebug(TAG, TAG + " initialize");
    }

    /**
     * Replaces both callbacks. Because the fields are read when results arrive, an operation
     * already in flight reports to whichever proxy is stored when it completes.
     */
    private void setCallbacks(ILLLibSetCallback savedCallback, ILLLibSetCallback loadedCallback)
    {
        _callbackSaved = new BeldaVelCallbackProxy(savedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackLoaded = new BeldaVelCallbackProxy(loadedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    /**
     * Answers "" immediately, leaving any running request untouched, when a load is already
     * running or when there is no activity or signed-in account.
     */
    private void loadGameProgress()
    {
        if ((_isLoading == false) && (getSnapshotsClient() != null))
        {
            _isLoading = true;
            loadSnapshot(GAME_PROGRESS_SNAPSHOT_NAME);
        }
        else
        {
            _callbackLoaded.OnCallback("");
        }
    }

    /**
     * Opens the snapshot and hands it to readSavedGame, then discards and closes it, since a load
     * changes nothing. Failures to wait or open are reported by waitForClosedAndOpen's listeners,
     * not here.
     */
    private void loadSnapshot(final String snapshotName)
    {
        waitForClosedAndOpen(snapshotName)
                .addOnSuccessListener(new OnSuccessListener<DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(DataOrConflict<Snapshot> result)
                    {
                        if (result.isConflict())
                        {
                            // There was a conflict that could not be resolved.
                            LLCustomDebug.logDebug(TAG, "Conflict was not resolved automatically.");
                            _isLoading = false;
                            _callbackLoaded.OnCallback("");
                        }
                        else
                        {
                            Snapshot snapshot = result.getData();
                            readSavedGame(snapshot);
                            // The JSON has already been sent by this point, so a failure to close
                            // is only logged and does not reach the caller.
                            LLSnapshotCoordinator.getInstance().discardAndClose(getSnapshotsClient(), snapshot)
                                    .addOnFailureListener(new OnFailureListener()
                                    {
                                        @Override
                                        public void onFailure(Exception e)
                                        {
                                            LLCustomDebug.logDebug(TAG, "There was a problem discarding the snapshot! " + e);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * _isLoading is cleared before the read, so it is already false when the loaded callback is
     * invoked, on success or on error.
     */
    private void readSavedGame(Snapshot snapshot)
    {
        _isLoading = false;
        try
        {
            byte[] snapshotBytes = snapshot.getSnapshotContents().readFully();
            // Decodes with the platform default charset, matching getBytes in saveGameProgress.
            // For example, saving {"level":3} stores those 11 bytes, and a later load hands back
            // the same string.
            String json = snapshotBytes == null? "" : new String(snapshotBytes);
            LLCustomDebug.logDebug(TAG, "Snapshot loaded. " + snapshot.getMetadata().getUniqueName() + ", json: \n" + json);

            _callbackLoaded.OnCallback(json);
        }
        catch (IOException e)
        {
            LLCustomDebug.logDebug(TAG, "Error while reading snapshot contents: " + e);

            _callbackLoaded.OnCallback("");
        }
    }

    /**
     * Encodes the JSON with the platform default charset. A save requested while another is
     * running, or while signed out, returns false at once and leaves the running save untouched.
     */
    private void saveGameProgress(String gameProgressJson)
    {
        if ((_isSaving == false) && (getSnapshotsClient() != null))
        {
            _isSaving = true;
            saveSnapshot(GAME_PROGRESS_SNAPSHOT_NAME, gameProgressJson.getBytes());
        }
        else
        {
            _callbackSaved.OnCallback(false);
        }
    }

    /**
     * Opens the snapshot and passes it to writeSnapshot; an unresolved conflict ends the save with
     * false.
     */
    private void saveSnapshot(final String snapshotName, final byte[] dataToSaveBytes)
    {
        waitForClosedAndOpen(snapshotName)
                .addOnSuccessListener(new OnSuccessListener<DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(DataOrConflict<Snapshot> result)
                    {
                        if (result.isConflict())
                        {
                            // There was a conflict that could not be resolved.
                            LLCustomDebug.logDebug(TAG, "Conflict was not resolved automatically.");
                            _isSaving = false;
                            _callbackSaved.OnCallback(false);
                        }
                        else
                        {
                            Snapshot snapshot = result.getData();
                            writeSnapshot(snapshot, dataToSaveBytes);
                        }
                    }
                });
    }

    /**
     * Writes the bytes into the open snapshot and commits them with an empty metadata change, so
     * no description or other metadata is set. The listener clears _isSaving before reporting, so
     * each save that reaches this point ends with exactly one callback.
     */
    private void writeSnapshot(Snapshot snapshot, byte[] data)
    {
        LLCustomDebug.logDebug(TAG, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
        snapshot.getSnapshotContents().writeBytes(data);

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();
        LLSnapshotCoordinator.getInstance().commitAndClose(getSnapshotsClient(), snapshot, metadataChange)
                .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>()
                {
                    @Override
                    public void onComplete(Task<SnapshotMetadata> task)
                    {
                        _isSaving = false;
                        if (task.isSuccessful())
                        {
                            LLCustomDebug.logDebug(TAG, "Snapshot saved!");
                            _callbackSaved.OnCallback(true);
                        }
                        else
                        {
                            LLCustomDebug.logDebug(TAG, "There was a problem writing the snapshot! " + task.getException());
                            _callbackSaved.OnCallback(false);
                        }
                    }
                });
    }

    /**
     * Deletion is skipped while a save is running or when there is no client. It reports to no
     * callback, and a running load does not stop it.
     */
    private void deleteGameProgress()
    {
        if ((_isSaving == false) && (getSnapshotsClient() != null))
        {
            deleteSnapshot();
        }
    }

    private void deleteSnapshot()
    {
        LLCustomDebug.logDebug(TAG, "Delete game progress snapshot");

        waitForClosedAndOpen(GAME_PROGRESS_SNAPSHOT_NAME)
                .addOnSuccessListener(new OnSuccessListener<DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(DataOrConflict<Snapshot> result)
                    {
                        // As in loadSnapshot, a conflict that the open could not resolve leaves
                        // nothing to delete.
                        if (result.isConflict())
                        {
                            LLCustomDebug.logDebug(TAG, "Conflict was not resolved automatically.");
                            return;
                        }
                        LLCustomDebug.logDebug(TAG, "Snapshot found, deleting...");

                        Snapshot snapshot = result.getData();
                        // The open creates the snapshot if it is missing, so this can create an
                        // empty snapshot only to delete it.
                        LLSnapshotCoordinator.getInstance().delete(getSnapshotsClient(), snapshot.getMetadata());
                    }
                });
    }

    private Activity getCurrentActivity()
    {
        return LLActivity.selfInstance;
    }

    private SnapshotsClient getSnapshotsClient()
    {
        if ((getCurrentActivity() != null) &&
            (LLGoogleSignInConnector.getInstance().isSignedIn() == true))
        {
            return Games.getSnapshotsClient(getCurrentActivity(), LLGoogleSignInConnector.getInstance().getLastSignedInAccount());
        }
        else
            return null;
    }

    /**
     * Chains the coordinator's wait-for-close with an open of the same name and returns the open's
     * task. Callers add only success listeners to that task, so they depend on the failure
     * listeners here for error results.
     */
    private Task<DataOrConflict<Snapshot>> waitForClosedAndOpen(final String uniqueName)
    {
        LLCustomDebug.logDebug(TAG, "Opening snapshot using name " + uniqueName);

        // wait until the snapshot is closed, then open it (creating it if missing)
        return LLSnapshotCoordinator.getInstance().waitForClosed(uniqueName)
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception exception)
                    {
                        LLCustomDebug.logDebug(TAG, "There was a problem waiting for the file to close! " + exception);
                        // Both failure listeners report through invokeCallbackFailedAndReset. If
                        // the wait fails, the continuation fails too and no open is tried.
                        invokeCallbackFailedAndReset();
                    }
                }).continueWithTask(new Continuation<Result, Task<DataOrConflict<Snapshot>>>()
                {
                    @Override
                    public Task<DataOrConflict<Snapshot>> then(Task<Result> completedTask)
                            throws Exception
                    {
                        // Rethrowing makes the returned task fail with the wait's exception, so
                        // the callers' success listeners never run.
                        if (!completedTask.isSuccessful()) throw completedTask.getException();
                        // Any conflict that the open's resolution policy leaves unresolved is
                        // handled by the callers.
                        int conflictPolicy = SnapshotsClient.RESOLUTION_POLICY_LAST_KNOWN_GOOD;
                        boolean createIfNotFound = true;

                        // getSnapshotsClient is read again after the wait, so the open uses the
                        // sign-in state at that moment.
                        return LLSnapshotCoordinator.getInstance().open(getSnapshotsClient(), uniqueName, createIfNotFound, conflictPolicy)
                                .addOnFailureListener(new OnFailureListener()
                                {
                                    @Override
                                    public void onFailure(Exception exception)
                                    {
                                        LLCustomDebug.logDebug(TAG, "There was a problem opening the current save file. Error: " + exception);
                                        invokeCallbackFailedAndReset();
                                    }
                                });
                    }
                });
    }

    /**
     * Fails whichever operation is marked as running, preferring a save when both flags are set,
     * then clears both flags. For example, with a load and a save both in flight, one failure
     * sends false to the save callback only, yet the load's flag is cleared too. When neither flag
     * is set, as during a delete, no callback fires.
     */
    private void invokeCallbackFailedAndReset()
    {
        if (_isSaving) {
            _callbackSaved.OnCallback(false);
        } else if (_isLoading) {
            _callbackLoaded.OnCallback("");
        }
        _isLoading = false;
        _isSaving = false;
    }

    /**
     * getInstance is private, so these static methods are the only way in from outside the class.
     */
    public static void LLSavedGamesGPGSInit()
    {
        LLSavedGamesGPGS.getInstance().initialize();
    }

    public static void LLSavedGamesGPGSSetCallbacks(ILLLibSetCallback savedCallback, ILLLibSetCallback loadedCallback)
    {
        LLSavedGamesGPGS.getInstance().setCallbacks(savedCallback, loadedCallback);
    }

    public static void LLSavedGamesGPGSLoadGameProgress()
    {
        LLSavedGamesGPGS.getInstance().loadGameProgress();
    }

    public static void LLSavedGamesGPGSSaveGameProgress(String gameProgressJson)
    {
        LLSavedGamesGPGS.getInstance().saveGameProgress(gameProgressJson);
    }

    public static void LLSavedGamesGPGSDeleteGameProgress()
    {
        LLSavedGamesGPGS.getInstance().deleteGameProgress();
    }
}
