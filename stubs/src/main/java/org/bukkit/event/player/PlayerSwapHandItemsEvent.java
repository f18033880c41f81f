// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerSwapHandItemsEvent extends Event {
    private final Player player;

    public PlayerSwapHandItemsEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
