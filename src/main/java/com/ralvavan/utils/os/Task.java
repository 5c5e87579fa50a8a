package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.SafeHandler;

/**
 * Classe abstraite Task pour executer tour-à-tour
 *
 * @param <T> Type de l'élement à post executer.
 * @param <R> Type de l'élement resultat.
 */
public abstract class Task<T, R> implements Runnable {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED,
    }

    /* executors*/
    protected static IExecutor _defaultExecutor = new SingleThreadExecutor();
    /**
     * Deferred posting for executeOnExecutor(executor, delay). It posts to whatever _executor
     * holds when the delay ends.
     */
    private final Runnable _executeRunnable = new Runnable() {

        @Override
        public void run() {
            _executor.post(Task.this);
        }
    };
    

    protected TaskStatus _status;
    protected IExecutor _executor = _defaultExecutor;
    /**
     * Created when the task is built, so results are delivered on the thread that SafeHandler's
     * handler is bound to.
     */
    public Handler _handler = SafeHandler.getInstance().createHandler();
    public T _data;

    /* indique si la task est canceled*/
    protected boolean _isCanceled = false;

    /**
     * Constructeur.
     *
     * @param data the data object to execute
     */
    public Task(T data) {
        _data = data;
        setStatus(TaskStatus.PENDING);
    }

    /**
     * get stored data
     *
     * @return the data relative to the task
     */
    public T getData() {
        return _data;
    }

    /**
     * cancel the whole task.
     *
     */
    public synchronized void cancel() {
        _isCanceled = true;
        // A running task is only flagged; run() reports the cancellation when doInBackground
        // returns. A task that is not running is reset to PENDING at once.
        if (getStatus() != TaskStatus.RUNNING) {
            onCancelled();
            setStatus(TaskStatus.PENDING);
        }
    }

    /**
     * get if the task is canceled.
     *
     */
    public synchronized boolean isCancelled() {
        return _isCanceled;
    }

    /**
     * get task status.
     *
     */
    public synchronized TaskStatus getStatus() {
        return _status;
    }

    private synchronized void setStatus(TaskStatus status) {
        _status = status;
    }

    /**
     * executor method.
     */
    public void run() {
        setStatus(TaskStatus.RUNNING);
        // Skips the background work when the task is already cancelled, and passes null as the
        // result. Background work that throws ends the task as a cancelled one.
        R background = null;
        try {
            background = !isCancelled() ? doInBackground() : null;
        } catch (RuntimeException e) {
            cancel();
        }
        final R result = background;
        // Off the main thread, the result is handed to the handler. On the main thread,
        // postExecute or onCancelled runs inline. The cancel flag is checked again at that point,
        // so a cancel during doInBackground suppresses postExecute.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            _handler.post(new Runnable() {

                public void run() {
                    if (!isCancelled()) {
                        setStatus(TaskStatus.FINISHED);
                        postExecute(result);
                    } else {
                        setStatus(TaskStatus.PENDING);
                        onCancelled();
                    }
                }
            });
        } else {
            if (!isCancelled()) {
                setStatus(TaskStatus.FINISHED);
                postExecute(result);
            } else {
                setStatus(TaskStatus.PENDING);
                onCancelled();
            }
        }
    }

    /**
     * post the task to its current executor
     */
    public void execute() {
        _executor.post(this);
    }

    /**
     * plug an executor to current task
     *
     * @param executor the executor that will execute the task
     */
    public void executeOnExecutor(IExecutor executor) {
        if (_executor != executor) {
            _executor = executor;
        }
        _executor.post(this);
    }

    /**
     * plug an executor to current the task
     *
     * @param executor the executor that will execute the task
     * @param delay the delay after the task is posted to the executor
     */
    public void executeOnExecutor(IExecutor executor, int delay) {
        if (_executor != executor) {
            _executor = executor;
        }
        // The delay is in milliseconds and is measured on the handler's thread before posting to
        // the executor.
        _handler.postDelayed(_executeRunnable, delay);
    }

    /**
     * cancel all the tasks in the executor pool
     *
     */
    public void cancelAll() {
        // Clears the pending tasks of this task's whole executor, including those of other tasks.
        // Only this task gets onCancelled.
        cancel();
        _executor.clear();
    }

    /**
     * An abstract Method to implement what to do in the background
     *
     * @return element resulting from the background execution, of Type R.
     */
    public abstract R doInBackground();

    /**
     * post execution of element R
     *
     * @param object to post
     */
    public abstract void postExecute(R object);

    /**
     * launch when task canceled
     *
     */
    public void onCancelled() {
        // Method to override
    }
}
