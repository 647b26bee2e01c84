/*
 * Shows the favourite users kept in UserActivity's storage. onActivityCreated fills a list from
 * storage, passes it to a UserAdapter and attaches the click and long-click listeners, which read
 * the package-visible fields directly. Those fields stay null until onActivityCreated has run.
 */
package com.myapp.downloader.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.myapp.downloader.R;
import com.myapp.downloader.activity.UserActivity;
import com.myapp.downloader.adapter.UserAdapter;
import com.myapp.downloader.bean.User;

import java.util.ArrayList;
import java.util.Iterator;

public final class UserListFragment extends ListFragment {
	UserActivity activity;
	UserAdapter adapter;
	/**
	 * Cleared and refilled in place by refresh, and shrunk by the long-click listener before it
	 * notifies the adapter.
	 */
	ArrayList users;
	private boolean emptyViewVisible = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		View view = inflater.inflate(R.layout.adv_list, null);
		if (emptyViewVisible) {
			view.findViewById(R.id.adv).setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		activity = (UserActivity) getActivity();
		users = new ArrayList();
		users.addAll(activity.getStorage().getFavouriteUsers());
		adapter = new UserAdapter(getActivity(), users, activity.getImageFetcher());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new UserItemClickListener(this));
		getListView().setOnItemLongClickListener(new UserItemLongClickListener(this));
	}

	public final void refresh() {
		// The first visible position is restored after the reload so the list keeps its scroll
		// place.
		int i = getListView().getFirstVisiblePosition();
		users.clear();
		users.addAll(activity.getStorage().getFavouriteUsers());
		adapter.notifyDataSetChanged();
		getListView().setSelection(i);
	}

	public final boolean containsUser(String userName) {
		// Linear scan with an exact, case-sensitive username match, giving false for an empty
		// list.
		for (Iterator iterator = users.iterator(); iterator.hasNext();) {
			User user = (User) iterator.next();
			if (user.getUsername().equals(userName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like showTip in SettingsFragment, this affects only a view created after the call.
	 */
	public final void showEmptyView() {
		emptyViewVisible = true;
	}
}
