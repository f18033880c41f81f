// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** A plugin loaded from its plugin.yml: its data folder, config.yml, declared commands and logger. */
public abstract class JavaPlugin implements Plugin {
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private FileConfiguration config;

    /** Called by the server after it creates the main class. */
    @SuppressWarnings("unchecked")
    public final void init(Server server, Map<String, Object> description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.name = (String) description.get("name");
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((command, settings) -> commands.put(command.toString(), new PluginCommand(command.toString(),
                    String.valueOf(((Map<String, Object>) settings).getOrDefault("usage", "/" + command)))));
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                server.log("[" + name + "] " + (record.getLevel().intValue() > 800 ? record.getLevel() + ": " : "")
                        + record.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    public void onEnable() { }

    public void onDisable() { }

    @Override public String getName() { return name; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }

    /** The command plugin.yml declares under this name, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Loads only the data folder's file, while Bukkit's reloadConfig also sets the jar's
     * config.yml as defaults. Keys missing from the file fall back to those defaults there but
     * give nothing here.
     */
    public void reloadConfig() { config = FileConfiguration.load(new File(dataFolder, "config.yml")); }

    /** Copies the jar's config.yml into the data folder unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Could not save config.yml", e);
        }
    }
}
