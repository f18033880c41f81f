/*
 * Runs a ranged magic weapon with two abilities, each driven by a BukkitRunnable that fires once
 * per tick. The primary moves a spinning soul-sand BlockDisplay forward until it runs out of
 * ticks, touches a living entity or enters a solid block. On a hit, damage grows with the target's
 * distance from the caster. The secondary places three nested cubes ahead of and above the caster.
 * Each tick they turn toward the nearest living entity other than the caster, and at set intervals
 * they fire a damaging ray. Each runnable removes the displays it spawned when it stops.
 */
package smp.redLegendarys.weapon.impl;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.DisplayUtil;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * Soul Wand: ranged magic.
 * Primary: BlockDisplay of soul sand spins forward along the look direction. Damage scales with distance.
 * Secondary: Summons an eye made of three nested BlockDisplay cubes that tracks the nearest enemy
 *            for the configured duration, firing rays that deal damage and halve saturation.
 */
public class SoulWand extends LegendaryWeapon {

    public SoulWand(RedLegendarys plugin) { super(plugin); }

    @Override public String getId() { return "soul_wand"; }

    @Override public Component getDisplayName() {
        return Component.text("Soul Wand", NamedTextColor.WHITE, TextDecoration.BOLD);
    }

    @Override public Material getMaterial() { return Material.BLAZE_ROD; }

    @Override public List<Component> getLore() {
        return List.of(
                Component.text("A conduit for restless souls.", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("Primary: ", NamedTextColor.WHITE)
                        .decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Soul Sand Bolt (distance = damage)", NamedTextColor.AQUA)
                                .decoration(TextDecoration.ITALIC, false)),
                Component.text("Secondary: ", NamedTextColor.WHITE)
                        .decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("All-Seeing Eye (4♥ + drain saturation)", NamedTextColor.AQUA)
                                .decoration(TextDecoration.ITALIC, false))
        );
    }

    /**
     * Both cooldowns are read from the plugin config on every call, not cached, with defaults of 6
     * and 18 seconds.
     */
    @Override public int getPrimaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.soul_wand.primary-cooldown", 6);
    }
    @Override public int getSecondaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.soul_wand.secondary-cooldown", 18);
    }

    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        double baseDamage = plugin.getConfig().getDouble("weapons.soul_wand.soul-sand-base-damage", 3.0);
        double distanceScale = plugin.getConfig().getDouble("weapons.soul_wand.soul-sand-distance-scale", 0.35);
        // The range setting caps ticks, not blocks. The bolt moves 1.45 blocks per tick, so the
        // default of 45 ticks covers about 65 blocks.
        double maxTicks = plugin.getConfig().getDouble("weapons.soul_wand.soul-sand-range", 45.0);

        // Normalising makes the 0.8 and 1.45 multipliers below lengths in blocks.
        var dir = player.getEyeLocation().getDirection().normalize();
        // The bolt starts 0.8 blocks in front of the caster's eyes rather than at the eye point
        // itself.
        Location spawn = player.getEyeLocation().add(dir.clone().multiply(0.8));

        BlockData soulSand = Material.SOUL_SAND.createBlockData();
        BlockDisplay projectile = DisplayUtil.spawnBlockDisplay(spawn, soulSand, new Vector3f(0.55f, 0.55f, 0.55f));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WITHER_SHOOT, 0.7f, 1.5f);

        new BukkitRunnable() {
            // pos is a clone, so advancing it each tick leaves spawn untouched; vel moves the bolt
            // 1.45 blocks per tick.
            final Location pos = spawn.clone();
            final Vector vel = dir.clone().multiply(1.45);
            float spin = 0f;
            int ticks = 0;

            @Override public void run() {
                ticks++;
                // Spin grows 18 degrees per tick about Y and 12.6 degrees (0.7 × 18) about X, so
                // the Y turn completes every 20 ticks.
                spin += 18f;
                pos.add(vel);

                Quaternionf rot = new Quaternionf()
                        .rotateY((float) Math.toRadians(spin))
                        .rotateX((float) Math.toRadians(spin * 0.7f));
                // The -0.275 offset is half the 0.55 scale, which centres the unrotated cube on
                // pos.
                projectile.setTransformation(new Transformation(
                        new Vector3f(-0.275f, -0.275f, -0.275f), rot,
                        new Vector3f(0.55f, 0.55f, 0.55f), new Quaternionf()));
                projectile.teleport(pos);

                pos.getWorld().spawnParticle(Particle.SOUL, pos, 3, 0.08, 0.08, 0.08, 0.01);
                pos.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, pos, 1, 0.05, 0.05, 0.05, 0);

                // The expiry test runs after the move and before the hit tests, so hits are
                // checked on ticks 1 to maxTicks only. On the following tick the bolt is drawn
                // once more and then removed untested.
                if (ticks > maxTicks) {
                    projectile.remove();
                    cancel();
                    return;
                }

                // The box reaches 0.85 blocks from pos on each axis. The first entity that passes
                // the filter ends the bolt, so one bolt damages at most one target.
                for (LivingEntity e : pos.getWorld().getNearbyLivingEntities(pos, 0.85, 0.85, 0.85)) {
                    if (e.equals(player) || e.isDead()) continue;

                    // Distance is taken from the caster's position at impact, not at launch. With
                    // defaults, a target 20 blocks away takes (3 + 20 × 0.35) × 2.2 = 22 damage.
                    double distance = player.getLocation().distance(e.getLocation());
                    double raw = baseDamage + (distance * distanceScale);
                    double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
                    double damage = raw * abilityMul;
                    e.damage(damage, player);

                    e.getWorld().spawnParticle(Particle.SOUL, e.getLocation().add(0, 1.0, 0),
                            20, 0.3, 0.4, 0.3, 0.02);
                    e.getWorld().playSound(e.getLocation(), Sound.ENTITY_WITHER_HURT, 0.6f, 1.6f);
                    projectile.remove();
                    cancel();
                    return;
                }

                // The solid-block test comes after the entity test, so an entity standing against
                // a wall is still hit on the tick the bolt reaches the wall.
                if (pos.getBlock().getType().isSolid()) {
                    pos.getWorld().spawnParticle(Particle.SOUL, pos, 15, 0.2, 0.2, 0.2, 0.02);
                    projectile.remove();
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        return true;
    }

    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        double baseEyeDamage = plugin.getConfig().getDouble("weapons.soul_wand.eye-damage", 8.0);
        double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
        // With defaults, each ray deals 8 × 2.2 = 17.6 damage.
        double eyeDamage = baseEyeDamage * abilityMul;
        int durationTicks = plugin.getConfig().getInt("weapons.soul_wand.eye-duration-ticks", 80);
        double trackRange = plugin.getConfig().getDouble("weapons.soul_wand.eye-track-range", 28.0);

        var dir = player.getEyeLocation().getDirection().normalize();
        // The eye sits 10 blocks along the look direction and 4 blocks up. eyeCenter is never
        // moved afterwards, so the eye stays fixed for its whole life.
        Location eyeCenter = player.getEyeLocation().add(dir.clone().multiply(10)).add(0, 4.0, 0);

        BlockData white = Material.WHITE_CONCRETE.createBlockData();
        BlockData blue = Material.LIGHT_BLUE_STAINED_GLASS.createBlockData();
        BlockData black = Material.BLACK_CONCRETE.createBlockData();

        // All three cubes share one centre, with sizes 3.2, 2.0 and 1.0, and the same sizes must
        // be passed to applyEyeRotation.
        BlockDisplay outer = spawnEyeCube(eyeCenter, white, 3.2f);
        BlockDisplay middle = spawnEyeCube(eyeCenter, blue, 2.0f);
        BlockDisplay inner = spawnEyeCube(eyeCenter, black, 1.0f);

        player.getWorld().playSound(eyeCenter, Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.8f, 0.6f);
        player.getWorld().spawnParticle(Particle.SOUL, eyeCenter, 40, 1.2, 1.2, 1.2, 0.03);

        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                ticks++;
                // If the caster leaves, the displays are removed at once instead of waiting for
                // the duration to run out.
                if (!player.isOnline()) { cleanup(outer, middle, inner); cancel(); return; }

                // The target is chosen again every tick, so the eye switches whenever another
                // entity becomes nearer.
                LivingEntity target = findNearestEnemy(player, eyeCenter, trackRange);
                if (target != null) {
                    // The eye aims at the target's mid-height rather than its feet.
                    Vector look = target.getLocation().add(0, target.getHeight() * 0.5, 0).toVector()
                            .subtract(eyeCenter.toVector());
                    // A target within 0.1 blocks of the centre is skipped, so a near-zero vector
                    // is never normalised.
                    if (look.lengthSquared() > 0.01) {
                        look.normalize();
                        // Yaw follows Minecraft's convention, where 0 faces +Z. A target due +X
                        // gives look (1,0,0), and atan2(-1, 0) gives -90 degrees. Pitch is
                        // positive when looking down.
                        float yaw = (float) Math.toDegrees(Math.atan2(-look.getX(), look.getZ()));
                        float pitch = (float) Math.toDegrees(Math.asin(-look.getY()));
                        Quaternionf rot = new Quaternionf()
                                .rotateY((float) Math.toRadians(yaw))
                                .rotateX((float) Math.toRadians(pitch));
                        applyEyeRotation(outer, 3.2f, rot);
                        applyEyeRotation(middle, 2.0f, rot);
                        applyEyeRotation(inner, 1.0f, rot);
                    }
                }

                // Rays fire on every 16th tick while a target exists. With the default 80 ticks
                // that is ticks 16, 32, 48, 64 and 80, so at most five rays. The tick-80 ray fires
                // before cleanup on that same tick.
                if (ticks % 16 == 0 && target != null) {
                    fireEyeRay(player, eyeCenter, target, eyeDamage);
                }

                eyeCenter.getWorld().spawnParticle(Particle.SOUL, eyeCenter, 2, 1.0, 1.0, 1.0, 0.005);

                // The test uses >=, so a duration of zero or less ends the eye on its first tick.
                if (ticks >= durationTicks) {
                    cleanup(outer, middle, inner);
                    eyeCenter.getWorld().spawnParticle(Particle.SOUL, eyeCenter, 30, 1.5, 1.5, 1.5, 0.04);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        return true;
    }

    /**
     * The spawn consumer configures the display before it enters the world, so it never appears
     * unscaled. The offset of half the size centres each cube on center.
     */
    private BlockDisplay spawnEyeCube(Location center, BlockData data, float size) {
        return center.getWorld().spawn(center, BlockDisplay.class, d -> {
            d.setBlock(data);
            d.setTransformation(new Transformation(
                    new Vector3f(-size / 2f, -size / 2f, -size / 2f),
                    new Quaternionf(),
                    new Vector3f(size, size, size),
                    new Quaternionf()));
            d.setInterpolationDuration(4);
            d.setBrightness(new Display.Brightness(15, 15));
            d.setShadowRadius(0f);
            d.setShadowStrength(0f);
            d.setViewRange(64f);
        });
    }

    private void applyEyeRotation(BlockDisplay d, float size, Quaternionf rot) {
        // Displays that are already gone are skipped.
        if (!d.isValid()) return;
        d.setInterpolationDuration(4);
        // The centring offset is turned with the cube, so each cube turns about its own centre.
        d.setTransformation(new Transformation(
                rot.transform(new Vector3f(-size / 2f, -size / 2f, -size / 2f)),
                rot, new Vector3f(size, size, size), new Quaternionf()));
    }

    private LivingEntity findNearestEnemy(Player owner, Location from, double range) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        double maxDist = range * range;
        for (Entity e : from.getWorld().getNearbyEntities(from, range, range, range)) {
            if (!(e instanceof LivingEntity le)) continue;
            if (le.equals(owner) || le.isDead()) continue;
            double d = le.getLocation().distanceSquared(from);
            if (d > maxDist) continue;
            if (d < bestDist) { bestDist = d; best = le; }
        }
        return best;
    }

    /**
     * The ray runs from the eye centre to the target's mid-height as a stretched block 0.18 thick.
     * It is removed 6 ticks later.
     */
    private void fireEyeRay(Player owner, Location from, LivingEntity target, double damage) {
        Location to = target.getLocation().add(0, target.getHeight() * 0.5, 0);
        BlockData rayData = Material.LIGHT_BLUE_STAINED_GLASS.createBlockData();
        BlockDisplay ray = DisplayUtil.spawnStretchedBlock(from, to, rayData, 0.18f);
        ray.setBrightness(new Display.Brightness(15, 15));
        ray.setViewRange(64f);

        from.getWorld().playSound(from, Sound.ENTITY_GUARDIAN_ATTACK, 0.5f, 1.8f);
        from.getWorld().spawnParticle(Particle.END_ROD, to, 8, 0.2, 0.2, 0.2, 0.01);

        // The hit is applied in the same tick the ray is drawn.
        target.damage(damage, owner);
        if (target instanceof Player p) {
            // Only players lose saturation, and the halving compounds: 5.0 becomes 2.5 after one
            // ray and about 0.16 after five.
            p.setSaturation(p.getSaturation() * 0.5f);
        }
        target.getWorld().spawnParticle(Particle.SOUL, target.getLocation().add(0, 1.0, 0),
                12, 0.3, 0.4, 0.3, 0.02);

        new BukkitRunnable() {
            // The isValid check covers a display that has already been removed before the 6 ticks
            // pass.
            @Override public void run() { if (ray.isValid()) ray.remove(); }
        }.runTaskLater(plugin, 6L);
    }

    /**
     * Null entries and displays that are already removed are skipped.
     */
    private void cleanup(BlockDisplay... displays) {
        for (BlockDisplay d : displays) if (d != null && d.isValid()) d.remove();
    }
}
