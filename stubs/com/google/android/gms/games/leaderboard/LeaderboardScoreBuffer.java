// Stand-in for Google Play services' LeaderboardScoreBuffer: a list of leaderboard entries (not the real library).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {
    public LeaderboardScoreBuffer(List<LeaderboardScore> entries) {
        super(entries);
    }
}
