/*
 * Turns a netherite sword into a legendary weapon with two casts. The primary locks either a
 * living entity, or, if none is in sight, a ground point under the block aimed at. It then runs a
 * per-tick task that pulls the entity toward the player, or the player toward the point, and draws
 * a vine of particles between them. That task ends when the two are close, when the player sneaks,
 * when the target dies, when the player stops aiming at a block, or when the time runs out, and
 * most of these endings grant fall protection through the plugin. The secondary places a spike
 * where the player looks. It draws a circle once, then each tick redraws a particle cone, and
 * every five ticks it damages, knocks back and poisons the living entities nearby.
 */
package smp.redLegendarys.weapon.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.AbilityUtil;
import smp.redLegendarys.util.DisplayUtil;
import smp.redLegendarys.weapon.LegendaryWeapon;

public class Thornblade extends LegendaryWeapon {

    public Thornblade(RedLegendarys plugin) {
        super(plugin);
    }

    @Override
    public String getId() {
        return "thornblade";
    }

    @Override
    public Component getDisplayName() {
        return Component.text("Thornblade", NamedTextColor.DARK_GREEN, TextDecoration.BOLD);
    }

    @Override
    public Material getMaterial() {
        return Material.NETHERITE_SWORD;
    }

    @Override
    public List<Component> getLore() {
        return List.of(
                Component.text("Nature's wrath forged into steel.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                Component.empty(),
            Component.text("Primary: ", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Vine Drag (pull / grapple)", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
            Component.text("Secondary: ", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Poison Thorn Spike", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false))
        );
    }

    @Override
    public int getPrimaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.thornblade.primary-cooldown", 5);
    }

    @Override
    public int getSecondaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.thornblade.secondary-cooldown", 14);
    }

    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        // Config values with defaults: 80-block range, 60-tick duration, and top speeds of 2.6 for
        // a pulled entity and 2.2 for a pulled player.
        double range = plugin.getConfig().getDouble("weapons.thornblade.grapple-range", 80.0);
        int durationTicks = plugin.getConfig().getInt("weapons.thornblade.grapple-duration-ticks", 60);
        double maxSpeedEntity = plugin.getConfig().getDouble("weapons.thornblade.grapple-entity-max-speed", 2.6);
        double maxSpeedPlayer = plugin.getConfig().getDouble("weapons.thornblade.grapple-player-max-speed", 2.2);
        BlockData leaves = Material.AZALEA_LEAVES.createBlockData();
        // A living target takes precedence; the block grapple is used only when no entity is in
        // line of sight within range.
        LivingEntity lockedTarget = AbilityUtil.getTarget(player, range);
        Location lockedPoint = null;

        if (lockedTarget == null) {
            RayTraceResult initial = DisplayUtil.rayTraceBlocks(player, range);
            if (initial == null || initial.getHitPosition() == null) {
                player.sendMessage(Component.text("Aim at a block/ground to grapple.", NamedTextColor.RED));
                return false;
            }
            // The point stays null in entity mode; the task below branches on whether lockedTarget
            // is null.
            lockedPoint = DisplayUtil.findGround(initial.getHitPosition().toLocation(player.getWorld()));
        }

        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_GRASS_PLACE, 1f, 0.6f);
        player.getWorld().spawnParticle(Particle.DUST, player.getEyeLocation(), 6, 0.05, 0.05, 0.05, 0.0,
            new Particle.DustOptions(Color.fromRGB(40, 120, 30), 0.9f));

        // An effectively-final copy so the anonymous runnable can capture it.
        Location lockedPointFinal = lockedPoint;
        int fallProtectTicks = plugin.getConfig().getInt("weapons.thornblade.fall-protect-ticks", 60);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                ticks++;

                // Stops without granting fall protection if the caster logged out or died.
                if (!player.isOnline() || player.isDead()) {
                    cancel();
                    return;
                }

                // Sneaking cancels either mode and always grants fall protection, even when it was
                // an entity being pulled.
                if (player.isSneaking()) {
                    player.setFallDistance(0);
                    plugin.setFallProtection(player.getUniqueId(), fallProtectTicks);
                player.sendActionBar(Component.text("Grapple cancelled.", NamedTextColor.YELLOW));
                    cancel();
                    return;
                }

                if (lockedTarget != null) {
                    if (lockedTarget.isDead() || !lockedTarget.isValid()) {
                        cancel();
                        return;
                    }

                    // The entity is pulled toward the player's midsection: with the usual 1.62 eye
                    // height, half is 0.81, so the 0.9 floor applies.
                    Location targetDest = player.getLocation().add(0, Math.max(0.9, player.getEyeHeight() * 0.5), 0);
                    Vector pull = targetDest.toVector().subtract(lockedTarget.getLocation().toVector());
                    double distance = pull.length();
                    // Within 0.4 blocks the pull counts as arrived and the task ends.
                    if (distance > 0.4) {
                        // Speed grows with distance and is capped: at 10 blocks it is 0.6 + 1.2 =
                        // 1.8, and from 20 blocks on it is held at 2.6.
                        Vector vel = pull.clone().normalize().multiply(Math.min(maxSpeedEntity, 0.6 + distance * 0.12));
                        // The vertical part is clamped to ±1.6 so steep pulls don't launch the
                        // target too hard.
                        vel.setY(Math.max(-1.6, Math.min(1.6, vel.getY())));
                        lockedTarget.setVelocity(vel);
                        if (ticks % 2 == 0) {
                            drawVineParticles(player.getEyeLocation(), lockedTarget.getLocation().add(0, lockedTarget.getHeight() * 0.5, 0), leaves);
                        }
                    } else {
                        cancel();
                        return;
                    }
                } else {
                    // The ray trace is repeated each tick only to check that the player still aims
                    // at some block. The pull itself always goes to the point locked at cast time,
                    // not to the new hit.
                    RayTraceResult hit = DisplayUtil.rayTraceBlocks(player, range);
                    if (hit == null || hit.getHitPosition() == null) {
                        player.sendMessage(Component.text("Aim at a block/ground to grapple.", NamedTextColor.RED));
                        player.setFallDistance(0);
                        plugin.setFallProtection(player.getUniqueId(), fallProtectTicks);
                        cancel();
                        return;
                    }

                    Location playerLoc = player.getLocation();
                    Vector pull = lockedPointFinal.toVector().subtract(playerLoc.toVector());
                    double distance = pull.length();
                    if (distance > 0.4) {
                        // Same shape as the entity pull but steeper: at 10 blocks it is 0.6 + 1.4
                        // = 2.0, and it reaches the 2.2 cap from about 11.4 blocks.
                        Vector vel = pull.clone().normalize().multiply(Math.min(maxSpeedPlayer, 0.6 + distance * 0.14));
                        vel.setY(Math.max(-1.6, Math.min(1.6, vel.getY())));
                        // Resetting fall distance every tick of the pull keeps the player from
                        // building up fall damage mid-flight.
                        player.setFallDistance(0);
                        player.setVelocity(vel);
                        if (ticks % 2 == 0) {
                            drawVineParticles(player.getEyeLocation(), lockedPointFinal, leaves);
                        }
                    } else {
                        player.setFallDistance(0);
                        plugin.setFallProtection(player.getUniqueId(), fallProtectTicks);
                        cancel();
                        return;
                    }
                }

                // With the default 60 ticks this times out after 3 seconds, and it also grants
                // fall protection in entity mode.
                if (ticks >= durationTicks) {
                    player.setFallDistance(0);
                    plugin.setFallProtection(player.getUniqueId(), fallProtectTicks);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        return true;
    }

    /**
     * Draws points 0.6 blocks apart from from toward to. The inclusive loop plots segments + 1
     * points, so the last one can pass the end: a length of 3.1 gives 6 segments, with the last
     * point at 3.6.
     */
    private void drawVineParticles(Location from, Location to, BlockData leaves) {
        Vector delta = to.toVector().subtract(from.toVector());
        double length = delta.length();
        // Below 0.1 blocks the line is skipped, so a near-zero vector is never normalized.
        if (length < 0.1) return;

        Vector step = delta.clone().normalize().multiply(0.6);
        Location point = from.clone();
        int segments = (int) Math.ceil(length / 0.6);

        for (int i = 0; i <= segments; i++) {
            point.getWorld().spawnParticle(Particle.BLOCK, point, 1, 0.04, 0.04, 0.04, 0.0, leaves);
            if (i % 3 == 0) {
            point.getWorld().spawnParticle(Particle.DUST, point, 1, 0.02, 0.02, 0.02, 0.0,
                    new Particle.DustOptions(Color.fromRGB(40, 120, 30), 0.8f));
            }
            point.add(step);
        }
    }

    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        double range = plugin.getConfig().getDouble("weapons.thornblade.spike-range", 40.0);
        // The spike lands where the look ray hits within 40 blocks, or at full range if nothing is
        // hit, and is dropped to the ground below.
        Location look = DisplayUtil.getLookHitOrMax(player, range);
        Location ground = DisplayUtil.findGround(look);
        BlockData thornData = Material.POINTED_DRIPSTONE.createBlockData();

        double height = plugin.getConfig().getDouble("weapons.thornblade.spike-height", 2.6);
        int durationTicks = plugin.getConfig().getInt("weapons.thornblade.spike-duration-ticks", 100);
        plugin.getConfig().getDouble("weapons.thornblade.spike-aura-radius", 3.0);

        player.getWorld().playSound(ground, Sound.BLOCK_POINTED_DRIPSTONE_LAND, 1f, 0.5f);
        player.getWorld().spawnParticle(Particle.BLOCK, ground, 10, 0.4, 0.1, 0.4, 0.02, thornData);

        // The centre is offset by half a block on both X and Z from the ground location.
        Location center = ground.clone().add(0.5, 0, 0.5);
        // The damage radius is fixed at 5 and is not read from config.
        double damageRadius = 5.0;
        // The cone has about four layers per block of height: 2.6 gives ceil(10.4) = 11 steps, so
        // 12 layers counting the base.
        int steps = Math.max(3, (int) Math.ceil(height * 4));
        // Maps each entity's UUID to the tick it was last hit, and lives only for this one cast.
        Map<UUID, Integer> hitCooldown = new HashMap<>();

        player.getWorld().playSound(center, Sound.BLOCK_POINTED_DRIPSTONE_BREAK, 0.8f, 0.9f);
        drawDamageCircle(center, damageRadius);

        new BukkitRunnable() {
            int tick = 0;

            @Override
            public void run() {
                tick++;

                // Thorn spike cone, narrowing with height.
                for (int layer = 0; layer <= steps; layer++) {
                    double y = ((double) layer / steps) * height;
                    // The radius shrinks in a straight line from 5 × 0.25 = 1.25 at the base to 0
                    // at the top.
                    double r = damageRadius * 0.25 * (1.0 - (y / height));
                    // Eight points per block of radius with a floor of 8: the 1.25 base ring gets
                    // 10 points.
                    int points = Math.max(8, (int) (r * 8));
                    for (int p = 0; p < points; p++) {
                        double angle = (Math.PI * 2 * p) / points;
                        double x = Math.cos(angle) * r;
                        double z = Math.sin(angle) * r;
                        Location pos = center.clone().add(x, y + 0.02, z);
                        pos.getWorld().spawnParticle(Particle.BLOCK, pos, 2, 0.02, 0.02, 0.02, 0.0, thornData);
                    pos.getWorld().spawnParticle(Particle.DUST, pos, 2, 0.02, 0.02, 0.02, 0.0,
                        new Particle.DustOptions(Color.fromRGB(48, 110, 40), 0.9f));
                    }
                }

                // With the default 100 ticks this pulses 20 times, on ticks 5, 10, … 100.
                if (tick % 5 == 0) {
                    double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
                    // With the defaults each pulse deals 11.0 × 2.2 = 24.2 damage.
                    double baseDamage = plugin.getConfig().getDouble("global.sharp5-netherite-damage", 11.0);
                    double abilityDamage = baseDamage * abilityMul;

                    // The query is a box, 5 blocks out on X and Z and height + 1 up and down, so
                    // entities in its corners are also hit.
                    for (LivingEntity living : center.getWorld().getNearbyLivingEntities(center, damageRadius, height + 1.0, damageRadius)) {
                        if (living.equals(player) || living.isDead()) continue;

                        UUID id = living.getUniqueId();
                        Integer last = hitCooldown.get(id);
                        // Pulses are 5 ticks apart, so by the next pulse tick - last is at least
                        // 5, and an entity still in range is hit on every pulse.
                        if (last != null && (tick - last) < 5) continue;
                        hitCooldown.put(id, tick);

                        // Pushes the target outward from the centre with a fixed upward lift of
                        // 0.6. A target standing exactly on the centre gives a zero vector, which
                        // has no direction to normalize, so it only gets the lift.
                        Vector kb = living.getLocation().toVector().subtract(center.toVector());
                        if (kb.lengthSquared() > 0) kb.normalize().multiply(0.9);
                        kb.setY(0.6);
                        living.setVelocity(kb);
                        living.damage(abilityDamage, player);
                        living.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 60, 0, true, false, true));

                    living.getWorld().spawnParticle(Particle.SWEEP_ATTACK, living.getLocation().add(0, 1.0, 0), 6, 0.2, 0.2, 0.2, 0.02);
                    }
                }

                if (tick >= durationTicks) {
                // The final burst is spread over 60% of the damage radius at the spike's tip.
                center.getWorld().spawnParticle(Particle.BLOCK, center.clone().add(0, height, 0), 24, damageRadius * 0.6, 0.6, damageRadius * 0.6, 0.03, thornData);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        return true;
    }

    private void drawThornSpike(Location base, double height, BlockData thornData) {
        // About one segment per 0.22 blocks, with at least 4: a height of 2.6 gives 12 segments.
        int segments = Math.max(4, (int) Math.ceil(height / 0.22));
        for (int i = 0; i <= segments; i++) {
            double progress = (double) i / segments;
            double y = progress * height;
            // Random jitter narrows from 0.55 at the base to a floor of 0.08 near the top, so the
            // spike tapers to a point.
            double width = Math.max(0.08, 0.55 * (1.0 - progress));
            Location point = base.clone().add((Math.random() - 0.5) * width, y, (Math.random() - 0.5) * width);
            base.getWorld().spawnParticle(Particle.BLOCK, point, 2, width * 0.18, 0.03, width * 0.18, 0.0, thornData);
            if (i % 3 == 0) {
            base.getWorld().spawnParticle(Particle.DUST, point, 1, 0.03, 0.03, 0.03, 0.0,
                        new Particle.DustOptions(Color.fromRGB(38, 120, 32), 0.8f));
            }
        }
    }

    private void drawDamageCircle(Location center, double radius) {
        // Eight points per block of radius with a floor of 24: radius 5 gives 40 points, drawn
        // 0.12 above the centre.
        int points = Math.max(24, (int) (radius * 8));
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2 * i) / points;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location p = center.clone().add(x, 0.12, z);
            center.getWorld().spawnParticle(Particle.DUST, p, 1, 0, 0, 0, 0,
                    new Particle.DustOptions(Color.fromRGB(48, 110, 40), 1.1f));
        }
    }
}
