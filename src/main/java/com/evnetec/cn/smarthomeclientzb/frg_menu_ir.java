/*
 * Shows a menu of fixed choices in an AmazingListView, picked by the first character of the
 * "MenuType" argument: 'P' lists infra-red device types and 'Q' lists health measurements.
 * onCreateView fills two clsDataTable objects, one section row holding a nested item table. It
 * hands them to CustomAmazingAdapter, which flattens the sections into rows of clsDevice, each
 * holding one item code per slot. Tapping a slot's icon sends its code through OnViewClick to the
 * next fragment, and the back controls return to frg_main.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.List;

public class frg_menu_ir extends clsMyFragment{

	AmazingListView amzListView;
	CustomAmazingAdapter amzAdapter;
	/**
	 * Section table; its single row points at dtAmazingItem through the "Item" column, so both
	 * tables are built together and destroyed together.
	 */
	clsDataTable dtAmazing;
	clsDataTable dtAmazingItem;

	@Override
	public void onDestroyView() 
	{
		// The null checks cover a view destroyed before onCreateView assigned the tables.
		if(dtAmazing != null)
			dtAmazing.Destroy();
		if(dtAmazingItem != null)
			dtAmazingItem.Destroy();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_menu_ir, container, false);

		//##	ACTION BAR CUSTOM VIEW
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();	        
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();  

		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		// charAt(0) needs a non-empty "MenuType" argument; any first character other than 'P' or
		// 'Q' leaves the title text unchanged.
		switch (bunArgs.getString("MenuType").charAt(0)) {
		case 'P':
			tv.setText(clsGlobal.Kamus("Infra Red"));
			break;
		case 'Q':
			tv.setText(clsGlobal.Kamus("Health"));
			break;
		}

		amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_ir);
		amzAdapter = new CustomAmazingAdapter();		

		//======	PREPARING DATA
		dtAmazing = clsGlobal.CreateSpecificDataSchema(992);
		dtAmazingItem = clsGlobal.CreateSpecificDataSchema(991);

		// One "General" section holds every item, so the list never shows more than one section.
		clsDataTable.DataRow drNew1 = dtAmazing.NewRow();
		drNew1.SetData("PrimaryKey", 1);
		drNew1.SetData("SectionId", 1);		
		drNew1.SetData("SectionType", "G");
		drNew1.SetData("SectionName", "General");
		drNew1.SetData("Item", dtAmazingItem);		
		dtAmazing.AddRows(drNew1);

		clsDataTable.DataRow drNew;

		// PrimaryKey and ItemId share the one-letter code that later becomes the slot tag read in
		// OnViewClick; under 'P' it is passed on as the device type, and under 'Q' only 'M' and
		// 'N' are routed.
		switch (bunArgs.getString("MenuType").charAt(0)) {
		case 'P':
			
			drNew = dtAmazingItem.NewRow();
			drNew.SetData("PrimaryKey", "A");
			drNew.SetData("ItemId", "A");
			drNew.SetData("ItemName", "AC");
			dtAmazingItem.AddRows(drNew);
	
			drNew = dtAmazingItem.NewRow();
			drNew.SetData("PrimaryKey", "T");
			drNew.SetData("ItemId", "T");
			drNew.SetData("ItemName", "Television");
			dtAmazingItem.AddRows(drNew);
	
			drNew = dtAmazingItem.NewRow();
			drNew.SetData("PrimaryKey", "D");
			drNew.SetData("ItemId", "D");
			drNew.SetData("ItemName", "DVD");
			dtAmazingItem.AddRows(drNew);
			
			drNew = dtAmazingItem.NewRow();
			drNew.SetData("PrimaryKey", "X");
			drNew.SetData("ItemId", "X");
			drNew.SetData("ItemName", "STB");
			dtAmazingItem.AddRows(drNew);
			
			drNew = dtAmazingItem.NewRow();
			drNew.SetData("PrimaryKey", "J");
			drNew.SetData("ItemId", "J");
			drNew.SetData("ItemName", "Projector");
			dtAmazingItem.AddRows(drNew);
			
			break;
			
		case 'Q':

			drNew = dtAmazingItem.NewRow();
			drNew.SetData("PrimaryKey", "M");
			drNew.SetData("ItemId", "M");
			drNew.SetData("ItemName", "Blood");
			dtAmazingItem.AddRows(drNew);

			drNew = dtAmazingItem.NewRow();
			drNew.SetData("PrimaryKey", "N");
			drNew.SetData("ItemId", "N");
			drNew.SetData("ItemName", "Weight");
			dtAmazingItem.AddRows(drNew);
			break;
			
		}

			
		// Grouping into rows happens in clsAmazingData.getAllData, using
		// clsGlobal.AmazingItemPerRow; each resulting clsDevice lists the codes shown side by side
		// in one row.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);	//##	ITEM PER ROW
		amzListView.setAdapter(amzAdapter);
		amzListView.requestFocus();

		return Parent;
	}

	//##	VIEW ATAU MENU KLIK
	@Override
	public void OnViewClick(View v){
		switch (v.getId()) {

		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;

	        case R.id.xstate_icon_main:
	        	// The tag was stored under the icon's own id in getAmazingView and holds the item
	        	// code, such as "T" or "M".
	        	String Id = v.getTag(v.getId()).toString();
	        	switch (bunArgs.getString("MenuType").charAt(0)) {
				case 'P':
					clsMyFragment f = new frg_menu_device();
					f.bunArgs.putString("DeviceType", Id);
					clsGlobal.ChangeFragment(R.id.frame_1_main, f);
					break;
				case 'Q':
					switch (Id.charAt(0)) {
					case 'M':
						clsMyFragment f1 = new frg_blood_pressure();
						clsGlobal.ChangeFragment(R.id.frame_1_main, f1);
						break;
					case 'N':
						clsMyFragment f2 = new frg_weight_scale();
						clsGlobal.ChangeFragment(R.id.frame_1_main, f2);
						break;
					}
					break;
				}
	        	break;
		}
	}

	//##	TOMBOL BACK UTAMA
	@Override
	public void OnActionBarBack(){
		GoBack();
	}

	void GoBack(){

		clsMyFragment f = new frg_main();
		// Goes back by replacing this fragment with a new frg_main rather than popping a back
		// stack.
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);

	}
	
	/**
	 * Maps flat list positions onto the section and row lists held in all.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {

		/**
		 * Each pair is a section title and that section's rows, in display order.
		 */
		private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll() {
			return all;
		}

		public void setAll(clsDataTable dt, int ItemCount) {
			setAll(dt, ItemCount, false);
		}

		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {	        
			this.all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
		}

		@Override
		public int getCount() {
			// Total rows across all sections; section sizes 2 and 3 give 5.
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position) {
			// Walks cumulative offsets: for sizes [2,3] and position 3, the first section is
			// skipped (c becomes 2) and the second returns its row 1. Positions past the end
			// return null.
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return (clsDevice) getAll().get(i).second.get(position - c);
				}
				c += getAll().get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Paging is not used; the whole list is built up front.
		 */
		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) 
		{
			View res = convertView;
			clsDevice device = getItem(position);

			// Slot views are created only for a new row view, one per code in the current device;
			// a recycled view keeps its slots, and the binding below reads one code for each
			// existing child.
			if (res == null) 
			{
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);			
				LinearLayout ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);				
				for (int i = 0; i < device.liId.size(); i++)
				{
					View v;

					v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
					ImageView imgIcon = (ImageView)v.findViewById(R.id.xstate_icon_main);
					TextView view = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
					// The icon id is the one matched by the xstate_icon_main case in OnViewClick.
					imgIcon.setOnClickListener(onClick);

					LinearLayout.LayoutParams p;                    	
					// Zero width with weight 1 splits the row width equally among the slots.
					p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);	                                                                                                                                                                                    
					p.weight = 1;	                    
					v.setLayoutParams(p);

					ll.addView(v);					
				}                
			}

			LinearLayout ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
			if(device.liId.size() == 0)
			{
				ll.setVisibility(View.GONE);
			}
			else
			{
				ll.setVisibility(View.VISIBLE);				
				for(int i = 0; i < ll.getChildCount();i++)
				{
					View v = ll.getChildAt(i);
					// INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots
					// keep the same width as in full rows.
					if(device.liId.get(i).equals("-1"))							//##	EMPTY SLOT
					{
						v.setVisibility(View.INVISIBLE);
					}
					else
					{							
						v.setVisibility(View.VISIBLE);							
						ImageView imgIcon = (ImageView)v.findViewById(R.id.xstate_icon_main);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
						// The tag key is the view's id, the same key OnViewClick uses to read the
						// code back.
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						
						// 'P' takes icon and label from clsMgrDevice_s by type code; 'Q' looks the
						// code up in the main-menu icon and description maps and translates the
						// label with Kamus.
						switch (bunArgs.getString("MenuType").charAt(0)) {
						case 'P':
							imgIcon.setImageResource(clsMgrDevice_s.GetIcon(device.liId.get(i).toString()));
							tvName.setText(clsMgrDevice_s.GetTypeDesc(device.liId.get(i).toString()));
							break;
						case 'Q':
							imgIcon.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapMainMenuIcon.get(device.liId.get(i).toString())));
							tvName.setText(clsGlobal.Kamus(clsGlobal.mapMainMenuDescByMainMenuId.get(device.liId.get(i).toString())));
							break;
						}						
					}
				}
			}

			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			View lytSectionHeader = view.findViewById(R.id.ll_amazing_header_device);
			// Section headers are always hidden.
			lytSectionHeader.setVisibility(View.GONE);
		}

		// This is used for the fast scroll
		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped; with no sections the clamp gives -1, the loop
			// does not run, and 0 is returned.
			if (section < 0) section = 0;
			if (section >= getAll().size()) section = getAll().size() - 1;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (section == i) {
					return c;
				}
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Uses the same offset walk as getItem; a position past the last row gives -1.
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return i;
				}
				c += getAll().get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			// Section titles for the fast scroller, here just "General".
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) 
		{
			// The pinned header is always hidden, matching the hidden section headers.
			header.setVisibility(View.GONE);
		}
	}

}
