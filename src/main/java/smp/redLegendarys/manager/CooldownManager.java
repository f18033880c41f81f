/*
 * Stores per-player ability expiry times and a set of players who skip cooldown checks. Expiries
 * are absolute wall-clock milliseconds in an inner map keyed by "weaponId:TYPE". Expired entries
 * are never pruned and simply read as zero time left. They go away only when overwritten or
 * cleared.
 */
package smp.redLegendarys.manager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import smp.redLegendarys.weapon.AbilityType;

public class CooldownManager {

    /**
     * Player id to (weapon/ability key to expiry epoch millis).
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();
    private final Set<UUID> bypassPlayers = ConcurrentHashMap.newKeySet();

    /**
     * For example, weapon id "x" with PRIMARY becomes "x:PRIMARY"; the id is used exactly as
     * passed.
     */
    private static String key(String weaponId, AbilityType type) {
        return weaponId + ":" + type.name();
    }

    public boolean hasBypass(UUID playerId) {
        return bypassPlayers.contains(playerId);
    }

    /**
     * Returns the new state: true when the player was just added to the bypass set.
     */
    public boolean toggleBypass(UUID playerId) {
        if (bypassPlayers.contains(playerId)) {
            bypassPlayers.remove(playerId);
            return false;
        }
        bypassPlayers.add(playerId);
        return true;
    }

    public void setBypass(UUID playerId, boolean enabled) {
        if (enabled) {
            bypassPlayers.add(playerId);
        } else {
            bypassPlayers.remove(playerId);
        }
    }

    /**
     * Bypass only short-circuits this check; getRemainingMillis still reports the stored time.
     */
    public boolean isOnCooldown(UUID playerId, String weaponId, AbilityType type) {
        if (hasBypass(playerId)) {
            return false;
        }
        return getRemainingMillis(playerId, weaponId, type) > 0;
    }

    public long getRemainingMillis(UUID playerId, String weaponId, AbilityType type) {
        Map<String, Long> playerMap = cooldowns.get(playerId);
        if (playerMap == null) {
            return 0L;
        }
        Long expiry = playerMap.get(key(weaponId, type));
        if (expiry == null) {
            return 0L;
        }
        long remaining = expiry - System.currentTimeMillis();
        // Clamped so that a past expiry reads as 0 rather than a negative value.
        return Math.max(0L, remaining);
    }

    public int getRemainingSeconds(UUID playerId, String weaponId, AbilityType type) {
        long millis = getRemainingMillis(playerId, weaponId, type);
        if (millis <= 0L) {
            return 0;
        }
        // Ceiling division: 1000 ms gives 1 and 1001 ms gives 2.
        return (int) Math.ceil(millis / 1000.0);
    }

    public void setCooldown(UUID playerId, String weaponId, AbilityType type, int seconds) {
        // Non-positive durations leave any existing expiry untouched.
        if (seconds <= 0) {
            return;
        }
        cooldowns.computeIfAbsent(playerId, id -> new ConcurrentHashMap<>())
                .put(key(weaponId, type), System.currentTimeMillis() + seconds * 1000L);
    }

    /**
     * Drops only the player's timers; bypass status is kept, and clearAll keeps it too.
     */
    public void clear(UUID playerId) {
        cooldowns.remove(playerId);
    }

    public void clearAll() {
        cooldowns.clear();
    }
}
