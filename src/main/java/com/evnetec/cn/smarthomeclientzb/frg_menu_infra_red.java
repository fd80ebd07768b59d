/*
 * Shows the infra-red entries in a grouped list and lets the user rename, delete or clear one
 * through a pop-up action menu. onCreateView builds the action bar, two data managers, a one-row
 * table that wraps clsGlobal.dtInfraRed and the list adapter. Taps on a row's icon store that icon
 * in QuickViewClick and open the menu, and every later step reads the entry id from that view's
 * tag. Dialog buttons come back through OnViewClick, replies come back through HandleMsg, and the
 * update callbacks rebuild the adapter from the same table.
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

public class frg_menu_infra_red extends clsMyFragment {
	
	/**
	 * Action ids for the three menu entries, matched against actionId in the menu listener.
	 */
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;
	private static final int ID_CLEAR = 3;
	/**
	 * Built when the fragment object is created, so clsGlobal.actMain must already be set by then.
	 */
	private final QuickAction mQuickAction 	= new QuickAction(clsGlobal.actMain, QuickAction.HORIZONTAL);
	/**
	 * Built in onCreateView and destroyed in onDestroyView, so they only exist while the view
	 * does.
	 */
	clsDataManager dm1022_ClearInfraRed;
	clsDataManager dm2008_DeleteInfraRed;
	/**
	 * Chosen by AddOrRename for the open dialog; the yes button only sends an edit when it is
	 * false.
	 */
	boolean IsAdd = true;
	/**
	 * Set to true each time a dialog opens, so the first tap on the name field clears the text
	 * that was filled in for it.
	 */
	boolean FirstEntry = true;
	AmazingListView amzListView;
	CustomAmazingAdapter amzAdapter;
	clsDataTable dtAmazing;
	/**
	 * The icon last tapped or long-pressed; its tag, keyed by its own id, holds the entry id that
	 * rename, delete and clear use.
	 */
	View QuickViewClick;
	/**
	 * Non-null only while a rename or delete dialog is open; each dismiss listener sets it back to
	 * null, and the null checks stop a second dialog from opening.
	 */
	Dialog dlg;
	EditText etName;
	
	@Override
	public void onDestroyView() {
		// Managers are destroyed and any open dialog is dismissed before the base class tears the
		// view down.
		if (dm1022_ClearInfraRed != null) dm1022_ClearInfraRed.Destroy();
		if (dm2008_DeleteInfraRed != null) dm2008_DeleteInfraRed.Destroy();
		if (dlg != null) dlg.dismiss();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_menu_infra_red, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();

		// The back button and the back text share one handler, so both reach GoBack through
		// OnViewClick.
		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(onClick);

		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add).setOnClickListener(onClick);

		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
		tv.setText(clsGlobal.Kamus("Infra Red"));

		// The numeric codes given here match the msg.what cases that HandleMsg checks.
		dm1022_ClearInfraRed = new clsDataManager((short) 1022);
		dm1022_ClearInfraRed.SetOnUpdateDataListener(onUpdateData);


		dm2008_DeleteInfraRed = new clsDataManager((short) 2008);
		dm2008_DeleteInfraRed.SetOnUpdateDataListener(onUpdateData);

		amzListView 	= (AmazingListView) Parent.findViewById(R.id.lv_menu_infra_red);
		amzAdapter 		= new frg_menu_infra_red.CustomAmazingAdapter();

		// Holds a single row whose InfraRed column refers to the global infra-red table, so the
		// adapter reads the current entries every time it is rebuilt.
		dtAmazing = clsGlobal.CreateSpecificDataSchema(993);

		{
			clsDataTable.DataRow drNew = dtAmazing.NewRow();
			drNew.SetData("PrimaryKey", 1);
			drNew.SetData("InfraId", 1);
			drNew.SetData("InfraType", "I");
			drNew.SetData("InfraName", "Infra Red");
			drNew.SetData("InfraRed", clsGlobal.dtInfraRed);

			dtAmazing.AddRows(drNew);
		}

		// The first build passes IncludeSubNull as false for every user; later rebuilds pass true
		// only for the ADMIN user.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);

		amzListView.setAdapter(amzAdapter);
		amzListView.requestFocus();

		ActionItem nextItem 	= new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
		ActionItem prevItem 	= new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
		ActionItem searchItem 	= new ActionItem(ID_CLEAR, clsGlobal.Kamus("Clear"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_clear)));

        mQuickAction.addActionItem(nextItem);
        mQuickAction.addActionItem(prevItem);
        mQuickAction.addActionItem(searchItem);

        // The action id, not the position, picks the handler, so the order of the items above does
        // not matter.
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                quickAction.getActionItem(pos);

                 if (actionId == ID_RENAME) {
					 AddOrRename(QuickViewClick, false);
                 } else if (actionId == ID_DELETE) {
					 Delete(QuickViewClick);
                 } else if (actionId == ID_CLEAR) {
					 Clear(QuickViewClick);
                 }
             }
        });
		return Parent;
	}

	/**
	 * Returns true only for a name of 1 to 40 characters; otherwise it shows an error toast and
	 * puts the keyboard back on the field, so a 41-character name keeps the dialog open.
	 */
	boolean CekValid() {
		boolean Valid = false;

		if (etName.getText() == null || etName.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etName);
		} else {
			if (etName.getText().toString().length() > 40) {
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
				clsGlobal.ShowKeyboard(etName);
			} else Valid = true;

		}
		return Valid;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_back_title_add_txt_back:
			case R.id.action_bar_back_title_add_btni_back:
				GoBack();
				break;

			case R.id.pop_up_add_new_device_et_name:
				// Only the first tap after the dialog opens clears the field; later taps leave the
				// typed text alone.
				if (FirstEntry) {
					FirstEntry = !FirstEntry;
					((EditText) v).setText("");
				}
				break;

			case R.id.pop_up_add_new_device_btnt_no:
				if (dlg != null) dlg.dismiss();
				break;

			case R.id.pop_up_add_new_device_btnt_yes:
				if (CekValid()) {
					// Only rename mode sends a request: 2019 with the entry's id, the typed name and
					// its current room.
					if (!IsAdd) {
						Long InfraRedId = (Long) QuickViewClick.getTag(QuickViewClick.getId());
						clsMgrInfraRed.GetInstance().EditInfraRed(InfraRedId, etName.getText().toString(),
								clsMgrInfraRed.GetInstance().GetRoomId(InfraRedId));
					}
					if (dlg != null) dlg.dismiss();
				}
				break;

			case R.id.pop_up_delete_room_btnt_no:
				if (dlg != null) dlg.dismiss();
				break;
			// The entry id is wrapped as one row of one column before it goes to the delete
			// manager; the dialog closes without waiting for the reply.
			case R.id.pop_up_delete_room_btnt_yes:
				dm2008_DeleteInfraRed.Set(new Object[]{
					new Object[]{(Long) QuickViewClick.getTag(QuickViewClick.getId())}});
				if (dlg != null) dlg.dismiss();
				break;

			// A short click opens the menu for every user, while the long-click listener in the
			// adapter opens it only for ADMIN.
			case R.id.xstate_icon_main://short click infrared
				QuickViewClick = v;
				mQuickAction.show(v);
				break;
		}
	}

	/**
	 * Does nothing while another dialog is open; the text shows the entry's name, or nothing if it
	 * is not found, and then a translated notice.
	 */
	void Delete(View v) {
		if (dlg == null) {
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_room);

			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_delete_room_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Delete Infra Red"));

			TextView tvContent = (TextView) vw.findViewById(R.id.pop_up_delete_room_txt_content);
			clsDataTable.DataRow drInfra = clsGlobal.dtInfraRed.Find(v.getTag(v.getId()));
			tvContent.setText(
					(drInfra != null ? drInfra.GetData("InfraRedName").toString() : "") +
				'\n' +
					clsGlobal.Kamus("Info00068"));

			vw.findViewById(R.id.pop_up_delete_room_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_delete_room_btnt_no).setOnClickListener(onClick);

			// Both buttons route through onClick to the pop_up_delete_room cases in OnViewClick.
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
	 * Uses the shared confirmation dialog and not dlg, so the open-dialog guard does not apply
	 * here.
	 */
	void Clear(View v) {
		View.OnClickListener onConfirmationClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.pop_up_confirmation_yes:
						// Clears anything queued on the manager before the single id row is set.
						dm1022_ClearInfraRed.UnsetAll();
						dm1022_ClearInfraRed.Set(new Object[]{
							new Object[]{QuickViewClick.getTag(QuickViewClick.getId())}});
						break;
				}
				// Runs for either button, so a no answer only closes the dialog.
				clsGlobal.dlgConfirmation.dismiss();
			}
		};

		clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00066"), onConfirmationClick);
	}

	/**
	 * The parameter is copied into the field so the yes handler knows which mode the open dialog
	 * is in.
	 */
	void AddOrRename(View v, boolean IsAdd) {
		if (dlg == null) {
			this.IsAdd = IsAdd;
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);

			etName = (EditText) vw.findViewById(R.id.pop_up_add_new_device_et_name);
			etName.setOnClickListener(onClick);

			// In add mode the suggested name is the translated "Room" plus the current room count,
			// for example Room3 when the room table has three rows.
			int DeviceCount = clsGlobal.dtRoom.Count();
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_add_new_device_txt_title);
			vw.findViewById(R.id.pop_up_add_new_device_ll_room).setVisibility(View.GONE);
			vw.findViewById(R.id.pop_up_add_new_device_ll_infra_red).setVisibility(View.GONE);

			if (IsAdd) {
				tvTitle.setText(clsGlobal.Kamus("Add Room"));
				etName.setText(clsGlobal.Kamus("Room") + Integer.toString(DeviceCount));
			} else {
				tvTitle.setText(clsGlobal.Kamus("Rename Room"));
				// In rename mode the field starts with the entry's current name, or stays empty
				// when the id is not in the table.
				clsDataTable.DataRow drInfra = clsGlobal.dtInfraRed.Find(QuickViewClick.getTag(QuickViewClick.getId()));
				etName.setText(drInfra != null ? (String) drInfra.GetData("InfraRedName") : "");
			}

			ImageView img = (ImageView) vw.findViewById(R.id.pop_up_add_new_device_img_icon);
			img.setImageResource(clsMgrRoom_s.GetIcon("O"));

			vw.findViewById(R.id.pop_up_add_new_device_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);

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
	 * For each reply only the first row's SuccessFlag is read, and replies whose arg1 is 20003 are
	 * skipped before the table is cast.
	 */
	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
			case 1022:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					if (!dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.Toast(clsGlobal.Kamus("Err00019"));
					}
				}
				break;

			// On success the row is removed from the room table and the list is rebuilt and
			// redrawn; on failure a toast is shown.
			case 3:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					clsDataTable.DataRow dr = dt.GetDataRows(0);
					if (dr.GetData("SuccessFlag").equals("Y")) {
						clsGlobal.dtRoom.Remove((Integer) dr.GetData("RoomId"));
						amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
						amzAdapter.notifyDataSetChanged();
					} else {
						clsGlobal.Toast(clsGlobal.Kamus("Err00031"));
					}
				}
				break;

			case 2008:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					if (!dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.Toast(clsGlobal.Kamus("Err00019"));
					}
				}
				break;
		}
		// The base handler runs after every message, whether or not a case matched.
		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * Swaps frg_setting into the main frame; the back arrow, the back text and the action-bar back
	 * callback all end here.
	 */
	void GoBack() {
		clsMyFragment f = new frg_setting();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

	@Override
	public void OnUpdateInfraRed() {
		// Rebuilds the sections from dtAmazing, so any change in the global infra-red table shows
		// up, and then redraws the list.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
		amzAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnPushRequestViewId1() {
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
		amzAdapter.notifyDataSetChanged();
	}

	/**
	 * Lays the sections out as one flat list: a position counts through each section's device list
	 * in order, and each device fills one row of icons.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {
		private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll() {
			return all;
		}

        public void setAll(clsDataTable dt, int ItemCount) {
			setAll(dt, ItemCount, false);
        }

        /**
         * Replaces the whole section list; the caller must call notifyDataSetChanged for the list
         * view to redraw.
         */
        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
			all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
		}

		@Override
		public int getCount() {
			// The item count is the sum of the section sizes, so sections of 2 and 3 give 5.
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position) {
			// With sections of 2 and 3, position 3 falls in the second section's range 2 to 4, so
			// it returns that section's item at index 1; a position past the end returns null.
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

			// Child slots are added only when a new row is inflated, one for each id of the
			// device; a recycled row keeps the slots it was built with.
			if (res == null) {
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
				ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

					for (int i = 0; i < device.liId.size(); i++) {
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);

					ImageView imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
					TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

					imgIcon.setOnClickListener(onClick);
					imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {

							if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
								QuickViewClick = v;
								mQuickAction.show(v);
							}
							return false;
						}
					});

					// A width of 0 with a weight of 1 gives every slot an equal share of the row.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					v.setLayoutParams(p);

					ll.addView(v);
				}
			}

			ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

			// A row without ids hides its item container.
			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				ll.setVisibility(View.VISIBLE);

					for (int i = 0; i < ll.getChildCount(); i++) {
					View v = ll.getChildAt(i);

					// A slot whose id reads "-1" is made invisible, not gone, so it keeps its
					// share of the row width.
					if (device.liId.get(i).toString().equals("-1")) {
						v.setVisibility(View.INVISIBLE);
					} else {
						v.setVisibility(View.VISIBLE);

						ImageView imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
						TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

						// The id is stored under each view's own id, which is the key that
						// OnViewClick, Delete and Clear use to read it back.
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));

						imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
						clsDataTable.DataRow dr = clsGlobal.dtInfraRed.Find(device.liId.get(i));

						if (dr != null) {
							tvName.setText((String) dr.GetData("InfraRedName"));
						} else {
							tvName.setText("");
						}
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
			int c = 0;

			// Out-of-range sections are clamped, so -1 maps to the first section and 5 with two
			// sections maps to the second, giving position 2 when the first holds 2 items.
			if (section < 0) section = 0;
			if (section >= getAll().size()) section = getAll().size() - 1;

			for (int i = 0; i < getAll().size(); i++) {
				if (section == i) {
					return c;
				}
				c += getAll().get(i).second.size();
			}
			// Reached only when there are no sections, since the clamp then gives -1 and the loop
			// never runs.
			return 0; 
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return i;
				}
				c += getAll().get(i).second.size();
			}
			// A position past the last section gives -1.
			return -1;
		}

		@Override
		public String[] getSections() {
			// Section titles come from each pair's first value, in section order.
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}
			return res;
		}
	}
}
