// Stand-in for the Paper server API (Minecraft 1.21): only what RedLegendarys calls; not the real Paper.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Paper repeats a period-0 timer every tick; here 0 and below run it only once.
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), Math.max(0, period));
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) if (task.owner == plugin) task.cancel();
    }

    public long getCurrentTick() { return currentTick; }

    /** Advances one tick and runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) continue;
            task.runnable.run();
            if (task.period > 0) task.nextRun = currentTick + task.period;
            else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
