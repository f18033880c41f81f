// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit;

/** Particles are not rendered by the stand-in; spawning one does nothing. */
public enum Particle {
    BLOCK, CRIT, DAMAGE_INDICATOR, DUST, ELECTRIC_SPARK, END_ROD, EXPLOSION, FLAME, HEART, LAVA, PORTAL,
    REVERSE_PORTAL, SCULK_SOUL, SNOWFLAKE, SOUL, SOUL_FIRE_FLAME, SQUID_INK, SWEEP_ATTACK, TOTEM_OF_UNDYING,
    TRIAL_SPAWNER_DETECTION_OMINOUS, WITCH;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
