// Stand-in for Google Play services' Player: a Play Games player (not the real library).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
