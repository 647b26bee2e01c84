/*
 * Presents FileBrowser.entries as list rows, reading the list on every call, so a reload shows up
 * only after notifyDataSetChanged. Recycled row views keep their child views in a FileViewHolder
 * stored as the view tag. A null entry is drawn as the ". ." parent row with a folder icon.
 */
package com.myapp.downloader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.downloader.R;

import java.io.File;

final class FileListAdapter extends BaseAdapter {
    final FileBrowser browser;
    private LayoutInflater inflater;
    private Context context;

    public FileListAdapter(FileBrowser browser, Context context) {
        super();
        this.browser = browser;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public final int getCount() {
        return browser.entries.size();
    }

    public final Object getItem(int position) {
        return browser.entries.get(position);
    }

    public final long getItemId(int position) {
        // Ids are positions and change meaning after each reload.
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder viewHolder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.file_item, null);
            viewHolder = new FileViewHolder(this);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.imgIcon);
            viewHolder.name = (TextView)convertView.findViewById(R.id.txtName);
            // The tag lets later calls with this recycled view skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder)convertView.getTag();
        }
        File file = (File)browser.entries.get(position);
        if(file == null) {
            viewHolder.icon.setImageResource(R.drawable.folder);
            viewHolder.name.setText(". .");
        } else {
            if(file.isDirectory()) {
                viewHolder.icon.setImageResource(R.drawable.folder);
            } else {
                // A recycled folder row must not keep its folder icon.
                viewHolder.icon.setImageDrawable(null);
            }
            viewHolder.name.setText(file.getName());
        }
        return convertView;
    }
}
