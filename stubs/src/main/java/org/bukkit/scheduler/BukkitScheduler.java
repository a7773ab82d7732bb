// Stand-in for Paper's BukkitScheduler.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private record Timer(Runnable task, long firstTick, long period) {
    }

    private final List<Timer> timers = new ArrayList<>();
    private long currentTick;

    /**
     * Returns nothing, unlike Bukkit, which gives back a BukkitTask that can cancel the timer.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        timers.add(new Timer(task, currentTick + Math.max(delay, 1), period));
    }

    public void advance(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            currentTick++;
            for (Timer timer : timers) {
                if (currentTick >= timer.firstTick() && (currentTick - timer.firstTick()) % timer.period() == 0) {
                    timer.task().run();
                }
            }
        }
    }
}
