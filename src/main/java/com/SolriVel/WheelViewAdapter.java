/*
 * View-based item source for a wheel: builds item views and an empty view, each given a cached
 * view to reuse, reports the item count, and registers data observers.
 */
package com.SolriVel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	View getItem(int index, View cachedView, ViewGroup parent);

	int getItemsCount();

	View getEmptyItem(View cachedView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

}
