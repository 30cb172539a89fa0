/*
 * Process-wide registry of saved-game names that are open. An open through this coordinator marks
 * its name before the SnapshotsClient is asked, and a failed open, a discard, a commit or a delete
 * marks it closed whether that call succeeded or failed. Each open name owns a
 * TaskCompletionSource whose task waitForClosed hands out, so a caller can chain its own open
 * after the earlier one ends. The map is guarded by the instance's monitor.
 */
package com.beldavel.LLSocialGPGS.util;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of which snapshot names are open, so that a name is opened again only after its
 * earlier open has been closed. Every open goes through here, and so does every close.
 */
public class LLSnapshotCoordinator
{
    /**
     * For each open name, the source that completes the waiters once the name is closed.
     */
    private final Map<String, TaskCompletionSource<Result>> _openNames = new HashMap<>();

    /**
     * The holder's class initialisation builds the instance on the first getInstance call, exactly
     * once.
     */
    private static class Singleton
    {
        private static final LLSnapshotCoordinator instance = new LLSnapshotCoordinator();
    }

    public static LLSnapshotCoordinator getInstance()
    {
        return Singleton.instance;
    }

    private LLSnapshotCoordinator() {}

    public synchronized Task<Result> waitForClosed(String uniqueName)
    {
        TaskCompletionSource<Result> closed = _openNames.get(uniqueName);
        // For a name that is not open the task is already complete with null, so anything chained
        // on it runs at once.
        return closed != null ? closed.getTask() : Tasks.<Result>forResult(null);
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotsClient client, final String uniqueName, boolean createIfNotFound, int conflictPolicy)
    {
        // Marking before the client call means a waitForClosed made while the open is in flight
        // already waits; a successful open leaves the name open until discardAndClose,
        // commitAndClose or delete.
        setOpen(uniqueName);
        return client.open(uniqueName, createIfNotFound, conflictPolicy)
                .addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>()
                {
                    @Override
                    public void onComplete(Task<DataOrConflict<Snapshot>> task)
                    {
                        // A failed open leaves nothing open.
                        if (!task.isSuccessful()) setClosed(uniqueName);
                    }
                });
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot)
    {
        return closeWhenDone(client.discardAndClose(snapshot), snapshot.getMetadata().getUniqueName());
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange)
    {
        return closeWhenDone(client.commitAndClose(snapshot, metadataChange), snapshot.getMetadata().getUniqueName());
    }

    public Task<String> delete(SnapshotsClient client, SnapshotMetadata metadata)
    {
        return closeWhenDone(client.delete(metadata), metadata.getUniqueName());
    }

    private <T> Task<T> closeWhenDone(Task<T> task, final String uniqueName)
    {
        return task.addOnCompleteListener(new OnCompleteListener<T>()
        {
            @Override
            public void onComplete(Task<T> completedTask)
            {
                // Runs on failure as well as success, so a failed commit, discard or delete still
                // frees the name.
                setClosed(uniqueName);
            }
        });
    }

    private synchronized void setOpen(String uniqueName)
    {
        // Opening a name that is already open keeps its first source, so earlier waiters stay
        // attached and one close releases them all.
        if (!_openNames.containsKey(uniqueName)) _openNames.put(uniqueName, new TaskCompletionSource<Result>());
    }

    private void setClosed(String uniqueName)
    {
        TaskCompletionSource<Result> closed;
        synchronized (this) {
            closed = _openNames.remove(uniqueName);
        }
        // Completed after the lock is released, so a waiter's listener can call back into the
        // coordinator without this monitor held; a second close finds nothing and does nothing.
        if (closed != null) closed.setResult(null);
    }
}
