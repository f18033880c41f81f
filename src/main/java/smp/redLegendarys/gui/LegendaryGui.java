package smp.redLegendarys.gui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * Chest view of every registered legendary, one per slot in registration order; GuiListener handles its
 * clicks.
 */
public class LegendaryGui implements InventoryHolder {

    /**
     * The list is copied when the GUI opens, so slot numbers keep matching the items shown even if
     * the registry changes while it is open.
     */
    private final List<LegendaryWeapon> weapons;
    private final Inventory inventory;

    public LegendaryGui(RedLegendarys plugin) {
        this.weapons = new ArrayList<>(plugin.getWeaponManager().getWeapons());
        // Whole rows of 9, at least one.
        int rows = Math.max(1, (weapons.size() + 8) / 9);
        this.inventory = Bukkit.createInventory(this, rows * 9,
                Component.text("Legendary Weapons", NamedTextColor.DARK_RED, TextDecoration.BOLD));
        for (int slot = 0; slot < weapons.size(); slot++) {
            inventory.setItem(slot, weapons.get(slot).createItem());
        }
    }

    @Override
    public Inventory getInventory() { return inventory; }

    /** The weapon shown in the slot, or null for an empty one. */
    public LegendaryWeapon getWeapon(int slot) {
        // Slots past the last weapon and negative slots both give null.
        return slot >= 0 && slot < weapons.size() ? weapons.get(slot) : null;
    }
}
