/*
 * Maps a player to playerId then displayName, the JSON object that GetCurrentPlayerJSON returns in
 * GameLayerTest.
 */
package com.beldavel.LLSocialGPGS.util.JSONConverters;

import com.google.android.gms.games.Player;

import java.util.LinkedHashMap;
import java.util.Map;

public class LLPlayerJSONConverter extends LLEntityJSONConverter<Player>
{
    @Override
    protected Map<String, Object> getSingleEntityMapRepresentation(Player player)
    {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("playerId", player.getPlayerId());
        map.put("displayName", player.getDisplayName());
        return map;
    }
}
