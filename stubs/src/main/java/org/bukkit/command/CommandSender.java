// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    String getName();

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
