// Stand-in for Google Play services' LeaderboardsClient: in-memory leaderboards of the Play Games server (not the real library).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every leaderboard in one static in-memory map and returns already-completed Tasks, unlike
 * the real client, which talks to the Play Games servers.
 */
public class LeaderboardsClient {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    // leaderboard id -> player id -> the player's submissions still worth keeping, oldest first:
    // each beats all later ones, so the first one inside a time span is the player's best in it.
    private static final Map<String, Map<String, List<Submission>>> BOARDS = new HashMap<>();

    private final Player me;

    LeaderboardsClient(Player me) {
        this.me = me;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (BOARDS) {
            List<Submission> mine = BOARDS.computeIfAbsent(leaderboardId, id -> new HashMap<>())
                    .computeIfAbsent(me.getPlayerId(), id -> new ArrayList<>());
            long now = System.currentTimeMillis();
            mine.removeIf(s -> s.score <= score);
            // Beyond a week only the all-time best (the first) still counts.
            mine.removeIf(s -> s != mine.get(0) && s.time < now - 7 * DAY_MILLIS);
            mine.add(new Submission(score, now));
        }
    }

    /**
     * The collection argument is ignored here and in loadPlayerCenteredScores, so every stored
     * player is ranked, unlike the real client, which can limit results to friends.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span,
            int leaderboardCollection, int maxResults) {
        List<LeaderboardScore> ranked = ranked(leaderboardId, span);
        return result(ranked, 0, maxResults);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span,
            int leaderboardCollection, int maxResults) {
        List<LeaderboardScore> ranked = ranked(leaderboardId, span);
        int mine = 0;
        while (mine < ranked.size() && !ranked.get(mine).getScoreHolder().getPlayerId().equals(me.getPlayerId())) {
            mine++;
        }
        int from = mine == ranked.size() ? 0 : Math.max(0, Math.min(mine - maxResults / 2, ranked.size() - maxResults));
        return result(ranked, from, maxResults);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.standin.SHOW_LEADERBOARDS"));
    }

    private static Task<AnnotatedData<LeaderboardScores>> result(List<LeaderboardScore> ranked, int from, int max) {
        int to = Math.min(ranked.size(), from + Math.max(0, max));
        List<LeaderboardScore> page = ranked.subList(Math.min(from, to), to);
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(page))));
    }

    // Each player's best score submitted in the span, best first (earlier submission first on a tie).
    private static List<LeaderboardScore> ranked(String leaderboardId, int span) {
        long now = System.currentTimeMillis();
        // Spans here are rolling windows of the last day or week, unlike the real service, whose
        // daily and weekly boards reset at fixed times.
        long since = span == LeaderboardVariant.TIME_SPAN_DAILY ? now - DAY_MILLIS
                : span == LeaderboardVariant.TIME_SPAN_WEEKLY ? now - 7 * DAY_MILLIS : Long.MIN_VALUE;
        List<Entry> best = new ArrayList<>();
        synchronized (BOARDS) {
            BOARDS.getOrDefault(leaderboardId, Map.of()).forEach((playerId, submissions) -> submissions.stream()
                    .filter(s -> s.time >= since).findFirst()
                    .ifPresent(s -> best.add(new Entry(0, s.score, Games.player(playerId), s.time))));
        }
        best.sort(Comparator.comparingLong((Entry e) -> -e.getRawScore).thenComparingLong(e -> e.getTimestampMillis));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (Entry e : best) {
            ranked.add(new Entry(ranked.size() + 1, e.getRawScore, e.getScoreHolder, e.getTimestampMillis));
        }
        return ranked;
    }

    private record Submission(long score, long time) {}

    // Record components are named after the getters they implement.
    private record Entry(long getRank, long getRawScore, Player getScoreHolder, long getTimestampMillis)
            implements LeaderboardScore {
        @Override
        public String getScoreHolderDisplayName() {
            return getScoreHolder.getDisplayName();
        }
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        private LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
            scores.release();
        }
    }
}
