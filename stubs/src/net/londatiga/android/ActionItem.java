/*
 * Stand-in for the net.londatiga.android QuickAction library (not served): a small working
 * replacement written from the app's callers. One entry of a QuickAction popup: an id, a title and
 * an icon.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem
{
	private final int iActionId;
	private final String szTitle;
	private final Drawable drwIcon;

	public ActionItem(int actionId, String title, Drawable icon)
	{
		iActionId = actionId;
		szTitle = title;
		drwIcon = icon;
	}

	public int getActionId()
	{
		return iActionId;
	}

	public String getTitle()
	{
		return szTitle;
	}

	public Drawable getIcon()
	{
		return drwIcon;
	}
}
