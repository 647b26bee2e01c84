/*
 * Turns a ListView into a directory browser that starts at external storage and keeps its location
 * as a stack of path components. reload rebuilds entries from the directory the stack names, and a
 * null entry at the top of the list stands for the parent directory. FileListAdapter draws entries
 * and must be told with notifyDataSetChanged after each reload. Clicks push or pop the stack and
 * report to the FileBrowserListener, if one is set.
 */
package com.myapp.downloader.widget;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.myapp.downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class FileBrowser extends ListView implements AdapterView.OnItemClickListener{

    private String currentPath;
    private boolean directoriesOnly = true;
    /**
     * Holds path components without separators, e.g. "/storage/emulated/0" is stored as storage,
     * emulated, 0.
     */
    private Stack pathStack = new Stack();
    private FileBrowserListener listener;
    /**
     * Package-visible because FileListAdapter reads it directly; it may hold null for the parent
     * row.
     */
    List entries = new ArrayList();
    private FileListAdapter adapter;
    public FileBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);

        // set currentPath to the external storage directory
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // With no mounted storage the stack stays empty and buildCurrentPath yields the root
            // "/".
            currentPath = "";
        }

        // store current path in a stack for easy navigation
        for(String s : currentPath.split(File.separator)) {
            // Splitting an absolute path gives an empty first piece, which is skipped.
            if(!TextUtils.isEmpty(s)) {
                pathStack.push(s);
            }
        }
        // Runs before the adapter exists, so the adapter sees a filled list when it is attached
        // and needs no notification.
        reload();

        adapter = new FileListAdapter(this, getContext());
        setAdapter(adapter);
        setFastScrollEnabled(true);

    }
    private void reload() {
        entries.clear();

        String path = buildCurrentPath();
        File currentDir = new File(path);

        File[] files = currentDir.listFiles();
        // A folder that can't be listed (or is gone) shows no entries.
        if(files == null) {
            files = new File[0];
        }
        // Case-insensitive sort, so "beta" comes before "Gamma".
        Arrays.sort(files, new FileNameComparator(this));

        // A parent row appears only below the first level, so the user cannot go above e.g.
        // "/storage".
        if(pathStack.size() > 1) {
            entries.add(null);
        }

        for(File f : files) {
            if(directoriesOnly) {
                if(f.isDirectory()) {
                    entries.add(f);
                }
            } else {
                entries.add(f);
            }
        }
    }

    private String buildCurrentPath() {
        // The result always ends with a separator, e.g. "/storage/emulated/0/", so a file name can
        // be appended directly.
        String path = File.separator;
        for(Object o : pathStack) {
            String s = (String)o;
            path += s + File.separator;
        }
        return path;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions count the null parent row, matching the adapter's positions.
        File selectedFile = (File)entries.get(position);
        if(selectedFile == null) {
            // parent directory entry
            pathStack.pop();
            reload();
            adapter.notifyDataSetChanged();
            if(listener != null) {
                listener.onDirectoryChanged(buildCurrentPath());
            }
        } else if(selectedFile.isDirectory()) {
            if(selectedFile.canRead()) {
                pathStack.push(selectedFile.getName());
                reload();
                adapter.notifyDataSetChanged();
                if(listener != null) {
                    listener.onDirectoryChanged(buildCurrentPath());
                }
            } else {
                // An unreadable folder leaves the stack and list unchanged.
                Toast.makeText(getContext(), R.string.pref_cant_read_folder, Toast.LENGTH_LONG).show();
            }
        } else {
            if(listener != null) {
                String path = buildCurrentPath() + selectedFile.getName();
                listener.onFileSelected(path);
            }
        }
    }

    public final void setListener(FileBrowserListener listener) {
        this.listener = listener;
    }

}
