// Stand-in for Google Play services' SnapshotMetadata: a saved game's name (not the real library).
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
    String getUniqueName();
}
