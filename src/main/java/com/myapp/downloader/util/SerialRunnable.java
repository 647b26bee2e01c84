/*
 * Wraps a task so that its SerialExecutor moves on to the next queued task when this one ends.
 */
package com.myapp.downloader.util;

final class SerialRunnable implements Runnable {
    final SerialExecutor executor;
    final Runnable       task;

    SerialRunnable(final SerialExecutor executor, final Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        }
        finally {
            // Runs in finally so a task that throws still starts the next one; otherwise active
            // would stay set and nothing more would run.
            executor.scheduleNext();
        }
    }
}
