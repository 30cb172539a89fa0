// Stand-in for Google Play services' Games: clients of an in-memory, process-wide Play Games server (not the real library).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    // The players the server knows, by player id (the account id).
    private static final Map<String, Player> PLAYERS = Collections.synchronizedMap(new LinkedHashMap<>());

    private Games() {}

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(join(account));
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(join(account));
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient(join(account));
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(join(account));
    }

    static Player player(String playerId) {
        return PLAYERS.get(playerId);
    }

    static List<Player> players() {
        return new ArrayList<>(PLAYERS.values());
    }

    /**
     * The player id is the account id here, while in Play Games the two differ.
     */
    private static Player join(GoogleSignInAccount account) {
        Player player = new PlayerEntity(account.getId(), account.getDisplayName());
        PLAYERS.put(player.getPlayerId(), player);
        return player;
    }

    // Record components are named after the getters they implement.
    private record PlayerEntity(String getPlayerId, String getDisplayName) implements Player {}
}
