// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.enchantments;

import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    /**
     * Only sharpness is known, so any other key gives null here.
     */
    private static final Map<NamespacedKey, Enchantment> BY_KEY =
            Map.of(NamespacedKey.minecraft("sharpness"), new Enchantment(NamespacedKey.minecraft("sharpness")));

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) { this.key = key; }

    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    @Override public String toString() { return key.toString(); }
}
