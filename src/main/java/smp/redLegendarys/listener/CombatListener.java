/*
 * Applies legendary weapon behaviour to damage events whose attacker is a player, either directly
 * or as the shooter of a projectile, and who holds a legendary in the main hand. The damage is
 * first raised to a configured minimum and then passed to the weapon's onHit. When a player leaves
 * a slot holding one of the two passive weapons, that passive is cleared. On quit, the player's
 * passives, cooldowns and position samples are all cleared.
 */
package smp.redLegendarys.listener;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.weapon.LegendaryWeapon;
import smp.redLegendarys.weapon.impl.SoulWarden;
import smp.redLegendarys.weapon.impl.VoidReaver;

/**
 * General combat hooks: dispatches hit events to the held weapon and
 * clears passive effects when the player leaves the weapon slot.
 */
public class CombatListener implements Listener {

    private final RedLegendarys plugin;

    public CombatListener(RedLegendarys plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        Player attacker = null;
        if (event.getDamager() instanceof Player p) {
            attacker = p;
        } else if (event.getDamager() instanceof Projectile proj
                && proj.getShooter() instanceof Player p) {
            // Projectile hits count for the shooting player
            attacker = p;
        }
        // The attacker stays null when the damager is a mob or a projectile not shot by a player.
        if (attacker == null) return;

        // For projectiles, this is the item held when the hit lands, not when the shot was fired.
        ItemStack item = attacker.getInventory().getItemInMainHand();
        LegendaryWeapon weapon = plugin.getWeaponManager().getWeaponFromItem(item);
        if (weapon != null) {
            // Raise damage to the configured minimum if needed
            double min = plugin.getCooldownManager() == null ? 11.0
                    : plugin.getConfig().getDouble("global.sharp5-netherite-damage", 11.0);
            // The final damage, after armor and other reductions, is compared with the minimum. If
            // it is below, the base damage becomes the larger of base and minimum. Example: base
            // 8, final 5, minimum 11 sets the base to 11, which is still reduced afterwards.
            double finalDamage = event.getFinalDamage();
            if (finalDamage < min) {
                event.setDamage(Math.max(event.getDamage(), min));
            }
            // onHit runs after the adjustment, so it sees the raised damage.
            weapon.onHit(attacker, event, item);
        }
    }

    /** Clear passive effects when a player swaps away from the weapon slot. */
    @EventHandler
    public void onSlotChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // The previous slot is read from the inventory, so this is the item in that slot when the
        // event fires.
        ItemStack previous = player.getInventory().getItem(event.getPreviousSlot());
        LegendaryWeapon prevWeapon = plugin.getWeaponManager().getWeaponFromItem(previous);
        if (prevWeapon instanceof SoulWarden) {
            SoulWarden.clearPassive(player);
        }
        if (prevWeapon instanceof VoidReaver) {
            VoidReaver.clearPassive(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        SoulWarden.clearPassive(event.getPlayer());
        VoidReaver.clearPassive(event.getPlayer());
        // Dropping per-player data here means a returning player starts with no cooldowns and no
        // position history.
        plugin.getCooldownManager().clear(event.getPlayer().getUniqueId());
        plugin.getPositionTracker().clear(event.getPlayer().getUniqueId());
    }
}
