/*
 * Long-pressing a favourite user removes it from storage and from the fragment's list, then tells
 * the adapter to redraw.
 */
package com.myapp.downloader.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.myapp.downloader.bean.User;

final class UserItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final UserListFragment fragment;

	UserItemLongClickListener(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		User user = (User) parent.getItemAtPosition(position);
		if (user != null) {
			fragment.activity.getStorage().clearUserFavourite(user.getUserId());
			fragment.users.remove(user);
			fragment.adapter.notifyDataSetChanged();
			// Returning true consumes the long press so no item click follows; false lets it pass
			// when the row has no item.
			return true;
		} else {
			return false;
		}
	}
}
