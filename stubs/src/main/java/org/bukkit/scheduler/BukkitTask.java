// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit.scheduler;

public class BukkitTask {
	final int taskId;
	final Runnable task;
	final long period;
	long nextRun;

	BukkitTask(int taskId, Runnable task, long nextRun, long period) {
		this.taskId = taskId;
		this.task = task;
		this.nextRun = nextRun;
		this.period = period;
	}

	public int getTaskId() {
		return taskId;
	}
}
