// Stand-in for Google Play services' Achievement: a player's achievement and its progress (not the real library).
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    int getState();

    int getCurrentSteps();
}
