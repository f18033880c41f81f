/*
 * Builds the Time Daggers weapon, with its item identity, lore and config-backed cooldowns, and
 * two abilities driven by repeating scheduler tasks. The primary drops a particle marker from in
 * front of the eyes until it meets ground or times out. It then grows a ring outward tick by tick,
 * and once the ring passes the configured radius it registers a freeze zone with the plugin's zone
 * manager and keeps redrawing the ring for the zone's lifetime. The secondary asks the position
 * tracker where the player stood ten seconds earlier, shows a four-second countdown, then
 * teleports them there.
 */
package smp.redLegendarys.weapon.impl;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.DisplayUtil;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * Time Daggers.
 *
 * PRIMARY: Temporal Lock — a falling particle drop that, once it reaches the ground,
 *          expands a ring and registers a freeze zone for the configured duration.
 *
 * SECONDARY: Rewind — after a 4-second delay, snap the caster back
 *            to where they were 10 seconds ago.
 */
public class TimeDaggers extends LegendaryWeapon {

    public TimeDaggers(RedLegendarys plugin) { super(plugin); }

    @Override public String getId() { return "time_daggers"; }

    @Override public Component getDisplayName() {
        return Component.text("Time Daggers", NamedTextColor.AQUA, TextDecoration.BOLD);
    }

    @Override public Material getMaterial() { return Material.IRON_SWORD; }

    @Override public List<Component> getLore() {
        return List.of(
                Component.text("Blades that cut through moments.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("Primary: ", NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Temporal Lock (freeze zone)", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
                Component.text("Secondary: ", NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Rewind (4s delay → 10s ago)", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false))
        );
    }

    /**
     * Both cooldowns are read from config on every call, with defaults of 18 and 25 seconds.
     */
    @Override public int getPrimaryCooldownSeconds() { return plugin.getConfig().getInt("weapons.time_daggers.primary-cooldown", 18); }
    @Override public int getSecondaryCooldownSeconds() { return plugin.getConfig().getInt("weapons.time_daggers.secondary-cooldown", 25); }

    // ============================================================
    // PRIMARY — Temporal Lock (frozen ring)
    // ============================================================

    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        // The marker starts 1.2 blocks ahead of the eyes along the look direction and then falls
        // straight down at 0.35 blocks per tick, so pitch decides where it lands.
        Location drop = player.getEyeLocation().add(player.getLocation().getDirection().multiply(1.2));
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 0.8f, 1.8f);

        new BukkitRunnable() {
            // This is a copy because subtract mutates the Location in place on every tick.
            final Location pos = drop.clone();
            int ticks = 0;
            @Override public void run() {
                ticks++;
                pos.subtract(0, 0.35, 0);
                player.getWorld().spawnParticle(Particle.DUST, pos, 18, 0.15, 0.15, 0.15, 0,
                        new Particle.DustOptions(Color.fromRGB(80, 220, 255), 1.3f));
                player.getWorld().spawnParticle(Particle.END_ROD, pos, 4, 0.1, 0.1, 0.1, 0.01);
                // The marker lands when it is inside any non-air block, or when the block 0.2
                // below is both non-air and solid, which catches it just above a floor.
                boolean hitGround = !pos.getBlock().getType().isAir()
                        || (!pos.clone().subtract(0, 0.2, 0).getBlock().getType().isAir() && pos.clone().subtract(0, 0.2, 0).getBlock().getType().isSolid());
                // The 40-tick cap ends the drop on the 41st run, after at most 41 × 0.35 = 14.35
                // blocks of fall, and the zone still forms at whatever findGround returns for that
                // point.
                if (hitGround || ticks > 40) {
                    Location center = DisplayUtil.findGround(pos);
                    formFreezeCircle(player, center);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        // Returns true at once, while landing and the freeze zone happen on later ticks.
        return true;
    }

    /**
     * The ring grows from 0.5 by 0.55 per tick. With the default radius of 5.5 it is drawn at 0.5,
     * 1.05, … 5.45, which is ten draws. On the eleventh run current is 6.0 > 5.5, so the zone is
     * added and the expansion task stops.
     */
    private void formFreezeCircle(Player owner, Location center) {
        double radius = plugin.getConfig().getDouble("weapons.time_daggers.freeze-radius", 5.5);
        int durationSeconds = plugin.getConfig().getInt("weapons.time_daggers.freeze-duration", 7);
        owner.getWorld().playSound(center, Sound.BLOCK_GLASS_BREAK, 1.0f, 0.5f);
        owner.getWorld().playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 0.7f, 2.0f);

        new BukkitRunnable() {
            double current = 0.5;
            @Override public void run() {
                if (current > radius) {
                    // The duration becomes milliseconds as a long, so 7 s becomes 7000.
                    plugin.getFreezeZoneManager().addZone(center, radius, durationSeconds * 1000L, owner.getUniqueId());
                    // Persistent ring particles, redrawn every 5 ticks (4 times per second) while the zone lasts
                    new BukkitRunnable() {
                        int life = 0;
                        @Override public void run() {
                            life++;
                            drawRing(center, radius);
                            // This task runs every 5 ticks, so durationSeconds × 4 redraws span
                            // durationSeconds seconds. The default of 7 gives 28 redraws over 140
                            // ticks.
                            if (life >= durationSeconds * 4) cancel();
                        }
                    }.runTaskTimer(plugin, 0L, 5L);
                    cancel();
                    return;
                }
                drawRing(center, current);
                current += 0.55;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void drawRing(Location center, double radius) {
        // The point count grows with the radius, with a floor of 24: a radius of 5.5 gives 55
        // points and a radius of 0.5 gives 24.
        int points = Math.max(24, (int)(radius * 10));
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2 * i) / points;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location p = center.clone().add(x, 0.1, z);
            center.getWorld().spawnParticle(Particle.DUST, p, 1, 0, 0, 0, 0,
                    new Particle.DustOptions(Color.fromRGB(120, 240, 255), 1.1f));
            // Every third point also gets a snowflake, which is 19 of 55 points on the full
            // default ring.
            if (i % 3 == 0) {
                center.getWorld().spawnParticle(Particle.SNOWFLAKE, p, 1, 0, 0.05, 0, 0);
            }
        }
        // Dust scattered around the center
        center.getWorld().spawnParticle(Particle.DUST, center.clone().add(0, 0.15, 0), 8, radius * 0.3, 0.05, radius * 0.3, 0,
                new Particle.DustOptions(Color.fromRGB(180, 250, 255), 0.9f));
    }

    // ============================================================
    // SECONDARY — Rewind
    // ============================================================

    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        // Snapshot the location they'll return to: 10 seconds ago
        Location rewindTo = plugin.getPositionTracker()
                .getLocationAgo(player.getUniqueId(), 10_000L);
        // A null result means the tracker has no sample that old, so the cast returns false and
        // nothing is scheduled.
        if (rewindTo == null) {
            player.sendMessage(Component.text("Not enough time history yet. Keep moving for a few seconds.", NamedTextColor.RED));
            return false;
        }
        // Lock the target — use a copy so movement during countdown doesn't move it
        final Location locked = rewindTo.clone();

        player.sendActionBar(Component.text("Rewinding in 4 seconds...", NamedTextColor.AQUA));
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.8f, 1.6f);

        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                ticks++;
                // Swirl particles around the player
                player.getWorld().spawnParticle(Particle.END_ROD, player.getLocation().add(0, 1.0, 0), 3, 0.2, 0.4, 0.2, 0.01);
                // Glowing ghost of target position
                player.getWorld().spawnParticle(Particle.DUST, locked.clone().add(0, 1.0, 0), 6, 0.3, 0.5, 0.3, 0,
                        new Particle.DustOptions(Color.fromRGB(80, 200, 255), 1.2f));

                // 80 runs at one per tick make the four-second delay. The ghost dust at the target
                // is drawn on every run before that.
                if (ticks >= 80) { // 4 seconds
                    // An offline player is not teleported, but the task is still cancelled below,
                    // so it never outlives the countdown.
                    if (player.isOnline()) {
                        // Departure flash
                        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation().add(0, 1.0, 0), 50, 0.4, 0.8, 0.4, 0.3);
                        // The teleport goes to the locked copy, including the world, yaw and pitch
                        // stored in it.
                        player.teleport(locked);
                        player.getWorld().playSound(locked, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.7f);
                        // Arrival burst
                        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, locked.clone().add(0, 1.0, 0), 60, 0.5, 0.8, 0.5, 0.15);
                        player.sendActionBar(Component.text("Rewound 10 seconds.", NamedTextColor.AQUA));
                    }
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        return true;
    }
}
