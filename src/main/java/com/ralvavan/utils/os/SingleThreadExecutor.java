/*
 * Runs posted tasks one at a time, in posting order, on a single background thread that is this
 * object itself. The thread starts on the first post and loops taking tasks from a blocking queue
 * until the terminated flag or its interrupt status is seen.
 */
package com.ralvavan.utils.os;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleThreadExecutor extends Thread implements IExecutor {

    LinkedBlockingQueue<Task<?, ?>> _taskQueue = new LinkedBlockingQueue<Task<?, ?>>();
    AtomicBoolean _terminated = new AtomicBoolean(false);
    public static String NAME = "singlethread_name";

    /**
     * Constructeur.
     *
     * @param threadName name of the thread.
     */
    public SingleThreadExecutor(String threadName) {
        setName(threadName);
    }

    /**
     * Constructeur.
     */
    public SingleThreadExecutor() {
        this(NAME);
    }

    public void run() {
        // No Runnable target was given to this thread, so this call does nothing.
        super.run();
        // L'executeur tourne tant qu'il n'est pas terminé.
        while (!_terminated.get() && !Thread.currentThread().isInterrupted()) {
            try {
                // Blocks until a task is queued; any exception from here or from the task is
                // swallowed so the loop keeps serving later tasks.
                Task<?, ?> task = _taskQueue.take();
                if (task != null) {
                    task.run();
                }
            } catch (Exception e) {
                // En cas d'erreur on ne fait rien.
            }
        }
    }

    /**
     * @see IExecutor#post(Task)
     *
     */
    public synchronized void post(Task<?, ?> task) {
        // Synchronized so two first posts cannot both call start, which throws if the thread was
        // already started.
        if (!isAlive()) {
            setPriority(Thread.NORM_PRIORITY - 1);
            start();
        }
        _taskQueue.add(task);
    }

    /**
     * @see IExecutor#clear()
     *
     */
    public synchronized void clear() {
        _taskQueue.clear();
    }

    public int removeTasks(List<Task<?, ?>> tasks) {
        int count = _taskQueue.size();
        _taskQueue.removeAll(tasks);

        // Counts removals by size difference: five queued, two of them in the list, leaves three
        // and returns 2.
        return count - _taskQueue.size();
    }

    public int removeTask(Task<?, ?> task) {
        int count = _taskQueue.size();
        _taskQueue.remove(task);

        return count - _taskQueue.size();
    }

    public Iterable<Task<?, ?>> iterable() {
        return _taskQueue;
    }

    public Iterator<Task<?, ?>> iterator() {
        return _taskQueue.iterator();
    }

    /**
     * @see IExecutor#terminate()
     *
     */
    public void terminate() {
        // The flag is read only at the top of each loop pass.
        _terminated.set(true);
    }

    /**
     * @see IExecutor#getExecutorName()
     *
     */
    public String getExecutorName() {
        return getName();
    }

    protected void finalize() throws Throwable {
        super.finalize();

    }
}
