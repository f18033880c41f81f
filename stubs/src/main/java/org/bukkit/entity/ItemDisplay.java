// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {
    private ItemStack itemStack;

    public ItemDisplay(Location location) { super("Item Display", location); }

    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
}
