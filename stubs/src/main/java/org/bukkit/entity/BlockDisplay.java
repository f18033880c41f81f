// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    private BlockData block;

    public BlockDisplay(Location location) { super("Block Display", location); }

    public void setBlock(BlockData block) { this.block = block; }
}
