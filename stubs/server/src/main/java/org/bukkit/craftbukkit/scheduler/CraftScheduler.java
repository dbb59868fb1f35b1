// Stand-in for CraftBukkit's org.bukkit.craftbukkit.scheduler.CraftScheduler: sync tasks run on tick(), async ones on a pool.
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Delays and periods count the server's ticks. A due sync task runs on the thread that calls
 * tick(), in order of due tick (then of scheduling); a due async task is handed to a thread pool.
 * An async task with no delay and no period starts at once.
 */
public class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final PriorityQueue<Task> queue = new PriorityQueue<Task>();
    private final Map<Integer, Task> live = new HashMap<Integer, Task>();
    /** One-off async runs that have not finished yet. */
    private final Set<AsyncRun> running = new HashSet<AsyncRun>();
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Craft Scheduler Thread - " + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private long currentTick;

    /** Runs the sync tasks due now and hands the due async ones to the pool; the server calls it each tick. */
    public void tick() {
        List<Task> due = new ArrayList<Task>();
        synchronized (this) {
            currentTick++;
            while (!queue.isEmpty() && queue.peek().nextRun <= currentTick) {
                due.add(queue.poll());
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.sync) {
                task.runSafely();
            } else {
                startAsync(task);
            }
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) {
                    task.nextRun = currentTick + task.period;
                    queue.add(task);
                } else {
                    live.remove(task.id);
                }
            }
        }
    }

    /**
     * Waits, at most millis, until every one-off async task started so far has finished or sits in
     * Thread.sleep (a task that loops while its plug-in runs, sleeping between rounds, never finishes).
     * Returns false on time-out.
     */
    public boolean awaitOneOffAsync(long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (running) {
            while (true) {
                boolean busy = false;
                for (AsyncRun run : running) {
                    busy |= !run.sleeping();
                }
                long left = end - System.currentTimeMillis();
                if (!busy) {
                    return true;
                }
                if (left <= 0) {
                    return false;
                }
                try {
                    running.wait(Math.min(left, 10));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /** Cancels every task, gives running one-off async tasks a few seconds, then stops the pool. */
    public void shutdown() {
        synchronized (this) {
            for (Task task : live.values()) {
                task.cancelled = true;
            }
            live.clear();
            queue.clear();
        }
        awaitOneOffAsync(5000);
        pool.shutdownNow();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period of zero or less repeats every tick here; CraftBukkit turns only zero into one
        // and treats a negative period as a one-off run.
        return schedule(plugin, task, true, delay, period <= 0 ? 1 : period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period <= 0 ? 1 : period);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        Task task = live.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<Task>(live.values())) {
            if (task.owner == plugin) {
                cancelTask(task.id);
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, period);
        synchronized (this) {
            live.put(task.id, task);
            // An async task with no delay and no period starts at once here; CraftBukkit queues it
            // and starts it on the next tick.
            if (!sync && delay <= 0 && period < 0) {
                live.remove(task.id);
            } else {
                // Scheduled between two ticks, a task with no delay runs on the next tick.
                task.nextRun = currentTick + Math.max(delay, 0);
                queue.add(task);
                return task;
            }
        }
        startAsync(task);
        return task;
    }

    private void startAsync(final Task task) {
        final AsyncRun run = task.period > 0 ? null : new AsyncRun();
        if (run != null) {
            synchronized (running) {
                running.add(run);
            }
        }
        try {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    if (run != null) {
                        run.thread = Thread.currentThread();
                    }
                    try {
                        task.runSafely();
                    } finally {
                        if (run != null) {
                            synchronized (running) {
                                running.remove(run);
                                running.notifyAll();
                            }
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The scheduler is shut down: the task never runs.
            if (run != null) {
                synchronized (running) {
                    running.remove(run);
                }
            }
        }
    }

    private final class Task implements BukkitTask, Comparable<Task> {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void runSafely() {
            try {
                runnable.run();
            } catch (Throwable t) {
                // Printed to standard error here; CraftBukkit logs this warning through its logger
                // instead.
                System.err.println("Task #" + id + " for " + owner.getName() + " generated an exception");
                t.printStackTrace();
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }

        @Override
        public int compareTo(Task other) {
            return nextRun != other.nextRun ? Long.compare(nextRun, other.nextRun) : Integer.compare(id, other.id);
        }
    }

    private static final class AsyncRun {
        volatile Thread thread;

        /** True while the task's thread is parked in Thread.sleep. */
        boolean sleeping() {
            Thread t = thread;
            if (t == null || t.getState() != Thread.State.TIMED_WAITING) {
                return false;
            }
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().equals("java.lang.Thread") && frame.getMethodName().startsWith("sleep")) {
                    return true;
                }
                if (!frame.getClassName().startsWith("java.")) {
                    return false;
                }
            }
            return false;
        }
    }
}
