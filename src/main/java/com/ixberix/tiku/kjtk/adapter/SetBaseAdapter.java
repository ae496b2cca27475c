/*
 * Keeps the items in one private list. replaceAll empties it, copies in the caller's elements and
 * notifies, while getItemId simply returns the position.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: holds the items; subclasses only draw them.
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter {

	/**
	 * Owned by the adapter: replaceAll copies the elements, so later changes to the caller's list
	 * are not seen.
	 */
	private final List<T> mList = new ArrayList<T>();

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Replaces the whole content and redraws; an empty list clears it. */
	public void replaceAll(List<T> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not notify, so the caller must call notifyDataSetChanged after adding.
	 */
	public void addItem(T item) {
		mList.add(item);
	}
}
