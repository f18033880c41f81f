// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event {
    private final HumanEntity whoClicked;
    private final Set<Integer> rawSlots, inventorySlots;
    private final ItemStack oldCursor, cursor;

    public InventoryDragEvent(HumanEntity whoClicked, Set<Integer> rawSlots, Set<Integer> inventorySlots,
                              ItemStack oldCursor, ItemStack cursor) {
        this.whoClicked = whoClicked;
        this.rawSlots = rawSlots;
        this.inventorySlots = inventorySlots;
        this.oldCursor = oldCursor;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }
    public Set<Integer> getRawSlots() { return rawSlots; }
    public Set<Integer> getInventorySlots() { return inventorySlots; }
    /**
     * Returns the stored stack itself, while Bukkit returns a copy, so edits to it reach this
     * event.
     */
    public ItemStack getOldCursor() { return oldCursor; }
    public ItemStack getCursor() { return cursor; }
}
