// Stand-in for Google Play services' PlayersClient: the signed-in player and the others the server knows (not the real library).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class PlayersClient {
    private final Player me;

    PlayersClient(Player me) {
        this.me = me;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(me);
    }

    /**
     * Lists every other player, not only friends.
     */
    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        List<Player> others = Games.players();
        others.removeIf(p -> p.getPlayerId().equals(me.getPlayerId()));
        List<Player> page = others.subList(0, Math.max(0, Math.min(pageSize, others.size())));
        return Tasks.forResult(new AnnotatedData<>(new PlayerBuffer(page)));
    }
}
