package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Paged help for one topic. Code names the topic and Total is the page count. Each page's image
 * and texts are looked up by a key built from Code and the page number.
 */
public class frg_help2  extends clsMyFragment{

	clsMyViewPager2 myPager;
	CirclePageIndicator Indicator;
	String Code = "";
	int Total = 0;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_help2, container, false);

		// Requires arguments carrying "Code" and "Total". A missing Total reads as 0 and leaves
		// the pager with no pages.
		Bundle b = getArguments();
		Code = b.getString("Code");
		Total = b.getInt("Total");

		TypedValue tval = new TypedValue();
		// Sizes the custom top bar to the theme's action bar height. If the attribute does not
		// resolve, the layout's own height is kept.
		if(getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tval, true))
		{
			int actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tval.data, getResources().getDisplayMetrics());
			LinearLayout layout = (LinearLayout)Parent.findViewById(R.id.help2_ll_actionbar);
			RelativeLayout.LayoutParams lp =
					(RelativeLayout.LayoutParams) layout.getLayoutParams();
			lp.height = actionBarHeight;
		}
		Parent.findViewById(R.id.action_bar_backtext_title_ll_back ).setOnClickListener(onClick);
		((TextView)Parent.findViewById(R.id.action_bar_backtext_title_txt_back )).setText("Skip");
		((TextView)Parent.findViewById(R.id.action_bar_backtext_title_txt_title )).setText("Main Menu");
		
		InitViewPager(Parent);
		
		return Parent;
	}

	void InitViewPager(View Parent)
	{

		MyPagerAdapter adapter = new MyPagerAdapter(clsGlobal.Inflater);
		myPager = (clsMyViewPager2) Parent.findViewById(R.id.main_vp_mode);


		// Paging is switched on only when UserId equals ADMIN, ignoring case.
		myPager.setPagingEnabled(clsGlobal.UserId.toUpperCase().equals("ADMIN"));

		myPager.setAdapter(adapter);
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		Indicator = (CirclePageIndicator) Parent.findViewById(R.id.indicator);
		Indicator.setViewPager(myPager);
		Indicator.setFillColor(clsGlobal.GetThemeColorId(R.color.purple));
	}
	
	private class MyPagerAdapter  extends PagerAdapter {

		/**
		 * The inflater argument is not stored; pages are inflated through clsGlobal instead.
		 */
		public MyPagerAdapter(LayoutInflater inflater){  
		}
		@Override
		public int getCount() {
			return Total;
		}

		/**
		 * Create the page for the given position.  The adapter is responsible
		 * for adding the view to the container given here, although it only
		 * must ensure this is done by the time it returns from
		 * {@link #finishUpdate(ViewGroup)}.
		 *
		 * @param collection The containing View in which the page will be shown.
		 * @param position The page position to be instantiated.
		 * @return Returns an Object representing the new page.  This does not
		 * need to be a View, but can be some other container of the page.
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			View view = clsGlobal.Inflate(R.layout.frg_help2_child);

			// Page numbers are 1-based and zero-padded to four digits. For example, position 0
			// gives Code+"0001", and the texts use "help"+key and "helph"+key. Every key up to
			// Total needs an entry in mapImage.
			String s = Code+String.format("%04d", position+1);
			ImageView img = (ImageView)view.findViewById(R.id.help2_child_img_content);
			img.setImageResource(clsGlobal.mapImage.get(s));
			TextView tv = (TextView) view.findViewById(R.id.help2_child_txt_content);
			tv.setText(clsGlobal.Kamus("help"+s));
			TextView tv1 = (TextView) view.findViewById(R.id.help2_child_txt_title);
			tv1.setText(clsGlobal.Kamus("helph"+s));
			((ViewPager) collection).addView(view, 0);
			return view;
		}

		/**
		 * Remove a page for the given position.  The adapter is responsible
		 * for removing the view from its container, although it only must ensure
		 * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
		 *
		 * @param collection The containing View from which the page will be removed.
		 * @param position The page position to be removed.
		 * @param view The same object that was returned by
		 * {@link #instantiateItem(ViewGroup, int)}.
		 */
		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			((ViewPager) collection).removeView((LinearLayout) view);
		}
		/**
		 * Determines whether a page View is associated with a specific key object
		 * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
		 * required for a PagerAdapter to function properly.
		 *
		 * @param view Page View to check for association with <code>object</code>
		 * @param object Object to check for association with <code>view</code>
		 * @return true if <code>view</code> is associated with the key object <code>object</code>
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, so an identity check is enough. This method and
			// destroyItem both cast the key to LinearLayout, so the root of frg_help2_child must
			// be one.
			return view == (LinearLayout) object;
		}
	}

	@Override
	public void OnViewClick(View v)
	{
		switch(v.getId())
		{

		case R.id.action_bar_backtext_title_ll_back:
			GoBack();
			break;
		}
	}
	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack()
	{
		// This help runs in its own frame, so closing it removes that fragment instead of
		// replacing the main frame.
		clsGlobal.RemoveFragment(R.id.frame_1_help);
	}
	
}
