/*
 * Records a rolling per-player trail of cloned locations and answers where a player was a given
 * number of milliseconds ago. Samples are taken at most every 250 ms and kept for about 10.5 s.
 * sample must be called periodically, and getLocationAgo picks the latest sample at or before the
 * target time.
 */
package smp.redLegendarys.manager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PositionTracker {

    private static final long HISTORY_MILLIS = 10_000L;
    private static final long SAMPLE_INTERVAL_MILLIS = 250L;

    private final Map<UUID, Deque<Sample>> history = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastSampleAt = new ConcurrentHashMap<>();

    public void sample(Player player) {
        long now = System.currentTimeMillis();
        Long last = lastSampleAt.get(player.getUniqueId());
        // Throttles calls: samples closer than 250 ms to the last one are ignored.
        if (last != null && now - last < SAMPLE_INTERVAL_MILLIS) {
            return;
        }
        lastSampleAt.put(player.getUniqueId(), now);

        Deque<Sample> deque = history.computeIfAbsent(player.getUniqueId(), id -> new ArrayDeque<>());
        deque.addLast(new Sample(now, player.getLocation().clone()));

        // Trims samples older than 10.5 s; at now = 20000, a sample from 9400 is dropped (10600 >
        // 10500) while one from 9500 is kept.
        while (!deque.isEmpty() && now - deque.peekFirst().time() > HISTORY_MILLIS + 500L) {
            deque.removeFirst();
        }
    }

    /**
     * Returns null when there is no history; if every sample is newer than the target, the oldest
     * sample is returned instead.
     */
    public Location getLocationAgo(UUID playerId, long millisAgo) {
        Deque<Sample> deque = history.get(playerId);
        if (deque == null || deque.isEmpty()) {
            return null;
        }
        long targetTime = System.currentTimeMillis() - millisAgo;
        Sample best = null;
        for (Sample sample : deque) {
            // Samples are appended in time order, so the first one newer than the target ends the
            // search.
            if (sample.time() > targetTime) {
                break;
            }
            best = sample;
        }
        if (best == null) {
            best = deque.peekFirst();
        }
        // Returns a clone, so callers cannot change the stored sample.
        return best == null ? null : best.location().clone();
    }

    public void clear(UUID playerId) {
        history.remove(playerId);
        lastSampleAt.remove(playerId);
    }

    private record Sample(long time, Location location) {}
}
