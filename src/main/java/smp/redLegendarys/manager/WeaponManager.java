/*
 * Registry of legendary weapons keyed by lowercase id, plus the item tagging that ties an
 * ItemStack to a weapon. createWeaponItem writes the weapon id into the item's persistent data
 * under the "legendary_id" key. getWeaponFromItem reads that tag back and resolves it through the
 * registry. The constructor registers the nine built-in weapons in a fixed order.
 */
package smp.redLegendarys.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.weapon.LegendaryWeapon;
import smp.redLegendarys.weapon.impl.CrimsonFang;
import smp.redLegendarys.weapon.impl.InfernoScythe;
import smp.redLegendarys.weapon.impl.SoulWand;
import smp.redLegendarys.weapon.impl.SoulWarden;
import smp.redLegendarys.weapon.impl.StormPierce;
import smp.redLegendarys.weapon.impl.Thornblade;
import smp.redLegendarys.weapon.impl.TimeDaggers;
import smp.redLegendarys.weapon.impl.UmbralKnives;
import smp.redLegendarys.weapon.impl.VoidReaver;

public class WeaponManager {

    private final RedLegendarys plugin;
    private final NamespacedKey weaponKey;
    /**
     * LinkedHashMap keeps registration order, which getWeapons exposes.
     */
    private final Map<String, LegendaryWeapon> weapons = new LinkedHashMap<>();

    public WeaponManager(RedLegendarys plugin) {
        this.plugin = plugin;
        this.weaponKey = new NamespacedKey(plugin, "legendary_id");
        registerDefaults();
    }

    private void registerDefaults() {
        register(new CrimsonFang(plugin));
        register(new InfernoScythe(plugin));
        register(new VoidReaver(plugin));
        register(new StormPierce(plugin));
        register(new SoulWarden(plugin));
        register(new Thornblade(plugin));
        register(new TimeDaggers(plugin));
        register(new UmbralKnives(plugin));
        register(new SoulWand(plugin));
    }

    /**
     * The key is lowercased; registering an id that already exists replaces the weapon but keeps
     * its original position in iteration order.
     */
    public void register(LegendaryWeapon weapon) {
        weapons.put(weapon.getId().toLowerCase(), weapon);
    }

    /**
     * Case-insensitive lookup; a null id gives null.
     */
    public LegendaryWeapon getWeapon(String id) {
        if (id == null) {
            return null;
        }
        return weapons.get(id.toLowerCase());
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<LegendaryWeapon> getWeapons() {
        return weapons.values();
    }

    public NamespacedKey getWeaponKey() {
        return weaponKey;
    }

    public boolean isLegendary(ItemStack item) {
        return getWeaponFromItem(item) != null;
    }

    /**
     * Returns null for a null item, air, an item without meta, a missing tag, or an id that is not
     * registered.
     */
    public LegendaryWeapon getWeaponFromItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
            return null;
        }
        String id = item.getItemMeta().getPersistentDataContainer()
                .get(weaponKey, PersistentDataType.STRING);
        return getWeapon(id);
    }

    public ItemStack createWeaponItem(LegendaryWeapon weapon) {
        ItemStack item = new ItemStack(weapon.getMaterial());
        ItemMeta meta = item.getItemMeta();

        // Italic is turned off explicitly because the client shows custom names and lore in italic
        // by default.
        meta.displayName(weapon.getDisplayName().decoration(TextDecoration.ITALIC, false));
        // Copies the weapon's lore so the lines added below do not change the list the weapon
        // returned.
        List<Component> lore = new ArrayList<>(weapon.getLore());
        lore.add(Component.empty());
        lore.add(Component.text("Offhand", NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(" — Primary ability", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false)));
        lore.add(Component.text("Shift + Offhand", NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(" — Secondary ability", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false)));
        if (weapon.hasPassive()) {
            lore.add(Component.text("Passive", NamedTextColor.LIGHT_PURPLE)
                    .decoration(TextDecoration.ITALIC, false)
                    .append(Component.text(" — Active while held", NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false)));
        }
        meta.lore(lore);

        // Stores the id in its original case; getWeapon lowercases it on lookup, so the tag still
        // resolves.
        meta.getPersistentDataContainer().set(weaponKey, PersistentDataType.STRING, weapon.getId());
        meta.setUnbreakable(true);
        // Hides attribute, unbreakable and enchantment lines so the tooltip shows only the custom
        // lore.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);

        item.setItemMeta(meta);
        return item;
    }
}
