/*
 * setAdapter builds one child per adapter item; a tap toggles that position in the layout's
 * selected set and reports a copy. showSelection replaces the set and marks children by index, so
 * child index must match adapter position. It notifies no listener.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A flow of tags that a tap selects or deselects; the listener hears the whole selection after
 * each change.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}

	private final Set<Integer> selected = new HashSet<Integer>();

	private OnSelectListener onSelectListener;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	public void setAdapter(TagAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tag = adapter.getView(this, i, adapter.getItem(i));
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the position was absent, so one call both
					// deselects and tells it to add instead.
					if (!selected.remove(position)) {
						selected.add(position);
					}
					v.setSelected(selected.contains(position));
					if (onSelectListener != null) {
						// A copy, so the listener can keep or change it without touching the
						// layout's state.
						onSelectListener.onSelected(new HashSet<Integer>(selected));
					}
				}
			});
			addView(tag);
		}
		adapter.attach(this);
		showSelection(adapter.getSelected());
	}

	void showSelection(Set<Integer> positions) {
		selected.clear();
		selected.addAll(positions);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(selected.contains(i));
		}
	}
}
