/*
 * Pairs a BackgroundTask with the values sent to ResultHandler, which reads args[0] as the result.
 */
package com.myapp.downloader.util;

final class MessagePayload {
    final BackgroundTask task;
    final Object[]       args;

    MessagePayload(final BackgroundTask task, final Object... args) {
        this.task = task;
        this.args = args;
    }
}
