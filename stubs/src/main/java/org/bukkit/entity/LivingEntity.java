// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Health bounded by MAX_HEALTH (base 20), attributes, potion effects kept by type and ticked down. */
public class LivingEntity extends Entity {
    private final double eyeHeight;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20.0;

    public LivingEntity(String name, Location location, double width, double height, double eyeHeight) {
        super(name, location, width, height);
        this.eyeHeight = eyeHeight;
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(20.0));
        attributes.put(Attribute.ATTACK_SPEED, new AttributeInstance(4.0));
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getHealth() { return health; }

    /** Refuses a value outside 0 to the maximum health, as Paper does. */
    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health must be between 0 and " + max + ", but was " + health);
        }
        this.health = health;
        if (health == 0) die();
    }

    public double getEyeHeight() { return eyeHeight; }

    public Location getEyeLocation() { return getLocation().add(0, eyeHeight, 0); }

    public boolean addPotionEffect(PotionEffect effect) {
        // Always replaces an effect of the same type; the game keeps the stronger or longer one.
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    /** Damage from source: a projectile source is a PROJECTILE hit, any other an ENTITY_ATTACK. */
    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this, source instanceof Projectile
                ? EntityDamageEvent.DamageCause.PROJECTILE : EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
    }

    /** Calls the event and, unless it is cancelled, takes its final damage off the health. */
    public void hurt(EntityDamageEvent event) {
        if (isDead()) return;
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // No invulnerability ticks here; in the game a hit soon after another is reduced or
        // ignored.
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0) die();
    }

    @Override public void tick() {
        super.tick();
        for (Iterator<Map.Entry<PotionEffectType, PotionEffect>> it = effects.entrySet().iterator(); it.hasNext();) {
            PotionEffect effect = it.next().getValue();
            if (effect.getDuration() <= 1) it.remove();
            else effects.put(effect.getType(), new PotionEffect(effect.getType(), effect.getDuration() - 1,
                    effect.getAmplifier()));
        }
    }
}
