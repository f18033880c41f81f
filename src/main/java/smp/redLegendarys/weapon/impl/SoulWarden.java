/*
 * Runs a mace weapon with a close-range slam, a short self-buff and a max-health passive. Each
 * onPassiveTick call adds a keyed +8 max-health modifier if it is absent, so repeated ticks never
 * stack it. onPassiveTick never removes the modifier; the static clearPassive strips every
 * modifier with that key and lowers current health to the new maximum. The slam damages, weakens
 * and knocks back the living entities AbilityUtil returns within 6 blocks, then heals the caster.
 * The shield grants Resistance and Absorption.
 */
package smp.redLegendarys.weapon.impl;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.AbilityUtil;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * Soul Warden: defensive mace.
 * Primary: ground slam that hits all nearby.
 * Secondary: shield aura — resistance & absorption.
 * Passive: +4 max hearts while held.
 */
public class SoulWarden extends LegendaryWeapon {

    /** Key for the +4 hearts max-health modifier. */
    private static final NamespacedKey HEALTH_KEY =
            NamespacedKey.fromString("redlegendarys:soul_warden_health");

    public SoulWarden(RedLegendarys plugin) { super(plugin); }

    @Override public String getId() { return "soul_warden"; }

    @Override public Component getDisplayName() {
        return Component.text("Soul Warden", NamedTextColor.GREEN, TextDecoration.BOLD);
    }

    @Override public Material getMaterial() { return Material.MACE; }

    @Override public java.util.List<Component> getLore() {
        return java.util.List.of(
                Component.text("Guardian of stolen souls.", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("Primary: ", NamedTextColor.GREEN)
                        .decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Soul Burst", NamedTextColor.WHITE)
                                .decoration(TextDecoration.ITALIC, false)),
                Component.text("Secondary: ", NamedTextColor.GREEN)
                        .decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Warden Shield", NamedTextColor.WHITE)
                                .decoration(TextDecoration.ITALIC, false)),
                Component.text("Passive: ", NamedTextColor.LIGHT_PURPLE)
                        .decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("+4 max hearts while held", NamedTextColor.WHITE)
                                .decoration(TextDecoration.ITALIC, false))
        );
    }

    /**
     * Cooldowns are read from config on every call, with defaults of 10 and 22 seconds.
     */
    @Override public int getPrimaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.soul_warden.primary-cooldown", 10);
    }
    @Override public int getSecondaryCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.soul_warden.secondary-cooldown", 22);
    }
    @Override public boolean hasPassive() { return true; }

    @Override
    public void onPassiveTick(Player player, ItemStack item) {
        AttributeInstance attr = player.getAttribute(Attribute.MAX_HEALTH);
        // NamespacedKey.fromString returns null for a malformed key, and this guard turns the
        // passive into a no-op in that case.
        if (attr == null || HEALTH_KEY == null) return;

        // Matching by key lets the method run every tick without adding a second modifier; 8.0
        // health points is 4 hearts.
        boolean present = attr.getModifiers().stream()
                .anyMatch(m -> m.getKey().equals(HEALTH_KEY));
        if (!present) {
            attr.addModifier(new AttributeModifier(
                    HEALTH_KEY, 8.0, AttributeModifier.Operation.ADD_NUMBER));
        }
    }

    /** Removes the passive max-health modifier and clamps health to the new maximum. */
    public static void clearPassive(Player player) {
        AttributeInstance attr = player.getAttribute(Attribute.MAX_HEALTH);
        if (attr == null || HEALTH_KEY == null) return;
        // The loop iterates over a copy, so removing modifiers does not change the collection
        // being walked, and any duplicates with the key are all removed.
        for (AttributeModifier m : List.copyOf(attr.getModifiers())) {
            if (m.getKey().equals(HEALTH_KEY)) attr.removeModifier(m);
        }
        // The maximum drops by 8 once the modifier is removed. A player at 28 of 28 health ends at
        // 20 of 20 instead of being left above the cap.
        if (player.getHealth() > attr.getValue()) {
            player.setHealth(attr.getValue());
        }
    }

    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        AttributeInstance attr = player.getAttribute(Attribute.MAX_HEALTH);
        // Max health is read before the slam, falling back to 20 when the attribute is missing;
        // the heal below is capped by this value.
        double max = attr != null ? attr.getValue() : 20.0;

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 0.7f, 1.5f);
        player.getWorld().spawnParticle(Particle.SCULK_SOUL, player.getLocation().add(0, 1, 0),
                60, 1.5, 1.0, 1.5, 0.05);

        // With the default multiplier, each target takes 9 × 2.2 = 19.8 damage.
        double slamBoostedDamage = 9.0 * plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
        AbilityUtil.getNearbyLiving(player, 6.0).forEach(e -> {
            e.damage(slamBoostedDamage, player);
            e.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 60, 0));
            AbilityUtil.knockback(e, player.getLocation(), 1.1);
        });

        // Heal 3 health, capped at max health
        player.setHealth(Math.min(max, player.getHealth() + 3.0));
        return true;
    }

    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        // Both effects last 100 ticks (5 seconds) at amplifier 1, meaning level II. The flags make
        // them non-ambient, with particles and an icon shown.
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 1, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1, false, true, true));

        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 0.8f, 1.3f);
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0),
                50, 0.5, 0.8, 0.5, 0.1);
        // The cast always reports success, since nothing here can fail.
        return true;
    }
}
