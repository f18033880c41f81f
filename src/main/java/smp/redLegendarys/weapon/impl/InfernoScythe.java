/*
 * Defines a netherite hoe weapon whose passive renews fire resistance each time onPassiveTick is
 * called. The primary walks eight points along the player's gaze, spawning flames and igniting and
 * damaging living entities near each point. The secondary picks a sighted target within 20 blocks,
 * or a spot 10 blocks ahead, then runs a per-tick task that drops lava particles onto that spot
 * and finally explodes there with area damage and fire. Both casts scale their base damage by the
 * global ability multiplier from config.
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
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.AbilityUtil;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * PRIMARY: Flame Arc (burns and damages targets along a line in front)
 * SECONDARY: Meteor Strike (delayed explosion at the target or where you looked)
 * PASSIVE: Fire Resistance
 */
public class InfernoScythe extends LegendaryWeapon {

    public InfernoScythe(RedLegendarys plugin) {
        super(plugin);
    }

    @Override
    public String getId() { return "inferno_scythe"; }

    @Override
    public Component getDisplayName() {
        return Component.text("Inferno Scythe", NamedTextColor.GOLD, TextDecoration.BOLD);
    }

    @Override
    public Material getMaterial() { return Material.NETHERITE_HOE; }

    @Override
    public List<Component> getLore() {
        return List.of(
                Component.text("Harvest flame from the nether.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("Primary: ", NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Flame Arc", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
                Component.text("Secondary: ", NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Meteor Strike", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
                Component.text("Passive: ", NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Fire Resistance while held", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false))
        );
    }

    /**
     * Defaults to 10 seconds for the primary and 20 for the secondary when the config keys are
     * absent.
     */
    @Override
    public int getPrimaryCooldownSeconds() { return plugin.getConfig().getInt("weapons.inferno_scythe.primary-cooldown", 10); }

    @Override
    public int getSecondaryCooldownSeconds() { return plugin.getConfig().getInt("weapons.inferno_scythe.secondary-cooldown", 20); }

    @Override
    public boolean hasPassive() { return true; }

    @Override
    public void onPassiveTick(Player player, ItemStack item) {
        // Lasts 40 ticks (two seconds) at level I, and is ambient with hidden particles but a
        // visible icon, so it lapses two seconds after the last call unless it is renewed.
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 40, 0, true, false, true));
    }

    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        Location origin = player.getEyeLocation();
        Vector direction = origin.getDirection().normalize();
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_FIRECHARGE_USE, 1f, 0.8f);

        // Because the direction was normalized, the points lie i × 0.8 blocks from the eyes,
        // running from 0.8 out to 6.4 blocks.
        for (int i = 1; i <= 8; i++) {
            Location point = origin.clone().add(direction.clone().multiply(i * 0.8));
            player.getWorld().spawnParticle(Particle.FLAME, point, 12, 0.25, 0.25, 0.25, 0.02);
            // The 14-block query covers the whole 6.4-block line plus the hit radius.
            for (LivingEntity e : AbilityUtil.getNearbyLiving(player, 14.0)) {
                // Measures from one block above the entity's feet and compares against 2.25, the
                // square of 1.5, so anything within 1.5 blocks of the point counts as struck.
                if (e.getLocation().add(0, 1, 0).distanceSquared(point) <= 2.25) {
                    // 80 ticks is four seconds of burning, and the damage is 5.0 × 2.2 = 11 at the
                    // default multiplier.
                    e.setFireTicks(80);
                    double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
                    e.damage(5.0 * abilityMul, player);
                }
            }
        }
        return true;
    }

    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        LivingEntity target = AbilityUtil.getTarget(player, 20.0);
        // getDirection is a unit vector, so the fallback lands 10 blocks ahead of the eyes, even
        // in open air.
        Location impact = target != null
                ? target.getLocation()
                : player.getEyeLocation().add(player.getEyeLocation().getDirection().multiply(10));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1f, 0.5f);

        // Runs every tick starting at once, and ticks counts the runs, so the lava column falls
        // from 11 blocks above the impact down to the impact itself.
        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                ticks++;
                Location sky = impact.clone().add(0, 12 - ticks, 0);
                impact.getWorld().spawnParticle(Particle.LAVA, sky, 8, 0.2, 0.2, 0.2, 0);
                // The twelfth run, 11 ticks after the first, detonates and then cancels the task
                // so it stops repeating.
                if (ticks >= 12) {
                    impact.getWorld().spawnParticle(Particle.EXPLOSION, impact, 3, 0.5, 0.2, 0.5, 0);
                    impact.getWorld().playSound(impact, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
                    for (LivingEntity e : impact.getWorld().getNearbyLivingEntities(impact, 4.5)) {
                        // The caster is skipped so a close-range strike does not hurt them;
                        // everyone else takes 12.0 × 2.2 = 26.4 damage at the default multiplier
                        // and burns for six seconds.
                        if (!e.equals(player)) {
                            double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
                            e.damage(12.0 * abilityMul, player);
                            e.setFireTicks(120);
                        }
                    }
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        // Reports success whether or not a target was found, since the fallback spot always gives
        // an impact point.
        return true;
    }
}
