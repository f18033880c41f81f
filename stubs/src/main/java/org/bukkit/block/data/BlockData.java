// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }
}
