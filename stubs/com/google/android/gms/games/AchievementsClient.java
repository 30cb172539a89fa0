// Stand-in for Google Play services' AchievementsClient: in-memory achievements of the Play Games server (not the real library).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    // player id -> achievement id -> that player's progress on it
    private static final Map<String, Map<String, Progress>> PROGRESS = new HashMap<>();

    private final Player me;

    AchievementsClient(Player me) {
        this.me = me;
    }

    public void unlock(String id) {
        synchronized (PROGRESS) {
            Progress old = mine().getOrDefault(id, new Progress(id, Achievement.STATE_REVEALED, 0));
            mine().put(id, new Progress(id, Achievement.STATE_UNLOCKED, old.getCurrentSteps()));
        }
    }

    // Steps only add up: with no achievement definitions here, nothing knows the total that unlocks it.
    public void increment(String id, int numSteps) {
        synchronized (PROGRESS) {
            Progress old = mine().getOrDefault(id, new Progress(id, Achievement.STATE_REVEALED, 0));
            mine().put(id, new Progress(id, old.getState(), old.getCurrentSteps() + numSteps));
        }
    }

    /**
     * Lists only achievements this player unlocked or incremented, while Play services lists every
     * achievement of the game.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements;
        synchronized (PROGRESS) {
            achievements = new ArrayList<>(mine().values());
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.standin.SHOW_ACHIEVEMENTS"));
    }

    private Map<String, Progress> mine() {
        return PROGRESS.computeIfAbsent(me.getPlayerId(), id -> new LinkedHashMap<>());
    }

    // Record components are named after the getters they implement.
    private record Progress(String getAchievementId, int getState, int getCurrentSteps) implements Achievement {}
}
