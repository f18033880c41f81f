/*
 * Resolves the legendary weapon held in a player's main hand and runs one of its two abilities,
 * using the per-weapon, per-ability timers kept by CooldownManager. Each call goes through the
 * steps in a fixed order: look up the weapon, offer a reactivation, check the cooldown, cast, then
 * start the cooldown and show action-bar feedback.
 */
package smp.redLegendarys.manager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.weapon.AbilityType;
import smp.redLegendarys.weapon.LegendaryWeapon;

public class AbilityManager {

    private final RedLegendarys plugin;

    public AbilityManager(RedLegendarys plugin) {
        this.plugin = plugin;
    }

    /**
     * Each early return skips every later step, so a blocked or failed attempt never starts a
     * cooldown.
     */
    public void activate(Player player, AbilityType type) {
        ItemStack item = player.getInventory().getItemInMainHand();
        LegendaryWeapon weapon = plugin.getWeaponManager().getWeaponFromItem(item);
        if (weapon == null) {
            player.sendMessage(Component.text("Hold a legendary weapon to use abilities.", NamedTextColor.RED));
            return;
        }

        // A handled reactivation ends here: no cast, no cooldown.
        if (weapon.tryReactivate(player, item, type)) {
            return;
        }

        CooldownManager cooldowns = plugin.getCooldownManager();
        if (cooldowns.isOnCooldown(player.getUniqueId(), weapon.getId(), type)) {
            // Rounded up, so 1.2 s left shows as "2s"; a bypassing player never reaches this line.
            int seconds = cooldowns.getRemainingSeconds(player.getUniqueId(), weapon.getId(), type);
            player.sendActionBar(Component.text("Ability ready in " + seconds + "s", NamedTextColor.RED));
            return;
        }

        // Any type other than PRIMARY is treated as the secondary ability.
        boolean success = type == AbilityType.PRIMARY
                ? weapon.castPrimary(player, item)
                : weapon.castSecondary(player, item);
        if (!success) {
            // An unsuccessful cast starts no cooldown.
            return;
        }

        int cooldown = type == AbilityType.PRIMARY
                ? weapon.getPrimaryCooldownSeconds()
                : weapon.getSecondaryCooldownSeconds();
        // Cooldowns are keyed by weapon id and ability type, so primary and secondary run
        // independently; a cooldown of zero or less stores nothing.
        cooldowns.setCooldown(player.getUniqueId(), weapon.getId(), type, cooldown);

        if (type == AbilityType.PRIMARY) {
            player.sendActionBar(Component.text("Primary ability activated", NamedTextColor.GOLD));
        } else {
            player.sendActionBar(Component.text("Secondary ability activated", NamedTextColor.LIGHT_PURPLE));
        }
    }
}
