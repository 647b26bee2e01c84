/*
 * Turns a list of User objects into user_item rows showing the username and an avatar loaded
 * through ImageFetcher. The row id is getUserId().
 */
package com.myapp.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.User;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.ImageFetcher;

import java.util.ArrayList;

public final class UserAdapter extends BaseAdapter {

    private Context context;
    private ArrayList users;
    private LayoutInflater inflater;
    private ImageFetcher imageLoader;

    public UserAdapter(Context context, ArrayList items, ImageFetcher imageLoader) {
        this.context = context;
        this.users = items;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        User user = (User) users.get(i);
        return user.getUserId();
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        UserViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.user_item, viewGroup, false);
            holder = new UserViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.avatar = (ImageView) v.findViewById(R.id.avatar);
            v.setTag(holder);
        } else {
            holder = (UserViewHolder) v.getTag();
        }
        User user = (User) users.get(position);
        holder.name.setText(user.getUsername());
        // The URL is the user id, an underscore, AndroidUtils.getYearWeekString() and ".png" on a
        // fixed host, so the same user gets a new URL whenever that string changes.
        final String avatarUrl = "http://a.ppy.sh/" + user.getUserId() + "_" + AndroidUtils.getYearWeekString() + ".png";
        imageLoader.loadImage(avatarUrl, holder.avatar);
        return v;
    }
}
