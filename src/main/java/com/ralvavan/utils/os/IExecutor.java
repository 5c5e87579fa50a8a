package com.ralvavan.utils.os;

/**
 * Runs posted {@link Task}s on its own thread(s).
 */
public interface IExecutor {

    /**
     * Queues the task.
     */
    void post(Task<?, ?> task);

    /**
     * Drops the tasks still waiting.
     */
    void clear();

    /**
     * Stops the executor; tasks posted afterwards are not run.
     */
    void terminate();

    String getExecutorName();
}
