// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;

    public PlayerInteractEvent(Player player, Action action) {
        this.player = player;
        this.action = action;
        // As on Paper, a click in the air uses no block, so the event starts cancelled.
        setCancelled(action == Action.LEFT_CLICK_AIR);
    }

    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
}
