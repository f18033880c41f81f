// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Registered @EventHandler methods, called by priority; and the permission defaults plugins declare. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {}

    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are registered here; Bukkit also registers the listener class's own
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            // Bukkit logs a bad handler signature as an error; this stub skips it silently.
            if (annotation == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
        handlers.sort(Comparator.comparing(h -> h.annotation().priority()));
    }

    public void unregisterAll(Plugin plugin) { handlers.removeIf(h -> h.plugin() == plugin); }

    /** Runs the handlers whose parameter takes the event; once it is cancelled, ignoreCancelled ones are skipped. */
    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (event.isCancelled() && h.annotation().ignoreCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().log("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + h.plugin().getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void setPermissionDefault(String permission, String def) { permissionDefaults.put(permission, def); }

    /** A node plugin.yml does not declare defaults to op, as in Bukkit. */
    public String getPermissionDefault(String permission) { return permissionDefaults.getOrDefault(permission, "op"); }
}
