/*
 * Runs submitted runnables one at a time, in submission order, on
 * BackgroundTask.THREAD_POOL_EXECUTOR. Each runnable is wrapped in a SerialRunnable that calls
 * scheduleNext when it ends, so the next queued task starts only after the active one finishes. A
 * null active means the executor is idle.
 */
package com.myapp.downloader.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class SerialExecutor implements Executor {
    final ArrayDeque tasks = new ArrayDeque();
    Runnable         active;

    @Override
    public synchronized void execute(final Runnable r) {
        tasks.offer(new SerialRunnable(this, r));
        if (active == null) scheduleNext();
    }

    protected synchronized void scheduleNext() {
        if ((active = (Runnable) tasks.poll()) != null) BackgroundTask.THREAD_POOL_EXECUTOR.execute(active);
    }
}
