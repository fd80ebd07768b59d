/*
 * Stand-in for the com.foound.widget library (not served): a small working replacement written from
 * the app's callers. An adapter whose rows are grouped in sections, with a header bound on the first
 * row of each section and a pinned header kept at the top of an AmazingListView.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer
{
	static final int PINNED_HEADER_GONE = 0;
	static final int PINNED_HEADER_VISIBLE = 1;
	static final int PINNED_HEADER_PUSHED_UP = 2;

	/** Pages asked for so far; page 1 is the data the adapter starts with. */
	private int iPage = 1;
	/** Row count at which the next page was last asked for, so each end is reported once. */
	private int iRequestedAtCount = -1;

	/**
	 * The view of one row, without its section header; getView binds the header afterwards.
	 */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Shows or hides the section header held in the row view. displaySectionHeader is true on the
	 * first row of a section.
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/**
	 * Fills the pinned header for the section of position. alpha (0..255) falls as the header is
	 * pushed up by the next section's header.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/**
	 * Called once when the last row of the current data is shown, with the number of the page that
	 * would follow.
	 */
	protected abstract void onNextPageRequested(int page);

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View res = getAmazingView(position, convertView, parent);
		int iCount = getCount();
		if (position == iCount - 1 && iRequestedAtCount != iCount)
		{
			iRequestedAtCount = iCount;
			iPage++;
			onNextPageRequested(iPage);
		}
		int iSection = getSectionForPosition(position);
		bindSectionHeader(res, position, iSection >= 0 && getPositionForSection(iSection) == position);
		return res;
	}

	/**
	 * What the pinned header does with position as the first visible row: gone when there is no
	 * such row, pushed up when the row is the last of its section, visible otherwise.
	 */
	int getPinnedHeaderState(int position)
	{
		if (position < 0 || position >= getCount())
			return PINNED_HEADER_GONE;
		int iSection = getSectionForPosition(position);
		if (iSection < 0)
			return PINNED_HEADER_GONE;
		Object[] sections = getSections();
		if (sections != null && iSection + 1 < sections.length)
		{
			int iNext = getPositionForSection(iSection + 1);
			if (iNext > position && position == iNext - 1)
				return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}
}
