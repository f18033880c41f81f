// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** An entity with a position, a velocity and a box of its width and height standing on its feet. */
public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final double width, height;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean dead;
    private int fireTicks, freezeTicks;
    private float fallDistance;

    public Entity(String name, Location location, double width, double height) {
        this.name = name;
        this.location = location.clone();
        this.width = width;
        this.height = height;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public double getHeight() { return height; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public void setFreezeTicks(int ticks) { freezeTicks = ticks; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    public boolean isDead() { return dead; }
    public boolean isValid() { return !dead && getWorld().getEntities().contains(this); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() { getWorld().removeEntity(this); }

    /** Marks the entity dead; a dead entity other than a player leaves its world. */
    protected void die() {
        dead = true;
        // Leaves at once here; in the game a dead mob stays about 20 ticks for its death
        // animation.
        if (!(this instanceof Player)) remove();
    }

    /** One server tick of the entity's timers. */
    public void tick() {
        if (fireTicks > 0) fireTicks--;
        // Thaws one tick per tick; in the game a living entity out of powder snow loses two.
        if (freezeTicks > 0) freezeTicks--;
    }

    public boolean overlaps(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        double r = width / 2;
        return location.getX() + r >= minX && location.getX() - r <= maxX
                && location.getY() + height >= minY && location.getY() <= maxY
                && location.getZ() + r >= minZ && location.getZ() - r <= maxZ;
    }

    /** Distance along the unit ray to this entity's box widened by raySize; -1 when missed. */
    public double rayEntry(Location start, Vector dir, double raySize) {
        double r = width / 2 + raySize;
        Location l = location;
        return slab(start, dir, l.getX() - r, l.getY() - raySize, l.getZ() - r,
                l.getX() + r, l.getY() + height + raySize, l.getZ() + r);
    }

    /** Ray and box by the slab method: the entry distance, 0 when starting inside, -1 when missed. */
    public static double slab(Location start, Vector dir, double minX, double minY, double minZ,
                              double maxX, double maxY, double maxZ) {
        double[] o = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        double[] min = {minX, minY, minZ}, max = {maxX, maxY, maxZ};
        double near = 0, far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < min[i] || o[i] > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return -1;
        }
        return near;
    }
}
