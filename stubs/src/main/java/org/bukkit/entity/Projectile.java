// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(String name, Location location, ProjectileSource shooter) {
        super(name, location, 0.5, 0.5);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
