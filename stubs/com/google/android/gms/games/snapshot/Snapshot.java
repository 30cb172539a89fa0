// Stand-in for Google Play services' Snapshot: an open saved game (not the real library).
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();

    SnapshotMetadata getMetadata();
}
