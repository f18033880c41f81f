/*
 * Defines a netherite sword weapon that plugs into the shared weapon base by overriding its hooks.
 * The primary cast dashes the player forward, then damages and knocks back living entities within
 * 3.5 blocks. The secondary hits one sighted target within 12 blocks with damage and wither, and
 * restores some of the player's health. On each melee hit, onHit heals the attacker by a quarter
 * of the final damage. Ability damage is a base number scaled by the global ability multiplier,
 * which is read from config on each cast.
 */
package smp.redLegendarys.weapon.impl;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.util.AbilityUtil;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * PRIMARY: Blood Dash (forward burst)
 * SECONDARY: Hemorrhage (damages and withers the target; heals the player)
 * PASSIVE: Lifesteal - heals player for a portion of the damage dealt on hit.
 */
public class CrimsonFang extends LegendaryWeapon {

    public CrimsonFang(RedLegendarys plugin) {
        super(plugin);
    }

    @Override
    public String getId() { return "crimson_fang"; }

    @Override
    public Component getDisplayName() {
        return Component.text("Crimson Fang", NamedTextColor.DARK_RED, TextDecoration.BOLD);
    }

    @Override
    public Material getMaterial() { return Material.NETHERITE_SWORD; }

    @Override
    public List<Component> getLore() {
        return List.of(
                Component.text("A blood-forged blade that hungers.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("Primary: ", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Blood Dash", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
                Component.text("Secondary: ", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Hemorrhage", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false)),
                Component.text("Passive: ", NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false)
                        .append(Component.text("Lifesteal on hit", NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false))
        );
    }

    /**
     * Defaults to 8 seconds when the config key is absent; the secondary below defaults to 16.
     */
    @Override
    public int getPrimaryCooldownSeconds() { return plugin.getConfig().getInt("weapons.crimson_fang.primary-cooldown", 8); }

    @Override
    public int getSecondaryCooldownSeconds() { return plugin.getConfig().getInt("weapons.crimson_fang.secondary-cooldown", 16); }

    @Override
    public boolean hasPassive() { return true; }

    @Override
    public boolean castPrimary(Player player, ItemStack item) {
        AbilityUtil.dash(player, 1.8, 0.25);
        player.getWorld().spawnParticle(Particle.DUST, player.getLocation().add(0, 1, 0), 40,
                0.4, 0.5, 0.4, new Particle.DustOptions(Color.RED, 1.2f));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.6f);
        // With the default multiplier of 2.2, each entity in range takes 6.0 × 2.2 = 13.2 damage,
        // with the player credited as its source.
        double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
        for (LivingEntity t : AbilityUtil.getNearbyLiving(player, 3.5)) {
            t.damage(6.0 * abilityMul, player);
            AbilityUtil.knockback(t, player.getLocation(), 0.8);
        }
        return true;
    }

    @Override
    public boolean castSecondary(Player player, ItemStack item) {
        LivingEntity target = AbilityUtil.getTarget(player, 12.0);
        // Without a target the cast tells the player and reports failure, so no damage, effect or
        // heal happens.
        if (target == null) {
            player.sendMessage(Component.text("No target in sight.", NamedTextColor.RED));
            return false;
        }
        double abilityMul = plugin.getConfig().getDouble("global.ability-multiplier", 2.2);
        // At the default multiplier this deals 10.0 × 2.2 = 22 damage.
        target.damage(10.0 * abilityMul, player);
        // 60 ticks is three seconds, and amplifier 1 is Wither II.
        target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 1));
        target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, target.getLocation().add(0, 1, 0), 25, 0.4, 0.6, 0.4, 0.05);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_WARDEN_ATTACK_IMPACT, 0.8f, 1.4f);
        // heal on secondary
        AttributeInstance maxHealth = player.getAttribute(Attribute.MAX_HEALTH);
        // Falls back to 20, the standard player maximum, when the attribute is absent, so the flat
        // 4.0 heal (two hearts) is capped either way.
        double max = maxHealth != null ? maxHealth.getValue() : 20.0;
        player.setHealth(Math.min(max, player.getHealth() + 4.0));
        return true;
    }

    @Override
    public void onHit(Player attacker, EntityDamageByEntityEvent event, ItemStack item) {
        // Uses final damage, after armor and other reductions, so 8 final damage heals 2 health,
        // capped at max health as in the secondary.
        double heal = event.getFinalDamage() * 0.25;
        AttributeInstance maxHealth = attacker.getAttribute(Attribute.MAX_HEALTH);
        double max = maxHealth != null ? maxHealth.getValue() : 20.0;
        attacker.setHealth(Math.min(max, attacker.getHealth() + heal));
        attacker.getWorld().spawnParticle(Particle.HEART, attacker.getLocation().add(0, 1.2, 0), 2, 0.2, 0.2, 0.2, 0);
    }
}
