/*
 * Defines a legendary netherite axe. While its passive ticks, it adds a keyed attack speed
 * modifier to the holder and briefly slows living entities within 5 blocks, and the static
 * clearPassive strips that modifier again. The primary pulls entities within 8 blocks toward the
 * player and damages them. The secondary teleports the player behind a target within 16 blocks and
 * damages it, or blinks 8 blocks forward when no target is found. Cooldowns, the speed bonus and
 * the damage multiplier are read from the plugin config when used, with defaults in code.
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
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.AbilityUtil;
import smp.redLegendarys.weapon.LegendaryWeapon;

public class VoidReaver extends LegendaryWeapon {

    /**
     * fromString may return null, which is why both passive methods check this key before touching
     * the attribute; the fixed key lets them find the modifier without keeping a reference to it.
     */
    private static final NamespacedKey ATTACK_SPEED_KEY = NamespacedKey.fromString("redlegendarys:void_reaver_speed");

    public VoidReaver(RedLegendarys plugin) {super(plugin);}

    @Override public String getId() { return "void_reaver"; }
    @Override public Component getDisplayName() { return Component.text("Void Reaver", NamedTextColor.DARK_PURPLE, TextDecoration.BOLD); }
    @Override public Material getMaterial() { return Material.NETHERITE_AXE; }
    @Override public List<Component> getLore() {
        return List.of(
                Component.text("Cuts through space itself.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("Primary: ", NamedTextColor.DARK_PURPLE).decoration(TextDecoration.ITALIC, false).append(Component.text("Void Pull", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
                Component.text("Secondary: ", NamedTextColor.DARK_PURPLE).decoration(TextDecoration.ITALIC, false).append(Component.text("Rift Blink", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
                Component.text("Passive: ", NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false).append(Component.text("Fast attack speed + slow nearby foes", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)));
    }

    /**
     * Read from config on every call, falling back to 12 seconds here and 14 for the secondary.
     */
    @Override public int getPrimaryCooldownSeconds() { return plugin.getConfig().getInt("weapons.void_reaver.primary-cooldown", 12); }
    @Override public int getSecondaryCooldownSeconds() { return plugin.getConfig().getInt("weapons.void_reaver.secondary-cooldown", 14); }
    @Override public boolean hasPassive() { return true; }

    @Override
    public void onPassiveTick(Player player, ItemStack item) {
        AttributeInstance attack = player.getAttribute(Attribute.ATTACK_SPEED);
        if (attack != null && ATTACK_SPEED_KEY != null) {
            double bonus = plugin.getConfig().getDouble("weapons.void_reaver.attack-speed-bonus", 0.8);
            // Adding only when no modifier carries this key keeps one modifier per player; a
            // changed bonus in config therefore applies only after clearPassive has removed the
            // old one.
            boolean has = attack.getModifiers().stream().anyMatch(modifier -> modifier.getKey().equals(ATTACK_SPEED_KEY));
            // ADD_NUMBER adds the bonus straight onto the attribute value, so the default adds 0.8
            // attacks per second.
            if (!has) attack.addModifier(new AttributeModifier(ATTACK_SPEED_KEY, bonus, AttributeModifier.Operation.ADD_NUMBER));
        }
        for (LivingEntity target : AbilityUtil.getNearbyLiving(player, 5.0)) {
            // 30 ticks is 1.5 seconds of Slowness I, ambient, without particles but with an icon;
            // repeated ticks keep it active, and it lapses 1.5 seconds after a foe leaves the 5
            // block range.
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 30, 0, true, false, true));
        }
    }

    public static void clearPassive(Player player) {
        AttributeInstance attack = player.getAttribute(Attribute.ATTACK_SPEED);
        if (attack == null || ATTACK_SPEED_KEY == null) return;
        // Iterates over a copy so that removeModifier does not change the collection being looped
        // over.
        for (AttributeModifier modifier : List.copyOf(attack.getModifiers())) {
            if (modifier.getKey().equals(ATTACK_SPEED_KEY)) attack.removeModifier(modifier);
        }
    }

    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.5f);
        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation().add(0,1,0), 80, 1.5,1,1.5,0.4);
        for (LivingEntity target : AbilityUtil.getNearbyLiving(player, 8.0)) {
            // Unit vector from target to player scaled to 1.1; a target 4 blocks east gives
            // (-4,0,0), then (-1,0,0), then (-1.1,0,0), and the Y of 0.35 below adds a fixed lift.
            Vector pull = player.getLocation().toVector().subtract(target.getLocation().toVector()).normalize().multiply(1.1);
            pull.setY(0.35);
            target.setVelocity(pull);
            double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
            // With the default multiplier this is 4 × 2.2 = 8.8 damage, credited to the player.
            target.damage(4.0 * abilityMul, player);
        }
        return true;
    }

    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        LivingEntity target = AbilityUtil.getTarget(player, 16.0);
        if (target == null) {
            // Uses the full look direction including pitch, so looking straight up moves the
            // player 8 blocks upward.
            Vector dir = player.getLocation().getDirection().normalize().multiply(8);
            player.teleport(player.getLocation().add(dir));
            player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, player.getLocation(), 40, 0.4,0.8,0.4,0.1);
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1.4f);
            return true;
        }
        // Spawned before the teleport, so these particles mark the spot the player leaves.
        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation().add(0,1,0), 30, 0.3,0.5,0.3,0.2);
        // Blink to just behind the target, relative to the way it is facing
        player.teleport(target.getLocation().add(target.getLocation().getDirection().multiply(-1.5)));
        double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
        // With the default multiplier this is 8 × 2.2 = 17.6 damage.
        target.damage(8.0 * abilityMul, player);
        // Played after the teleport, so the sound and the particles below come from the arrival
        // point.
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1.2f);
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, player.getLocation().add(0,1,0), 40, 0.4,0.6,0.4,0.1);
        return true;
    }
}
