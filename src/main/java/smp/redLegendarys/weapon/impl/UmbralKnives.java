/*
 * Builds the Umbral Knives weapon and its two abilities. The primary simulates a projectile by
 * hand: a per-tick task moves a position under a constant gravity step, draws a trail, and on a
 * solid block or timeout teleports the caster there through finishPearl. While the pearl flies, a
 * static map keyed by player UUID holds its latest position and task handle. tryReactivate reads
 * that entry, so a second primary cast cancels the flight and teleports the player to the last
 * recorded position. The secondary spawns three rotated ItemDisplay knives, each moved by its own
 * task until it damages a living entity, enters a solid block or expires.
 */
package smp.redLegendarys.weapon.impl;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.DisplayUtil;
import smp.redLegendarys.weapon.AbilityType;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * Umbral Knives.
 *
 * PRIMARY: "Void Pearl" — launches a particle-only void pearl that follows
 *   a ballistic arc. When it hits a solid block (or after 80 ticks), the player is
 *   warped to that location. Re-casting primary while the pearl is in mid-flight
 *   cancels it and teleports the player to the pearl's current position.
 *
 * SECONDARY: "Triple Dagger Volley" — fires 3 simultaneous
 *   knives in a cone: center fires straight, left & right ±18° horizontally.
 *   Each knife is an ItemDisplay oriented along its travel direction.
 */
public class UmbralKnives extends LegendaryWeapon {

    private static final int PARTICLE_DURATION_SECONDS = 7;

    /** Tracks each player's active void pearl (UUID → pearl position and task handle). */
    private static final Map<UUID, ActivePearl> ACTIVE_PEARLS = new ConcurrentHashMap<>();

    /**
     * A mutable holder shared by the flight task, which rewrites currentPos each tick, and
     * teleportToPearl, which reads it and cancels task. The map holding it is static, so every
     * UmbralKnives instance shares its entries.
     */
    private static final class ActivePearl {
        Location currentPos;
        /**
         * This stays null until castPrimary stores the scheduled task, and teleportToPearl checks
         * for null before cancelling.
         */
        BukkitTask task;
        ActivePearl(Location start) { this.currentPos = start.clone(); }
    }

    public UmbralKnives(RedLegendarys plugin) {
        super(plugin);
    }

    @Override
    public String getId() { return "umbral_knives"; }

    @Override
    public Component getDisplayName() {
        return Component.text("Umbral Knives", TextColor.color(0x7A3CFF), TextDecoration.BOLD);
    }

    @Override
    public Material getMaterial() { return Material.NETHERITE_SWORD; }

    @Override
    public List<Component> getLore() {
        return List.of(
                Component.text("Forged in the quiet between shadows.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("Primary: ", TextColor.color(0x9B59FF)).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Void Pearl (re-cast = mid-air TP)", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
                Component.text("Secondary: ", TextColor.color(0x9B59FF)).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Triple Dagger Volley", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false))
        );
    }

    @Override
    public int getPrimaryCooldownSeconds() {
        // Cooldowns are read from config on each call, with defaults of 8 and 12 seconds.
        return plugin.getConfig().getInt("weapons.umbral_knives.primary-cooldown", 8);
    }

    @Override
    public int getSecondaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.umbral_knives.secondary-cooldown", 12);
    }

    /**
     * When the player casts primary again while their void pearl
     * is still in mid-flight, teleport them to the pearl's current position and cancel.
     */
    @Override
    public boolean tryReactivate(Player player, ItemStack item, AbilityType type) {
        // Only primary casts can reactivate. The method returns true only when a pearl was in
        // flight and the player was moved to it.
        if (type != AbilityType.PRIMARY) return false;
        ActivePearl pearl = ACTIVE_PEARLS.get(player.getUniqueId());
        if (pearl == null) return false;
        teleportToPearl(player, pearl);
        return true;
    }

    /**
     * PRIMARY — Void Pearl.
     * Fires a ballistic void pearl in the look direction. On a solid block hit or after 80 ticks, teleports.
     */
    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        Location start = player.getEyeLocation().add(player.getLocation().getDirection().multiply(0.8));
        // The speed is 1.35 blocks per tick along the look direction. The extra 0.12 on Y makes a
        // level throw rise for four ticks (0.12, 0.085, 0.05, 0.015) before the gravity step of
        // 0.035 turns it downward.
        Vector velocity = player.getEyeLocation().getDirection().normalize().multiply(1.35);
        velocity.setY(velocity.getY() + 0.12); // slight upward arc
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_PEARL_THROW, 1.0f, 0.6f);

        ActivePearl pearl = new ActivePearl(start.clone());
        // This replaces any earlier entry for the player, so tryReactivate sees the newest pearl.
        ACTIVE_PEARLS.put(player.getUniqueId(), pearl);

        pearl.task = new BukkitRunnable() {
            final Location pos = start.clone();
            final Vector vel = velocity.clone();
            int ticks = 0;

            @Override public void run() {
                ticks++;
                Location prev = pos.clone();
                // The pearl moves before gravity is applied, so the first step uses the full
                // starting velocity.
                pos.add(vel);
                vel.setY(vel.getY() - 0.035); // gravity

                // A copy is stored because pos keeps mutating, and a re-cast teleports to this
                // snapshot.
                pearl.currentPos = pos.clone();
                spawnPearlTrail(pos);

                // Only solid blocks at the pearl or 0.2 below it stop it, so non-solid blocks such
                // as water or short grass let it pass.
                boolean solid = pos.getBlock().getType().isSolid()
                        || pos.clone().subtract(0, 0.2, 0).getBlock().getType().isSolid();
                // The 80-tick cap ends flight on the 81st run and teleports the player to wherever
                // the pearl is, even in midair.
                if (solid || ticks > 80) {
                    Location dest = pos.clone();
                    if (solid) {
                        // This is the fallback destination, used when the ray below finds no
                        // block.
                        dest = DisplayUtil.findGround(pos);
                        // Also check ray along the last step to get a more precise block hit
                        RayTraceResult blockHit = player.getWorld().rayTraceBlocks(
                                prev, pos.toVector().subtract(prev.toVector()).normalize(),
                                prev.distance(pos) + 2.0,
                                FluidCollisionMode.NEVER, true);
                        // The ray follows the arc's last step, from the previous tick's position;
                        // its length is that step plus 2 blocks. The hit point is raised by 0.2 so
                        // the player is not placed inside the block face.
                        if (blockHit != null && blockHit.getHitPosition() != null) {
                            dest = blockHit.getHitPosition().toLocation(player.getWorld()).add(0, 0.2, 0);
                        }
                    }
                    // finishPearl removes the map entry before teleporting, so a later primary
                    // cast starts a new pearl instead of reactivating this one.
                    finishPearl(player, dest);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        return true;
    }

    /** Called when the player re-casts primary mid-flight. Teleports them to the pearl. */
    private void teleportToPearl(Player player, ActivePearl pearl) {
        // The flight task is cancelled first so it cannot land later and teleport the player a
        // second time.
        if (pearl.task != null) pearl.task.cancel();
        ACTIVE_PEARLS.remove(player.getUniqueId());
        // This is the last position the flight task recorded, which may be in midair.
        Location dest = pearl.currentPos.clone();
        player.getWorld().spawnParticle(Particle.PORTAL, dest, 30, 0.3, 0.5, 0.3, 0.18);
        player.getWorld().spawnParticle(Particle.DUST, dest, 18, 0.35, 0.4, 0.35, 0,
                new Particle.DustOptions(Color.fromRGB(90, 20, 160), 1.2f));
        player.teleport(dest);
        player.getWorld().playSound(dest, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.85f);
        player.sendActionBar(Component.text("Void Pearl — mid-air teleport", TextColor.color(0x9B59FF)));
    }

    private void finishPearl(Player player, Location dest) {
        ACTIVE_PEARLS.remove(player.getUniqueId());
        player.getWorld().spawnParticle(Particle.PORTAL, dest, 30, 0.3, 0.5, 0.3, 0.18);
        player.getWorld().spawnParticle(Particle.DUST, dest, 18, 0.35, 0.4, 0.35, 0,
                new Particle.DustOptions(Color.fromRGB(90, 20, 160), 1.2f));
        player.teleport(dest);
        player.getWorld().playSound(dest, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.85f);
    }

    private void spawnPearlTrail(Location pos) {
        pos.getWorld().spawnParticle(Particle.DUST, pos, 14, 0.12, 0.12, 0.12, 0,
                new Particle.DustOptions(Color.fromRGB(40, 0, 70), 1.4f));
        pos.getWorld().spawnParticle(Particle.DUST, pos, 8, 0.08, 0.08, 0.08, 0,
                new Particle.DustOptions(Color.fromRGB(140, 40, 220), 1.0f));
        pos.getWorld().spawnParticle(Particle.SQUID_INK, pos, 2, 0.05, 0.05, 0.05, 0.01);
        pos.getWorld().spawnParticle(Particle.WITCH, pos, 2, 0.05, 0.05, 0.05, 0);
    }

    private void spawnSustainedParticles(Location center) {
        new BukkitRunnable() {
            int life = 0;
            @Override public void run() {
                life++;
                center.getWorld().spawnParticle(Particle.DUST, center.clone().add(0, 0.5, 0), 12,
                        0.35, 0.4, 0.35, 0,
                        new Particle.DustOptions(Color.fromRGB(90, 20, 160), 1.3f));
                center.getWorld().spawnParticle(Particle.DUST, center.clone().add(0, 0.2, 0), 8,
                        0.25, 0.15, 0.25, 0,
                        new Particle.DustOptions(Color.fromRGB(140, 40, 220), 1.0f));
                center.getWorld().spawnParticle(Particle.PORTAL, center, 6, 0.3, 0.5, 0.3, 0.05);
                center.getWorld().spawnParticle(Particle.SQUID_INK, center, 2, 0.2, 0.3, 0.2, 0.01);
                if (life >= PARTICLE_DURATION_SECONDS * 20) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    /**
     * SECONDARY — Triple Dagger Volley.
     * Fires 3 knives in a horizontal cone (-18°, 0°, +18° around the look direction).
     * Each knife flies straight until it hits an entity (dealing damage), hits a solid block, or 35 ticks pass.
     */
    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        // Damage is the per-dagger base times the global ability multiplier. The defaults give
        // 14.0 × 2.2 = 30.8 per knife, and each knife hits on its own, so a target in overlapping
        // paths can be hit more than once.
        double baseDamage = plugin.getConfig().getDouble("weapons.umbral_knives.dagger-damage", 14.0);
        double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
        double damage = baseDamage * abilityMul;

        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.4f);

        Vector base = player.getEyeLocation().getDirection().normalize();
        // 3 yaw offsets: -18°, 0°, +18°
        double[] yaws = {-18.0, 0.0, 18.0};
        // Each offset is applied to a fresh copy of base, so all three directions are measured
        // from the original look direction.
        for (double yawOffset : yaws) {
            Vector dir = rotateYaw(base.clone(), yawOffset);
            launchDagger(player, dir, damage);
        }
        return true;
    }

    private void launchDagger(Player owner, Vector direction, double damage) {
        // Each knife spawns 0.6 blocks ahead of the eyes along its own direction.
        Location spawn = owner.getEyeLocation().add(direction.clone().multiply(0.6));
        ItemStack sword = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = sword.getItemMeta();
        // Sharpness 1 is added with the level restriction ignored and then hidden, which gives the
        // shown sword an enchantment glint. If the key lookup returns null, the sword is shown
        // plain.
        if (meta != null) {
            NamespacedKey key = NamespacedKey.minecraft("sharpness");
            Enchantment ench = Enchantment.getByKey(key);
            if (ench != null) meta.addEnchant(ench, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            sword.setItemMeta(meta);
        }
        ItemDisplay dagger = DisplayUtil.spawnItemDisplay(spawn, sword, 0.85f);
        // Rotate so blade points in travel direction
        Vector3f dir = new Vector3f((float) direction.getX(), (float) direction.getY(), (float) direction.getZ());
        // rotationTo turns the display's −Z axis onto the travel direction. The 90° turn about X
        // that follows is applied in that rotated frame to line the sword model up with the
        // flight.
        Quaternionf rot = new Quaternionf()
                .rotationTo(new Vector3f(0, 0, -1), dir);
        rot.rotateX((float) Math.toRadians(90));
        // An interpolation of zero applies the transformation at once instead of animating toward
        // it.
        dagger.setInterpolationDuration(0);
        dagger.setTransformation(new Transformation(
                new Vector3f(0, 0, 0), rot,
                new Vector3f(0.85f, 0.85f, 0.85f), new Quaternionf()));

        new BukkitRunnable() {
            final Location pos = spawn.clone();
            // Each knife flies in a straight line at 1.55 blocks per tick with no gravity, so the
            // 35-tick cap limits its reach to about 54 blocks.
            final Vector vel = direction.clone().normalize().multiply(1.55);
            int ticks = 0;

            @Override public void run() {
                ticks++;
                // This also ends the knife if the display became invalid elsewhere, and it removes
                // the display only when it is still valid.
                if (!dagger.isValid() || ticks > 35) {
                    if (dagger.isValid()) dagger.remove();
                    cancel();
                    return;
                }
                pos.add(vel);
                dagger.teleport(pos);
                owner.getWorld().spawnParticle(Particle.DUST, pos, 4, 0.05, 0.05, 0.05, 0,
                        new Particle.DustOptions(Color.fromRGB(60, 0, 90), 1.0f));

                // Half-extents of 0.9 give a 1.8-block box around the knife. The first living
                // entity that is not the owner and not dead takes the damage and ends the knife,
                // so one knife hits at most one target.
                for (Entity entity : pos.getWorld().getNearbyEntities(pos, 0.9, 0.9, 0.9)) {
                    if (!(entity instanceof LivingEntity living) || living.equals(owner) || living.isDead()) continue;
                    // Passing the owner as the source credits the damage to the caster.
                    living.damage(damage, owner);
                    living.getWorld().spawnParticle(Particle.CRIT, living.getLocation().add(0, 1, 0), 20, 0.3, 0.4, 0.3, 0.1);
                    living.getWorld().playSound(living.getLocation(), Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.0f, 0.8f);
                    dagger.remove();
                    cancel();
                    return;
                }

                // Entities are checked before blocks, so a target touching a wall is still hit on
                // the tick the knife reaches it.
                if (pos.getBlock().getType().isSolid()) {
                    pos.getWorld().spawnParticle(Particle.CRIT, pos, 12, 0.2, 0.2, 0.2, 0.05);
                    dagger.remove();
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** Rotates a vector around the Y axis by the given yaw angle in degrees. */
    private Vector rotateYaw(Vector vector, double degrees) {
        // This is a rotation about Y: x' = x·cos − z·sin and z' = x·sin + z·cos. For example, (0,
        // 0, 1) at 18° gives about (−0.309, 0, 0.951). Y is kept unchanged, and normalize returns
        // a unit vector.
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double x = vector.getX() * cos - vector.getZ() * sin;
        double z = vector.getX() * sin + vector.getZ() * cos;
        return new Vector(x, vector.getY(), z).normalize();
    }
}
