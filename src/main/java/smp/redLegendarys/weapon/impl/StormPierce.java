/*
 * Turns a trident into a legendary weapon with three effects. The passive spawns an aura of
 * ominous particles. The primary fires chain lightning: it strikes a first target, then jumps up
 * to three more times, each time to the living entity nearest the last one hit, and the damage
 * drops with each jump. The secondary fixes a ground circle under the caster and starts a one-tick
 * repeating task. That task redraws the circle and, every third tick, launches its own task for
 * one falling trident, which damages the living entities in the circle when it lands. Cooldowns,
 * radius, duration and damage are read from plugin config, with the defaults written in the code.
 */
package smp.redLegendarys.weapon.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.AbilityUtil;
import smp.redLegendarys.util.DisplayUtil;
import smp.redLegendarys.weapon.LegendaryWeapon;

public class StormPierce extends LegendaryWeapon {

    public StormPierce(RedLegendarys plugin) {
        super(plugin);
    }

    @Override
    public String getId() {
        return "storm_pierce";
    }

    @Override
    public Component getDisplayName() {
        return Component.text("Storm Pierce", NamedTextColor.AQUA, TextDecoration.BOLD);
    }

    @Override
    public Material getMaterial() {
        return Material.TRIDENT;
    }

    @Override
    public List<Component> getLore() {
        return List.of(
                Component.text("Lightning coiled into a spear.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                Component.empty(),
            Component.text("Primary: ", NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Chain Lightning", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
            Component.text("Secondary: ", NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Trident Rain (5 block radius)", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
            Component.text("Passive: ", NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Ominous storm aura", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false))
        );
    }

    @Override
    public int getPrimaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.storm_pierce.primary-cooldown", 11);
    }

    @Override
    public int getSecondaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.storm_pierce.secondary-cooldown", 15);
    }

    @Override
    public boolean hasPassive() {
        return true;
    }

    @Override
    public void onPassiveTick(Player player, ItemStack item) {
        Location loc = player.getLocation().add(0, 1.1, 0);
        // Two bursts at chest height: a denser, tighter core of 8 particles and a wider, sparser
        // halo of 4.
        loc.getWorld().spawnParticle(Particle.TRIAL_SPAWNER_DETECTION_OMINOUS, loc, 8, 0.35, 0.45, 0.35, 0.01);
        loc.getWorld().spawnParticle(Particle.TRIAL_SPAWNER_DETECTION_OMINOUS, loc, 4, 0.55, 0.65, 0.55, 0.005);
    }

    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        // With no target within 18 blocks the cast returns false and nothing is struck.
        LivingEntity first = AbilityUtil.getTarget(player, 18);
        if (first == null) {
            player.sendMessage(Component.text("No target in sight.", NamedTextColor.RED));
            return false;
        }

        // Read fresh on each cast, with a default of 2.2.
        double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
        int hop = 0;
        LivingEntity current = first;

        // The loop stops after four hits or as soon as a hop finds no candidate.
        while (hop < 4 && current != null) {
            current.getWorld().strikeLightningEffect(current.getLocation());
            // Damage falls by one base point per hop: with the 2.2 multiplier that is 15.4, 13.2,
            // 11.0 and then 8.8.
            current.damage((7.0 - hop) * abilityMul, player);
            current.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, current.getLocation().add(0, 1.0, 0), 30, 0.4, 0.8, 0.4, 0.1);
            current.getWorld().playSound(current.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 0.7f, 1.4f);

            LivingEntity next = null;
            double best = Double.MAX_VALUE;
            // Candidates are gathered around the caster, within 20 blocks, not around the current
            // victim, so the chain only reaches entities near the player.
            for (LivingEntity candidate : AbilityUtil.getNearbyLiving(player, 20)) {
                // Only the current victim and the caster are excluded, so an entity struck two
                // hops earlier can be picked again, as in A to B to A.
                if (candidate.equals(current) || candidate.equals(player)) continue;
                double dist = candidate.getLocation().distanceSquared(current.getLocation());
                // The 36 is a squared distance, so the next hop must be within 6 blocks of the
                // current victim.
                if (dist < best && dist <= 36) {
                    best = dist;
                    next = candidate;
                }
            }

            current = next;
            hop++;
        }

        return true;
    }

    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        double radius = plugin.getConfig().getDouble("weapons.storm_pierce.rain-radius", 5.0);
        int durationTicks = plugin.getConfig().getInt("weapons.storm_pierce.rain-duration-ticks", 60);
        double tridentDamage = plugin.getConfig().getDouble("weapons.storm_pierce.rain-damage", 6.0);

        // The centre is fixed once when the cast starts, so the rain stays put if the caster
        // moves.
        Location center = DisplayUtil.findGround(player.getLocation());
        player.getWorld().playSound(center, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.6f, 1.2f);
        player.getWorld().playSound(center, Sound.ITEM_TRIDENT_THROW, 1.0f, 0.7f);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                ticks++;
                drawRainCircle(center, radius);

                // With the default 60 ticks, a trident spawns on ticks 3, 6, … 60, which makes 20
                // tridents.
                if (ticks % 3 == 0) {
                    double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
                    // Each trident gets its own set, so a target can be hit once per falling trident
                    // but not twice by the same one, however the falls overlap.
                    spawnFallingTrident(player, center, radius, tridentDamage * abilityMul, new HashSet<>());
                }

                if (ticks >= durationTicks) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        return true;
    }

    private void drawRainCircle(Location center, double radius) {
        // Scales at 12 points per block of radius, with a floor of 24: radius 5 gives 60 points.
        int points = Math.max(24, (int) (radius * 12));
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2 * i) / points;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location p = center.clone().add(x, 0.15, z);

            center.getWorld().spawnParticle(Particle.DUST, p, 1, 0, 0, 0, 0,
                    new Particle.DustOptions(Color.fromRGB(140, 40, 220), 1.2f));

            if (i % 2 == 0) {
            center.getWorld().spawnParticle(Particle.WITCH, p, 1, 0, 0.05, 0, 0.0);
            }
        }
    }

    private void spawnFallingTrident(Player owner, Location center, double radius, double damage, Set<LivingEntity> hitThisWave) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double angle = random.nextDouble() * Math.PI * 2;
        // Both the angle and the distance are uniform, so landing spots cluster more toward the
        // centre than a uniform area spread would.
        double dist = random.nextDouble() * radius;
        double x = Math.cos(angle) * dist;
        double z = Math.sin(angle) * dist;

        Location ground = center.clone().add(x, 0, z);
        // Each trident starts 14 to 20 blocks above its landing spot.
        Location start = ground.clone().add(0, 14 + random.nextDouble() * 6, 0);

        new BukkitRunnable() {
            Location pos = start.clone();
            int fallTicks = 0;

            @Override
            public void run() {
                fallTicks++;
                // At 0.85 blocks per tick, a drop of 14 to 20 blocks reaches the ground on about
                // tick 16 to 23, inside the 25-tick cap.
                pos.subtract(0, 0.85, 0);

                pos.getWorld().spawnParticle(Particle.TRIAL_SPAWNER_DETECTION_OMINOUS, pos, 12, 0.15, 0.35, 0.15, 0.02);
            pos.getWorld().spawnParticle(Particle.TRIAL_SPAWNER_DETECTION_OMINOUS, pos, 6, 0.25, 0.5, 0.25, 0.01);
                pos.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, pos, 3, 0.1, 0.2, 0.1, 0.02);

                // The landing fires when the trident is within half a block of the ground, or
                // after 25 ticks whatever its height.
                if (pos.getY() <= ground.getY() + 0.5 || fallTicks > 25) {
                pos.getWorld().spawnParticle(Particle.TRIAL_SPAWNER_DETECTION_OMINOUS, ground, 25, 0.4, 0.2, 0.4, 0.05);
                    pos.getWorld().playSound(ground, Sound.ITEM_TRIDENT_HIT_GROUND, 0.8f, 1.1f);
                    pos.getWorld().strikeLightningEffect(ground);

                    // The box is centred on the circle's centre, not on the landing spot, so each
                    // landing can hit every entity in the circle; 4.0 is the vertical half-extent.
                    for (LivingEntity target : ground.getWorld().getNearbyLivingEntities(center, radius, 4.0, radius)) {
                        if (target.equals(owner) || hitThisWave.contains(target)) continue;
                        // The query is a square box, so entities in its corners are dropped by the
                        // horizontal circle test.
                        if (!isInsideRainCircle(center, target, radius)) continue;
                        target.damage(damage, owner);
                        hitThisWave.add(target);
                        target.getWorld().spawnParticle(Particle.TRIAL_SPAWNER_DETECTION_OMINOUS,
                                target.getLocation().add(0, 1.0, 0), 15, 0.3, 0.5, 0.3, 0.03);
                    }
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Tests only horizontal distance, so height is ignored; an entity in another world never
     * counts as inside.
     */
    private boolean isInsideRainCircle(Location center, LivingEntity target, double radius) {
        Location targetLoc = target.getLocation();
        if (!targetLoc.getWorld().equals(center.getWorld())) return false;
        double dx = targetLoc.getX() - center.getX();
        double dz = targetLoc.getZ() - center.getZ();
        return (dx * dx + dz * dz) <= (radius * radius);
    }
}
