/*
 * Opens a search for the tapped favourite user's name through the hosting activity, which must be
 * a UserActivity for the cast to succeed; this is the click listener UserListFragment attaches to
 * its list.
 */
package com.myapp.downloader.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.myapp.downloader.activity.UserActivity;
import com.myapp.downloader.bean.User;

final class UserItemClickListener implements AdapterView.OnItemClickListener {
	final UserListFragment fragment;

	UserItemClickListener(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		User user = (User) parent.getItemAtPosition(position);
		// Rows without an item are ignored.
		if (user != null) {
			((UserActivity) fragment.getActivity()).search(user.getUsername());
		}
	}
}
