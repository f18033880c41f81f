// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
