// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {
    public HumanEntity(String name, Location location) { super(name, location, 0.6, 1.8, 1.62); }
}
