// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(false), STONE(true), AZALEA_LEAVES(true), BLACK_CONCRETE(true), LIGHT_BLUE_STAINED_GLASS(true),
    POINTED_DRIPSTONE(true), SOUL_SAND(true), WHITE_CONCRETE(true),
    BLAZE_ROD(false), IRON_SWORD(false), MACE(false), NETHERITE_AXE(false), NETHERITE_HOE(false),
    NETHERITE_SWORD(false), TRIDENT(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isAir() { return this == AIR; }

    public boolean isSolid() { return solid; }

    public BlockData createBlockData() { return new BlockData(this); }
}
