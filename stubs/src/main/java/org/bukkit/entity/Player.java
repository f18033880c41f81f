// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;

/**
 * A joined player. Chat and action-bar messages go to the server's console (the action bar only when its
 * text changes); permissions follow the defaults that plugin.yml declares.
 */
public class Player extends HumanEntity implements CommandSender, ProjectileSource {
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op, sneaking, online = true;
    private float saturation = 5f;
    private Inventory openInventory;
    private ItemStack cursor;
    private String actionBar;

    public Player(String name, Location location, boolean op) {
        super(name, location);
        this.op = op;
    }

    @Override public void sendMessage(Component message) {
        Bukkit.getServer().log("[" + getName() + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void sendActionBar(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        // Repeated text is dropped here; Paper sends every action bar to the client.
        if (text.equals(actionBar)) return;
        actionBar = text;
        Bukkit.getServer().log("[" + getName() + " action bar] " + text);
    }

    @Override public boolean hasPermission(String permission) {
        String def = Bukkit.getServer().getPluginManager().getPermissionDefault(permission);
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public boolean isOp() { return op; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack cursor) { this.cursor = cursor; }

    /** The inventory shown above the player's own, or null when none is open. */
    public Inventory getOpenInventory() { return openInventory; }

    public void openInventory(Inventory inventory) { openInventory = inventory; }

    public void closeInventory() { openInventory = null; }
}
