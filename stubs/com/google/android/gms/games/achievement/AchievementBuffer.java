// Stand-in for Google Play services' AchievementBuffer: a list of achievements (not the real library).
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void release() {
        achievements.clear();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }
}
