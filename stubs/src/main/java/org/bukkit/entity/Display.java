// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

/** A display entity; how it looks is not rendered, only its settings are kept. */
public class Display extends Entity {
    public static class Brightness {
        private final int blockLight, skyLight;

        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }
    }

    private Transformation transformation;
    private int interpolationDuration;
    private Brightness brightness;
    private float shadowRadius, shadowStrength, viewRange = 1f;

    public Display(String name, Location location) { super(name, location, 0, 0); }

    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    public void setShadowRadius(float radius) { shadowRadius = radius; }
    public void setShadowStrength(float strength) { shadowStrength = strength; }
    public void setViewRange(float range) { viewRange = range; }
}
