// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A namespace:key pair, equal by value. */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "ns:key" or "key" (namespace minecraft); null when either part is malformed. */
    public static NamespacedKey fromString(String string) {
        String[] parts = string.split(":", -1);
        if (parts.length > 2) return null;
        // ":key" gives an empty namespace and so null here; Bukkit reads it as minecraft.
        String namespace = parts.length == 2 ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) return null;
        return new NamespacedKey(namespace, key);
    }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }

    @Override public String toString() { return namespace + ":" + key; }
}
