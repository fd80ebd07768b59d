/*
 * Lists user ids in a single "My Home" section built from clsGlobal.dtUser, with an action-bar add
 * button and a rename/delete popup on user icons. Add and rename switch to frg_menu_user_add_edit.
 * Delete asks for confirmation in a dialog and then sends the user id through dm10_DeleteUserId. A
 * reply with SuccessFlag "Y" calls RequestUser, and OnUpdateUser rebuilds the adapter from
 * dtAmazing. QuickViewClick holds the icon that last opened the popup, and its tag, keyed by its
 * own id, is the user id that rename, delete and the confirm button act on.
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

public class frg_menu_user extends clsMyFragment {
	
	clsDataManager dm10_DeleteUserId;
	
	AmazingListView amzListView;
	CustomAmazingAdapter amzAdapter;
	clsDataTable dtAmazing;
	
	/**
	 * Set by a short tap or an admin long-press on a user icon; read later by the popup and the
	 * delete dialog, so it must be set before either is used.
	 */
	View QuickViewClick;
	
	/**
	 * Holds at most one delete dialog; its dismiss listener sets it back to null so Delete can
	 * open a new one.
	 */
	Dialog dlg;
	
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;
	
	boolean IsAdd = true;
	/**
	 * Makes only the first tap on the name field clear its text; Delete resets it to true.
	 */
	boolean FirstEntry = true;
	
	/**
	 * Built in a field initializer with clsGlobal.actMain, so that activity must already exist
	 * when this fragment is constructed.
	 */
	private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);
	
	@Override
	public void onDestroyView() {
		if (dm10_DeleteUserId != null) dm10_DeleteUserId.Destroy();
		if (dlg != null) dlg.dismiss();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_user, container, false);
		
		//Action Bar
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add).setOnClickListener(onClick);
		
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
		tv.setText(clsGlobal.Kamus("User"));
		
		dm10_DeleteUserId = new clsDataManager((short)10);
		dm10_DeleteUserId.SetOnUpdateDataListener(onUpdateData);
		
		amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_user);
		amzAdapter = new CustomAmazingAdapter();
		
		//Generate user group
		dtAmazing = clsGlobal.CreateSpecificDataSchema(995);
		clsDataTable.DataRow drNew = dtAmazing.NewRow();
		drNew.SetData("PrimaryKey", 1);
		drNew.SetData("UserGroupId", 1);
		drNew.SetData("UserGroupType", "H");
		drNew.SetData("UserGroupName", "My Home");
		drNew.SetData("User", clsGlobal.dtUser);
		dtAmazing.AddRows(drNew);
		
		// The first fill goes through the two-argument setAll, which passes false for
		// IncludeSubNull; OnUpdateUser passes true only for the admin user.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);
		amzListView.setAdapter(amzAdapter);
		amzListView.requestFocus();
		
		ActionItem renameItem 	= new ActionItem(ID_RENAME, clsGlobal.Kamus("Modify"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
		ActionItem deleteItem 	= new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));

		mQuickAction.addActionItem(renameItem);
		mQuickAction.addActionItem(deleteItem);
		
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				quickAction.getActionItem(pos);
           		
				// Any action id other than ID_RENAME is treated as delete; the "ADMIN" id, matched
				// case-insensitively, is refused with a toast.
				if (actionId == ID_RENAME) {
					AddOrRename(QuickViewClick, false);
				} else {
					if (QuickViewClick.getTag(QuickViewClick.getId()).toString().toUpperCase().equals("ADMIN")) {
						clsGlobal.Toast(clsGlobal.Kamus("Info00045"));
					} else {
						Delete(QuickViewClick);
					}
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

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
			//Action Bar
			case R.id.action_bar_back_title_add_txt_back :
			case R.id.action_bar_back_title_add_btni_back :
				GoBack();
				break;
			case R.id.action_bar_back_title_add_btni_add :
				AddOrRename(v, true);
				break;
			//Pop Up Add New Device
			case R.id.pop_up_add_new_device_et_name :
				if (FirstEntry) {
					FirstEntry = !FirstEntry;
					((EditText)v).setText("");
				}
				break;
			//Pop Up Delete Device
			case R.id.pop_up_delete_device_btnt_no :
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			//Pop Up Delete Device
			case R.id.pop_up_delete_device_btnt_yes :
				// UnsetAll runs before Set, and then the user id taken from QuickViewClick's tag
				// is sent.
				dm10_DeleteUserId.UnsetAll();
				dm10_DeleteUserId.Set(new Object[]{
					QuickViewClick.getTag(QuickViewClick.getId())
				});
				if (dlg != null) dlg.dismiss();
				break;
			// A short tap opens the popup for any user; the long-press listener set in
			// getAmazingView does so only when the current user is admin.
			case R.id.xstate_icon_main:
				QuickViewClick = v;
				
				mQuickAction.show(v);
				break;
		}
	}
	
	void Delete(View v) {
		// If a dialog is already open, a repeat request does nothing.
		if (dlg == null) {
			FirstEntry = true;
			
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
			TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_delete_device_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Delete User Id"));
			TextView tv = (TextView)vw.findViewById(R.id.pop_up_delete_device_txt_content);
			tv.setText(v.getTag(v.getId()).toString());
			vw.findViewById(R.id.pop_up_delete_device_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);
			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
	
	/**
	 * @param v : View onClick event
	 * @param IsAdd : If it's for a new user id
	 */
	void AddOrRename(View v, boolean IsAdd) {
		this.IsAdd = IsAdd;
		
		// Add copies this fragment's own arguments into a new Bundle; rename first resets room
		// permission "I" and passes only the flag and the tapped user id.
		if (IsAdd) {
			clsMyFragment f = new frg_menu_user_add_edit();
			f.bunArgs = new Bundle(bunArgs);
			f.bunArgs.putBoolean("IsAddUserId", true);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		} else {
			clsMgrRoom_s.ResetRoomPermission("I");
			clsMyFragment f = new frg_menu_user_add_edit();
			f.bunArgs.putBoolean("IsAddUserId", false);
			f.bunArgs.putString("UserId", (String) v.getTag(v.getId()));
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}
	}
	
	@Override
	public void HandleMsg(Message msg) {
		switch(msg.what) {
			//10 - Delete User Id
			case 10 :
				// Replies with arg1 20003 are ignored; otherwise only the first row's SuccessFlag
				// decides between reloading users and the error toast.
				if (msg.arg1 != 20003) {
					clsDataTable dtData = (clsDataTable) msg.obj;
					if (dtData.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.actMain.RequestUser();
					} else {
						clsGlobal.Toast(clsGlobal.Kamus("Err00033"));
					}
				}
				break;
		}
		
		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	void GoBack() {
		clsMyFragment f = new frg_setting();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

	@Override
	public void OnUpdateUser() {
		// Skips the rebuild while either object is null, for example before onCreateView has run.
		if (dtAmazing != null && amzAdapter != null) {
			amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
			amzAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flattens the sections from clsAmazingData into one position range, where each section covers
	 * as many positions as its list has entries.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {
		private List<Pair<String, List<clsDevice>>> all;
		
		public List<Pair<String, List<clsDevice>>> getAll() {
			return all;
		}
		
		public void setAll(clsDataTable dt, int ItemCount) {
			setAll(dt, ItemCount, false);
		}
		
		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
			all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
		}
		
		@Override
		public int getCount() {
			// Sums the entries of all sections; section sizes 2 and 3 give 5.
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position) {
			// Walks sections with a running start c: for sizes 2 and 3, position 3 misses 0–1, c
			// becomes 2, and 2–4 matches, so it returns entry 1 of section 1; past the end it
			// returns null.
			int c = 0;
			
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return getAll().get(i).second.get(position - c);
				}
				c += getAll().get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View res = convertView;
			clsDevice device = getItem(position);
			LinearLayout ll;
			
			// Child icons are inflated only when no recycled view is given, one per entry in this
			// device's liId; binding below pairs each child with the liId entry at the same index.
			if (res == null) {
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
				
				ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
				
				for (int i = 0; i < device.liId.size(); i++) {
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
					
					ImageView imgIcon  	= (ImageView) v.findViewById(R.id.xstate_icon_main);
					TextView view      	= (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
					
					imgIcon.setOnClickListener(onClick);
					imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
								QuickViewClick = v;
								mQuickAction.show(v);
							}
							// Returning false means the long click is not reported as consumed.
							return false;
						}
					});
					
					// Width 0 with weight 1 splits the row equally among the children.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					v.setLayoutParams(p);
					ll.addView(v);
				}	
			}
			
			ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
			
			if (device.liId.size() == 0) {
				ll.setVisibility(LinearLayout.GONE);
			} else {
				ll.setVisibility(LinearLayout.VISIBLE);
				
				for (int i = 0; i < ll.getChildCount(); i++) {
					View v = ll.getChildAt(i);
					
					// Entries equal to "-1" are made INVISIBLE rather than GONE, so they keep
					// their weighted width and the remaining icons stay in their columns.
					if (device.liId.get(i).equals("-1")) {
						v.setVisibility(View.INVISIBLE);
					} else {
						v.setVisibility(View.VISIBLE);

						ImageView imgIcon  	= (ImageView) v.findViewById(R.id.xstate_icon_main);
						TextView tvName      = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

						// The user id is stored as a tag keyed by the view's own id, the same key
						// read through getTag(getId()) by the click handlers.
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));

						imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.user));
						tvName.setText((String) device.liId.get(i));
					}
				}
			}
			
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps the section into range; with no sections it becomes -1, the loop does not run
			// and 0 is returned.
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
			// Uses the same running-start walk as getItem; a position past the last section gives
			// -1.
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
			// Section titles are the first element of each pair.
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}
			return res;
		}
	}
}
