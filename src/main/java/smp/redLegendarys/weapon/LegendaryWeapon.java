package smp.redLegendarys.weapon;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

import smp.redLegendarys.RedLegendarys;

/**
 * Base for each legendary weapon; subclasses supply identity, item look, cooldowns and the two
 * abilities.
 */
public abstract class LegendaryWeapon {

    protected final RedLegendarys plugin;

    protected LegendaryWeapon(RedLegendarys plugin) {
        this.plugin = plugin;
    }

    /**
     * Each weapon needs its own id; the subclasses also use it as their config key.
     */
    public abstract String getId();
    public abstract Component getDisplayName();
    public abstract Material getMaterial();
    public abstract List<Component> getLore();

    /**
     * Cooldowns are in whole seconds; the subclasses read them from config on each call, so
     * edits apply without a restart.
     */
    public abstract int getPrimaryCooldownSeconds();
    public abstract int getSecondaryCooldownSeconds();

    /** Returns true if the ability successfully activated. */
    public abstract boolean castPrimary(Player player, ItemStack item);

    /** Returns true if the ability successfully activated. */
    public abstract boolean castSecondary(Player player, ItemStack item);

    /**
     * Hook for an alternate "reactivation" of an ability. Return true if it
     * handled the input; the default does nothing.
     */
    public boolean tryReactivate(Player player, ItemStack item, AbilityType type) { return false; }

    /**
     * Only weapons returning true here are meant to receive onPassiveTick calls.
     */
    public boolean hasPassive() { return false; }
    public void onPassiveTick(Player player, ItemStack item) { }

    public void onHit(Player attacker, EntityDamageByEntityEvent event, ItemStack item) { }

    /**
     * Item building is left to the weapon manager so every weapon item is made the same way.
     */
    public ItemStack createItem() {
        return plugin.getWeaponManager().createWeaponItem(this);
    }
}
