// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import org.bukkit.Location;

/** A mob; with its AI off it neither thinks nor moves. */
public class Mob extends LivingEntity {
    private boolean ai = true;

    public Mob(String name, Location location, double width, double height, double eyeHeight) {
        super(name, location, width, height, eyeHeight);
    }

    public boolean hasAI() { return ai; }

    public void setAI(boolean ai) { this.ai = ai; }
}
