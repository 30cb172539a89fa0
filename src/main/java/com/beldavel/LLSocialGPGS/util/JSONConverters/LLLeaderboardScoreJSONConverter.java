/*
 * Maps a leaderboard entry to playerId, displayName, rank and raw score, in that order;
 * GameLayerTest expects rows such as rank 1 with score 70.
 */
package com.beldavel.LLSocialGPGS.util.JSONConverters;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.LinkedHashMap;
import java.util.Map;

public class LLLeaderboardScoreJSONConverter extends LLEntityJSONConverter<LeaderboardScore>
{
    @Override
    protected Map<String, Object> getSingleEntityMapRepresentation(LeaderboardScore score)
    {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("playerId", score.getScoreHolder().getPlayerId());
        map.put("displayName", score.getScoreHolderDisplayName());
        map.put("rank", score.getRank());
        map.put("score", score.getRawScore());
        return map;
    }
}
