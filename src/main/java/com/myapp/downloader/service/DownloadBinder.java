package com.myapp.downloader.service;

import android.os.Binder;

public final class DownloadBinder extends Binder {
    final DownloadService service;

    public DownloadBinder(DownloadService paramDownloadService) {
        service = paramDownloadService;
    }

    public final DownloadService getService() {
        return service;
    }
}
