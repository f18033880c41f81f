// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, SHIFT_LEFT, NUMBER_KEY, SWAP_OFFHAND }
