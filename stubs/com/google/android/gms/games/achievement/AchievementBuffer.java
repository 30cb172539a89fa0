// Stand-in for Google Play services' AchievementBuffer: a list of achievements (not the real library).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {
    public AchievementBuffer(List<Achievement> entries) {
        super(entries);
    }
}
