package smp.redLegendarys.listener;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import smp.redLegendarys.RedLegendarys;

/**
 * Holds players caught in a freeze zone in place; FreezeZoneManager holds the mobs itself.
 */
public class FreezeListener implements Listener {

    private final RedLegendarys plugin;

    public FreezeListener(RedLegendarys plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Frozen state is asked for on every move. When the zone manager stops reporting a player,
        // the next move goes through with nothing to undo here.
        if (!plugin.getFreezeZoneManager().isFrozen(event.getPlayer().getUniqueId())) return;
        Location from = event.getFrom();
        Location to = event.getTo();
        // Only a change of position is stopped; turning the head stays free.
        if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
            // Cancelling a move event sends the player back to the from position.
            event.setCancelled(true);
        }
    }
}
