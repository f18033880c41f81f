// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A click in a view: its top inventory, the inventory and slot clicked, the cursor and the click. */
public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final Inventory top, clicked;
    private final int slot, hotbarButton;
    private final ClickType click;
    private final ItemStack cursor, current;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory top, Inventory clicked, int slot, ClickType click,
                               int hotbarButton, ItemStack cursor, ItemStack current) {
        this.whoClicked = whoClicked;
        this.top = top;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
        this.hotbarButton = hotbarButton;
        this.cursor = cursor;
        this.current = current;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }
    public Inventory getInventory() { return top; }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT; }
    public int getHotbarButton() { return hotbarButton; }
    public ItemStack getCursor() { return cursor; }
    public ItemStack getCurrentItem() { return current; }
}
