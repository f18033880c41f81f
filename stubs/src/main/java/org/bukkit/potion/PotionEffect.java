// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    /**
     * Drops ambient, particles and icon, which Bukkit keeps for isAmbient, hasParticles and
     * hasIcon.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
                        boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    @Override public String toString() { return type + " " + (amplifier + 1) + " (" + duration + " ticks)"; }
}
