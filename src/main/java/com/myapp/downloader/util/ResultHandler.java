/*
 * Handles messages on the thread whose looper the handler was created on: what 1 passes args[0] to
 * the task's finish, and what 2 calls the static BackgroundTask.onProgressUpdate.
 */
package com.myapp.downloader.util;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
    @Override
    public void handleMessage(final Message msg) {
        final MessagePayload result = (MessagePayload) msg.obj;
        switch (msg.what) {
            case 1:
                result.task.finish(result.args[0]);
                break;
            case 2:
                BackgroundTask.onProgressUpdate();
        }
    }
}
