// Stand-in for the Bukkit 1.12 API: runs tasks on the server thread, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Object[]> tasks = new ArrayList<Object[]>();
    private long currentTick;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Object[] {currentTick + Math.max(1, delay), task});
    }

    public synchronized boolean hasPendingTasks() {
        return !tasks.isEmpty();
    }

    /** One tick of the server thread: runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        List<Runnable> due = new ArrayList<Runnable>();
        synchronized (this) {
            currentTick++;
            for (int i = 0; i < tasks.size(); i++) {
                if ((Long) tasks.get(i)[0] <= currentTick) {
                    due.add((Runnable) tasks.remove(i--)[1]);
                }
            }
        }
        for (Runnable task : due) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
