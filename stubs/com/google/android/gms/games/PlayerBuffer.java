// Stand-in for Google Play services' PlayerBuffer: a list of players (not the real library).
package com.google.android.gms.games;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PlayerBuffer extends AbstractDataBuffer<Player> {
    PlayerBuffer(List<Player> entries) {
        super(entries);
    }
}
