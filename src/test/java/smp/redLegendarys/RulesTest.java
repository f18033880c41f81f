/*
 * Checks the rules the jobs rest on by calling the plugin and its managers directly: cooldown
 * setting, bypass and rounding, failed casts, reactivation during a cooldown, weapon lookup by id
 * and by item tag, position sampling, freeze zone coverage and fall protection timing. Several
 * tests sleep in real time, so their expectations depend on elapsed wall-clock time.
 */
package smp.redLegendarys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import smp.redLegendarys.manager.CooldownManager;
import smp.redLegendarys.manager.FreezeZoneManager;
import smp.redLegendarys.manager.PositionTracker;
import smp.redLegendarys.manager.WeaponManager;
import smp.redLegendarys.weapon.AbilityType;
import smp.redLegendarys.weapon.LegendaryWeapon;

/** The rules and error paths the jobs rest on: cooldowns, ability order, weapon lookup, history, freeze zones, fall protection. */
class RulesTest extends ServerTestBase {

    @Test
    void cooldownBypassRoundingAndNonPositiveSeconds() throws InterruptedException {
        CooldownManager cooldowns = plugin.getCooldownManager();
        UUID id = steve.getUniqueId();
        // A 2 s primary cooldown, used for the bypass checks and for the rounding check at the
        // end.
        cooldowns.setCooldown(id, "crimson_fang", AbilityType.PRIMARY, 2);

        // toggleBypass returns the new state: the first call turns it on, the second turns it off.
        assertTrue(cooldowns.toggleBypass(id));
        assertFalse(cooldowns.isOnCooldown(id, "crimson_fang", AbilityType.PRIMARY));
        assertFalse(cooldowns.toggleBypass(id));
        assertTrue(cooldowns.isOnCooldown(id, "crimson_fang", AbilityType.PRIMARY));
        // setBypass sets the state outright, with the same effect on isOnCooldown.
        cooldowns.setBypass(id, true);
        assertFalse(cooldowns.isOnCooldown(id, "crimson_fang", AbilityType.PRIMARY));
        cooldowns.setBypass(id, false);
        assertTrue(cooldowns.isOnCooldown(id, "crimson_fang", AbilityType.PRIMARY));

        cooldowns.setCooldown(id, "crimson_fang", AbilityType.SECONDARY, 5);
        // Zero and negative seconds must not replace the running 5 s cooldown.
        cooldowns.setCooldown(id, "crimson_fang", AbilityType.SECONDARY, 0);
        cooldowns.setCooldown(id, "crimson_fang", AbilityType.SECONDARY, -3);
        assertEquals(5, cooldowns.getRemainingSeconds(id, "crimson_fang", AbilityType.SECONDARY));

        Thread.sleep(600);
        // About 1.4 s left: rounded up it reads 2, where rounding down or to nearest would read 1.
        assertEquals(2, cooldowns.getRemainingSeconds(id, "crimson_fang", AbilityType.PRIMARY));
    }

    @Test
    void failedCastStartsNoCooldownAndCooldownOrMissingWeaponIsReported() {
        // Called with an empty hand, activation only reports the missing weapon.
        plugin.getAbilityManager().activate(steve, AbilityType.PRIMARY);
        assertTrue(said("Hold a legendary weapon to use abilities."));

        give("crimson_fang");
        // The sneaking secondary needs a target, and with none in sight no cooldown may start.
        run("sneak", "swap");
        assertTrue(said("No target in sight."));
        assertFalse(plugin.getCooldownManager().isOnCooldown(steve.getUniqueId(), "crimson_fang", AbilityType.SECONDARY));

        LivingEntity zombie = zombie(0.5, 0, 3);
        run("swap");
        // The primary lands one 22-damage hit; the next swap is refused with 16 s left and adds no
        // hit.
        assertEquals(List.of(22.0), hitsOn(zombie));
        run("swap");
        assertTrue(said("Ability ready in 16s"));
        assertEquals(List.of(22.0), hitsOn(zombie));
    }

    @Test
    void reactivationGoesThroughWhileOnCooldown() {
        give("umbral_knives");
        run("swap", "wait 3");
        // The first primary has started its cooldown, yet the next swap goes through as a
        // reactivation.
        assertTrue(plugin.getCooldownManager().isOnCooldown(steve.getUniqueId(), "umbral_knives", AbilityType.PRIMARY));

        run("swap");
        assertTrue(said("Void Pearl — mid-air teleport"));
        assertFalse(said("Ability ready in"));
        assertTrue(steve.getLocation().getZ() > 3, "warped to the pearl ahead: " + steve.getLocation());
    }

    @Test
    void weaponLookupIgnoresCaseAndNeedsTheTag() {
        WeaponManager weapons = plugin.getWeaponManager();
        LegendaryWeapon fang = weapons.getWeapon("crimson_fang");
        assertNotNull(fang);
        // Lookup ignores case and returns the same instance.
        assertSame(fang, weapons.getWeapon("Crimson_FANG"));
        assertNull(weapons.getWeapon("excalibur"));

        ItemStack plain = new ItemStack(Material.NETHERITE_SWORD);
        assertFalse(weapons.isLegendary(plain));
        ItemMeta meta = plain.getItemMeta();
        meta.displayName(Component.text("Crimson Fang"));
        plain.setItemMeta(meta);
        // A matching display name alone is not enough; only an item built by createWeaponItem is
        // recognised.
        assertNull(weapons.getWeaponFromItem(plain));
        assertSame(fang, weapons.getWeaponFromItem(weapons.createWeaponItem(fang)));
    }

    @Test
    void positionsAreSampledEvery250MsAndTheOldestAnswersOlderLookups() throws InterruptedException {
        PositionTracker tracker = plugin.getPositionTracker();
        UUID id = steve.getUniqueId();
        tracker.sample(steve);
        steve.teleport(at(5.5, 0, 0.5));
        // Fifty samples inside the same 250 ms window are all skipped, so the latest entry still
        // shows x 0.5.
        for (int i = 0; i < 50; i++) tracker.sample(steve);
        assertEquals(0.5, tracker.getLocationAgo(id, 0).getX());

        Thread.sleep(260);
        steve.teleport(at(9.5, 0, 0.5));
        // After 260 ms the next sample is kept.
        tracker.sample(steve);
        assertEquals(9.5, tracker.getLocationAgo(id, 0).getX());
        // A lookup older than the whole history returns the oldest entry, at x 0.5.
        assertEquals(0.5, tracker.getLocationAgo(id, 5000).getX());
    }

    @Test
    void freezeZoneCoversItsColumnButNotItsOwnerAndReleasesMobs() throws InterruptedException {
        FreezeZoneManager zones = plugin.getFreezeZoneManager();
        Mob above = (Mob) zombie(2.5, 60, 0.5);
        Mob outside = (Mob) zombie(3.0, 0, 3.0);
        // A zone of radius 3 around x 0.5, z 0.5, lasting 200 ms and owned by Steve.
        zones.addZone(at(0.5, 0, 0.5), 3.0, 200, steve.getUniqueId());
        zones.tick();

        // The zombie at y 60 is 2 blocks away horizontally, so height does not matter; the one at
        // x 3, z 3 is about 3.54 away and stays free.
        assertTrue(zones.isFrozen(above.getUniqueId()));
        assertFalse(above.hasAI());
        assertFalse(zones.isFrozen(outside.getUniqueId()));
        assertTrue(outside.hasAI());
        assertFalse(zones.isFrozen(steve.getUniqueId()));

        // After 500 ms the 200 ms zone has ended, and the next tick restores the zombie's AI.
        Thread.sleep(500);
        zones.tick();
        assertFalse(zones.isFrozen(above.getUniqueId()));
        assertTrue(above.hasAI());
    }

    @Test
    void fallProtectionIgnoresZeroTicksAndExpires() throws InterruptedException {
        UUID id = steve.getUniqueId();
        plugin.setFallProtection(id, 100);
        // A zero-tick call must not cancel the running 100-tick protection.
        plugin.setFallProtection(id, 0);
        assertTrue(plugin.isFallProtected(id));

        plugin.setFallProtection(id, 2);
        assertTrue(plugin.isFallProtected(id));
        // Two ticks are 100 ms, so the protection has expired after 150 ms.
        Thread.sleep(150);
        assertFalse(plugin.isFallProtected(id));
    }
}
