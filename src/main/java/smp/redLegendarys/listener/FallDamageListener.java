/*
 * Cancels fall damage for players the plugin currently marks as fall protected. Other damage
 * causes and non-player entities pass untouched, and ignoreCancelled skips events that are already
 * cancelled.
 */
package smp.redLegendarys.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

import smp.redLegendarys.RedLegendarys;

/**
 * Cancels fall damage to players under fall protection, such as after a grapple release.
 */
public class FallDamageListener implements Listener {

    private final RedLegendarys plugin;

    public FallDamageListener(RedLegendarys plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onFall(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        // The protection state is kept by the plugin and looked up by UUID.
        if (event.getEntity() instanceof Player player && plugin.isFallProtected(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
