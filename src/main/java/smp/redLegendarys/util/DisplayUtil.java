package smp.redLegendarys.util;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Helpers for where abilities land (ground, look ray) and for the display entities they draw with.
 */
public final class DisplayUtil {

    private DisplayUtil() {}

    /**
     * The top of the first solid block at or below the point, at the point's whole-block x and z; the
     * point itself when there is none down to the bottom of the world.
     */
    public static Location findGround(Location point) {
        World world = point.getWorld();
        // Block coordinates floor the point, so x = -0.5 probes block -1.
        Location probe = new Location(world, point.getBlockX(), point.getBlockY(), point.getBlockZ());
        // The lowest block, at the world's minimum height, is still tested.
        while (probe.getY() >= world.getMinHeight()) {
            // This returns the probe moved one block up: a solid block at y = 63 gives y = 64, the
            // surface to stand on.
            if (probe.getBlock().getType().isSolid()) return probe.add(0, 1, 0);
            probe.subtract(0, 1, 0);
        }
        // A copy is returned, so callers may change the result without moving their own point.
        return point.clone();
    }

    /** Where the player's look ray first meets a solid block within range, or null. */
    public static RayTraceResult rayTraceBlocks(Player player, double range) {
        Location eye = player.getEyeLocation();
        return player.getWorld().rayTraceBlocks(eye, eye.getDirection(), range, FluidCollisionMode.NEVER, true);
    }

    /** Where the look ray hits a block, or the point range ahead of the eyes. */
    public static Location getLookHitOrMax(Player player, double range) {
        RayTraceResult hit = rayTraceBlocks(player, range);
        if (hit != null && hit.getHitPosition() != null) return hit.getHitPosition().toLocation(player.getWorld());
        Location eye = player.getEyeLocation();
        // getEyeLocation and getDirection return fresh objects, so add and multiply change nothing
        // shared. The unit direction puts the point exactly range blocks ahead.
        return eye.add(eye.getDirection().multiply(range));
    }

    /** A display of the block at the given scale, centred on the point. */
    public static BlockDisplay spawnBlockDisplay(Location location, BlockData data, Vector3f scale) {
        return location.getWorld().spawn(location, BlockDisplay.class, d -> {
            d.setBlock(data);
            // Block displays draw from their corner. Shifting by half the scale centres the block:
            // scale 2 gives an offset of (-1, -1, -1).
            d.setTransformation(new Transformation(new Vector3f(scale).mul(-0.5f), new Quaternionf(),
                    new Vector3f(scale), new Quaternionf()));
        });
    }

    /** A display of the item at the given scale. */
    public static ItemDisplay spawnItemDisplay(Location location, ItemStack item, float scale) {
        return location.getWorld().spawn(location, ItemDisplay.class, d -> {
            d.setItemStack(item);
            d.setTransformation(new Transformation(new Vector3f(), new Quaternionf(),
                    new Vector3f(scale, scale, scale), new Quaternionf()));
        });
    }

    /** A block display thickness by thickness in cross-section, stretched from one point to the other. */
    public static BlockDisplay spawnStretchedBlock(Location from, Location to, BlockData data, float thickness) {
        Vector delta = to.toVector().subtract(from.toVector());
        // Length is the distance between the points: from (0,0,0) to (3,4,0) gives 5.
        float length = (float) delta.length();
        Vector3f direction = new Vector3f((float) delta.getX(), (float) delta.getY(), (float) delta.getZ());
        // The unit cube is scaled along +Z to the length, then turned onto the direction; the translation
        // centres its cross-section on the line.
        Quaternionf rotation = new Quaternionf().rotationTo(new Vector3f(0, 0, 1), direction);
        // The translation is applied after the rotation and is not turned by it, so the centring
        // offset is rotated here. Thickness 0.2 gives (-0.1, -0.1, 0) before turning.
        Vector3f translation = rotation.transform(new Vector3f(-thickness / 2f, -thickness / 2f, 0));
        return from.getWorld().spawn(from, BlockDisplay.class, d -> {
            d.setBlock(data);
            // Used as the left rotation, it acts after the scale, so the cube is stretched along Z
            // first and only then turned onto the line.
            d.setTransformation(new Transformation(translation, rotation,
                    new Vector3f(thickness, thickness, length), new Quaternionf()));
        });
    }
}
