/*
 * Handles clicks in the legendary selection inventory. Every click in an inventory held by a
 * LegendaryGui is cancelled. A click on a weapon slot of the GUI's own inventory gives a fresh
 * copy of that weapon to a player with the give permission or operator status, then closes the
 * menu.
 */
package smp.redLegendarys.listener;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

import smp.redLegendarys.gui.LegendaryGui;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * Handles clicks inside the legendary GUI. Cancels every click in a
 * LegendaryGui and gives the clicked weapon to permitted players.
 */
public class GuiListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof LegendaryGui gui)) return;
        // The click is cancelled before any other check, so no item moves even for clicks in the
        // player's own half or by players without permission.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Slot numbers map to weapons only in the GUI's own inventory, so clicks in the bottom
        // inventory are ignored.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(gui.getInventory())) return;

        LegendaryWeapon weapon = gui.getWeapon(event.getSlot());
        if (weapon == null) return;

        if (!player.hasPermission("redlegendarys.give") && !player.isOp()) {
            player.sendMessage(Component.text("No permission to take legendaries.",
                    NamedTextColor.RED));
            return;
        }

        // Each click creates a new item, so repeated clicks give separate copies.
        player.getInventory().addItem(weapon.createItem());
        player.sendMessage(Component.text("You received ", NamedTextColor.GRAY)
                .append(weapon.getDisplayName()));
        player.closeInventory();
    }
}
