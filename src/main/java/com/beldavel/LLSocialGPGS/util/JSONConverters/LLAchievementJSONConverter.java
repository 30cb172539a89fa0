/*
 * Maps an achievement to an insertion-ordered map of id, state number and current step count, so
 * the JSON keys come out in that order.
 */
package com.beldavel.LLSocialGPGS.util.JSONConverters;

import com.google.android.gms.games.achievement.Achievement;

import java.util.LinkedHashMap;
import java.util.Map;

public class LLAchievementJSONConverter extends LLEntityJSONConverter<Achievement>
{
    @Override
    protected Map<String, Object> getSingleEntityMapRepresentation(Achievement achievement)
    {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", achievement.getAchievementId());
        map.put("state", achievement.getState());
        map.put("steps", achievement.getCurrentSteps());
        return map;
    }
}
