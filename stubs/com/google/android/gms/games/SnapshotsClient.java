// Stand-in for Google Play services' SnapshotsClient: in-memory saved games of the Play Games server (not the real library).
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each player's saved games in one static in-memory map and returns already-completed Tasks,
 * unlike the real client, which stores snapshots in the cloud.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_LAST_KNOWN_GOOD = 2;

    private static final int SNAPSHOT_NOT_FOUND = 26570; // GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND

    // player id -> snapshot name -> committed contents
    private static final Map<String, Map<String, byte[]>> SAVED = new HashMap<>();

    private final Player me;

    SnapshotsClient(Player me) {
        this.me = me;
    }

    // There is a single device, so an open never conflicts and the conflict policy is unused.
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        byte[] saved;
        synchronized (SAVED) {
            saved = mine().get(fileName);
            if (saved == null && createIfNotFound) {
                saved = new byte[0];
                mine().put(fileName, saved);
            }
        }
        if (saved == null) return notFound(fileName);
        return Tasks.forResult(new DataOrConflict<>(new OpenSnapshot(new Metadata(fileName), new Contents(saved.clone()))));
    }

    /**
     * The metadata change is ignored, unlike the real client, which applies its description, cover
     * image and played time on commit.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        byte[] contents = ((Contents) snapshot.getSnapshotContents()).bytes.clone();
        synchronized (SAVED) {
            mine().put(snapshot.getMetadata().getUniqueName(), contents);
        }
        return Tasks.forResult(snapshot.getMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        String name = metadata.getUniqueName();
        synchronized (SAVED) {
            if (mine().remove(name) == null) return notFound(name);
        }
        return Tasks.forResult(name);
    }

    private Map<String, byte[]> mine() {
        return SAVED.computeIfAbsent(me.getPlayerId(), id -> new HashMap<>());
    }

    private static <T> Task<T> notFound(String name) {
        return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name)));
    }

    public static class DataOrConflict<T> {
        private final T data;

        private DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }
    }

    // Record components are named after the getters they implement.
    private record OpenSnapshot(SnapshotMetadata getMetadata, SnapshotContents getSnapshotContents) implements Snapshot {}

    private record Metadata(String getUniqueName) implements SnapshotMetadata {}

    private static final class Contents implements SnapshotContents {
        private byte[] bytes;

        private Contents(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public byte[] readFully() {
            return bytes.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            bytes = content.clone();
            return true;
        }
    }
}
