/*
 * Runs posted tasks on a thread pool whose workers take them from one shared unbounded FIFO queue;
 * clear empties that queue and terminate shuts the pool down.
 */
package com.ralvavan.utils.os;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultipleThreadExecutor implements IExecutor {

    ThreadPoolExecutor _executor;
    BlockingQueue<Runnable> _taskQueue = new LinkedBlockingQueue<Runnable>();
    public static String NAME = "multithread_pool_executor";
    private String _name;

    /**
     * Constructeur.
     *
     * @param name name of the pool.
     */
    public MultipleThreadExecutor(String name) {
        _name = name;
        // Two core threads, at most four; extra threads appear only when the queue refuses a task,
        // which this unbounded queue never does.
        _executor = new ThreadPoolExecutor(2, 4, 5000, TimeUnit.MILLISECONDS, _taskQueue);
    }

    /**
     * Constructeur.
     */
    public MultipleThreadExecutor() {
        this(NAME);
    }

    /**
     * @see IExecutor#post(Task).
     */
    @Override
    public void post(Task<?, ?> task) {
        _executor.execute(task);
    }

    /**
     * @see IExecutor#clear().
     */
    @Override
    public void clear() {
        // Drops only tasks still waiting in the queue; tasks already running go on.
        _taskQueue.clear();
    }

    /**
     * @see IExecutor#terminate().
     */
    @Override
    public void terminate() {
        // Tasks already queued still run, but any later post is rejected by the pool.
        _executor.shutdown();
    }

    /**
     * @see IExecutor#getExecutorName().
     */
    @Override
    public String getExecutorName() {
        return _name;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        terminate();
    }
}
