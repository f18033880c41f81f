// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * A flat world: every block below y = 0 is stone, everything else air unless set. Particles, sounds and
 * lightning effects are not rendered.
 */
public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Fixed at -64 in this stub; Bukkit reports each world's own minimum height.
     */
    public int getMinHeight() { return -64; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material typeAt(int x, int y, int z) {
        Material set = blocks.get(List.of(x, y, z));
        if (set != null) return set;
        return y < 0 && y >= getMinHeight() ? Material.STONE : Material.AIR;
    }

    public void setTypeAt(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public void addEntity(Entity entity) { entities.add(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) { }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, T data) { }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) { }

    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    public void strikeLightningEffect(Location location) { }

    public Collection<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e.overlaps(center.getX() - x, center.getY() - y, center.getZ() - z,
                    center.getX() + x, center.getY() + y, center.getZ() + z)) found.add(e);
        }
        return found;
    }

    public Collection<LivingEntity> getNearbyLivingEntities(Location center, double x, double y, double z) {
        List<LivingEntity> found = new ArrayList<>();
        for (Entity e : getNearbyEntities(center, x, y, z)) {
            if (e instanceof LivingEntity living) found.add(living);
        }
        return found;
    }

    public Collection<LivingEntity> getNearbyLivingEntities(Location center, double radius) {
        return getNearbyLivingEntities(center, radius, radius, radius);
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e)) found.add(type.cast(e));
        }
        return found;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        T entity;
        // Only block and item displays can be spawned here, and any other class throws
        // IllegalArgumentException; Bukkit spawns any spawnable entity class.
        if (type == BlockDisplay.class) entity = type.cast(new BlockDisplay(location));
        else if (type == ItemDisplay.class) entity = type.cast(new ItemDisplay(location));
        else throw new IllegalArgumentException("The stand-in cannot spawn " + type.getSimpleName());
        function.accept(entity);
        addEntity(entity);
        return entity;
    }

    /** The nearest entity box, widened by raySize, that the ray enters within maxDistance. */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize,
                                           Predicate<? super Entity> filter) {
        Vector dir = direction.clone().normalize();
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity e : entities) {
            if (!filter.test(e)) continue;
            double t = e.rayEntry(start, dir, raySize);
            if (t >= 0 && t <= maxDistance && t < bestT) {
                bestT = t;
                best = e;
            }
        }
        if (best == null) return null;
        return new RayTraceResult(start.toVector().add(dir.multiply(bestT)), best);
    }

    /** The first solid block the ray enters within maxDistance, or null. */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
                                         FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        // Ignores fluidCollisionMode and ignorePassableBlocks, and samples whole blocks for
        // solidity at 0.05-block steps, so a ray that only clips a corner can pass through. Bukkit
        // traces block collision shapes exactly and honours both flags.
        Vector dir = direction.clone().normalize();
        for (double t = 0; t <= maxDistance; t += 0.05) {
            Location point = start.clone().add(dir.clone().multiply(t));
            if (!point.getBlock().getType().isSolid()) continue;
            int bx = point.getBlockX(), by = point.getBlockY(), bz = point.getBlockZ();
            double entry = Entity.slab(start, dir, bx, by, bz, bx + 1, by + 1, bz + 1);
            double hit = entry >= 0 ? Math.min(entry, maxDistance) : t;
            return new RayTraceResult(start.toVector().add(dir.multiply(hit)), null);
        }
        return null;
    }
}
