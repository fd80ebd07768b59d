/*
 * Lists the type "Z" devices grouped by room in a pinned-header list. Tapping an icon opens a
 * rename dialog, which also has a stop-sounding button. A long press by the ADMIN user opens a
 * popup with a Delete item. onCreateView creates three clsDataManager objects, and HandleMsg
 * handles the edit and delete replies: on success it calls RequestRoomDevice, otherwise it shows a
 * toast. Refresh callbacks rebuild the list through SearchDevice. The dlg field holds whichever
 * rename or delete dialog is open, and each dialog clears it on dismiss, so only one can be open
 * at a time.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_setting_sirene extends clsMyFragment
{	
	/**
	 * Action id of the popup's only item, matched in the listener set up in onCreateView.
	 */
	private static final int ID_DELETE	= 2;
	/**
	 * Popup anchored to the icon that was long-pressed; onCreateView adds the Delete item to it.
	 */
	private final QuickAction mQuickAction 	= new QuickAction(clsGlobal.actMain, 0);
	
	/**
	 * dlg is the open rename or delete dialog, or null when none is open; dlg2 is only ever
	 * dismissed, in onDestroyView.
	 */
	Dialog dlg, dlg2;
	clsDataManager dm2004_EditDevice;
	clsDataManager dm19_RemoteOther;
	clsDataManager dm2003_DeleteDevice;
	
	/**
	 * Stays true until the name field is first tapped; that first tap clears the prefilled name.
	 */
	boolean FirstEntry = true;			
	EditText etDeviceName;
	CustomAmazingAdapter amzAdapter;
	AmazingListView amzListView;
	/**
	 * Room table rebuilt by SearchDevice, with each room's "Device" sub-table filtered.
	 */
	clsDataTable dtAmazing;
	String query = "";
	/**
	 * Icon view from the last ADMIN long press; its tag, keyed by its own id, holds the device id
	 * that Delete reads.
	 */
	View QuickViewClick;
	
	@Override
	public void onDestroyView()
	{
		// Releases the managers and closes any open dialog before the view goes, so no dialog
		// stays on screen without its fragment.
		if (dm2004_EditDevice != null) dm2004_EditDevice.Destroy();
		if (dm19_RemoteOther != null) dm19_RemoteOther.Destroy();
		if (dm2003_DeleteDevice != null) dm2003_DeleteDevice.Destroy();
		if (dlg != null) dlg.dismiss();
		if (dlg2 != null) dlg2.dismiss();
			
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_device, container, false);
				
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView		= clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		
		TextView tv 	= (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setOnClickListener(onClick);	
		tv.setText(clsGlobal.Kamus("Sirene"));	
		
		// The codes 2003 and 2004 match the msg.what cases in HandleMsg; code 19 has no case
		// there.
		dm2004_EditDevice = new clsDataManager((short)2004);
		dm2004_EditDevice.SetOnUpdateDataListener(onUpdateData);		
		dm19_RemoteOther = new clsDataManager((short)19);
		dm19_RemoteOther.SetOnUpdateDataListener(onUpdateData);		
		dm2003_DeleteDevice = new clsDataManager((short)2003);
		dm2003_DeleteDevice.SetOnUpdateDataListener(onUpdateData);
		
		ActionItem deleteItem	= new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));		
		mQuickAction.addActionItem(deleteItem);
		
		// Picking Delete opens the confirmation for the device of the last long-pressed icon.
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {			
			         
		            // here we can filter which action item was clicked with pos or actionId parameter
		            switch (actionId) 
		            {
		            	case ID_DELETE:
			                Delete(QuickViewClick);
			                break;
						default:
							break;
		            }
		        }
		});		
		// Sets Recognize to 0 for every type "Z" device each time the screen opens, so the toggle
		// in RedrawIcon starts from a known value.
		List<clsDataTable.DataRow> lidr = clsGlobal.dtDevice.Select("DeviceType", "Z");
		for (int i =0 ; i < lidr.size(); i++)
		{
			clsDataTable.DataRow dr = lidr.get(i);
			dr.SetData("Recognize", 0);
		}

		amzListView = (AmazingListView)Parent.findViewById(R.id.lv_menu_device);		
		LayoutInflater inflater1 = clsGlobal.Inflater;
	    View vwPin = inflater1.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device, amzListView, false);
	    
	    // The pinned header is set but kept hidden by configurePinnedHeader and bindSectionHeader.
	    amzListView.setPinnedHeaderView(vwPin);	    
	    // configure the adapter
	    amzAdapter = new CustomAmazingAdapter();
	    // The first contents come from CreateSpecificDataSchema(1); the SearchDevice("Z") call
	    // below replaces them with filtered room data.
	    dtAmazing	= clsGlobal.CreateSpecificDataSchema(1);
	    
	    // IncludeSubNull is true only when UserId equals "ADMIN", ignoring case.
	    amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));	    
	    amzListView.setAdapter(amzAdapter);
	    amzListView.requestFocus();
	    
	    // Must come after the adapter is created, because SearchDevice returns at once while
	    // amzAdapter is null.
	    SearchDevice("Z");
		return Parent;
	}

	//==============================================================================================
	@Override
	public void OnViewClick(View v)
	{
		// Dialog buttons carry the device id as a tag keyed by their own view id, and the cases
		// below read it back with v.getTag(v.getId()).
		switch (v.getId())
		{
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
				GoBack();
				break;		
			case R.id.pop_up_delete_device_btnt_no:				
				if (dlg != null) dlg.dismiss();				
				break;
			case R.id.pop_up_delete_device_btnt_yes:
				// Clears the previous parameters, then sends the delete with the device id; the
				// reply comes back as message 2003.
				dm2003_DeleteDevice.UnsetAll();
				dm2003_DeleteDevice.Set(new Object[]{v.getTag(v.getId())});
				if (dlg != null) dlg.dismiss();				
				break;
			case R.id.pop_up_edit_sirene_et_name:
				// Only the first tap after a dialog opens clears the text; Rename and Delete set
				// FirstEntry back to true.
				if (FirstEntry)
				{
					FirstEntry = !FirstEntry;
					((EditText)v).setText("");
				}
				break;
			case R.id.pop_up_edit_sirene_btnt_stop_sounding:				
				// Sends code 19 with a nested array of {device id, 1}; the dialog stays open.
				dm19_RemoteOther.Set(new Object[] {new Object[]{((Integer)((TextView)v).getTag(v.getId())), 1}});
				break;
			case R.id.pop_up_edit_sirene_btnt_no:				
				if (dlg != null) dlg.dismiss();				
				break;
			case R.id.pop_up_edit_sirene_btnt_yes:				
				// If the name check fails, a toast is shown and the dialog stays open.
				if (CekValidDevice())
				{
					int DeviceId 	= (Integer)((TextView)v).getTag(v.getId());	
					dm2004_EditDevice.UnsetAll();					
					// Payload is the device id, then {current type, new name, current room id}, so
					// only the name changes.
					dm2004_EditDevice.Set(new Object[]{(int)DeviceId, new Object[]{clsMgrDevice_s.GetType(DeviceId), etDeviceName.getText().toString(), (int)clsMgrDevice_s.GetRoomId(DeviceId)}});
					if (dlg != null) dlg.dismiss();					
				}
				break;
		}
	}	
	//----------------------------------------------------------------------------------------------
	@Override
	public void HandleMsg(Message msg)
	{		
		switch (msg.what)
		{
			// Skipped when arg1 is 20003; otherwise "SuccessFlag" in the first row decides between
			// reloading room devices and an error toast.
			case 2003:
				if (msg.arg1 != 20003)
				{
					clsDataTable dt = (clsDataTable)msg.obj;
					if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) clsGlobal.actMain.RequestRoomDevice(); 
					else clsGlobal.Toast(clsGlobal.Kamus("Err00019"));
				}
				break;
			case 2004:
				if (msg.arg1 != 20003)
				{
					clsDataTable dt = (clsDataTable)msg.obj;
					if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) clsGlobal.actMain.RequestRoomDevice(); 
					else clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
				}
				break;
			// The first row's DeviceId names the device whose Recognize flag is toggled.
			case 7636:
				RedrawIcon((Integer)((clsDataTable)msg.obj).GetDataRows(0).GetData("DeviceId"));
				break;
		}
		// The base class always gets the message after the cases here.
		super.HandleMsg(msg);
	}
	//==============================================================================================
	void RedrawIcon(int DeviceId)
	{	
		// Only type "Z" devices are changed: null or 0 becomes 1 and any other value becomes 0, so
		// successive messages give 0, 1, 0. The list is then redrawn.
		clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
		if (dr != null && dr.GetData("DeviceType").equals("Z"))
		{
			if (dr.GetData("Recognize") == null) 
			{
				dr.SetData("Recognize", 1);
			}
			else if (dr.GetData("Recognize").equals(0)) 
			{
				dr.SetData("Recognize", 1);
			}
			else 
			{
				dr.SetData("Recognize", 0);
			}
			if (amzAdapter != null) amzAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing while another dialog is open. The yes and stop-sounding buttons carry DeviceId,
	 * which OnViewClick reads back.
	 */
	void Rename(int DeviceId)
	{
		if (dlg == null)
		{
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edit_sirene);
			
			etDeviceName = (EditText)vw.findViewById(R.id.pop_up_edit_sirene_et_name);
			etDeviceName.setOnClickListener(onClick);
			
			TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_edit_sirene_txt_title);
			
			ImageView img = (ImageView)vw.findViewById(R.id.pop_up_edit_sirene_img_icon);			
			img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get("Z")));
			
			TextView btnt = (TextView)vw.findViewById(R.id.pop_up_edit_sirene_btnt_yes);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), DeviceId);
			
			btnt = (TextView)vw.findViewById(R.id.pop_up_edit_sirene_btnt_stop_sounding);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), DeviceId);
			
			vw.findViewById(R.id.pop_up_edit_sirene_btnt_no).setOnClickListener(onClick);
			
			tvTitle.setText(clsGlobal.Kamus("Rename"));
			
			// Prefills the current name; with FirstEntry set above, the user's first tap clears
			// it.
			etDeviceName.setText(clsMgrDevice_s.GetName(DeviceId));
			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			// Clearing dlg on dismiss lets the next Rename or Delete open a dialog.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{					
					dlg = null;
				}
			});
		}
	}
	
	/**
	 * v is the long-pressed icon. Its device id is copied onto the yes button, so OnViewClick can
	 * send the delete for it.
	 */
	void Delete(View v)
	{
		if (dlg == null)
		{
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);			
			
			TextView tv = (TextView)vw.findViewById(R.id.pop_up_delete_device_txt_title);
			// The title fills the "Delete Device2" format with the translated type description for
			// "Z".
			tv.setText(String.format(clsGlobal.Kamus("Delete Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get("Z"))));
			
			tv = (TextView)vw.findViewById(R.id.pop_up_delete_device_txt_content);
			tv.setText(clsMgrDevice_s.GetName((Integer)v.getTag(v.getId())));
			
			View vChild = vw.findViewById(R.id.pop_up_delete_device_btnt_yes);			
			vChild.setTag(vChild.getId(), v.getTag(v.getId()));					
			vChild.setOnClickListener(onClick);			
			vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);			
			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{					
					dlg =  null;
				}
			});
		}
	}
	
	/**
	 * Returns true only for a name of 1 to 40 characters. An empty name shows Err00015; a
	 * 41-character name shows Err00050 formatted with 40. Both cases reopen the keyboard.
	 */
	boolean CekValidDevice()
	{		
		boolean Valid		= false;		
		
		if (etDeviceName.getText() == null || etDeviceName.getText().toString().equals("")) 
		{
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName);
		}
		else if (etDeviceName.getText().toString().length() > 40)
		{
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
			clsGlobal.ShowKeyboard(etDeviceName);
		}
		else Valid = true;
		
		return Valid;
	}
	
	/**
	 * Keeps, in each room's Device sub-table, the rows whose DeviceType contains query, ignoring
	 * case; a room with no match gets Device set to null. Example: a room with types Z, L, Z keeps
	 * two rows, and a room with only L becomes null. Looping backwards keeps the indexes valid
	 * while rows are deleted.
	 */
	void SearchDevice(String query)
	{
		if (amzAdapter == null) return;
		this.query = query;
		dtAmazing	= clsGlobal.dtRoom.Copy();
		
		for (int i = dtAmazing.Count() - 1; i >= 0; i--)
		{
			clsDataTable.DataRow	drAmazing	= dtAmazing.GetDataRows(i);
			Object obj 	= drAmazing.GetData("Device");
			if (obj != null)
			{				
				boolean IsFound = false;
				clsDataTable dt = (clsDataTable)obj;
				for (int j = dt.Count() - 1; j >= 0; j--)
				{
					if (dt.GetDataRows(j).GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())) IsFound = true;
					else dt.DeleteRows(j);
				}
				if (!IsFound) drAmazing.SetData("Device", null);													
			}
		}
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
		amzAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * Both refresh callbacks re-run the same "Z" filter.
	 */
	@Override
	public void OnPushRequestViewId1() 
	{	
		SearchDevice("Z");
	}
	
	@Override
	public void OnAutoUpdateDeviceState() 
	{
		SearchDevice("Z");
	}
	
	//-----------------------------------------------------------------------
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}
	
	/**
	 * Returns to frg_main when bunArgs has the key "frg_main", otherwise to frg_setting.
	 */
	void GoBack()
	{
		clsMyFragment frg = null;
		if (bunArgs.containsKey("frg_main"))
		{
			frg = new frg_main();
			clsGlobal.ChangeFragment(R.id.frame_1_main, frg, 2);
		}
		else 
		{
			frg = new frg_setting();
			clsGlobal.ChangeFragment(R.id.frame_1_main, frg, 2);
		}
	}
	
	/**
	 * Lays the sections of (title, devices) pairs end to end, so list positions count across
	 * sections, with one row per clsDevice.
	 */
	class CustomAmazingAdapter extends AmazingAdapter 
	{
		/**
		 * Set only by setAll; every method below reads it, so setAll must run before the list uses
		 * the adapter.
		 */
		private List<Pair<String, List<clsDevice>>> all;
		
		public List<Pair<String, List<clsDevice>>> getAll() 
		{
			return all;
		}

		/**
		 * This overload passes IncludeSubNull as false.
		 */
		public void setAll(clsDataTable dt, int ItemCount) {
			setAll(dt, ItemCount, false);
		}

		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) 
		{
			this.all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
		}

		@Override
		public int getCount() 
		{
			// The total is the sum of the section sizes; sizes 2, 0 and 3 give 5.
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) 
			{
				res += getAll().get(i).second.size();
			}
			
			return res;
		}

		@Override
		public clsDevice getItem(int position) 
		{
			// c holds the first position of the current section. With sizes 2 and 3, position 3 is
			// past section 0 (positions 0–1), so c becomes 2 and item 1 of section 1 is returned.
			// A position past the end gives null.
			clsDevice device = null;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) 
			{
				if (position >= c && position < c + getAll().get(i).second.size()) 
				{
					device = getAll().get(i).second.get(position - c);
					break;
				}
				c += getAll().get(i).second.size();
			}
			
			return device;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
		{
			// Section headers are always hidden.
			view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) 
		{
			// Each row is one clsDevice whose liId lists device ids shown side by side; an id of
			// -1 marks an empty slot.
			View 			res 	= convertView;			
			LinearLayout	ll;
			clsDevice			device = (clsDevice) getItem(position);
			
			// A new row gets one child per id, with listeners only; the loop over existing
			// children below then fills in tags, icons and names in the same call.
			if (res == null)
			{
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
				LinearLayout llItem = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);				
				for (int i = 0; i < device.liId.size(); i++) 
				{
					View v  		= clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
					FrameLayout flIcon 	= ((FrameLayout) v.findViewById(R.id.xstate_fl_icon));
					TextView view 	= ((TextView) v.findViewById(R.id.amazing_row_child_device_txt_name));					
					flIcon.setOnClickListener(new View.OnClickListener() 
					{						
						@Override
						public void onClick(View v) 
						{
							// Reads the device id tag that the filling loop set on the icon.
							Rename((Integer)v.getTag(v.getId()));
						}
					});
					
					flIcon.setOnLongClickListener(new View.OnLongClickListener()
					{
						
						@Override
						public boolean onLongClick(View v)
						{
							// Only ADMIN gets the popup; returning false leaves the long press
							// unconsumed for anyone else.
							if (clsGlobal.UserId.toUpperCase().equals("ADMIN"))
							{
								QuickViewClick = v;
								clsMgrDevice_s.GetType((Integer)v.getTag(v.getId())).toString().charAt(0);
								mQuickAction.show(v);
								return true;
							}
							return false;
						}
					});
	
					// Zero width with weight 1 gives every slot an equal share of the row.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1.0f;					
					v.setLayoutParams(p);					
					llItem.addView(v);
				}
			}
			
			ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
			// An empty liId hides the whole strip of items.
			if (device.liId.size() == 0)
			{
				ll.setVisibility(View.GONE);
			}
			else
			{
				if (ll.getChildCount() == 0)
				{
					// This runs only for a recycled row that was built with no children. Children
					// made here get the rename click and the long-press, and -1 slots are hidden.
					for (int i = 0; i < device.liId.size(); i++) 
					{
						View v  		= clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
						FrameLayout flIcon 	= ((FrameLayout) v.findViewById(R.id.xstate_fl_icon));
						TextView tvName 	= ((TextView) v.findViewById(R.id.amazing_row_child_device_txt_name));
						
						// INVISIBLE, not GONE, so an empty slot keeps its width and the other
						// icons stay aligned.
						if (device.liId.get(i).equals(-1)) v.setVisibility(View.INVISIBLE);
						flIcon.setTag(flIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						
						clsMgrDevice_s.DrawIcon(device.liId.get(i), v);
						tvName.setText(clsMgrDevice_s.GetName(device.liId.get(i)));
						
						flIcon.setOnClickListener(new View.OnClickListener() 
						{						
							@Override
							public void onClick(View v) 
							{
								Rename((Integer)v.getTag(v.getId()));
							}
						});
						
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
						p.weight = 1.0f;					
						v.setLayoutParams(p);
						flIcon.setOnLongClickListener(new View.OnLongClickListener()
						{
							@Override
							public boolean onLongClick(View v)
							{
								if (clsGlobal.UserId.toUpperCase().equals("ADMIN"))
								{
									QuickViewClick = v;
									mQuickAction.show(v);
									return true;
								}
								return false;
							}
						});
						ll.addView(v);
					}
				}
				else
				{
					// Child i shows the id at liId index i. A recycled row may have held other
					// devices, so tags, icon and name are all set again. A -1 slot is only hidden.
					for (int i = 0; i < ll.getChildCount(); i++) 
					{
						View 		v 	= ll.getChildAt(i);
						if (device.liId.get(i).equals(-1))
						{
							v.setVisibility(View.INVISIBLE);
						}
						else
						{
							v.setVisibility(View.VISIBLE);
							FrameLayout flIcon 	= ((FrameLayout) v.findViewById(R.id.xstate_fl_icon));
							TextView tvName 	= ((TextView) v.findViewById(R.id.amazing_row_child_device_txt_name));
							
							flIcon.setTag(flIcon.getId(), device.liId.get(i));
							tvName.setTag(tvName.getId(), device.liId.get(i));
							
							clsMgrDevice_s.DrawIcon(device.liId.get(i), v);
							tvName.setText(clsMgrDevice_s.GetName(device.liId.get(i)));
						}
					}
				}				
				// Shows the strip again in case this recycled row was hidden by the empty case.
				ll.setVisibility(View.VISIBLE);
			}	
			
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha)
		{
			// The pinned header is always hidden.
			header.setVisibility(View.GONE);
		}

		@Override
		public int getPositionForSection(int section) 
		{		
			// Clamps the section into range and returns its first position; with sizes 2 and 3,
			// section 5 becomes 1 and returns 2. With no sections it becomes -1, no match is
			// found, and 0 is returned.
			if (section < 0) section = 0;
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

		@Override
		public int getSectionForPosition(int position) 
		{
			// Finds the section that holds the position, or returns -1 past the last row.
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

		@Override
		public String[] getSections() 
		{
			// Section titles are the pairs' first values, in order.
			String[] res = new String[getAll().size()];
	        
			for (int i = 0; i < getAll().size(); i++)
	            res[i] = getAll().get(i).first;
			
	        return res;
		}
	}
}
