package smp.redLegendarys;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plugin as the stand-in server does (plugin.yml, its main class, onEnable) with Steve, an op,
 * at the origin, and records the damage dealt.
 */
abstract class ServerTestBase {

    @TempDir
    Path pluginsFolder;

    Server server;
    StandInServer input;
    RedLegendarys plugin;
    Player steve;
    World world;
    /** Each damage event with the amount it was dealt, before any listener of the plugin changed it. */
    final List<Map.Entry<EntityDamageEvent, Double>> damage = new ArrayList<>();

    @BeforeEach
    void startServer() throws Exception {
        // With no echo, console lines are only kept, for said() to search.
        server = new Server(null);
        input = new StandInServer(server, false);
        // The temporary folder is new for each test, so no data folder carries over from an
        // earlier test.
        plugin = (RedLegendarys) server.loadPlugin(getClass().getClassLoader(), pluginsFolder.toFile());
        server.enablePlugin(plugin);
        steve = input.actor();
        world = server.getWorlds().get(0);
        server.getPluginManager().registerEvents(new Listener() {
            // LOWEST runs before the plugin's own listeners, so the amount is read before they
            // change it. hitsOn returns this stored Double, not the live event's value.
            @EventHandler(priority = EventPriority.LOWEST)
            public void record(EntityDamageEvent event) { damage.add(Map.entry(event, event.getDamage())); }
        }, plugin);
    }

    @AfterEach
    void stopServer() {
        // This also cancels the plugin's tasks and unregisters its listeners, including the
        // recorder, since that was registered under the plugin.
        server.disablePlugin(plugin);
    }

    void run(String... lines) {
        for (String line : lines) input.run(line);
    }

    /** The entity of that name in the world. */
    <T extends Entity> T entity(String name) {
        for (Entity e : world.getEntities()) {
            if (e.getName().equals(name)) {
                // The cast is unchecked: a wrong T fails only at the caller's assignment, with a
                // ClassCastException.
                @SuppressWarnings("unchecked") T found = (T) e;
                return found;
            }
        }
        throw new AssertionError("no entity " + name);
    }

    /** A zombie at the point, with health enough to take many hits. */
    LivingEntity zombie(double x, double y, double z) {
        run("spawn zombie " + x + " " + y + " " + z);
        // This takes the newest entity, so it relies on the spawn adding the zombie at the end of
        // the world's list.
        LivingEntity zombie = (LivingEntity) world.getEntities().get(world.getEntities().size() - 1);
        // 980 on top of a base of 20 makes the max 1000, so the health set below does not exceed
        // it.
        zombie.getAttribute(Attribute.MAX_HEALTH).addModifier(new AttributeModifier(
                NamespacedKey.fromString("test:tough"), 980, AttributeModifier.Operation.ADD_NUMBER));
        zombie.setHealth(1000);
        return zombie;
    }

    /** The amounts of damage dealt to the entity, in order, as the dealer passed them. */
    List<Double> hitsOn(Entity entity) {
        List<Double> hits = new ArrayList<>();
        for (Map.Entry<EntityDamageEvent, Double> hit : damage) {
            // This compares identity, not equals: only events on this very entity count.
            if (hit.getKey().getEntity() == entity) hits.add(hit.getValue());
        }
        return hits;
    }

    boolean said(String text) {
        // This searches the whole console since the server started, so text from an earlier step
        // also matches.
        return server.getOutput().stream().anyMatch(line -> line.contains(text));
    }

    void give(String weapon) {
        run("/redlegendarys give " + weapon);
    }

    Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }
}
