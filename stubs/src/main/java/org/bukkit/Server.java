// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: one flat world, the online players, the plugin manager and the scheduler. Each tick runs
 * the due tasks, then moves living entities by their velocity with gravity and drag, landing on solid
 * blocks; a player's move goes through PlayerMoveEvent.
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<World> worlds = new ArrayList<>(List.of(new World("world")));
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private final PrintStream echo;

    /** A server whose console lines are kept and, unless echo is null, printed there. */
    public Server(PrintStream echo) {
        this.echo = echo;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public List<World> getWorlds() { return new ArrayList<>(worlds); }
    /**
     * Returns a snapshot copy here; Bukkit documents getOnlinePlayers as an unmodifiable view that
     * follows players joining and leaving.
     */
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players); }

    public Player getPlayerExact(String name) {
        for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The console so far. */
    public List<String> getOutput() { return output; }

    public void log(String line) {
        output.add(line);
        if (echo != null) echo.println(line);
    }

    public Player join(String name, Location location, boolean op) {
        Player player = new Player(name, location, op);
        players.add(player);
        location.getWorld().addEntity(player);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.setOnline(false);
        player.remove();
    }

    /** Reads plugin.yml through the loader, creates its main class (data folder pluginsFolder/name) and
     * registers its permission defaults. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("No plugin.yml");
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = Class.forName((String) description.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, (String) description.get("name")), loader);
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, settings) -> pluginManager.setPermissionDefault(node.toString(),
                    String.valueOf(((Map<String, Object>) settings).getOrDefault("default", "op"))));
        }
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        log("[" + plugin.getName() + "] Enabling " + plugin.getName());
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        log("[" + plugin.getName() + "] Disabling " + plugin.getName());
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    private PluginCommand findCommand(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label.toLowerCase());
            if (command != null) return command;
        }
        return null;
    }

    /** Runs "label args..." as the sender; a false result shows the usage line. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand command = findCommand(parts[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // Here dispatchCommand returns nothing; Bukkit's returns whether a command was found and
        // run.
        if (!command.getExecutor().onCommand(sender, command, parts[0], args)) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", parts[0]), NamedTextColor.RED));
        }
    }

    /** The completions for a partial "label args..." line; the last argument may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        int space = line.indexOf(' ');
        PluginCommand command = space < 0 ? null : findCommand(line.substring(0, space));
        if (command == null || command.getTabCompleter() == null) return List.of();
        String[] args = line.substring(space + 1).split(" ", -1);
        List<String> result = command.getTabCompleter().onTabComplete(sender, command, line.substring(0, space), args);
        return result == null ? List.of() : result;
    }

    /** Moves the player unless a listener cancels the PlayerMoveEvent; true when moved. */
    public boolean move(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to.clone());
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        // Goes to the location passed in, not the event's destination, so a listener that sets a
        // new destination has no effect here. On Bukkit the player ends up at the event's
        // destination.
        player.teleport(to);
        return true;
    }

    public void tick() {
        scheduler.tick();
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) {
                entity.tick();
                if (entity instanceof LivingEntity living && !living.isDead()
                        && !(entity instanceof Mob mob && !mob.hasAI())) {
                    applyVelocity(living);
                }
            }
        }
    }

    private void applyVelocity(LivingEntity entity) {
        Vector v = entity.getVelocity();
        Location from = entity.getLocation();
        boolean grounded = from.clone().subtract(0, 0.01, 0).getBlock().getType().isSolid();
        if (grounded && v.lengthSquared() < 1.0E-4) {
            entity.setVelocity(new Vector(0, 0, 0));
            return;
        }
        Location to = from.clone().add(v);
        boolean landed = to.getBlock().getType().isSolid();
        // Any solid block at the destination lifts the entity onto its top, even a block entered
        // from the side, and nothing between from and to is checked. Minecraft stops movement at
        // any block face the entity runs into.
        if (landed) to = new Location(to.getWorld(), to.getX(), to.getBlockY() + 1, to.getZ(), to.getYaw(), to.getPitch());
        boolean moved = entity instanceof Player player ? move(player, to) : entity.teleport(to);
        double drag = landed || grounded ? 0.546 : 0.91;
        entity.setVelocity(moved ? new Vector(v.getX() * drag, landed ? 0 : (v.getY() - 0.08) * 0.98, v.getZ() * drag)
                : new Vector(0, 0, 0));
    }
}
