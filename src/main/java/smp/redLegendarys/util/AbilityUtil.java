package smp.redLegendarys.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Shared ability helpers: movement bursts, knockback and finding the entities an ability reaches.
 */
public final class AbilityUtil {

    private AbilityUtil() {}

    /** Sets the player's velocity along the look direction times strength, with lift as its upward part. */
    public static void dash(Player player, double strength, double lift) {
        // The look's vertical part is replaced by lift. So strength 2 while looking 30° down gives
        // about 2 × cos 30° ≈ 1.73 horizontal speed.
        Vector velocity = player.getLocation().getDirection().normalize().multiply(strength);
        velocity.setY(lift);
        player.setVelocity(velocity);
    }

    /** The living entities within radius of the player, the player left out. */
    public static Collection<LivingEntity> getNearbyLiving(Player player, double radius) {
        Location center = player.getLocation();
        List<LivingEntity> nearby = new ArrayList<>();
        for (LivingEntity living : player.getWorld().getNearbyLivingEntities(center, radius)) {
            // The box query is trimmed to a sphere so the reach is the same in every direction.
            if (!living.equals(player) && living.getLocation().distanceSquared(center) <= radius * radius) {
                nearby.add(living);
            }
        }
        return nearby;
    }

    /**
     * The living entity the player looks at within range, or null; a solid block in front of it hides it.
     */
    public static LivingEntity getTarget(Player player, double range) {
        Location eye = player.getEyeLocation();
        // The 0.2 ray size widens each entity's box, so a near miss still counts as looking at it.
        RayTraceResult hit = player.getWorld().rayTraceEntities(
                eye, eye.getDirection(), range, 0.2, e -> e instanceof LivingEntity && !e.equals(player));
        if (hit == null || !(hit.getHitEntity() instanceof LivingEntity target)) return null;
        // Fluids are ignored and passable blocks such as grass let the ray through. Only a block
        // hit strictly nearer than the entity hides it.
        RayTraceResult block = player.getWorld().rayTraceBlocks(eye, eye.getDirection(), range, FluidCollisionMode.NEVER, true);
        if (block != null && block.getHitPosition().toLocation(player.getWorld()).distanceSquared(eye)
                < hit.getHitPosition().toLocation(player.getWorld()).distanceSquared(eye)) {
            return null;
        }
        return target;
    }

    /** Throws the entity away from a point: horizontally by strength, with a small lift. */
    public static void knockback(LivingEntity entity, Location from, double strength) {
        Vector away = entity.getLocation().toVector().subtract(from.toVector());
        // Height difference is dropped, so the push is flat whatever the two heights are.
        away.setY(0);
        // An entity standing on the point has no direction to be thrown in and only gets the lift.
        Vector push = away.lengthSquared() > 1.0E-6 ? away.normalize().multiply(strength) : away;
        // The lift is always 0.35, replacing any vertical speed the entity had.
        push.setY(0.35);
        entity.setVelocity(push);
    }
}
