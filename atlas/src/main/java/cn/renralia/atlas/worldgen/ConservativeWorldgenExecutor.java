/*
 * Limits how many tasks run at once across all wrapped executors and queues the overflow by
 * priority. Every wrapper shares one static AdmissionController, so the limit is global. A task
 * starts immediately only when a slot is free and nothing is waiting; otherwise it joins the queue
 * for its priority. Each finishing task hands its slot to the lowest-numbered waiting priority.
 * The limit is recomputed from processor count and heap use on every admission and finish.
 */
package cn.renralia.atlas.worldgen;

import cn.renralia.atlas.Config;

import java.util.Objects;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ChunkLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ConservativeWorldgenExecutor implements Executor {
    private static final int MAX_QUEUED_TASKS = 1024;
    private static final AdmissionController CONTROLLER = new AdmissionController();

    private final Executor delegate;
    private final int priority;

    private ConservativeWorldgenExecutor(Executor delegate, int priority) {
        this.delegate = Objects.requireNonNull(delegate, "delegate");
        this.priority = priority;
    }

    public static Executor wrap(Executor delegate, int priority) {
        Objects.requireNonNull(delegate, "delegate");
        // Returns the delegate unchanged when the switch is off or when it is already wrapped, so
        // wrapping never nests.
        if (!Config.enableConservativeWorldgenScheduling || delegate instanceof ConservativeWorldgenExecutor) {
            return delegate;
        }
        return new ConservativeWorldgenExecutor(delegate, priority);
    }

    @Override
    public void execute(Runnable command) {
        Objects.requireNonNull(command, "command");
        // The switch is checked on every call. Turning it off bypasses the controller for new
        // tasks, while already queued tasks still drain through it.
        if (!Config.enableConservativeWorldgenScheduling) {
            this.delegate.execute(command);
            return;
        }
        CONTROLLER.execute(this.delegate, command, this.priority);
    }

    /**
     * Example for a dedicated server with 6 processors: 6 - 2 gives 4 slots. At 86% heap use the
     * limit drops to 3, and at 92% it drops to 1. The client reserves one processor instead of
     * two. The result always falls between 1 and 8.
     */
    private static int concurrencyLimit() {
        int processors = Runtime.getRuntime().availableProcessors();
        int reservedProcessors = FMLEnvironment.dist == Dist.CLIENT ? 1 : 2;
        int cpuLimit = Math.max(1, Math.min(8, processors - reservedProcessors));
        Runtime runtime = Runtime.getRuntime();
        long usedHeap = runtime.totalMemory() - runtime.freeMemory();
        double heapUsage = (double) usedHeap / (double) runtime.maxMemory();
        if (heapUsage >= 0.92D) {
            return 1;
        }
        if (heapUsage >= 0.86D) {
            return Math.min(cpuLimit, 3);
        }
        return cpuLimit;
    }

    private static int queueLimit() {
        return MAX_QUEUED_TASKS;
    }

    private static final class AdmissionController {
        /**
         * One FIFO list per priority from 0 to MAX_PRIORITY inclusive. Out-of-range values are
         * clamped into the end buckets.
         */
        private static final int MAX_PRIORITY = ChunkLevel.f_286967_ + 1;
        private static final int PRIORITY_COUNT = MAX_PRIORITY + 1;

        private final QueuedTask[] queueHeads = new QueuedTask[PRIORITY_COUNT];
        private final QueuedTask[] queueTails = new QueuedTask[PRIORITY_COUNT];
        /**
         * Lowest index that may still hold a task. PRIORITY_COUNT means the queue is empty.
         */
        private int firstQueuedPriority = PRIORITY_COUNT;
        private int queuedTasks;
        private int runningTasks;

        void execute(Executor delegate, Runnable command, int priority) {
            QueuedTask task = new QueuedTask(delegate, command, clampPriority(priority));
            boolean admitted = false;
            boolean queued = false;

            synchronized (this) {
                // Requiring an empty queue stops a newcomer from overtaking tasks that are already
                // waiting, even when a slot is free.
                if (this.runningTasks < concurrencyLimit() && this.queuedTasks == 0) {
                    this.runningTasks++;
                    admitted = true;
                } else if (this.queuedTasks < queueLimit()) {
                    enqueue(task);
                    queued = true;
                }
            }

            if (admitted) {
                dispatch(task);
                return;
            }

            // Queue is full: hand the task straight to the delegate without throttling.
            if (!queued) {
                delegate.execute(command);
            }
        }

        /**
         * The wrapper frees the slot in finally, so a command that throws still releases it. If
         * the delegate rejects the task, the slot is freed and the exception is rethrown.
         */
        private void dispatch(QueuedTask task) {
            try {
                task.delegate.execute(() -> {
                    try {
                        task.command.run();
                    } finally {
                        taskFinished();
                    }
                });
            } catch (RuntimeException exception) {
                taskFinished();
                throw exception;
            }
        }

        /**
         * Claims the freed slot for the next task inside the lock, then dispatches outside it.
         * When the limit has shrunk, several finishes may pass before a queued task starts.
         */
        private void taskFinished() {
            QueuedTask next = null;
            synchronized (this) {
                this.runningTasks--;
                if (this.runningTasks < concurrencyLimit() && this.queuedTasks > 0) {
                    next = dequeue();
                    this.runningTasks++;
                }
            }
            if (next != null) {
                dispatch(next);
            }
        }

        private void enqueue(QueuedTask task) {
            int priority = task.priority;
            QueuedTask tail = this.queueTails[priority];
            if (tail == null) {
                this.queueHeads[priority] = task;
            } else {
                tail.next = task;
            }
            this.queueTails[priority] = task;
            this.firstQueuedPriority = Math.min(this.firstQueuedPriority, priority);
            this.queuedTasks++;
        }

        private QueuedTask dequeue() {
            // Skips buckets that earlier dequeues emptied. Callers dequeue only when queuedTasks >
            // 0, so a non-null head is always found.
            while (this.firstQueuedPriority < PRIORITY_COUNT && this.queueHeads[this.firstQueuedPriority] == null) {
                this.firstQueuedPriority++;
            }

            QueuedTask task = this.queueHeads[this.firstQueuedPriority];
            QueuedTask next = task.next;
            this.queueHeads[this.firstQueuedPriority] = next;
            if (next == null) {
                this.queueTails[this.firstQueuedPriority] = null;
            }
            // Unlinks the task so it keeps no reference to the rest of its bucket.
            task.next = null;
            this.queuedTasks--;
            if (this.queuedTasks == 0) {
                // Resetting the marker lets the next enqueue set it to that task's own priority
                // through Math.min.
                this.firstQueuedPriority = PRIORITY_COUNT;
            }
            return task;
        }

        private static int clampPriority(int priority) {
            return Math.max(0, Math.min(MAX_PRIORITY, priority));
        }
    }

    /**
     * Node of the singly linked per-priority queues. Its next field is only changed while holding
     * the controller's lock.
     */
    private static final class QueuedTask {
        private final Executor delegate;
        private final Runnable command;
        private final int priority;
        private QueuedTask next;

        private QueuedTask(Executor delegate, Runnable command, int priority) {
            this.delegate = delegate;
            this.command = command;
            this.priority = priority;
        }
    }
}
