package com.myapp.downloader.widget;

/**
 * The interface that must be implemented by the FileBrowser user.
 *
 */
public interface FileBrowserListener {
    /**
     * Called when a file is selected by the user.
     *
     * @param path The path of the file
     */
    void onFileSelected(String path);

    /**
     * Called when the current directory is changed.
     *
     * @param path The path of the new current directory
     */
    void onDirectoryChanged(String path);
}
