// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }

    /**
     * Replaces any earlier server, so each test's new Server takes over; Bukkit throws when a
     * server is already set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 from 9 to 54, not " + size);
        }
        return new Inventory(owner, size, title);
    }
}
