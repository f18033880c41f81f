// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.attribute;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** A base value plus ADD_NUMBER modifiers, one per key. */
public class AttributeInstance {
    private final double baseValue;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    /**
     * Sums without clamping, while Paper clamps the value to the attribute's allowed range.
     */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) value += modifier.getAmount();
        return value;
    }

    public Collection<AttributeModifier> getModifiers() { return modifiers.values(); }

    public void addModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getKey())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getKey(), modifier);
    }

    public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier.getKey()); }
}
