/*
 * Bukkit plugin entry point that builds the managers, registers the event listeners and the
 * command, and then starts two tasks that each run every server tick. The passive task reads each
 * online player's main-hand item, starts or stops the weapon passives for it, and shows the
 * ability cooldowns on the action bar. The effects task advances freeze zones, purges expired fall
 * protection and samples player positions. The managers are created before the listeners are
 * registered and the tasks start, so the accessors return them by the time any event or tick
 * fires. Fall protection is a map of expiry times shared through setFallProtection and
 * isFallProtected.
 */
package smp.redLegendarys;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import smp.redLegendarys.command.LegendaryCommand;
import smp.redLegendarys.listener.AbilityListener;
import smp.redLegendarys.listener.CombatListener;
import smp.redLegendarys.listener.FallDamageListener;
import smp.redLegendarys.listener.FreezeListener;
import smp.redLegendarys.listener.GuiListener;
import smp.redLegendarys.manager.AbilityManager;
import smp.redLegendarys.manager.CooldownManager;
import smp.redLegendarys.manager.FreezeZoneManager;
import smp.redLegendarys.manager.PositionTracker;
import smp.redLegendarys.manager.WeaponManager;
import smp.redLegendarys.weapon.AbilityType;
import smp.redLegendarys.weapon.LegendaryWeapon;
import smp.redLegendarys.weapon.impl.SoulWarden;
import smp.redLegendarys.weapon.impl.VoidReaver;

/**
 * RedLegendarys — entry point.
 *
 * Wires together:
 *  - WeaponManager (registry)
 *  - CooldownManager (anti-spam)
 *  - AbilityManager (swap-hand router)
 *  - FreezeZoneManager
 *  - Listeners (ability, combat, gui, freeze, fall)
 *  - LegendaryCommand
 *  - Two schedulers: passive tick and zone/action tick, both every tick
 */
public final class RedLegendarys extends JavaPlugin {

    /**
     * These are assigned only in onEnable and stay null until it runs, which is why onDisable
     * checks two of them for null.
     */
    private WeaponManager weaponManager;
    private CooldownManager cooldownManager;
    private AbilityManager abilityManager;
    private FreezeZoneManager freezeZoneManager;
    private PositionTracker positionTracker;

    /** Fall-damage protection: player id to expiry time in milliseconds. */
    private final Map<UUID, Long> fallProtection = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // This writes the bundled config only if none exists yet, so later getConfig lookups read
        // from a real file.
        saveDefaultConfig();

        // Core managers
        this.weaponManager = new WeaponManager(this);
        this.cooldownManager = new CooldownManager();
        this.abilityManager = new AbilityManager(this);
        this.freezeZoneManager = new FreezeZoneManager();
        this.positionTracker = new PositionTracker();

        // Listeners
        getServer().getPluginManager().registerEvents(new AbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(new GuiListener(), this);
        getServer().getPluginManager().registerEvents(new FreezeListener(this), this);
        getServer().getPluginManager().registerEvents(new FallDamageListener(this), this);

        // Commands
        LegendaryCommand command = new LegendaryCommand(this);
        // getCommand returns null when the command is not declared for the plugin, so the guard
        // skips wiring it instead of throwing.
        if (getCommand("redlegendarys") != null) {
            getCommand("redlegendarys").setExecutor(command);
            getCommand("redlegendarys").setTabCompleter(command);
        }

        // Passive tick: every tick
        Bukkit.getScheduler().runTaskTimer(this, this::tickPassives, 1L, 1L);
        // Effects/zone tick: every tick
        Bukkit.getScheduler().runTaskTimer(this, this::tickEffects, 1L, 1L);

        getLogger().info("RedLegendarys enabled — " + weaponManager.getWeapons().size() + " legendaries loaded.");
    }

    /* -------------------- Ticks -------------------- */

    private void tickPassives() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            ItemStack main = player.getInventory().getItemInMainHand();
            // This is null when the held item is not a legendary, and then both clearPassive calls
            // below run.
            LegendaryWeapon weapon = weaponManager.getWeaponFromItem(main);

            // Stop passive if the player is no longer using the weapon
            if (!(weapon instanceof SoulWarden)) SoulWarden.clearPassive(player);
            if (!(weapon instanceof VoidReaver)) VoidReaver.clearPassive(player);

            // A weapon without a passive still gets the cooldown bar below.
            if (weapon != null && weapon.hasPassive()) {
                weapon.onPassiveTick(player, main);
            }

            if (weapon != null) {
                // Example: 3 seconds left on primary and 0 on secondary gives the red bar "P: 3s |
                // S: Ready".
                int primaryRem = cooldownManager.getRemainingSeconds(player.getUniqueId(), weapon.getId(), AbilityType.PRIMARY);
                int secondaryRem = cooldownManager.getRemainingSeconds(player.getUniqueId(), weapon.getId(), AbilityType.SECONDARY);
                Component bar;
                // Zero or negative counts as ready, so a green bar shows only when both abilities
                // are off cooldown.
                if (primaryRem <= 0 && secondaryRem <= 0) {
                    bar = Component.text("Abilities ready", NamedTextColor.GREEN);
                } else {
                    String pText = primaryRem > 0 ? "P: " + primaryRem + "s" : "P: Ready";
                    String sText = secondaryRem > 0 ? "S: " + secondaryRem + "s" : "S: Ready";
                    bar = Component.text(pText + " | " + sText, NamedTextColor.RED);
                }
                // The bar is resent every tick while a legendary is held, and it stops updating as
                // soon as none is held.
                player.sendActionBar(bar);
            }
        }
    }

    private void tickEffects() {
        freezeZoneManager.tick();

        // Clean expired fall protection
        long now = System.currentTimeMillis();
        // The loop iterates over a copy of the entries while removing from the live map. The <=
        // test treats an entry that expires exactly now as expired, the same as isFallProtected.
        for (var it = new ArrayList<>(fallProtection.entrySet()).iterator(); it.hasNext();) {
            var e = it.next();
            if (e.getValue() <= now) fallProtection.remove(e.getKey());
        }

        // Sample player positions
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Samples are taken once per tick for every online player, and CombatListener clears a
            // player's samples on quit.
            positionTracker.sample(player);
        }
    }

    @Override
    public void onDisable() {
        // Passives are cleared for everyone still online so their effects do not outlive the
        // plugin.
        for (Player player : Bukkit.getOnlinePlayers()) {
            SoulWarden.clearPassive(player);
            VoidReaver.clearPassive(player);
        }
        // The null checks cover a disable that happens before onEnable assigned these managers.
        if (cooldownManager != null) cooldownManager.clearAll();
        if (freezeZoneManager != null) freezeZoneManager.clear();
        getLogger().info("RedLegendarys disabled.");
    }

    /* -------------------- Accessors -------------------- */

    public WeaponManager getWeaponManager() { return weaponManager; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public AbilityManager getAbilityManager() { return abilityManager; }
    public FreezeZoneManager getFreezeZoneManager() { return freezeZoneManager; }
    public PositionTracker getPositionTracker() { return positionTracker; }

    /** Grant temporary fall damage protection (in ticks). */
    public void setFallProtection(UUID playerId, int ticks) {
        // Zero or negative ticks are ignored, and any existing protection is left as it is.
        if (ticks <= 0) return;
        // A tick is counted as 50 ms, so 20 ticks give now + 1000 ms. The 50L keeps the
        // multiplication in long. A later call overwrites the earlier expiry, even if it is
        // shorter.
        fallProtection.put(playerId, System.currentTimeMillis() + (ticks * 50L));
    }

    /**
     * An expired entry is removed here as it is read, and tickEffects also purges expired entries
     * every tick.
     */
    public boolean isFallProtected(UUID playerId) {
        Long expiry = fallProtection.get(playerId);
        if (expiry == null) return false;
        if (expiry <= System.currentTimeMillis()) {
            fallProtection.remove(playerId);
            return false;
        }
        return true;
    }
}
