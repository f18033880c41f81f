/*
 * Keeps expiring cylindrical freeze zones and, on each tick, pins every living entity inside one
 * except its owner. Pinning zeroes the entity's velocity, sets its freeze ticks, records a short
 * frozen-until time and turns off the AI of mobs. Mobs whose AI this class switched off are
 * tracked in aiDisabled and get AI back on a later tick, once they are outside every zone and past
 * their frozen window. tick must run repeatedly, because isFrozen only reflects marks set by
 * recent ticks. clear restores tracked AI and drops all state.
 */
package smp.redLegendarys.manager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.util.Vector;

/**
 * Tracks timed freeze zones.
 * Each zone is a vertical column of the given radius around a location
 * that freezes living entities inside (except the owner) until the zone expires.
 */
public class FreezeZoneManager {

    /**
     * expiresAt is absolute epoch millis; center is a clone made in addZone, so later changes to
     * the caller's Location do not move the zone.
     */
    public record FreezeZone(UUID id, Location center, double radius, long expiresAt, UUID ownerId) {}

    private final Map<UUID, FreezeZone> zones = new ConcurrentHashMap<>();
    /**
     * Entity id to a frozen-until time that each tick pushes 250 ms ahead while the entity stays
     * inside.
     */
    private final Map<UUID, Long> frozenUntil = new ConcurrentHashMap<>();
    /**
     * Holds only mobs that had AI when frozen, so mobs whose AI was already off are never switched
     * on later.
     */
    private final Set<UUID> aiDisabled = ConcurrentHashMap.newKeySet();

    /**
     * A duration of 5000 expires the zone 5 s after this call; a non-positive duration removes it
     * on the next tick.
     */
    public void addZone(Location center, double radius, long durationMillis, UUID ownerId) {
        UUID id = UUID.randomUUID();
        zones.put(id, new FreezeZone(
                id,
                center.clone(),
                radius,
                System.currentTimeMillis() + durationMillis,
                ownerId));
    }

    /** Expires old zones, freezes entities inside active ones and restores AI of released mobs. */
    public void tick() {
        long now = System.currentTimeMillis();
        Set<UUID> currentlyFrozen = new HashSet<>();

        for (Iterator<Map.Entry<UUID, FreezeZone>> it = zones.entrySet().iterator(); it.hasNext();) {
            Map.Entry<UUID, FreezeZone> entry = it.next();
            FreezeZone zone = entry.getValue();
            // Expired zones are removed before scanning, so their entities stop being refreshed
            // right away.
            if (now >= zone.expiresAt()) {
                it.remove();
                continue;
            }

            // The box is padded by 2 blocks horizontally and reaches 96 blocks up and down;
            // isInsideColumn then applies the exact horizontal circle and ignores Y.
            for (LivingEntity living : zone.center().getWorld()
                    .getNearbyLivingEntities(zone.center(), zone.radius() + 2.0, 96.0, zone.radius() + 2.0)) {
                if (living.getUniqueId().equals(zone.ownerId())) {
                    continue;
                }
                if (!isInsideColumn(living.getLocation(), zone)) {
                    continue;
                }

                // The 250 ms window lets isFrozen stay true briefly between ticks and after the
                // entity leaves.
                frozenUntil.put(living.getUniqueId(), now + 250L);
                currentlyFrozen.add(living.getUniqueId());
                living.setVelocity(new Vector(0, 0, 0));
                living.setFreezeTicks(60);

                if (living instanceof Mob mob && mob.hasAI()) {
                    mob.setAI(false);
                    aiDisabled.add(mob.getUniqueId());
                }
            }
        }

        // Restore AI for mobs that left the zone or expired
        Iterator<UUID> aiIt = aiDisabled.iterator();
        while (aiIt.hasNext()) {
            UUID id = aiIt.next();
            // A mob is released only when no zone touched it this tick and its frozen window has
            // lapsed.
            if (!currentlyFrozen.contains(id) && !isFrozen(id)) {
                for (FreezeZone zone : zones.values()) {
                    for (Mob mob : zone.center().getWorld()
                            .getEntitiesByClass(Mob.class)) {
                        if (mob.getUniqueId().equals(id)) {
                            mob.setAI(true);
                        }
                    }
                }
                // Also search all worlds, since the mob's zone may already be gone
                Bukkit.getWorlds().forEach(world -> {
                    for (Mob mob : world.getEntitiesByClass(Mob.class)) {
                        if (mob.getUniqueId().equals(id)) {
                            mob.setAI(true);
                        }
                    }
                });
                // The id is dropped whether or not a matching mob was found in any loaded world.
                aiIt.remove();
            }
        }

        // Prunes stale marks; an entry equal to now survives, which matches the inclusive test in
        // isFrozen.
        frozenUntil.entrySet().removeIf(e -> e.getValue() < now);
    }

    public boolean isFrozen(UUID entityId) {
        Long until = frozenUntil.get(entityId);
        return until != null && until >= System.currentTimeMillis();
    }

    public void clear() {
        // Restore AI before clearing
        Bukkit.getWorlds().forEach(world -> {
            // Only mobs this manager disabled are switched back on.
            for (UUID id : aiDisabled) {
                for (Mob mob : world.getEntitiesByClass(Mob.class)) {
                    if (mob.getUniqueId().equals(id)) {
                        mob.setAI(true);
                    }
                }
            }
        });
        zones.clear();
        frozenUntil.clear();
        aiDisabled.clear();
    }

    /**
     * Horizontal distance test in the same world; with radius 3, an offset of dx 2, dz 2 gives 8 ≤
     * 9, so the entity is inside.
     */
    private boolean isInsideColumn(Location loc, FreezeZone zone) {
        if (loc.getWorld() == null || zone.center().getWorld() == null) {
            return false;
        }
        if (!loc.getWorld().equals(zone.center().getWorld())) {
            return false;
        }
        double dx = loc.getX() - zone.center().getX();
        double dz = loc.getZ() - zone.center().getZ();
        return dx * dx + dz * dz <= zone.radius() * zone.radius();
    }
}
