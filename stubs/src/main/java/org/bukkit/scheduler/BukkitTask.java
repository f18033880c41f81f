// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task run by the server's tick: first after delay ticks (at least one), then every period ticks if period > 0. */
public class BukkitTask {
    final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextRun;
    boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextRun, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }
}
