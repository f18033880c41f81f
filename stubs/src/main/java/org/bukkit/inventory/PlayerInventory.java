// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.inventory;

/** 41 slots: 0-8 the hotbar, 9-35 the rest, 36-39 armour, 40 the offhand. */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory() { super(null, 41, null); }

    @Override protected int storageSize() { return 36; }

    public int getHeldItemSlot() { return heldItemSlot; }
    /**
     * Bukkit throws outside 0-8; this stub takes any slot.
     */
    public void setHeldItemSlot(int slot) { heldItemSlot = slot; }
    public ItemStack getItemInMainHand() { return getItem(heldItemSlot); }
    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }
    public ItemStack getItemInOffHand() { return getItem(40); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
}
