/*
 * Hands bound clients the running DownloadService instance, so in-process callers can call its
 * methods directly.
 */
package com.myapp.downloader.service;

import android.os.Binder;

public final class DownloadBinder extends Binder {
    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }

    public final DownloadService getService() {
        return service;
    }
}
