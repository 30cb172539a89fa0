// Stand-in for Google Play services' SnapshotMetadataChange: metadata to commit, always empty here (not the real library).
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    private SnapshotMetadataChange() {}

    public static final class Builder {
        public Builder() {}

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
