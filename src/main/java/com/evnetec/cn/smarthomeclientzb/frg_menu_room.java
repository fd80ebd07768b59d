/*
 * Shows the home's rooms as a grid of icons and lets the user add, rename or delete rooms through
 * a dialog and request managers. The list is built from a one-row table whose Room column carries
 * clsGlobal.dtRoom, and clsAmazingData.getAllData turns it into sections of icon rows. Tapping an
 * icon, or long-pressing it as admin, stores it in QuickViewClick and opens a rename/delete menu.
 * Delete first sends request 2114; its reply opens either a device list or a yes/no dialog, and
 * yes sends request 3. Add and rename send requests 2 and 4. HandleMsg applies successful replies
 * to the room data and rebuilds the adapter. At most one dialog is open at a time, tracked in dlg.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_menu_room extends clsMyFragment {
	CustomAmazingAdapter amzAdapter;
	clsDataTable dtAmazing;
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;
    /**
     * Built when the fragment object is created, so clsGlobal.actMain must already be set by then;
     * its items and listeners are attached in onCreateView.
     */
    private final QuickAction mQuickAction  = new QuickAction(clsGlobal.actMain, 0);
	EditText etRoomName;
	Dialog dlg;
	AmazingListView amzListView;
    /**
     * The room icon the menu was last opened on. Its tag, keyed by its own view id, holds the room
     * id that rename, delete and both delete dialogs read.
     */
    View QuickViewClick;
    
	/**
	 * Each manager's id matches a msg.what case in HandleMsg, which is how its reply is routed
	 * back here.
	 */
	clsDataManager dm2_AddRoom;
	clsDataManager dm3_DeleteRoom;
	clsDataManager dm4_EditRoom;
	clsDataManager dm2114_DeleteConf;
	
    @Override
	public void onDestroyView() {
    	if (dm2_AddRoom!=null)dm2_AddRoom.Destroy();
    	if (dm3_DeleteRoom!=null)dm3_DeleteRoom.Destroy();
    	if (dm4_EditRoom!=null)dm4_EditRoom.Destroy();
    	if (dm2114_DeleteConf!=null)dm2114_DeleteConf.Destroy();
    	if (dlg!=null)dlg.dismiss();
		super.onDestroyView();
	}
    
    @SuppressWarnings("deprecation")
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_room, container, false);

		View ActBarView;
		
		// Replaces the action bar with a back/title/add bar; its three buttons share the
		// fragment's onClick listener, handled in OnViewClick.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
        ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        
		clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add).setOnClickListener(onClick);

        {
        	TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
        	tv.setText(clsGlobal.Kamus("Room"));
        }

        dm2_AddRoom = new clsDataManager((short) 2);
        dm2_AddRoom.SetOnUpdateDataListener(onUpdateData);
        
        dm3_DeleteRoom = new clsDataManager((short) 3);
        dm3_DeleteRoom.SetOnUpdateDataListener(onUpdateData);
        
        dm4_EditRoom = new clsDataManager((short) 4);
        dm4_EditRoom.SetOnUpdateDataListener(onUpdateData);
        
        dm2114_DeleteConf = new clsDataManager((short) 2114);
        dm2114_DeleteConf.SetOnUpdateDataListener(onUpdateData);
        
        amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_room);
        amzAdapter = new CustomAmazingAdapter();
        // One home row holds clsGlobal.dtRoom in its Room column. The adapter gets its sections
        // and rows from this table, so later rebuilds pass the same dtAmazing again.
        dtAmazing = clsGlobal.CreateSpecificDataSchema(997);
    	clsDataTable.DataRow drNew;
    	drNew = dtAmazing.NewRow();
    	drNew.SetData("PrimaryKey", 1);
    	drNew.SetData("HomeId", 1);
    	drNew.SetData("HomeType", "H");
    	drNew.SetData("HomeName", "My Home");
    	drNew.SetData("Room", clsGlobal.dtRoom);
    	dtAmazing.AddRows(drNew);
    	// The first build leaves IncludeSubNull false. Rebuilds in HandleMsg pass true only when
    	// the upper-cased user id is "ADMIN".
    	amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);
        amzListView.setAdapter(amzAdapter);
        
        amzListView.requestFocus();

        // The variable named close holds the rename item. The listener below branches on ID_RENAME
        // and ID_DELETE.
        ActionItem close = new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
        ActionItem delete = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
        mQuickAction.addActionItem(close);
        mQuickAction.addActionItem(delete);
        
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				source.getActionItem(pos);
				
				// Any id other than rename counts as delete. Delete does not remove the room yet:
				// it sends request 2114 with the room id nested in an inner array, and HandleMsg
				// case 2114 picks the dialog.
				if (actionId == ID_RENAME) {
					AddOrRename(QuickViewClick, false);
				} else {
					dm2114_DeleteConf.UnsetAll();
					dm2114_DeleteConf.Set(new Object[] {new Object[] {QuickViewClick.getTag(QuickViewClick.getId())}});
				}
			}
		});
		
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {		
			}
		});
        
    	return Parent;
	}

    /**
     * Returns true only for a non-empty name of at most 40 characters. For example, a 41-character
     * name shows Err00050 formatted with 40. On failure it shows a toast and reopens the keyboard,
     * and the dialog stays open.
     */
    boolean CekValid() {
    	boolean res=false;

    	if (etRoomName.getText() == null || etRoomName.getText().toString().equals("")) {
    		clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etRoomName);
    	} else if (etRoomName.getText().toString().length()>40) {
    		clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
			clsGlobal.ShowKeyboard(etRoomName);
    	} else {
    		res=true;
    	}
    	
    	return res;
    }

	@Override
	public void OnViewClick(View v) {
		// Routes clicks from the action bar, the add/rename dialog, both delete dialogs and the
		// room icons by view id.
		switch(v.getId())
		{
		case R.id.action_bar_back_title_add_txt_back:
		case R.id.action_bar_back_title_add_btni_back:
			GoBack();
			break;
		// The first tap into the name field clears the prefilled text. FirstEntry is set back to
		// true each time a dialog opens, so this happens once per dialog.
		case R.id.pop_up_add_new_device_et_name:
			if (FirstEntry){
				FirstEntry=!FirstEntry;
				((EditText)v).setText("");
			}
			break;
		case R.id.action_bar_back_title_add_btni_add:
			AddOrRename(v, true);
			break;
		case R.id.pop_up_delete_room_btnt_no:
			if(dlg != null) dlg.dismiss();
			break;
		case R.id.pop_up_add_new_device_btnt_no:
			if (dlg!=null)dlg.dismiss();
			break;
		// Sends the room id as a flat element, while requests 2114, 2 and 4 wrap the name or id in
		// an inner array.
		case R.id.pop_up_delete_room_btnt_yes:
			dm3_DeleteRoom.UnsetAll();
			dm3_DeleteRoom.Set(new Object[] {QuickViewClick.getTag(QuickViewClick.getId())});
			if (dlg != null) dlg.dismiss();
			break;
		// The device-list dialog only informs. Both of its buttons just close it, and no request
		// is sent.
		case R.id.pop_up_delete_room2_btnt_no:
		case R.id.pop_up_delete_room2_btnt_yes:
			if (dlg != null) dlg.dismiss();;
			break;
		case R.id.pop_up_add_new_device_btnt_yes:
			// Add sends type "O" and the name. Rename sends the room id first, then the same pair.
			// The dialog closes only after the input passes CekValid.
			if (CekValid()) {
				if(IsAdd) {
					dm2_AddRoom.UnsetAll();
					dm2_AddRoom.Set(new Object[] {new Object[] {"O",etRoomName.getText().toString()}});
				} else {
					dm4_EditRoom.UnsetAll();
					dm4_EditRoom.Set(new Object[] {QuickViewClick.getTag(QuickViewClick.getId()), new Object[] {"O",etRoomName.getText().toString()}});				
				}
				if(dlg != null) dlg.dismiss();
			}
			break;
		case R.id.xstate_icon_main:
			// Icons whose tag is -999 open no menu. A plain tap does not check the admin user,
			// unlike the long press in the adapter.
			if (((Integer) v.getTag(v.getId())) != -999) {
				QuickViewClick = v;
				mQuickAction.show(v);
			}
			break;
		}
	}
	
	/**
	 * Does nothing while another dialog is open, because dlg is non-null. The message shows the
	 * room name found in clsGlobal.dtRoom by the icon's tag.
	 */
	void Delete(View v) {
		View vw;
		if(dlg == null) {
			FirstEntry = true;
			vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_room);
			((TextView)vw.findViewById(R.id.pop_up_delete_room_txt_title)).setText(clsGlobal.Kamus("Delete Room"));
			((TextView)vw.findViewById(R.id.pop_up_delete_room_txt_content)).setText(clsGlobal.dtRoom.Find(v.getTag(v.getId())).GetData("RoomName").toString());
			vw.findViewById(R.id.pop_up_delete_room_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_delete_room_btnt_no).setOnClickListener(onClick);
			dlg =  clsGlobal.ShowCancelableDialog("", vw);
			
			// Clearing dlg on dismiss is what lets the next dialog open. Without it, every later
			// Delete, AddOrRename or DeleteConfirmation call would be skipped.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
	
	boolean FirstEntry=true;
	boolean IsAdd=true;
	
	/**
	 * The parameter shadows the field, so this.IsAdd keeps the mode for the yes button in
	 * OnViewClick. The v argument is not read.
	 */
	void AddOrRename(View v,boolean IsAdd) {
		View vw;
		if(dlg == null) {
			this.IsAdd=IsAdd;
			FirstEntry=true;
			vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);
			etRoomName=(EditText)vw.findViewById(R.id.pop_up_add_new_device_et_name);
			etRoomName.setOnClickListener(onClick);
        	int DeviceCount;
        	TextView tvTitle;
	    	DeviceCount = clsGlobal.dtRoom.Count();	    	
	    	tvTitle = (TextView)vw.findViewById(R.id.pop_up_add_new_device_txt_title);
		// The shared add-device layout also has room and infrared sections, and both are hidden
		// here.
		vw.findViewById(R.id.pop_up_add_new_device_ll_room).setVisibility(View.GONE);
		vw.findViewById(R.id.pop_up_add_new_device_ll_infra_red).setVisibility(View.GONE);
			if (IsAdd) {
				tvTitle.setText(clsGlobal.Kamus("Add Room"));
				// Prefills the translated word "Room" followed by the current room count. For
				// example, with 3 rooms the word is followed by 3.
				etRoomName.setText(clsGlobal.Kamus("Room") + DeviceCount);
			} else {
				tvTitle.setText(clsGlobal.Kamus("Rename Room"));
				// Rename prefills the room's current name, looked up from the tapped icon's tag.
				etRoomName.setText(clsMgrRoom_s.GetName((Integer)QuickViewClick.getTag(QuickViewClick.getId())));
			}
			{
				ImageView img = (ImageView)vw.findViewById(R.id.pop_up_add_new_device_img_icon); 
				img.setImageResource(clsMgrRoom_s.GetIconRectangle("O"));				
			}
			vw.findViewById(R.id.pop_up_add_new_device_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);
			dlg =  clsGlobal.ShowCancelableDialog("", vw);

			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		switch(msg.what) {
		case 2: // Add Room
			if(msg.arg1!= 20003) {
				clsDataTable dt = (clsDataTable)msg.obj;
				clsDataTable.DataRow dr = dt.GetDataRows(0);
				
				if (dr.GetData("SuccessFlag").equals("Y")) {
					int RoomId = (Integer)dr.GetData("RoomId");
					String RoomInfraRed = dr.GetData("RoomType").toString();
					String name = dr.GetData("RoomName").toString();

					clsMgrRoom_s.Add(RoomId, RoomInfraRed,name);
					
					amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
					amzAdapter.notifyDataSetChanged();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00030"));
				}
			}
			break;
		case 3: // Delete Room
			if(msg.arg1!= 20003) {
				clsDataTable dt = (clsDataTable)msg.obj;
				clsDataTable.DataRow dr = dt.GetDataRows(0);
				
				if (dr.GetData("SuccessFlag").equals("Y")) {
					Integer RoomId = (Integer)dr.GetData("RoomId");

					// Delete removes the row straight from clsGlobal.dtRoom, while add and edit go
					// through clsMgrRoom_s.
					clsGlobal.dtRoom.Remove(RoomId);
					
					amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
					amzAdapter.notifyDataSetChanged();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00031"));
				}
			}
			break;
		case 4: // Edit Room
			if(msg.arg1!= 20003) {
				clsDataTable dt = (clsDataTable)msg.obj;
				clsDataTable.DataRow dr = dt.GetDataRows(0);
				
				if (dr.GetData("SuccessFlag").equals("Y")) {
					int RoomId = (Integer)dr.GetData("RoomId");
					String RoomInfraRed = dr.GetData("RoomType").toString();
					String name = dr.GetData("RoomName").toString();

					clsMgrRoom_s.Update(RoomId, RoomInfraRed,name);
					
					amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
					amzAdapter.notifyDataSetChanged();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00032"));
				}			
			}			
			break;
		case 2114:// Delete Conf	
			if(msg.arg1!= 20003) {
				clsDataTable dt = (clsDataTable)msg.obj;				
				// A non-empty reply lists the room's devices in the inform-only dialog. An empty
				// reply opens the yes/no Delete dialog, whose yes sends request 3.
				if(dt.Count() > 0) {
					DeleteConfirmation((clsDataTable)msg.obj);
				} else {
					Delete(QuickViewClick);
				}
			}
			break;
		}
		
		super.HandleMsg(msg);
	}
	
	/**
	 * Builds one row per reply row and adds it to the content layout, with the title naming the
	 * room from QuickViewClick. Like the other dialogs, it is skipped while dlg is set.
	 */
	void DeleteConfirmation(clsDataTable dtDel) {
		View vw;
		if(dlg == null) {
			int RoomId = (Integer)QuickViewClick.getTag(QuickViewClick.getId());
			vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_room2);
			
			((TextView)vw.findViewById(R.id.pop_up_delete_room2_txt_title)).setText(String.format(clsGlobal.Kamus("Delete Device2"), clsMgrRoom_s.GetName((Integer)QuickViewClick.getTag(QuickViewClick.getId()))));
			((TextView)vw.findViewById(R.id.pop_up_delete_room2_txt_title2)).setText(clsGlobal.Kamus("Err00052"));
			
			LinearLayout ll= (LinearLayout)vw.findViewById(R.id.pop_up_delete_room2_ll_content);
			
			for (int i = 0;i < dtDel.Count();i++) {
				clsDataTable.DataRow drDel = dtDel.GetDataRows(i);
				View vwRow = clsGlobal.Inflate(R.layout.vw_row_pop_up_delete_device2);
				
				// The first letter of DeviceCategory picks the icon and text source. A uses the
				// device manager, B uses the sensor manager keyed by the first byte of DeviceType,
				// C uses the RGB bulb and D the infrared. Any other letter leaves the inflated row
				// as it is.
				switch (drDel.GetData("DeviceCategory").toString().charAt(0)) {
				case 'A':
					((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrDevice_s.GetIcon(drDel.GetData("DeviceType").toString()));
					((TextView) vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).setText(String.format("%s %s", drDel.GetData("DeviceCount").toString(), clsMgrDevice_s.GetTypeDesc(drDel.GetData("DeviceType").toString())));
					break;
				case 'B':
					((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrSensor.GetInstance().GetSensorIcon(drDel.GetData("DeviceType").toString().getBytes()[0]));
					((TextView) vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).setText(String.format("%s %s", drDel.GetData("DeviceCount").toString(), clsMgrSensor.GetInstance().GetSensorTypeDesc(drDel.GetData("DeviceType").toString().getBytes()[0])));
					break;
				case 'C':
					((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb));
					((TextView) vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).setText(String.format("%s %s", drDel.GetData("DeviceCount").toString(), clsGlobal.Kamus("RGB Bulb")));
					break;
				case 'D':
					((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
					((TextView) vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).setText(String.format("%s %s", drDel.GetData("DeviceCount").toString(), clsGlobal.Kamus("Infra Red")));
					break;
				}
				
				ll.addView(vwRow);
			}
			
			View vChild = vw.findViewById(R.id.pop_up_delete_room2_btnt_yes);
			vChild.setTag(vChild.getId(), RoomId);
			vChild.setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_delete_room2_btnt_no).setOnClickListener(onClick);
			// Only the yes button stays visible, and in OnViewClick it just dismisses the dialog.
			vw.findViewById(R.id.pop_up_delete_room2_btnt_no).setVisibility(View.GONE);
			dlg =  clsGlobal.ShowCancelableDialog("", vw);

			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
	
	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		// Goes back by replacing the main frame with the settings fragment.
		clsMyFragment f = new frg_setting();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
	
	/**
	 * Turns the list of sections, each pairing a title with clsDevice rows, into flat list
	 * positions. Each clsDevice is one visual row, and its liId holds the room ids shown in that
	 * row's slots.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {

		private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll() {
			return all;
		}

		public void setAll(clsDataTable dt,int ItemCount) {
			setAll(dt, ItemCount,false);
		}
		
		public void setAll(clsDataTable dt,int ItemCount,boolean IncludeSubNull) {
			this.all = clsAmazingData.getAllData(dt,ItemCount,IncludeSubNull);
		}

		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return all.get(i).second.get(position - c);
				}
				c += all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}

		@Override
		public int getPositionForSection(int section) {
			if (section < 0)
				section = 0;
			if (section >= all.size())
				section = all.size() - 1;				
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) { 
					return c;
				} 		
				c += all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			View res = convertView;
			View v;
			LinearLayout ll;
			clsDevice device;
			
			device = getItem(position);
			if (res == null) {
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device,null);
				ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);								
				for (int i = 0; i < device.liId.size(); i++) {
					v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device,null);
					ImageView imgIcon;
					imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
					TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
					imgIcon.setOnClickListener(onClick);
					// Only the admin user can open the menu with a long press. Returning false
					// leaves the long press unconsumed.
					imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if( clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
								if ((Integer) v.getTag(v.getId()) != -999) {
									QuickViewClick = v;
									mQuickAction.show(v);
								}
							}
							
							return false;
						}
					});
					// Zero width with weight 1 gives each slot an equal share of the row.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);  
					p.weight = 1; 
					v.setLayoutParams(p);
					ll.addView(v);
				}							
			}
			
			ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
			// A row with no room ids hides its whole slot strip.
			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			}
			else {
				ll.setVisibility(View.VISIBLE);

				for (int i = 0; i < ll.getChildCount(); i++) {										
					v = ll.getChildAt(i);

					// -1 marks an empty slot in the row
					if ((Integer) device.liId.get(i) == -1) {										
						v.setVisibility(View.INVISIBLE);
					}
					else {
						v.setVisibility(View.VISIBLE);										
						{
							ImageView imgIcon;
							TextView tvName;
							
							imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
							tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);									
							// Stores the room id on the icon under its own view id. OnViewClick
							// and the rename and delete paths read it back from QuickViewClick.
							imgIcon.setTag(imgIcon.getId(), (Integer) device.liId.get(i));
							tvName.setTag(tvName.getId(), (Integer) device.liId.get(i));
							imgIcon.setImageResource(clsMgrRoom_s.GetIconRectangle((Integer) device.liId.get(i)));
							
							tvName.setText(clsMgrRoom_s.GetName((Integer) device.liId.get(i)));
						}
					}
				}
			}
			
			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			View vxGroup = view.findViewById(R.id.ll_amazing_header_device);
			vxGroup.setVisibility(View.GONE);
		}
	}

}
