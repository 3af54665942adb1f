// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<BukkitTask>();
	private long currentTick = 0;
	private int nextId = 1;

	public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		// A delay of 0 never runs here, while Bukkit runs it next tick.
		BukkitTask scheduled = new BukkitTask(nextId++, task, currentTick + delay, period);
		tasks.add(scheduled);
		return scheduled;
	}

	public void cancelTask(int taskId) {
		for (Iterator<BukkitTask> it = tasks.iterator(); it.hasNext();) {
			if (it.next().taskId == taskId)
				it.remove();
		}
	}

	/** One tick of the host's time: each task that is due runs, then waits its period. */
	public void tick() {
		currentTick++;
		for (BukkitTask task : new ArrayList<BukkitTask>(tasks)) {
			if (task.nextRun == currentTick && tasks.contains(task)) {
				task.nextRun += task.period;
				task.task.run();
			}
		}
	}
}
