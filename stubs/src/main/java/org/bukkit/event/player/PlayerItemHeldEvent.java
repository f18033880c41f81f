// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerItemHeldEvent extends Event {
    private final Player player;
    private final int previousSlot;

    public PlayerItemHeldEvent(Player player, int previousSlot) {
        this.player = player;
        this.previousSlot = previousSlot;
    }

    public Player getPlayer() { return player; }
    public int getPreviousSlot() { return previousSlot; }
}
