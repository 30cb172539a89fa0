// Stand-in for Google Play services' PlayerBuffer: a list of players (not the real library).
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlayerBuffer implements Iterable<Player> {
    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = new ArrayList<>(players);
    }

    public int getCount() {
        return players.size();
    }

    public Player get(int position) {
        return players.get(position);
    }

    public void release() {
        players.clear();
    }

    @Override
    public Iterator<Player> iterator() {
        return players.iterator();
    }
}
