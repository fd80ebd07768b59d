/*
 * Stand-in for the net.londatiga.android QuickAction library (not served): a small working
 * replacement written from the app's callers. A PopupWindow listing ActionItems (icon over title) in
 * a row (HORIZONTAL) or a column (VERTICAL), shown below its anchor view (above it when there is no
 * room), with an arrow pointing at the anchor. Its views are built in code.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction
{
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private static final int BACK_COLOR = 0xEE303030;
	private static final int PRESSED_COLOR = 0xFF5A8FD8;

	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener
	{
		void onDismiss();
	}

	private final Context context;
	private final int iOrientation;
	private final float fDensity;
	private final List<ActionItem> listItem = new ArrayList<ActionItem>();
	private final PopupWindow pwWindow;
	private final LinearLayout llRoot;
	private final ArrowView vwArrowUp, vwArrowDown;
	private final LinearLayout llTrack;
	private OnActionItemClickListener oicListener;
	private OnDismissListener odListener;

	public QuickAction(Context context, int orientation)
	{
		this.context = context;
		iOrientation = orientation == VERTICAL ? VERTICAL : HORIZONTAL;
		fDensity = context.getResources().getDisplayMetrics().density;

		// The popup and each item are built here in code with fixed colours and sizes, whereas the
		// library inflates them from its popup and action-item layout resources, so their look
		// cannot be changed through resources in this stub.
		llRoot = new LinearLayout(context);
		llRoot.setOrientation(LinearLayout.VERTICAL);
		vwArrowUp = new ArrowView(context, true);
		vwArrowDown = new ArrowView(context, false);
		int iArrow = dp(12);
		llRoot.addView(vwArrowUp, new LinearLayout.LayoutParams(iArrow * 2, iArrow));

		llTrack = new LinearLayout(context);
		llTrack.setOrientation(iOrientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		llTrack.setPadding(dp(4), dp(4), dp(4), dp(4));
		FrameLayout flScroll;
		if (iOrientation == HORIZONTAL)
		{
			HorizontalScrollView hsv = new HorizontalScrollView(context);
			hsv.setHorizontalScrollBarEnabled(false);
			flScroll = hsv;
		}
		else
		{
			ScrollView sv = new ScrollView(context);
			sv.setVerticalScrollBarEnabled(false);
			flScroll = sv;
		}
		flScroll.addView(llTrack, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		GradientDrawable gdBack = new GradientDrawable();
		gdBack.setColor(BACK_COLOR);
		gdBack.setCornerRadius(dp(6));
		flScroll.setBackground(gdBack);
		llRoot.addView(flScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llRoot.addView(vwArrowDown, new LinearLayout.LayoutParams(iArrow * 2, iArrow));

		pwWindow = new PopupWindow(context);
		pwWindow.setContentView(llRoot);
		pwWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pwWindow.setTouchable(true);
		pwWindow.setFocusable(true);
		pwWindow.setOutsideTouchable(true);
		pwWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (odListener != null)
					odListener.onDismiss();
			}
		});
	}

	public void addActionItem(ActionItem action)
	{
		final int pos = listItem.size();
		listItem.add(action);

		LinearLayout llItem = new LinearLayout(context);
		llItem.setOrientation(iOrientation == HORIZONTAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		llItem.setGravity(Gravity.CENTER);
		llItem.setPadding(dp(10), dp(6), dp(10), dp(6));
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(PRESSED_COLOR));
		sld.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		llItem.setBackground(sld);
		if (action.getIcon() != null)
		{
			ImageView img = new ImageView(context);
			img.setImageDrawable(action.getIcon());
			llItem.addView(img, new LinearLayout.LayoutParams(dp(32), dp(32)));
		}
		if (action.getTitle() != null)
		{
			TextView tv = new TextView(context);
			tv.setText(action.getTitle());
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(12);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(iOrientation == HORIZONTAL ? 0 : dp(8), 0, 0, 0);
			llItem.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		llItem.setClickable(true);
		llItem.setFocusable(true);
		llItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (oicListener != null)
					oicListener.onItemClick(QuickAction.this, pos, listItem.get(pos).getActionId());
				// This stub closes the popup after every item click, whereas the library leaves it
				// open when the clicked ActionItem is marked sticky; this stub's ActionItem has no
				// sticky setting.
				dismiss();
			}
		});
		llTrack.addView(llItem, new LinearLayout.LayoutParams(
				iOrientation == HORIZONTAL ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public ActionItem getActionItem(int index)
	{
		return listItem.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		oicListener = listener;
	}

	/**
	 * Called each time the popup closes, after an item click too.
	 */
	public void setOnDismissListener(OnDismissListener listener)
	{
		odListener = listener;
	}

	/**
	 * Shows the items below anchor, or above it when the screen has no room below, centred on it as
	 * far as the screen allows, the arrow pointing at the anchor's middle.
	 */
	public void show(View anchor)
	{
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		Rect rAnchor = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int iScreenW = dm.widthPixels, iScreenH = dm.heightPixels;

		vwArrowUp.setVisibility(View.VISIBLE);
		vwArrowDown.setVisibility(View.GONE);
		llRoot.measure(View.MeasureSpec.makeMeasureSpec(iScreenW, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(iScreenH, View.MeasureSpec.AT_MOST));
		int w = llRoot.getMeasuredWidth(), h = llRoot.getMeasuredHeight();

		boolean isBelow = rAnchor.bottom + h <= iScreenH || rAnchor.top < iScreenH - rAnchor.bottom;
		vwArrowUp.setVisibility(isBelow ? View.VISIBLE : View.GONE);
		vwArrowDown.setVisibility(isBelow ? View.GONE : View.VISIBLE);

		int x = rAnchor.centerX() - w / 2;
		if (x + w > iScreenW)
			x = iScreenW - w;
		if (x < 0)
			x = 0;
		int y = isBelow ? rAnchor.bottom : rAnchor.top - h;
		if (y < 0)
			y = 0;

		ArrowView vwArrow = isBelow ? vwArrowUp : vwArrowDown;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vwArrow.getLayoutParams();
		lp.leftMargin = Math.max(0, Math.min(w - lp.width, rAnchor.centerX() - x - lp.width / 2));
		vwArrow.setLayoutParams(lp);

		pwWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss()
	{
		if (pwWindow.isShowing())
			pwWindow.dismiss();
	}

	private int dp(int v)
	{
		return (int) (v * fDensity + 0.5f);
	}

	/** The triangle between the popup and its anchor. */
	private static class ArrowView extends View
	{
		private final boolean isUp;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		ArrowView(Context context, boolean up)
		{
			super(context);
			isUp = up;
			paint.setColor(BACK_COLOR);
			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			int w = getWidth(), h = getHeight();
			path.reset();
			if (isUp)
			{
				path.moveTo(0, h);
				path.lineTo(w / 2f, 0);
				path.lineTo(w, h);
			}
			else
			{
				path.moveTo(0, 0);
				path.lineTo(w / 2f, h);
				path.lineTo(w, 0);
			}
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}
