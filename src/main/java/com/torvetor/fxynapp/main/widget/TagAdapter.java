/*
 * Holds the tag data and a starting selection; TagFlowLayout reads count, items and views from it
 * when given it, then attaches itself so later setSelectedList calls reach the shown tags.
 */
package com.torvetor.fxynapp.main.widget;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tags of a TagFlowLayout: a view for each, and the ones selected at the start.
 */
public abstract class TagAdapter<T> {

	private final List<T> data;

	/**
	 * Positions only; it is kept while no layout is attached, and setAdapter reads it.
	 */
	private final Set<Integer> selected = new HashSet<Integer>();

	private TagFlowLayout layout;

	public TagAdapter(List<T> data) {
		this.data = data;
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	/** Selects these positions, as if the user had tapped them. */
	public void setSelectedList(Set<Integer> positions) {
		selected.clear();
		selected.addAll(positions);
		if (layout != null) {
			layout.showSelection(selected);
		}
	}

	int getCount() {
		return data.size();
	}

	T getItem(int position) {
		return data.get(position);
	}

	void attach(TagFlowLayout layout) {
		this.layout = layout;
	}

	Set<Integer> getSelected() {
		return selected;
	}
}
