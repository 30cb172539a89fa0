// Stand-in for Google Play services' LeaderboardScore: one ranked entry of a leaderboard (not the real library).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRank();

    long getRawScore();

    String getScoreHolderDisplayName();

    Player getScoreHolder();
}
