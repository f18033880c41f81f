// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

/** Slots of items, each null when empty; equal only to itself. */
public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /** The first free slots that addItem may fill. */
    protected int storageSize() { return items.length; }

    /** Puts each item into the first empty slot; what does not fit comes back by its argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        // Bukkit first tops up matching partial stacks; this stub fills only empty slots.
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int slot = 0;
            while (slot < storageSize() && items[slot] != null) slot++;
            if (slot < storageSize()) items[slot] = add[i];
            else left.put(i, add[i]);
        }
        return left;
    }
}
