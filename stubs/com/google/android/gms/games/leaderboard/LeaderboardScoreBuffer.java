// Stand-in for Google Play services' LeaderboardScoreBuffer: a list of leaderboard entries (not the real library).
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = new ArrayList<>(scores);
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int position) {
        return scores.get(position);
    }

    public void release() {
        scores.clear();
    }

    @Override
    public Iterator<LeaderboardScore> iterator() {
        return scores.iterator();
    }
}
