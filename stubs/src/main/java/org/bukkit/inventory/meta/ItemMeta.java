// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private boolean unbreakable;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new HashMap<>();
    private PersistentDataContainer container = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public boolean isUnbreakable() { return unbreakable; }
    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags); }
    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    /**
     * Here ignoreLevelRestriction is ignored and re-adding an enchantment at a new level returns
     * false, while Bukkit refuses out-of-range levels unless told otherwise and returns true
     * whenever the level changes.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }

    public PersistentDataContainer getPersistentDataContainer() { return container; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new HashMap<>(enchants);
            copy.container = container.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
