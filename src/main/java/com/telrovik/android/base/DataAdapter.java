/*
 * Base list adapter that keeps rows in a raw List alongside paging counters, rejecting equal items
 * when adding. The reset variants swap in a fresh list for a new load. getItem returns the
 * position and getView returns null, so row content must come from subclasses reading items.
 */
package com.telrovik.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的基础Adapter
 */
public class DataAdapter extends BaseAdapter {

	protected Context context;

	/**
	 * Paging counters, all zeroed by reset and resetQuiet; resetKeepPage leaves pageIndex alone.
	 */
	public int pageIndex = 0;
	public int pageSize = 0;
	public int totalPages = 0;
	public int loadedCount;

	protected LayoutInflater inflater;
	public List items;

	public DataAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList();
	}

	/**
	 * Duplicates are found with equals through contains; an equal item already present is ignored
	 * and no change is signalled.
	 */
	public void addItem(Object item) {
		if (items != null && !items.contains(item)) {
			items.add(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * Adds with no duplicate check and no notifyDataSetChanged, so the caller has to notify after
	 * a batch.
	 */
	public void appendItem(Object item) {
		items.add(item);
	}

	/**
	 * Each element is checked against items as that list grows, so duplicates inside list are
	 * dropped too: adding [a, b, a] to an empty adapter gives [a, b]. Listeners are notified once
	 * at the end.
	 */
	public void addItems(List list) {
		if (list != null && list.size() > 0 && items != null) {
			for (int i = 0; i < list.size(); i++) {
                if (!items.contains(list.get(i))) {
                    items.add(list.get(i));
                }
            }
			notifyDataSetChanged();
		}
	}

	public void reset() {
		pageIndex = 0;
		pageSize = 0;
		totalPages = 0;
		loadedCount = 0;
		items = null;
		items = new ArrayList();
		notifyDataSetChanged();
	}

	/**
	 * Like reset but without notifyDataSetChanged. The caller should notify before the list draws
	 * again, since the count has changed.
	 */
	public void resetQuiet() {
		pageIndex = 0;
		pageSize = 0;
		totalPages = 0;
		loadedCount = 0;
		items = null;
		items = new ArrayList();
	}

	public void resetKeepPage() {
		pageSize = 0;
		totalPages = 0;
		loadedCount = 0;
		items = null;
		items = new ArrayList();
		notifyDataSetChanged();
	}

	public void removeItem(Object item) {
		if (item == null || items == null || !items.contains(item)) {
			return;
		}

		items.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// items is never null after construction, because every reset method replaces it with a
		// new list.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
