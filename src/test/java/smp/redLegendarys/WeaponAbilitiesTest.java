/*
 * Drives each legendary through scripted console input on the server that ServerTestBase starts
 * fresh for every test. It judges each one by the recorded damage, potion effects, velocities,
 * positions and console lines. A test gives the weapon by command, spawns tough zombies along +z
 * (the way yaw 0 faces), casts with swap (after sneak for the secondary) and advances time with
 * wait. hitsOn keeps every hit since the server started, so a later check on an entity repeats its
 * earlier hits and the steps within a test must stay in order.
 */
package smp.redLegendarys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * Both abilities of each legendary as the server drives them: F casts the primary, Shift+F the
 * secondary; figures are those of the default config.yml.
 */
class WeaponAbilitiesTest extends ServerTestBase {

    /**
     * The count is checked before the amounts, so a missing or extra hit fails with the whole list
     * in the message. With no expected values this asserts that the entity was never hit.
     */
    private void assertHits(Entity entity, double... expected) {
        List<Double> hits = hitsOn(entity);
        assertEquals(expected.length, hits.size(), "hits on " + entity.getName() + ": " + hits);
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], hits.get(i), 1e-6);
    }

    private void assertEffect(LivingEntity entity, PotionEffectType type, int amplifier, int duration) {
        PotionEffect effect = entity.getPotionEffect(type);
        assertEquals(amplifier, effect.getAmplifier(), type + " amplifier");
        assertEquals(duration, effect.getDuration(), type + " duration");
    }

    private void assertVector(double x, double y, double z, Vector actual) {
        assertEquals(x, actual.getX(), 1e-6);
        assertEquals(y, actual.getY(), 1e-6);
        assertEquals(z, actual.getZ(), 1e-6);
    }

    /**
     * Only the coordinates are compared; yaw, pitch and world are not checked.
     */
    private void assertAt(double x, double y, double z, Location actual) {
        assertVector(x, y, z, actual.toVector());
    }

    @Test
    void crimsonFang() {
        give("crimson_fang");
        LivingEntity zombie = zombie(0.5, 0, 3);
        run("swap");
        assertVector(0, 0.25, 1.8, steve.getVelocity());
        assertHits(zombie, 13.2);
        assertVector(0, 0.35, 0.8, zombie.getVelocity());

        // Lowered so that the healing from the secondary can be read off as a sum starting at 4.
        steve.setHealth(4);
        // Yaw 180 turns the sight to -z, away from the zombie, so the first secondary only reports
        // that it has no target. Turning back to yaw 0 lets the next one land its 22.0 hit.
        run("sneak", "look 180 0", "swap");
        assertTrue(said("No target in sight."));
        run("look 0 0", "swap");
        assertHits(zombie, 13.2, 22.0);
        assertEffect(zombie, PotionEffectType.WITHER, 1, 60);
        // 4 from Hemorrhage on top of the 5.5 lifesteal of the 22.0 hit.
        assertEquals(4 + 5.5 + 4, steve.getHealth(), 1e-6);
    }

    @Test
    void infernoScythe() {
        give("inferno_scythe");
        LivingEntity zombie = zombie(0.5, 0, 2.9);
        run("swap");
        // Three of the eight samples (2.1, 2.9 and 3.7 ahead of z 0.5) lie within 1.5 of its middle.
        assertHits(zombie, 11.0, 11.0, 11.0);
        assertEquals(80, zombie.getFireTicks());

        // Eleven ticks after the secondary the zombie still has only the three primary hits; the
        // 26.4 hit arrives with the twelfth tick.
        run("sneak", "swap", "wait 11");
        assertEquals(3, hitsOn(zombie).size());
        run("wait 1");
        assertHits(zombie, 11.0, 11.0, 11.0, 26.4);
        // Set to 120 by the task, then one counted off by the same tick.
        assertEquals(119, zombie.getFireTicks());
    }

    @Test
    void voidReaver() {
        give("void_reaver");
        LivingEntity zombie = zombie(0.5, 0, 6.5);
        LivingEntity outside = zombie(6.5, 0, 6.5);
        run("swap");
        assertVector(0, 0.35, -1.1, zombie.getVelocity());
        // The zombie 6 blocks to the side of the line of sight takes no hit from the primary.
        assertHits(outside);

        // After the secondary Steve stands at z 5.0, 1.5 short of the zombie at 6.5.
        run("sneak", "swap");
        assertAt(0.5, 0, 5.0, steve.getLocation());
        assertHits(zombie, 8.8, 17.6);
    }

    @Test
    void stormPierce() {
        give("storm_pierce");
        LivingEntity first = zombie(0.5, 0, 6);
        LivingEntity second = zombie(0.5, 0, 11);
        LivingEntity third = zombie(0.5, 0, 15);
        LivingEntity fourth = zombie(0.5, 0, 18);
        run("swap");
        // Damage falls by 2.2 for each zombie pierced, in the order they stand along the line.
        assertHits(first, 15.4);
        assertHits(second, 13.2);
        assertHits(third, 11.0);

        // Inside the 5-block circle round Steve's block corner (0, 0, 0).
        LivingEntity rained = zombie(0.5, 0, 4);
        // The rained zombie is spawned after the thrust, so all twenty 13.2 hits on it come from
        // the secondary within the 100 waited ticks.
        run("sneak", "swap", "wait 100");
        double[] twenty = new double[20];
        Arrays.fill(twenty, 13.2);
        assertHits(rained, twenty);
        // The fourth zombie, 18 out, has exactly one hit, and 8.8 continues the 2.2 step down from
        // the third's 11.0.
        assertHits(fourth, 8.8);
    }

    @Test
    void stormPierceThrustsOnALeftClickInTheAir() {
        give("storm_pierce");
        LivingEntity far = zombie(0.5, 0, 5.5);
        run("left");
        assertHits(far);
        // A left click in the air misses a zombie at z 5.5 but hits one at z 3.5.
        LivingEntity near = zombie(0.5, 0, 3.5);
        run("left");
        assertHits(near, 11.0);
    }

    @Test
    void soulWarden() {
        give("soul_warden");
        LivingEntity zombie = zombie(0.5, 0, 4);
        steve.setHealth(10);
        run("swap");
        assertHits(zombie, 19.8);
        assertEffect(zombie, PotionEffectType.WEAKNESS, 0, 60);
        assertVector(0, 0.35, 1.1, zombie.getVelocity());
        // The primary heals Steve by 3, from the 10 set above.
        assertEquals(13, steve.getHealth(), 1e-6);

        run("sneak", "swap");
        assertEffect(steve, PotionEffectType.RESISTANCE, 1, 100);
        assertEffect(steve, PotionEffectType.ABSORPTION, 1, 100);
    }

    @Test
    void thornblade() {
        give("thornblade");
        LivingEntity dragged = zombie(0.5, 0, 10);
        LivingEntity spiked = zombie(3.5, 0, 0.5);
        ((Mob) spiked).setAI(false);
        run("swap", "wait 1");
        assertTrue(dragged.getVelocity().getZ() < 0, "pulled toward Steve: " + dragged.getVelocity());
        assertEquals(0, dragged.getVelocity().getX(), 1e-6);

        // Pitch 90 points the sight straight down. The spike hits the zombie 3 blocks to the side
        // on the fifth tick and not before.
        run("look 0 90", "sneak", "swap", "wait 4");
        assertHits(spiked);
        run("wait 1");
        assertHits(spiked, 24.2);
        // 60 ticks, one counted off by the tick that set it.
        assertEffect(spiked, PotionEffectType.POISON, 0, 59);
        // The spiked zombie has AI off, so Server.tick neither applies nor decays its velocity,
        // and the throw can still be read here.
        assertTrue(spiked.getVelocity().getX() > 0, "thrown away from the spike: " + spiked.getVelocity());
        run("wait 95");
        assertEquals(20, hitsOn(spiked).size());
    }

    @Test
    void timeDaggers() {
        give("time_daggers");
        LivingEntity zombie = zombie(0.5, 0, 3);
        run("swap", "wait 20");
        assertTrue(said("Primary ability activated"));
        assertTrue(plugin.getFreezeZoneManager().isFrozen(zombie.getUniqueId()));

        // Steve is moved to 5, 0, 5 before the secondary and is still there after 79 ticks. On the
        // 80th he is returned to 0.5, 0, 0.5, where he stood before that move.
        run("tp 5 0 5", "sneak", "swap", "wait 79");
        assertAt(5, 0, 5, steve.getLocation());
        run("wait 1");
        assertAt(0.5, 0, 0.5, steve.getLocation());
    }

    @Test
    void umbralKnives() {
        give("umbral_knives");
        LivingEntity ahead = zombie(0.5, 0, 8.5);
        LivingEntity behind = zombie(0.5, 0, 12);
        // left and right stand 8 blocks from x 0.5, z 0.5, the same distance as ahead, and 18
        // degrees to either side of straight ahead. behind, 11.5 out on the same line as ahead,
        // must take no hit.
        double side = 8 * Math.sin(Math.toRadians(18));
        double forward = 0.5 + 8 * Math.cos(Math.toRadians(18));
        LivingEntity left = zombie(0.5 + side, 0, forward);
        LivingEntity right = zombie(0.5 - side, 0, forward);
        run("sneak", "swap", "wait 10");
        assertHits(ahead, 30.8);
        assertHits(left, 30.8);
        assertHits(right, 30.8);
        assertHits(behind);

        // The pearl falls below 0.2 on its 14th tick, 1.3 + 14 × 1.35 ahead, passing under a
        // block that stands on the straight launch line.
        run("block 0 2 10 stone", "sneak", "swap", "wait 13");
        assertAt(0.5, 0, 0.5, steve.getLocation());
        run("wait 1");
        assertTrue(steve.getLocation().distance(at(0.5, 0, 20.2)) < 1, "landed at " + steve.getLocation());

        Location from = steve.getLocation();
        run("/redlegendarys bypass on", "swap", "wait 5", "swap");
        // Five ticks of flight from 0.8 ahead of the eyes: 5 × 1.35 on, 0.12 × 5 - 0.035 × 10 up.
        assertAt(from.getX(), from.getY() + 1.62 + 0.25, from.getZ() + 0.8 + 6.75, steve.getLocation());
        run("wait 30");
        // 7.55 is the 0.8 + 6.75 checked above, so after the second swap thirty more ticks carry
        // Steve no further along z.
        assertEquals(from.getZ() + 7.55, steve.getLocation().getZ(), 1e-6);
    }

    @Test
    void soulWand() {
        give("soul_wand");
        LivingEntity zombie = zombie(0.5, 0, 10.5);
        // Moving Steve to z -4.5 right after the cast puts the zombie at 10.5 exactly 15 blocks
        // from him.
        run("swap", "tp 0.5 0 -4.5", "wait 10");
        // 15 from Steve where the bolt strikes.
        assertHits(zombie, (3 + 15 * 0.35) * 2.2);

        run("spawn player Alex 0.5 0 5.5");
        Player alex = entity("Alex");
        // Raises Alex's maximum health by 80, so that the health of 100 set next can be held and
        // five hits of 17.6 (88 in all) leave him alive.
        alex.getAttribute(Attribute.MAX_HEALTH).addModifier(new AttributeModifier(
                NamespacedKey.fromString("test:tough"), 80, AttributeModifier.Operation.ADD_NUMBER));
        alex.setHealth(100);
        // The secondary's first hit on Alex lands on tick 16, with none by tick 15; by tick 100
        // there are five.
        run("sneak", "swap", "wait 15");
        assertHits(alex);
        run("wait 1");
        assertHits(alex, 17.6);
        run("wait 84");
        assertHits(alex, 17.6, 17.6, 17.6, 17.6, 17.6);
        assertEquals(5 / 32.0, alex.getSaturation(), 1e-6);
        // The zombie keeps only the bolt's single hit, so the secondary never reached it.
        assertEquals(1, hitsOn(zombie).size());
    }
}
