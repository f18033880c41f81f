/*
 * Drives each user-facing job of the plugin end to end: giving, the GUI, cooldown bypass, config
 * reload, tab completion, the action bar, passives, hits, offhand blocking, freeze zones and
 * grapple fall protection. Each test issues scripted actions through run, checks player, entity
 * and manager state, and looks for output lines with said. weaponIn reads which legendary sits in
 * a slot. setConfig edits config.yml and then issues the reload command.
 */
package smp.redLegendarys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import smp.redLegendarys.gui.LegendaryGui;
import smp.redLegendarys.weapon.AbilityType;

/** One test a job of the plugin, as a player drives it through the stand-in server. */
class JobsTest extends ServerTestBase {

    /**
     * Maps the item in a slot back to its weapon through the weapon manager, giving null when the
     * slot holds no tagged legendary.
     */
    private String weaponIn(Player player, int slot) {
        var weapon = plugin.getWeaponManager().getWeaponFromItem(player.getInventory().getItem(slot));
        return weapon == null ? null : weapon.getId();
    }

    private void setConfig(String from, String to) throws Exception {
        Path config = pluginsFolder.resolve("RedLegendarys/config.yml");
        // A plain text replace: if from is not found, the file is rewritten unchanged and the test
        // goes on with the old value.
        Files.writeString(config, Files.readString(config).replace(from, to));
        // Edits on disk take effect only through the reload command.
        run("/redlegendarys reload");
    }

    @Test
    void loadsFromPluginYmlAndDisablesCleanly() {
        assertTrue(Files.isRegularFile(pluginsFolder.resolve("RedLegendarys/config.yml")));
        // The count in the enable message matches the nine weapons checked below.
        assertTrue(said("RedLegendarys enabled — 9 legendaries loaded."));
        assertEquals(9, plugin.getWeaponManager().getWeapons().size());
        assertNotNull(plugin.getCommand("redlegendarys").getExecutor());
        give("soul_warden");
        run("swap", "wait 1");
        // Holding soul_warden after a swap is expected to raise max health from the default 20 to
        // 28.
        assertEquals(28.0, steve.getAttribute(Attribute.MAX_HEALTH).getValue(), 1e-9);

        // Disabling must undo the passive, back to 20, and leave no cooldown, so remaining seconds
        // read 0.
        server.disablePlugin(plugin);
        assertTrue(said("RedLegendarys disabled."));
        assertEquals(20.0, steve.getAttribute(Attribute.MAX_HEALTH).getValue(), 1e-9);
        assertEquals(0, plugin.getCooldownManager().getRemainingSeconds(steve.getUniqueId(), "soul_warden", AbilityType.PRIMARY));
    }

    @Test
    void giveBuildsTheTaggedItem() {
        // The capitalised weapon name still resolves, and the named target receives the item in
        // slot 0.
        run("spawn player Alex 3 0 3", "/redlegendarys give VOID_REAVER Alex");
        Player alex = server.getPlayerExact("Alex");
        ItemStack item = alex.getInventory().getItem(0);
        assertEquals("void_reaver", weaponIn(alex, 0));
        ItemMeta meta = item.getItemMeta();
        assertEquals("Void Reaver", PlainTextComponentSerializer.plainText().serialize(meta.displayName()));
        List<String> lore = meta.lore().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
        assertTrue(lore.containsAll(List.of("Offhand — Primary ability", "Shift + Offhand — Secondary ability",
                "Passive — Active while held")));
        assertTrue(meta.isUnbreakable());
        assertTrue(meta.getItemFlags().containsAll(List.of(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS)));
        assertTrue(said("[Alex] You received Void Reaver"));
    }

    @Test
    void giveRefusesWithARedMessage() {
        // Each refusal path of give in order: unknown weapon, offline player, missing name, and a
        // player without the give permission.
        run("/redlegendarys give nope", "/redlegendarys give thornblade Nobody", "/redlegendarys give",
                "spawn player Alex 3 0 3", "as Alex", "/redlegendarys give thornblade");
        assertTrue(said("[Steve] Unknown weapon: nope"));
        assertTrue(said("[Steve] Player not online: Nobody"));
        assertTrue(said("[Steve] Name a weapon"));
        assertTrue(said("[Alex] No permission to give legendaries."));
        // No refusal may leave an item in either inventory.
        assertNull(steve.getInventory().getItem(0));
        assertNull(server.getPlayerExact("Alex").getInventory().getItem(0));
    }

    @Test
    void guiGivesTheClickedLegendaryToPermittedPlayers() {
        run("/redlegendarys gui");
        LegendaryGui gui = assertInstanceOf(LegendaryGui.class, steve.getOpenInventory().getHolder());
        // Nine weapons fill exactly one row of 9.
        assertEquals(9, gui.getInventory().getSize());
        // Slot 6 holds time_daggers; the click must give it and close the view.
        run("click 6");
        assertEquals("time_daggers", weaponIn(steve, 0));
        assertNull(steve.getOpenInventory());

        // Alex may open the GUI, since gui has no permission check, but clicking slot 6 and then 9
        // must give nothing and leave nothing on the cursor.
        run("spawn player Alex 3 0 3", "as Alex", "/redlegendarys gui", "click 6", "click 9");
        assertTrue(said("[Alex] No permission to take legendaries."));
        assertNull(server.getPlayerExact("Alex").getInventory().getItem(0));
        assertNull(server.getPlayerExact("Alex").getItemOnCursor());
    }

    @Test
    void bypassIgnoresCooldowns() {
        give("soul_warden");
        run("swap", "swap");
        // The second swap meets the 10 s cooldown started by the first.
        assertTrue(said("Ability ready in 10s"));
        // Clearing the output means said below only sees messages from this point on.
        server.getOutput().clear();
        run("/redlegendarys bypass on", "swap");
        assertTrue(said("Cooldown bypass on."));
        // With bypass on, the swap reports no remaining cooldown.
        assertFalse(said("Ability ready in"));
        // A bare bypass toggles back off, so the cooldown message returns.
        run("/redlegendarys bypass", "swap");
        assertTrue(said("Cooldown bypass off."));
        assertTrue(said("Ability ready in"));
    }

    @Test
    void reloadAppliesAChangedCooldownAtOnce() throws Exception {
        // Lowers the primary cooldown from 8 to 3 seconds before any cast; the next swap must
        // start 3, not 8.
        setConfig("primary-cooldown: 8", "primary-cooldown: 3");
        assertTrue(said("config reloaded"));
        give("crimson_fang");
        run("swap");
        assertEquals(3, plugin.getCooldownManager().getRemainingSeconds(steve.getUniqueId(), "crimson_fang", AbilityType.PRIMARY));
    }

    @Test
    void tabCompletesWhatFits() {
        run("spawn player Alex 3 0 3");
        // Steve is offered all four sub-commands, in the order onTabComplete adds them.
        assertEquals(List.of("give", "gui", "bypass", "reload"), server.tabComplete(steve, "redlegendarys "));
        assertEquals(List.of("storm_pierce", "soul_warden", "soul_wand"), server.tabComplete(steve, "redlegendarys give s"));
        assertEquals(List.of("Alex"), server.tabComplete(steve, "redlegendarys give thornblade a"));
        assertEquals(List.of("on", "off"), server.tabComplete(steve, "redlegendarys bypass "));
        // Alex lacks both the give and admin permissions, which leaves only gui.
        assertEquals(List.of("gui"), server.tabComplete(server.getPlayerExact("Alex"), "redlegendarys "));
    }

    @Test
    void actionBarShowsTheHeldLegendarysCooldowns() {
        give("thornblade");
        run("wait 1");
        assertTrue(said("[Steve action bar] Abilities ready"));
        // After the sneaking cast, the action bar shows the primary ready and 14 s left on the
        // secondary.
        run("sneak", "look 0 30", "swap", "wait 1");
        assertTrue(said("[Steve action bar] P: Ready | S: 14s"));
    }

    @Test
    void passivesRunWhileHeldAndClearOnSwitchAndQuit() {
        give("inferno_scythe");
        give("void_reaver");
        run("wait 1");
        // Holding inferno_scythe for a tick must grant fire resistance.
        assertNotNull(steve.getPotionEffect(org.bukkit.potion.PotionEffectType.FIRE_RESISTANCE));
        run("slot 1", "wait 1");
        // void_reaver in slot 1 raises attack speed from 4.0 to 4.8, and switching away or
        // quitting must restore 4.0.
        assertEquals(4.8, steve.getAttribute(Attribute.ATTACK_SPEED).getValue(), 1e-9);
        run("slot 0");
        assertEquals(4.0, steve.getAttribute(Attribute.ATTACK_SPEED).getValue(), 1e-9);
        run("slot 1", "wait 1", "quit");
        assertEquals(4.0, steve.getAttribute(Attribute.ATTACK_SPEED).getValue(), 1e-9);
    }

    @Test
    void hitsWithALegendaryAreRaisedAndHandedToTheWeapon() {
        give("crimson_fang");
        LivingEntity zombie = zombie(0.5, 0, 2);
        steve.setHealth(10);
        run("attack 1", "shoot 2", "attack 14");
        // Hits of 11, 11 and 14 total 36, leaving the zombie at 964, and heal Steve by a quarter
        // of that: 10 + 9 = 19.
        assertEquals(1000 - (11 + 11 + 14), zombie.getHealth(), 1e-9);
        assertEquals(10 + (11 + 11 + 14) * 0.25, steve.getHealth(), 1e-9);
    }

    @Test
    void legendariesCannotReachTheOffhand() {
        give("crimson_fang");
        run("swap", "click 0 swap", "click 0", "click 40", "drag 40");
        // Exactly three of the attempts to move the weapon into offhand slot 40 are reported as
        // cancelled.
        assertEquals(3, server.getOutput().stream().filter(l -> l.endsWith("cancelled")).count());
        assertNull(steve.getInventory().getItemInOffHand());
        // Places the weapon in slot 40 directly, to check that shift-clicking it there is also
        // cancelled and leaves it in place.
        steve.getInventory().setItem(40, steve.getItemOnCursor());
        run("click 40 shift");
        assertTrue(said("[Steve] click cancelled"));
        assertEquals("crimson_fang", weaponIn(steve, 40));
    }

    @Test
    void temporalLockFreezesOthersUntilItEnds() throws Exception {
        // Shortens the freeze to 1 second so the test can wait it out.
        setConfig("freeze-duration: 7", "freeze-duration: 1");
        give("time_daggers");
        run("spawn player Alex 0.5 0 3", "spawn zombie 3.5 0 0.5", "swap", "wait 25");
        Mob zombie = entity("Zombie1");
        assertFalse(zombie.hasAI());
        // Alex, inside the zone, tries to move and to turn; only turning is allowed, so his z
        // stays 3.
        run("as Alex", "move 0 0 8", "look 90 0", "move 0 0 0");
        assertTrue(said("[Alex] cannot move"));
        assertEquals(3.0, server.getPlayerExact("Alex").getLocation().getZ(), 1e-9);
        // The caster is not frozen by their own zone.
        assertFalse(plugin.getFreezeZoneManager().isFrozen(steve.getUniqueId()));

        // The sleep outlasts the 1-second freeze, and the following waits let the expiry take
        // effect for both Alex and the zombie.
        Thread.sleep(1100);
        run("wait 1", "wait 1", "move 0 0 8");
        assertEquals(11.0, server.getPlayerExact("Alex").getLocation().getZ(), 1e-9);
        assertTrue(zombie.hasAI());
    }

    @Test
    void grappleReleaseProtectsFromFallDamage() {
        give("thornblade");
        // Grapple, release with sneak, then fall 10 blocks: protection keeps Steve at full health,
        // 20.
        run("look 0 30", "swap", "wait 2", "sneak", "wait 1", "fall 10");
        assertEquals(20.0, steve.getHealth(), 1e-9);
        run("spawn player Alex 3 0 3", "as Alex", "fall 10");
        // Without a grapple, Alex loses 7 health from the same fall, going from 20 to 13.
        assertEquals(13.0, server.getPlayerExact("Alex").getHealth(), 1e-9);
        // Looking away from the block mid-pull releases the grapple with protection too.
        run("as Steve", "/redlegendarys give thornblade Alex", "as Alex", "look 0 10", "swap", "wait 2",
                "look 0 -90", "wait 1", "fall 10");
        // Looking up at -90 leaves the aimed block, and the hint shows the grapple was released.
        assertTrue(said("Aim at a block/ground to grapple."));
        // Health still at 13 means the fall after the release did no damage.
        assertEquals(13.0, server.getPlayerExact("Alex").getHealth(), 1e-9);
    }

    @Test
    void quitDropsCooldownsHistoryAndPassives() {
        give("soul_warden");
        run("wait 1", "swap");
        assertEquals(28.0, steve.getAttribute(Attribute.MAX_HEALTH).getValue(), 1e-9);
        run("quit");
        // Quitting must clear cooldowns, position history and the max-health passive together.
        assertEquals(0, plugin.getCooldownManager().getRemainingSeconds(steve.getUniqueId(), "soul_warden", AbilityType.PRIMARY));
        assertNull(plugin.getPositionTracker().getLocationAgo(steve.getUniqueId(), 0));
        assertEquals(20.0, steve.getAttribute(Attribute.MAX_HEALTH).getValue(), 1e-9);
    }
}
