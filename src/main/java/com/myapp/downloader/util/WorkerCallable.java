/*
 * Runs a BackgroundTask's doInBackground on a pool thread. It marks the task as invoked, lowers
 * the thread to background priority, then passes the result to postResult and returns whatever
 * postResult returns.
 */
package com.myapp.downloader.util;

final class WorkerCallable extends ParamsCallable {
    final BackgroundTask owner;

    WorkerCallable(final BackgroundTask owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        owner.taskInvoked.set(true);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        final Object result = owner.doInBackground(args);
        return owner.postResult(result);
    }
}
