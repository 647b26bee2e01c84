/*
 * Runs one unit of work off the main thread and hands its result back. execute stores the
 * parameters in the worker and queues the FutureTask. postResult sends the task and its result to
 * the shared handler as message 1, and finish then calls onCancelled or onPostExecute and marks
 * the task FINISHED. The future's done hook reads taskInvoked to tell a task that never started
 * from one that did.
 */
package com.myapp.downloader.util;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A small AsyncTask: doInBackground runs on an executor thread, then onPostExecute (or
 * onCancelled) runs on the main thread through ResultHandler. execute runs tasks one at a time,
 * in the order they were started.
 */
@SuppressWarnings("unchecked")
public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Keeps 5 core threads and a queue of 10. When the queue is full, more threads start, up to
     * 128; past that, execute throws RejectedExecutionException. Idle threads above the core count
     * end after one second.
     */
    static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10));
    /**
     * Static, so every task of every subclass shares it.
     */
    private static final Executor serialExecutor = new SerialExecutor();
    // Made by the first execute, which runs on the main thread, so results go to the main looper.
    private static ResultHandler handler;

    final AtomicBoolean              taskInvoked = new AtomicBoolean();
    private final WorkerCallable     worker      = new WorkerCallable(this);
    private final FutureTask<Object> future;
    /**
     * volatile, so a read on any thread sees the latest write.
     */
    private volatile TaskStatus      status      = TaskStatus.PENDING;

    protected BackgroundTask() {
        future = new FutureTask<Object>(worker) {
            @Override
            protected void done() {
                // Cancelled before the callable ran: post null so finish still runs.
                if (!taskInvoked.get()) postResult(null);
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    // Main thread, after doInBackground, unless the task was cancelled.
    protected void onPostExecute(final Result result) {
    }

    // Main thread, instead of onPostExecute, when the task was cancelled.
    protected void onCancelled() {
    }

    static void onProgressUpdate() {
        // Nothing sends code 2, so there is no progress to report.
    }

    Object postResult(final Object result) {
        // handler must already exist; the first execute in the process creates it.
        handler.obtainMessage(1, new MessagePayload(this, result)).sendToTarget();
        return result;
    }

    void finish(final Object result) {
        if (isCancelled()) onCancelled();
        else onPostExecute((Result) result);
        // Set after the callback, so the callback still sees RUNNING.
        status = TaskStatus.FINISHED;
    }

    // Call on the main thread.
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        if (handler == null) handler = new ResultHandler();
        status = TaskStatus.RUNNING;
        // Set before queuing, so the worker thread reads these parameters.
        worker.args = params;
        serialExecutor.execute(future);
        return this;
    }

    /**
     * With false, a running doInBackground goes on to its end. If its result is then posted,
     * finish sees isCancelled and calls onCancelled instead of onPostExecute.
     */
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    public final TaskStatus getStatus() {
        return status;
    }
}
