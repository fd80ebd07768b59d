/*
 * Shows the home modes as rows of mode icons in a sectioned list, and lets admin users add, modify
 * and delete modes through popups and dialogs. SearchDevice wraps the mode table held by
 * clsMgrMode in a one-row section table, and CustomAmazingAdapter splits that into rows of icons.
 * Tapping or long-pressing an icon stores it in QuickViewClick and opens a QuickAction menu; the
 * chosen action opens a dialog that reads the mode ID back from that icon's tag. Only one dialog
 * is kept in dlg at a time, and its dismiss listener clears dlg so that the next dialog can open.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_menu_mode extends clsMyFragment {

	/* CUSTOM ADAPTER */

	class CustomAmazingAdapter extends AmazingAdapter {
		/**
		 * Section title paired with its item rows, as built by clsAmazingData.getAllData; every
		 * position-based method below walks this list in order.
		 */
		private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll() {
			return all;
		}

		public void setAll(clsDataTable dt, int ItemCount) {
			setAll(dt, ItemCount, false);
		}

		/**
		 * Rebuilds the section list from the table using the four column names given to the
		 * constructor; callers must call notifyDataSetChanged afterwards.
		 */
		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
			all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull,
					SectionId, SectionName, ItemId, ItemFieldName);
		}

		@Override
		public int getCount() {
			// Counts item rows across all sections, not headers, since headers are never shown.
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position) {
			clsDevice device = null;
			int c = 0;
			// Maps a flat position to a section by running offsets: with section sizes [3, 2],
			// position 4 skips the first (c becomes 3) and returns item 1 of the second; a
			// position past the end returns null.
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c
						&& position < c + getAll().get(i).second.size()) {
					device = getAll().get(i).second.get(position - c);
					break;
				}
				c += getAll().get(i).second.size();
			}
			return device;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getAmazingView(int position, View convertView,
                                   ViewGroup parent) {

			View res = convertView;
			// Each list row is one clsDevice whose liId holds the mode IDs shown side by side in
			// that row.
			clsDevice device = getItem(position);

            LinearLayout ll;

			if (res == null) {
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);

                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

                // Fresh row: create one child per item; tags and content are set below
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);

                    ImageView imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
                    imgIcon.setOnClickListener(onClick);
                    imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Only the user ID ADMIN, in any case, gets the edit menu; others get
                            // no popup.
                            if (!clsGlobal.UserId.toUpperCase().equals("ADMIN"))
                                return false;
                            String ModeId = (String) v.getTag(v.getId());
                            // The three modes Normal, Sleep and Security get the popup with Modify
                            // only, and every other mode also gets Delete.
                            if (ModeId.equalsIgnoreCase("Normal") || ModeId.equalsIgnoreCase("Sleep") || ModeId.equalsIgnoreCase("Security")) {
                                QuickViewClick = v;
                                mQuickAction2.show(v);
                            } else {
                                QuickViewClick = v;
                                mQuickAction.show(v);
                            }
                            return false;
                        }
                    });

                    // Zero width with weight 1 splits the row width evenly among the icons.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1;
                    v.setLayoutParams(p);

                    ll.addView(v);
                }
            }

            // After a fresh row is built it already has children, so it falls to the refill branch
            // below, which sets the tags and content that the fresh children still lack.
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

			// A row with no mode IDs is hidden.
			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				// Builds the children and their content together when the container holds none
				// yet.
				if (ll.getChildCount() == 0) {
					for (int i = 0; i < device.liId.size(); i++) {
						View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device,
								null);
						ImageView imgIcon = (ImageView) v
								.findViewById(R.id.xstate_icon_main);
						TextView tvName = (TextView) v
								.findViewById(R.id.amazing_row_child_device_txt_name);

						String ModeId = (String) device.liId.get(i);

						// The tag, keyed by the view's own ID, holds the mode ID; the long-click
						// handler, OnViewClick, Delete and AddOrRename all read it back this way.
						imgIcon.setTag(imgIcon.getId(), ModeId);
						tvName.setTag(tvName.getId(), ModeId);

						imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.home_mode));
						tvName.setText(clsMgrMode.GetInstance().GetModeNameTranslation(ModeId));

						imgIcon.setOnClickListener(onClick);
						imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!clsGlobal.UserId.toUpperCase().equals("ADMIN"))
									return false;
								String ModeId = (String) v.getTag(v.getId());
								if (ModeId.equalsIgnoreCase("Normal") || ModeId.equalsIgnoreCase("Sleep") || ModeId.equalsIgnoreCase("Security")) {
									QuickViewClick = v;
									mQuickAction2.show(v);
								} else {
									QuickViewClick = v;
									mQuickAction.show(v);
								}
								return false;
							}
						});
						
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								0,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						p.weight = 1;
						v.setLayoutParams(p);

						ll.addView(v);
						
						// The ID -1 marks an empty slot; INVISIBLE rather than GONE keeps its
						// weighted share of the width, so icons in a short row line up with full
						// rows.
						if (device.liId.get(i).equals("-1"))
							v.setVisibility(View.INVISIBLE);
						
					}
				} else {
					// Refills a recycled row in place; this relies on the row's liId having at
					// least as many entries as the container has children.
					for (int i = 0; i < ll.getChildCount(); i++) {
						View v = ll.getChildAt(i);

						if (device.liId.get(i).equals("-1"))
							v.setVisibility(View.INVISIBLE);
						else {
							v.setVisibility(View.VISIBLE);
							ImageView imgIcon = (ImageView) v
									.findViewById(R.id.xstate_icon_main);
							TextView tvName = (TextView) v
									.findViewById(R.id.amazing_row_child_device_txt_name);

							String ModeId = (String) device.liId.get(i);

							imgIcon.setTag(imgIcon.getId(), ModeId);
							tvName.setTag(tvName.getId(), ModeId);

							imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.home_mode));
							tvName.setText(clsMgrMode.GetInstance().GetModeNameTranslation(ModeId));
						}
					}
				}
				// Restores visibility in case this recycled row was hidden for an empty device
				// earlier.
				ll.setVisibility(View.VISIBLE);
			}

			return res;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			// Section headers are hidden, so the list looks like one flat list of icon rows.
			view.findViewById(R.id.ll_amazing_header_device).setVisibility(
					View.GONE);
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps the section into range before summing sizes: with sizes [3, 2], section 5
			// becomes 1 and returns 3; with no sections at all it returns 0.
			if (section < 0)
				section = 0;
			if (section >= getAll().size())
				section = getAll().size() - 1;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (section == i) {
					return (c);
				}
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c
						&& position < c + getAll().get(i).second.size())
					return i;
				c += getAll().get(i).second.size();
			}
			// A position beyond every section yields -1.
			return -1;
		}

		@Override
		public String[] getSections() {
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}
			return res;
		}

		/**
		 * Column names that setAll passes to getAllData, fixed by the constructor.
		 */
		private String SectionId = "";
		private String SectionName = "";
		private String ItemId = "";
		private String ItemFieldName = "";

		public CustomAmazingAdapter(String SectionId, String SectionName,
				String ItemId, String ItemFieldName) {
			super();
			this.SectionId = SectionId;
			this.SectionName = SectionName;
			this.ItemId = ItemId;
			this.ItemFieldName = ItemFieldName;
		}
	}

	/* end CUSTOM ADAPTER */

	CustomAmazingAdapter amzAdapter;
	AmazingListView amzListView;
	clsDataTable dtAmazing;

	// QUICK ACTION

	private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain,
			0);

	/**
	 * mQuickAction carries Modify and Delete, while this one carries only Modify and serves the
	 * three built-in modes.
	 */
	private final QuickAction mQuickAction2 = new QuickAction(clsGlobal.actMain,
			0);

	/**
	 * Action IDs matched against actionId in both popup listeners.
	 */
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;

	// END OF QUICK ACTION

	@Override
	public void onDestroyView() {
		// Closes any open dialog so it does not outlive the fragment's views.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_mode, container, false);

		// The action bar's back, title and add views send their clicks to OnViewClick, whose
		// switch handles their IDs.
		clsGlobal.actMain.getActionBar()
				.setCustomView(R.layout.vw_action_bar_back_title_add);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();

		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back)
				.setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back)
				.setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add)
				.setOnClickListener(onClick);

		TextView tv = (TextView) ActBarView
				.findViewById(R.id.action_bar_back_title_add_txt_title);
		tv.setOnClickListener(onClick);
		tv.setText(clsGlobal.Kamus("Mode"));

		amzListView = (AmazingListView) Parent
				.findViewById(R.id.menu_mode_lv);

		LayoutInflater inflater2 = clsGlobal.Inflater;
		View header = LayoutInflater.from(clsGlobal.actMain).inflate(
				R.layout.vw_amazing_header_device, amzListView, false);

		// Column names here must match the keys that SearchDevice writes into dtAmazing.
		amzAdapter = new CustomAmazingAdapter("SectionId", "SectionName",
				"ModeName", "Item");
		dtAmazing = clsGlobal.CreateSpecificDataSchema(992);

		// The third argument is whether the user is ADMIN.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow,
				clsGlobal.UserId.toUpperCase().equals("ADMIN"));
		amzListView.setAdapter(amzAdapter);
		amzListView.requestFocus();

		// Must run after amzAdapter is set, since SearchDevice returns early when it is null.
		SearchDevice();

		// The same Modify item goes into both popups; Delete goes only into the first.
		ActionItem rename = new ActionItem(ID_RENAME, clsGlobal.Kamus("Modify"),
				getResources().getDrawable(
						clsGlobal.GetImageId(R.drawable.operate_rename)));
		ActionItem delete = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"),
				getResources().getDrawable(
						clsGlobal.GetImageId(R.drawable.operate_del)));

		mQuickAction.addActionItem(rename);
		mQuickAction.addActionItem(delete);

		mQuickAction2.addActionItem(rename);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction quickAction, int pos,
							int actionId) {
						ActionItem actionItem = quickAction
								.getActionItem(pos);

						// Dispatches on the action ID rather than the position, so the order of
						// items does not matter; both branches act on QuickViewClick, the icon
						// that opened the popup.
						switch (actionId) {
						case ID_RENAME:
							AddOrRename(false);
							break;
						case ID_DELETE:
							Delete(QuickViewClick);
							break;
						}
					}
				});
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		mQuickAction2
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction quickAction, int pos,
							int actionId) {
						ActionItem actionItem = quickAction
								.getActionItem(pos);

						switch (actionId) {
						case ID_RENAME:
							AddOrRename(false);
							break;
						}
					}
				});

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {

		int id = v.getId();

		switch (id) {

		case R.id.action_bar_back_title_add_txt_back:
		case R.id.action_bar_back_title_add_btni_back:
			GoBack();
			break;

		case R.id.action_bar_back_title_add_btni_add:
			AddOrRename(true);
			break;

		// Same admin check and popup choice as the icon's long-click handler.
		case R.id.xstate_icon_main:
			if (!clsGlobal.UserId.toUpperCase().equals("ADMIN"))
				return;
			String ModeId = (String) v.getTag(v.getId());
			if (ModeId.equalsIgnoreCase("Normal") || ModeId.equalsIgnoreCase("Sleep") || ModeId.equalsIgnoreCase("Security")) {
				QuickViewClick = v;
				mQuickAction2.show(v);
			} else {
				QuickViewClick = v;
				mQuickAction.show(v);
			}

			break;


		// Tapping the label toggles the checkbox, so the label acts as part of it.
		case R.id.pop_up_add_new_mode_txt_override:
			chkOverride.setChecked(!chkOverride.isChecked());
			break;

		case R.id.pop_up_add_new_mode_btnt_no:
		case R.id.pop_up_delete_device_btnt_no:
		case R.id.pop_up_rename_room_btnt_no:
			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
			break;
		// Deletes the mode whose ID is in the tapped icon's tag; dismissing fires the listener
		// that clears dlg.
		case R.id.pop_up_delete_device_btnt_yes:
			clsMgrMode.GetInstance().DeleteMode((String) QuickViewClick.getTag(QuickViewClick.getId()));
			if (dlg != null)
				dlg.dismiss();
			break;
		// Invalid input keeps the dialog open. The checkbox is saved as the flag A when checked
		// and D when not.
		case R.id.pop_up_add_new_mode_btnt_yes:
			if (CekValid()) {
				if (IsAdd)
					clsMgrMode.GetInstance().AddMode(
							etDeviceName.getText().toString(), chkOverride.isChecked() ? "A" : "D");
				else {
					// Built-in modes carry their ID in the field's tag, so that ID is sent instead
					// of the translated name shown in the field.
					if (etDeviceName.getTag(etDeviceName.getId()) != null)
						clsMgrMode.GetInstance().EditMode(etDeviceName.getTag(etDeviceName.getId()).toString(), chkOverride.isChecked() ? "A" : "D");
					else
						clsMgrMode.GetInstance().EditMode(etDeviceName.getText().toString(), chkOverride.isChecked() ? "A" : "D");
				}

				if (dlg != null)
					dlg.dismiss();
			}
			break;
		case R.id.pop_up_add_new_mode_et_name:
			// Clears the prefilled default name on the first tap only.
			if (FirstEntry) {
				FirstEntry = !FirstEntry;
				((EditText) v).setText("");
			}
			break;
		}
	}

	// Dialog
	Dialog dlg;
	EditText etDeviceName;
	CheckBox chkOverride;
	/**
	 * Chooses add or edit when the dialog's yes button is pressed; AddOrRename sets it.
	 */
	boolean IsAdd = true;
	boolean ShowAddButton = true;
	boolean FirstEntry = true;
	/**
	 * Last icon tapped or long-pressed; the popup actions and dialogs read its mode ID from its
	 * tag.
	 */
	View QuickViewClick;

	void Delete(View v) {
		if (dlg == null) {
			FirstEntry = true;

			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
			TextView tv = (TextView) vw
					.findViewById(R.id.pop_up_delete_device_txt_title);
			tv.setText(clsGlobal.Kamus("Delete"));
			TextView tvContent = (TextView) vw
					.findViewById(R.id.pop_up_delete_device_txt_content);
			// Shows the mode ID from the tag as the dialog text.
			String DeviceName = (String) v.getTag(v.getId());
			tvContent.setText(DeviceName);

			vw.findViewById(R.id.pop_up_delete_device_btnt_yes)
					.setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_delete_device_btnt_no)
					.setOnClickListener(onClick);

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			// Clearing dlg on any dismissal, including a cancel, lets the next dialog open.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	void AddOrRename(boolean IsAdd) {
		
		if (dlg == null) {
			// Stored for the yes button, which runs later in OnViewClick.
			this.IsAdd = IsAdd;
			
			FirstEntry = true;

			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_mode);
			etDeviceName = (EditText) vw
					.findViewById(R.id.pop_up_add_new_mode_et_name);
			etDeviceName.setOnClickListener(onClick);
			chkOverride = (CheckBox) vw
					.findViewById(R.id.pop_up_add_new_mode_chk_override);
			TextView tvTitle = (TextView) vw
					.findViewById(R.id.pop_up_add_new_mode_txt_title);
			ImageView img = (ImageView) vw
					.findViewById(R.id.pop_up_add_new_mode_img_icon);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.home_mode));
			
			vw.findViewById(R.id.pop_up_add_new_mode_btnt_yes)
					.setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_add_new_mode_btnt_no)
					.setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_add_new_mode_txt_override)
					.setOnClickListener(onClick);

			if (IsAdd) {
				tvTitle.setText(String.format(clsGlobal.Kamus("Add1"), clsGlobal.Kamus("Mode")));
				etDeviceName.setEnabled(true);
				// Default name is the translated word for Mode followed by the current mode count;
				// if that word is "Mode" and there are 3 modes, the field shows Mode3.
				etDeviceName.setText(clsGlobal.Kamus("Mode") + clsMgrMode.GetInstance().dtMode.Count());
			} else {
				tvTitle.setText(String.format(clsGlobal.Kamus("Modify1"), clsGlobal.Kamus("Mode")));
				// In modify mode the name cannot be edited, so only the override flag changes.
				etDeviceName.setEnabled(false);
				String ModeId = (String) QuickViewClick.getTag(QuickViewClick.getId());
				etDeviceName.setText(clsMgrMode.GetInstance().GetModeNameTranslation(ModeId));
				// Only built-in modes get a tag, so the tag's presence tells the yes button to
				// send the ID rather than the displayed name.
				if (ModeId.equalsIgnoreCase("Normal") || ModeId.equalsIgnoreCase("Sleep") || ModeId.equalsIgnoreCase("Security"))
					etDeviceName.setTag(etDeviceName.getId(), ModeId);
				// Checked only when the stored flag is exactly A.
				chkOverride.setChecked(clsMgrMode.GetInstance().GetOverrideFlag(ModeId).equals("A"));
			}

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	boolean CekValid() {
		boolean res = false;
		// Rejects an empty name or one longer than 128 characters; a 129-character name shows the
		// length error and reopens the keyboard.
		if (etDeviceName.getText() == null
				|| etDeviceName.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName);
		} else if (etDeviceName.getText().toString().length() > 128) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 128));
			clsGlobal.ShowKeyboard(etDeviceName);
		} else {
			res = true;
		}
		return res;
	}

	boolean CekValidRoom() {
		boolean res = false;
		// Same checks as CekValid with a limit of 40 characters.
		if (etDeviceName.getText() == null
				|| etDeviceName.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName);
		} else if (etDeviceName.getText().toString().length() > 40) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
			clsGlobal.ShowKeyboard(etDeviceName);
		} else {
			res = true;
		}
		return res;
	}

	@Override
	public void HandleMsg(Message msg) {
		int msgId = msg.what;

		// Every message is left to the base class.
		super.HandleMsg(msg);
	}

	void SearchDevice() {
		if (amzAdapter == null)
			return;
		
		clsDataTable dtMode = clsMgrMode.GetInstance().dtMode;

		dtAmazing.Clear();
		// Runs once, making a single section whose Item column holds the entire mode table.
		for (int i = 0; i < 1; i++) {
			clsDataTable.DataRow drRoom = clsGlobal.dtRoom.GetDataRows(i);
			clsDataTable.DataRow drNew = dtAmazing.NewRow();
			drNew.SetData("PrimaryKey", 1);
			drNew.SetData("SectionId", 1);
			drNew.SetData("SectionType", "x");
			drNew.SetData("SectionName", clsGlobal.Kamus("Mode"));
			drNew.SetData("Item", clsMgrMode.GetInstance().dtMode);
			dtAmazing.AddRows(drNew);
		}

		// Rebuilds the rows from the refreshed table, then tells the list to redraw.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow,
				clsGlobal.UserId.toUpperCase().equals("ADMIN"));
		amzAdapter.notifyDataSetChanged();
	}

	
	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	void GoBack() {
		// Back navigation replaces the main frame with the settings fragment.
		clsMyFragment f = new frg_setting();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
	
	@Override
	public void OnUpdateMode() {
		// Rebuilds the list from the current mode table.
		SearchDevice();
	}
}
