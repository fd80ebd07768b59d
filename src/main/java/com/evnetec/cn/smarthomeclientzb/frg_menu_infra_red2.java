/*
 * Shows every infra red device grouped by room in a sectioned list with pinned room headers, and
 * lets admin users rename, delete or identify a device and rename a room. SearchDevice copies rows
 * from the infra red manager's table into one section per room and hands them to
 * CustomAmazingAdapter, which flattens the sections into positions. Requests go out through three
 * clsDataManager objects created in onCreateView, and HandleMsg acts on the answers by message
 * code: it opens the delete confirmation, applies a room rename, toggles a device's identify flag
 * or refreshes the list. Only one pop-up exists at a time: each opener checks that dlg is null,
 * and each dialog's dismiss listener sets it back to null. Ids travel between views as tags stored
 * under the view's own id, with Long for infra red ids and Integer for room ids.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_menu_infra_red2 extends clsMyFragment
{	
	/**
	 * Built once with the fragment; onCreateView adds its three items and its click listener, and
	 * both the icon click and long press open it for admin users.
	 */
	private final QuickAction mQuickAction 	= new QuickAction(clsGlobal.actMain, 0);
	private static final int ID_RENAME		= 1;
	private static final int ID_DELETE		= 2;
	private static final int ID_IDENTIFY	= 10;
	
	/**
	 * The icon view the quick action menu was last opened on; its tag holds the infra red id that
	 * rename, delete, identify and Clear act on, so it must stay set until those dialogs finish.
	 */
	View 							QuickViewClick;
	CustomAmazingAdapter amzAdapter;
	AmazingListView 				amzListView;
	/**
	 * The only pop-up this fragment keeps open; a non-null value blocks every opener here from
	 * creating a second dialog.
	 */
	Dialog 							dlg;
	/**
	 * Set by AddOrRename; on the Yes button only the false (rename) case writes through
	 * EditInfraRed.
	 */
	boolean							IsAdd 			= true;
	EditText						etDeviceName;
	Spinner							spRoom;
	/**
	 * Reset to true by each dialog opener so the first tap on the name field clears its preset
	 * text once; later taps leave the text alone.
	 */
	boolean 						FirstEntry 		= true;
	clsDataManager 					dm4_EditRoom;
	clsDataManager 					dm2052_DelConfByIR;
	clsDataManager					dm2072_Identify;
	/**
	 * Section table rebuilt by SearchDevice: one row per room with the room's copied infra red
	 * rows in its Item column.
	 */
	clsDataTable 					dtAmazing;
	/**
	 * Room ids offered by the room spinner, filled at the end of onCreateView with every room
	 * except -999; MyAdapter3 reads it by position.
	 */
	List<Integer> 					listRoom 		= new ArrayList<Integer>();

	@Override
	public void onDestroyView() 
	{
		// Closes the pop-up and destroys the three data managers before the base class tears the
		// view down, and nulls each field so later calls see that they are gone.
		if (dlg != null)
		{
			dlg.dismiss();
			dlg = null;
		}
		if (dm4_EditRoom != null)
		{
			dm4_EditRoom.Destroy();
			dm4_EditRoom = null;
		}
		if (dm2052_DelConfByIR != null)
		{
			dm2052_DelConfByIR.Destroy();
			dm2052_DelConfByIR = null;
		}
		if (dm2072_Identify != null)
		{
			dm2072_Identify.Destroy();
			dm2072_Identify = null;
		}

		super.onDestroyView();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The base view result is not used; this fragment inflates and returns its own layout.
		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_infra_red2, container, false);
		
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setOnClickListener(onClick);
		tv.setText(clsGlobal.Kamus("Infra Red"));
		 
		// Every manager reports through the same onUpdateData listener, and HandleMsg tells the
		// answers apart by msg.what, which matches the codes used here (4 and 2052).
		dm4_EditRoom = new clsDataManager((short) 4);
		dm4_EditRoom.SetOnUpdateDataListener(onUpdateData);
		
		dm2052_DelConfByIR = new clsDataManager((short) 2052);
		dm2052_DelConfByIR.SetOnUpdateDataListener(onUpdateData);
		
		dm2072_Identify = new clsDataManager((short) 2072);
		dm2072_Identify.SetOnUpdateDataListener(onUpdateData);
		
		// Reset the identify state of every infra red device
		for (int i=0; i<clsMgrInfraRed.GetInstance().dtInfraRed.Count(); i++)
		{
			clsDataTable.DataRow dr = clsMgrInfraRed.GetInstance().dtInfraRed.GetDataRows(i);
			// Starting every device at 0 lets RedrawIcon flip it cleanly between 0 and 1 later.
			dr.SetData("Recognize", 0);
		}
		
		amzListView = (AmazingListView)Parent.findViewById(R.id.lv_menu_device);
		View vwPin = LayoutInflater.from(clsGlobal.actMain)
				.inflate(R.layout.vw_amazing_header_device, amzListView, false);
		// The pinned header copy never shows the add button; bindSectionHeader and
		// configurePinnedHeader also keep it GONE.
		vwPin.findViewById(R.id.amazing_header_device_btni_add).setVisibility(View.GONE);
		amzListView.setPinnedHeaderView(vwPin);
		

		// Column names that clsAmazingData.getAllData uses to read section ids, section names,
		// item ids and each section's item table from dtAmazing.
		amzAdapter = new CustomAmazingAdapter("SectionId", "SectionName", "InfraRedId", "Item");
		// Starts with the empty schema 992 table; SearchDevice fills it right after and sets it on
		// the adapter again.
		dtAmazing = clsGlobal.CreateSpecificDataSchema(992);
		// IncludeSubNull is true when the upper-cased UserId is "ADMIN", as in the other checks.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
		amzListView.setAdapter(amzAdapter);
		
		amzListView.requestFocus();
		
		SearchDevice();
		
     	// Setup the Quick Action Menu
		ActionItem renameItem  = new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
		ActionItem deleteItem = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
		ActionItem IdentifyItem = new ActionItem(ID_IDENTIFY, clsGlobal.Kamus("Identify"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_identify)));
		mQuickAction.addActionItem(renameItem);
		mQuickAction.addActionItem(deleteItem);
		mQuickAction.addActionItem(IdentifyItem);
		// The menu acts on QuickViewClick, which the click or long press set just before showing
		// it.
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override public void onItemClick(QuickAction quickAction, int pos, int actionId)
			{
				ActionItem actionItem = quickAction.getActionItem(pos);
				
				switch (actionId)
				{
				case ID_DELETE:
					Delete(QuickViewClick);
					break;
				case ID_RENAME:
					AddOrRename(QuickViewClick, false);
					break;
				case ID_IDENTIFY:
					// Identify sends the tagged infra red id wrapped in a nested array, while
					// Delete sends it in a flat one.
					dm2072_Identify.Set(new Object[]{new Object[]{QuickViewClick.getTag(QuickViewClick.getId())}});
					break;
				default: break;
				}
			}
		});
		
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener()
		{
			@Override public void onDismiss(){}
		});
		
		// Cleared first so the list holds no duplicates when onCreateView runs again for the same
		// fragment.
		listRoom.clear();
		for (int i=0; i<clsGlobal.dtRoom.Count(); i++)
		{
			if ((Integer)clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId") != -999)
				listRoom.add((Integer)clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId"));
		}
		
		return Parent;
	}
	
	/**
	 * Asks for confirmation, and on Yes clears the device whose id is tagged on QuickViewClick;
	 * both buttons close the shared confirmation dialog.
	 */
	void Clear(View v)
	{
		android.view.View.OnClickListener onConfirmationClick = new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.pop_up_confirmation_yes:
						clsMgrInfraRed.GetInstance().ClearInfraRed((Long)QuickViewClick.getTag(QuickViewClick.getId()));
						break;
					default: break;
				}
				clsGlobal.dlgConfirmation.dismiss();
			}
		};

		clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00066"), onConfirmationClick);
	}
	
	/**
	 * Handles clicks by view id from the action bar, the list and every pop-up this fragment
	 * builds.
	 */
	@Override
	public void OnViewClick(View v)
	{
		switch (v.getId())
		{
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
				GoBack();
				break;		
				
			case R.id.amazing_header_device_btni_edit:
				RenameRoom(v);
				break;
			// First tap after a dialog opens empties the preset name, then FirstEntry goes false
			// until the next dialog.
			case R.id.pop_up_add_new_device_et_name:
				if (FirstEntry)
				{
					FirstEntry = !FirstEntry;
					((EditText)v).setText("");
				}
				break;
			
			case R.id.pop_up_add_new_device_btnt_no:
			case R.id.pop_up_delete_device2_btnt_no:
			case R.id.pop_up_rename_room_btnt_no:
				if (dlg != null)
					dlg.dismiss();
				break;
			// The dialog stays open when CekValid fails, so the user can correct the name; the
			// tagged id came from AddOrRename.
			case R.id.pop_up_add_new_device_btnt_yes:
				if (CekValid())
				{
					if (!IsAdd)
						clsMgrInfraRed.GetInstance().EditInfraRed((Long)v.getTag(v.getId()), etDeviceName.getText().toString(), (Integer)spRoom.getSelectedItem());
					if (dlg != null)
						dlg.dismiss();
				}
				break;
				
			// Deletes the id DeleteConfirmation tagged on the Yes button, taken from
			// QuickViewClick when the dialog was built.
			case R.id.pop_up_delete_device2_btnt_yes:
				clsMgrInfraRed.GetInstance().DeleteInfraRed((Long)v.getTag(v.getId()));
				
				if (dlg != null)
					dlg.dismiss();
				break;
			// The room is not updated here; the answer arrives as message 4 and HandleMsg applies
			// it.
			case R.id.pop_up_rename_room_btnt_yes:
				if (CekValidRoom())
				{
					dm4_EditRoom.UnsetAll();
					// UnsetAll runs first so the request carries only this room id and its new
					// name.
					dm4_EditRoom.Set(new Object[]{(Integer)v.getTag(v.getId()), new Object[]{"O", etDeviceName.getText().toString()}});
					if (dlg != null)
						dlg.dismiss();
				}
				break;
			
			// The icon opens the menu only for a user whose upper-cased UserId is "ADMIN"; other
			// users' taps do nothing.
			case R.id.xstate_fl_icon:
				if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
				{
					QuickViewClick = v;
					mQuickAction.show(v);
				}
				break;
		}
	}
	
    /**
     * Only sends the request; the confirmation dialog opens once the answer comes back as message
     * 2052.
     */
    void Delete(View v)
	{
		dm2052_DelConfByIR.UnsetAll();
		dm2052_DelConfByIR.Set(new Object[]{v.getTag(v.getId())});
	}

	/**
	 * Builds one row per returned record, with a type icon and a name-and-room line, and tags the
	 * Yes button with QuickViewClick's id; does nothing if a pop-up is already open.
	 */
	void DeleteConfirmation(clsDataTable dtDel)
	{
		if (dlg == null)
		{
			FirstEntry = true;
			
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device2);
			
			TextView tv = (TextView)vw.findViewById(R.id.pop_up_delete_device2_txt_title);
			tv.setText(clsGlobal.Kamus("Delete"));
			
			LinearLayout ll = (LinearLayout)vw.findViewById(R.id.pop_up_delete_device2_ll_content);
			
			for (int i=0; i<dtDel.Count(); i++)
			{
				clsDataTable.DataRow drDel = dtDel.GetDataRows(i);
				
				View vwRow  = clsGlobal.Inflate(R.layout.vw_row_pop_up_delete_device2);
				
				// Icon choice: type "I" gets the infra red icon; a type clsMgrDevice_s has no
				// description for uses the sensor icon picked by the type string's first byte; any
				// other type uses the device icon.
				if (drDel.GetData("DeviceType").equals("I"))
					((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
			  else if (clsMgrDevice_s.GetTypeDesc(drDel.GetData("DeviceType").toString()).equals(""))
			    ((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrSensor.GetInstance().GetSensorIcon(drDel.GetData("DeviceType").toString().getBytes()[0]));
			  else
			    ((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrDevice_s.GetIcon(drDel.GetData("DeviceType").toString()));
						  	
				((TextView)vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).setText(String.format(clsGlobal.Kamus("DeviceRoom"), drDel.GetData("DeviceName").toString(), clsMgrRoom_s.GetName((Integer)drDel.GetData("RoomId"))));
				
				ll.addView(vwRow);
			}
			
			android.view.View vChild = vw.findViewById(R.id.pop_up_delete_device2_btnt_yes);
			vChild.setOnClickListener(onClick);
			// The id deleted on Yes is the one the menu was opened on, not one taken from dtDel.
			vChild.setTag(vChild.getId(), QuickViewClick.getTag(QuickViewClick.getId()));
			vw.findViewById(R.id.pop_up_delete_device2_btnt_no).setOnClickListener(onClick);
			
		  // Clearing dlg on dismiss reopens the door for the next pop-up, whichever button or back
		  // press closed it.
		  dlg = clsGlobal.ShowCancelableDialog("", vw);
		  dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override public void onDismiss(DialogInterface dialog){dlg = null;}});
		}
	}

	/**
	 * Opens the name and room dialog for the id tagged on v; in this file it is only called with
	 * IsAdd false from the Rename menu item.
	 */
	void AddOrRename(View v, boolean IsAdd) 
	{
		if (dlg == null)
		{
			long InfraRedId = (Long)v.getTag(v.getId());
			this.IsAdd = IsAdd;
			
			FirstEntry = true;
			
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);
			etDeviceName = (EditText)vw.findViewById(R.id.pop_up_add_new_device_et_name);
			etDeviceName.setOnClickListener(onClick);
			spRoom = (Spinner)vw.findViewById(R.id.pop_up_add_new_device_spn_room);
			// The spinner items are the Integer room ids in listRoom, so getSelectedItem later
			// gives the room id to save.
			spRoom.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, listRoom));
			
			((LinearLayout)vw.findViewById(R.id.pop_up_add_new_device_ll_infra_red)).setVisibility(View.GONE);
			
			TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_add_new_device_txt_title);
		  ImageView img = (ImageView)vw.findViewById(R.id.pop_up_add_new_device_img_icon);
		  img.setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
		  TextView btnt = (TextView)vw.findViewById(R.id.pop_up_add_new_device_btnt_yes);
		  	btnt.setOnClickListener(onClick);
		  	btnt.setTag(btnt.getId(), InfraRedId);
			vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);
			
			if (IsAdd)
			{
				tvTitle.setText(clsGlobal.Kamus("Add"));
				// Concatenation with 0 appends the character "0" to the translated name.
				etDeviceName.setText(clsGlobal.Kamus("Infra Red") + 0);
				spRoom.setSelection(listRoom.indexOf(InfraRedId));
			}
			else
			{
				tvTitle.setText(clsGlobal.Kamus("Modify"));
				// The dialog starts with the device's current name and room, found through the
				// infra red manager.
				etDeviceName.setText(clsMgrInfraRed.GetInstance().GetInfraRedName(InfraRedId));
				spRoom.setSelection(listRoom.indexOf(clsMgrInfraRed.GetInstance().GetRoomId(InfraRedId)));
			}
			
		    	dlg = clsGlobal.ShowCancelableDialog("", vw);
		    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override public void onDismiss(DialogInterface dialog){dlg = null;}});
		}
	}

	/**
	 * Opens the room rename dialog for the Integer room id tagged on the header's edit button;
	 * does nothing if a pop-up is already open.
	 */
	void RenameRoom(View v)
	{
		if (dlg == null)
	    {
    		FirstEntry = true;
    		
			  View vw = clsGlobal.Inflate(R.layout.vw_pop_up_rename_room);
			  etDeviceName = (EditText)vw.findViewById(R.id.pop_up_rename_room_et_name);
			  etDeviceName.setOnClickListener(onClick);
			  int j = clsGlobal.dtRoom.ColumnsCount();
      	TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_rename_room_txt_title);
      	tvTitle.setText(clsGlobal.Kamus("Rename Room"));
		  	// The tag is an Integer, so the cast to int unboxes it.
		  	etDeviceName.setText(clsMgrRoom_s.GetName((int)v.getTag(v.getId())));
		  	
		  	ImageView img = (ImageView)vw.findViewById(R.id.pop_up_rename_room_img_icon);		
		  	img.setImageResource(clsMgrRoom_s.GetIcon((int)v.getTag(v.getId())));
		
		  	View btnYes = vw.findViewById(R.id.pop_up_rename_room_btnt_yes);
		  	btnYes.setOnClickListener(onClick);  
		  	// The room id is copied onto Yes so OnViewClick can send it with the new name.
		  	btnYes.setTag(btnYes.getId(), v.getTag(v.getId()));
		  	vw.findViewById(R.id.pop_up_rename_room_btnt_no).setOnClickListener(onClick);
		  
    	dlg = clsGlobal.ShowCancelableDialog("", vw);
    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
    		@Override public void onDismiss(DialogInterface dialog){dlg = null;}});
		}
	}
	
	/**
	 * Device names must be non-empty and at most 128 characters; on failure it shows a message and
	 * puts the keyboard on the field.
	 */
	boolean CekValid()
	{
		if (etDeviceName.getText() == null || etDeviceName.getText().toString().equals(""))
		{
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName); return false;
		}
		else if (etDeviceName.getText().toString().length() > 128)
    	{
			// Err00050 is formatted with the limit, so the message shows 128.
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 128));
			clsGlobal.ShowKeyboard(etDeviceName); return false;
    	}
		return true;
	}
	
	/**
	 * Room names follow the same rules with a 40 character limit, for example a 41 character name
	 * is rejected.
	 */
	boolean CekValidRoom()
	{
		if (etDeviceName.getText() == null || etDeviceName.getText().toString().equals(""))
		{
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName); return false;
		}
		else if (etDeviceName.getText().toString().length() > 40)
    	{
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
			clsGlobal.ShowKeyboard(etDeviceName); return false;
    	}
		return true;
	}
	
	/**
	 * Each case checks its own message code; every message is then passed on to the base class.
	 */
	@Override public void HandleMsg(Message msg)
	{
		switch (msg.what)
		{
		case 2052:
			// Messages whose arg1 is 20003 open no dialog.
			if (msg.arg1 != 20003)
				DeleteConfirmation((clsDataTable)msg.obj);
			break;
		// Message 4 answers a room rename; only the first row is read, and SuccessFlag "Y" updates
		// the room cache and rebuilds the list so headers show the new name.
		case 4:
			if (msg.arg1 != 20003)
			{
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y"))
				{
					clsMgrRoom_s.Update((Integer)dr.GetData("RoomId"), dr.GetData("RoomType").toString(), dr.GetData("RoomName").toString());
					SearchDevice();
				}
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00032"));
			}
			break;
		// Flips the Recognize flag of the device named in the first row's DeviceId.
		case 2056:
			RedrawIcon((Long)((clsDataTable)msg.obj).GetDataRows(0).GetData("DeviceId"));
			break;
		// Only redraws; the section data is not rebuilt.
		case 2058:
			amzAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		super.HandleMsg(msg);
	}
	
	/**
	 * Rebuilds dtAmazing from the current rooms and infra red rows and resets the adapter; it does
	 * nothing before onCreateView has made the adapter.
	 */
	void SearchDevice()
	{
		if (amzAdapter == null) return;

		clsDataTable dt = clsMgrInfraRed.GetInstance().dtInfraRed;
		
		// The table is emptied each time, so repeated calls do not duplicate sections.
		dtAmazing.Clear();
		for (int i=0; i<clsGlobal.dtRoom.Count(); i++)
		{
			clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);
			clsDataTable.DataRow drNew = dtAmazing.NewRow();
			drNew.SetData("PrimaryKey", dr.GetData("RoomId"));
			drNew.SetData("SectionId", dr.GetData("RoomId"));
			drNew.SetData("SectionType", dr.GetData("RoomType"));
			drNew.SetData("SectionName", dr.GetData("RoomName"));
			// Each room gets its own fresh item table, filled with copies of the manager's rows,
			// so the adapter never holds the manager's row objects.
			clsDataTable dtSelect = clsGlobal.CreateSpecificDataSchema(2005);
			drNew.SetData("Item", dtSelect);
			List<clsDataTable.DataRow> liSelect = dt.Select("RoomId",dr.GetData("RoomId"));
			// A room with no devices still gets an empty section unless its id is -999: room 5
			// with none stays, room -999 with none is skipped.
			if (liSelect.size()>0)
			{
				for (clsDataTable.DataRow dr2 : liSelect)
				{
					dtSelect.AddRows(dr2.Copy());
				}
			}
			else
			if (drNew.GetData("SectionId").equals(-999))
				continue;
			
			dtAmazing.AddRows(drNew);
		}
		// IncludeSubNull follows the same "ADMIN" check as in onCreateView.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
	  amzAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Flattens the room sections into one position list: each section is a pair of a section
	 * string and its clsDevice rows, and each row holds up to AmazingItemPerRow ids in liId.
	 */
	class CustomAmazingAdapter extends AmazingAdapter
	{
		private List<Pair<String, List<clsDevice>>> all;
		public List<Pair<String, List<clsDevice>>> getAll()
		{
			return all;
		}
		
		private String SectionId = "";
		private String SectionName = "";
		private String ItemId = "";
		private String ItemFieldName = "";
		public CustomAmazingAdapter(String SectionId,String SectionName,String ItemId,String ItemFieldName)
		{
			this.SectionId = SectionId;
			this.SectionName = SectionName;
			this.ItemId = ItemId;
			this.ItemFieldName = ItemFieldName;
		}
		
		public void setAll(clsDataTable dt, int ItemCount)
		{
			setAll(dt,ItemCount,false);
		}
		/**
		 * Replaces every section at once; callers must notify the list afterwards, as SearchDevice
		 * does.
		 */
		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull)
		{
			all = clsAmazingData.getAllData(dt, ItemCount,IncludeSubNull,SectionId,SectionName,ItemId,ItemFieldName);
		}

		/**
		 * Total rows over all sections; sections of sizes 2 and 3 give 5.
		 */
		@Override
		public int getCount() 
		{
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) 
			{
				res += getAll().get(i).second.size();
			}
			return res;
		}

		/**
		 * Walks the sections with c as the first position of each; with sizes 2 and 3, position 3
		 * passes section 0 (c becomes 2) and returns row 1 of section 1; positions past the end
		 * give null.
		 */
		@Override
		public clsDevice getItem(int position) 
		{
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) 
			{
				if (position >= c && position < c + getAll().get(i).second.size()) 
				{
					return getAll().get(i).second.get(position - c);
				}
				c += getAll().get(i).second.size();
			}
			return null;
		}

		/**
		 * The position doubles as the id, so ids change when rows shift.
		 */
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) 
		{
		}

		/**
		 * A freshly inflated row gets one child view per liId entry, and the update loop below
		 * then fills their tags, icons and names.
		 */
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) 
		{
			View res = convertView;
			clsDevice device = getItem(position);
			
			LinearLayout ll;
			// Only this path adds children to a new row; a recycled row keeps the children it
			// already has.
			if (res == null) 
			{
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
			
				ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
				
				for (int i=0; i<device.liId.size(); i++ )
				{
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
					FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
					TextView view = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
					flIcon.setOnClickListener(onClick);
					flIcon.setOnLongClickListener(new View.OnLongClickListener(){
						@Override
						public boolean onLongClick(View v) {
							if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
							{
								QuickViewClick = v;
								mQuickAction.show(v);
								}
							// Returning false does not consume the long press.
							return false;
						}});
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					v.setLayoutParams(p);
					
					ll.addView(v);
				}
			}
			
			// Read again because a recycled row skipped the block above.
			ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
			
			if (device.liId.size() == 0) 
			{
				ll.setVisibility(View.GONE);
			}
			else
			{
				// A row with no children, such as one first built for an empty liId, gets them
				// built and filled here.
				if (ll.getChildCount() == 0)
				{
					for (int i=0; i<device.liId.size(); i++ )
					{
						View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
						FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
						
						flIcon.setTag(flIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						
						clsMgrInfraRed.GetInstance().DrawIcon((Long)device.liId.get(i),v);
						
						tvName.setText(clsMgrInfraRed.GetInstance().GetInfraRedName((Long)device.liId.get(i)));
						
						flIcon.setOnClickListener(onClick);
						flIcon.setOnLongClickListener(new View.OnLongClickListener(){
							@Override
							public boolean onLongClick(View v) {
								if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
								{
									QuickViewClick = v;
									mQuickAction.show(v);
									}
								return false;
							}});
						
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
						p.weight = 1;
						v.setLayoutParams(p);
						
						ll.addView(v);
						
						// -1 marks an empty slot in the row
						if (device.liId.get(i).equals(-1L))
							v.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					// Reuses the children in order and reads liId at each index, so the row's liId
					// must have at least as many entries as the view has children.
					for (int i=0; i<ll.getChildCount(); i++ )
					{
						View v = ll.getChildAt(i);
						
						if (device.liId.get(i).equals(-1L))
							v.setVisibility(View.INVISIBLE);
						else
						{	
							v.setVisibility(View.VISIBLE);
							FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
							TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
						
							flIcon.setTag(flIcon.getId(), device.liId.get(i));
							tvName.setTag(tvName.getId(), device.liId.get(i));
							
							clsMgrInfraRed.GetInstance().DrawIcon((Long)device.liId.get(i), v);
							
							tvName.setText(clsMgrInfraRed.GetInstance().GetInfraRedName((Long)device.liId.get(i)));
							
						}
					}
				}
				ll.setVisibility(View.VISIBLE);
			}
			
			return res;
		}

		/**
		 * Shows room icon and name for the first row of a section and hides all header parts on
		 * other rows; only admin users see the edit button, and never for room -999.
		 */
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) 
		{
			ImageView img = (ImageView)view.findViewById(R.id.amazing_header_device_img_room_icon);
			TextView lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_device_txt_room_name);
			ImageView btniEdit = (ImageView)view.findViewById(R.id.amazing_header_device_btni_edit);
			ImageView btniAdd = (ImageView)view.findViewById(R.id.amazing_header_device_btni_add);
			
			// The first part of the section string is the room id; the limit -1 keeps trailing
			// empty parts.
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/",-1);
			
			if (displaySectionHeader)
			{
				img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
				img.setVisibility(View.VISIBLE);

				lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
				lSectionTitle.setVisibility(View.VISIBLE);
				
				// Both buttons get the room id as a tag so RenameRoom can read it; the add button
				// stays hidden in every case.
				if (clsGlobal.UserId.toUpperCase().equals("ADMIN"))
				{
					btniAdd.setTag(btniAdd.getId(),Integer.valueOf(s[0]));
					btniEdit.setTag(btniEdit.getId(),Integer.valueOf(s[0]));
					btniAdd.setOnClickListener(onClick);
					btniEdit.setOnClickListener(onClick);
					if (Integer.valueOf(s[0])==-999)
					{
						btniAdd.setVisibility(View.GONE);
						btniEdit.setVisibility(View.GONE);
					}
					else
					{
						btniAdd.setVisibility(View.GONE);
						btniEdit.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					btniAdd.setVisibility(View.GONE);
					btniEdit.setVisibility(View.GONE);
				}
			}
			else
			{
				lSectionTitle.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				btniAdd.setVisibility(View.GONE);
				btniEdit.setVisibility(View.GONE);
			}
		}

		/**
		 * Fills the pinned header for the section holding position, with the same button rules as
		 * bindSectionHeader.
		 */
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) 
		{
			clsGlobal.TranslateView(header);
			
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/",-1);
			
			ImageView img = (ImageView)header.findViewById(R.id.amazing_header_device_img_room_icon);
			TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_device_txt_room_name);
			ImageView btniEdit = (ImageView)header.findViewById(R.id.amazing_header_device_btni_edit);
			ImageView btniAdd = (ImageView)header.findViewById(R.id.amazing_header_device_btni_add);
			
			img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
			lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
			// Alpha goes into the top byte of the color, so alpha 0x80 on 0x333333 gives
			// 0x80333333.
			lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));

			if (clsGlobal.UserId.toUpperCase().equals("ADMIN"))
			{
				btniAdd.setTag(btniAdd.getId(),Integer.valueOf(s[0]));
				btniEdit.setTag(btniEdit.getId(),Integer.valueOf(s[0]));
				btniAdd.setOnClickListener(onClick);
				btniEdit.setOnClickListener(onClick);
				if (Integer.valueOf(s[0])==-999)
				{
					btniAdd.setVisibility(View.GONE);
					btniEdit.setVisibility(View.GONE);
				}
				else
				{
					btniAdd.setVisibility(View.GONE);
					btniEdit.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				btniAdd.setVisibility(View.GONE);
				btniEdit.setVisibility(View.GONE);
			}
		}

		/**
		 * Clamps section into range before the walk; with no sections the clamp gives -1, the loop
		 * does not run and 0 is returned.
		 */
		@Override
		public int getPositionForSection(int section) 
		{
			if (section < 0) section = 0;
			// With 3 sections, a request for section 7 returns the first position of section 2.
			if (section >= getAll().size()) section = getAll().size() - 1;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) 
			{
				if (section == i)
				{ 
					return c;
				}
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		/**
		 * Same walk as getItem but returns the section index, or -1 past the end.
		 */
		@Override
		public int getSectionForPosition(int position) 
		{
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) 
			{
				if (position >= c && position < c + getAll().get(i).second.size()) 
				{
					return i;
				}
				c += getAll().get(i).second.size();
			}
			return -1;
		}

		/**
		 * Section strings in order, parsed by the header methods for the room id.
		 */
		@Override
		public String[] getSections() 
		{
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) 
			{
				res[i] = getAll().get(i).first;
			}
			return res;
		}
	}
	
	/**
	 * Changes only the Recognize flag in the manager's table and redraws the list; ids not in that
	 * table are ignored.
	 */
	void RedrawIcon(long InfraRedId)
	{
		clsDataTable.DataRow dr = clsMgrInfraRed.GetInstance().dtInfraRed.Find(InfraRedId);
		// Toggle the identify state of the device
		if (dr != null)
		{
			// Null or 0 becomes 1 and 1 becomes 0, so two calls return a device to its first
			// state.
			if (dr.GetData("Recognize") == null)
				dr.SetData("Recognize", 1);
			else
				if (dr.GetData("Recognize").equals(0))
					dr.SetData("Recognize", 1);
				else
					dr.SetData("Recognize", 0);
		
			if (amzAdapter != null)
				amzAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}
	
	/**
	 * Every back route here, both action bar buttons and OnActionBarBack, replaces the main frame
	 * with the settings fragment.
	 */
	void GoBack()
	{
		clsMyFragment f = new frg_setting();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

	/**
	 * Manager updates and push requests both rebuild the list from the current data.
	 */
	@Override
	public void OnUpdateInfraRed() {
		SearchDevice();
	}
	
	@Override
	public void OnPushRequestViewId1() {
		SearchDevice();
	}

	/**
	 * Spinner adapter over room ids that draws each room's name and icon, with the same view for
	 * the closed spinner and its drop-down.
	 */
	public class MyAdapter3 extends ArrayAdapter 
	  {
	    public MyAdapter3(Context ctx, int txtViewResourceId, List<Integer> objects)
	    {
	      super(ctx, txtViewResourceId, objects);
	    }

	    @Override
	    public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
	    {
	      return getCustomView(position, cnvtView, prnt);
	    }

	    @Override
	    public View getView(int pos, View cnvtView, ViewGroup prnt)
	    {	      
	      return getCustomView(pos, cnvtView, prnt);
	    }

	    public View getCustomView(int position, View convertView, ViewGroup parent)
	    {
	      // Inflates a new view on each call instead of reusing convertView, and reads the id from
	      // listRoom at the given position.
	      View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
	      
	      TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
	      main_text.setText(clsMgrRoom_s.GetName(listRoom.get(position)));
	     
	      ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.custom_image_spinner_img_left);
	      
	      left_icon.setImageResource(clsMgrRoom_s.GetIcon(listRoom.get(position)));
	           

	      return mySpinner;
	    }
	    
	  }
}
