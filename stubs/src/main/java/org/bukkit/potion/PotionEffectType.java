// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.potion;

public enum PotionEffectType { ABSORPTION, FIRE_RESISTANCE, POISON, RESISTANCE, SLOWNESS, WEAKNESS, WITHER }
