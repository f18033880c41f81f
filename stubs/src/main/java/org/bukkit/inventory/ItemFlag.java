// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ATTRIBUTES, HIDE_UNBREAKABLE, HIDE_ENCHANTS }
