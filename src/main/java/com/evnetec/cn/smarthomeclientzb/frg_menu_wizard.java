/*
 * Shows the saved wizard templates as a grid of icons and lets the user run, add, modify or delete
 * them. onCreateView builds one header row whose "Wizard" column holds clsGlobal.dtTemplate, and
 * CustomAmazingAdapter splits it into rows of clsGlobal.AmazingItemPerRow icons. Tapping an icon
 * runs that wizard through dm25_ExecuteSpecificWizard, asking for confirmation first when
 * clsGlobal.IsWizardNeedConfirmation is set. Long-pressing an icon stores it in QuickViewClick and
 * opens a QuickAction menu whose modify and delete actions read the template id from that view's
 * tag. A confirmed delete goes through dm2036_DeleteTemplate, and HandleMsg reloads the templates
 * on success.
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

public class frg_menu_wizard extends clsMyFragment {
	/**
	 * Single-row table built in onCreateView; OnUpdateTemplate feeds it to the adapter again to
	 * rebuild the icon rows.
	 */
	clsDataTable dtAmazing;
	AmazingListView amzListView;
	CustomAmazingAdapter amzAdapter;
	
	/**
	 * Delete confirmation dialog while it is open; its dismiss listener resets it to null, which
	 * lets Delete open the next one and keeps two from showing at once.
	 */
	Dialog dlg;
	
	clsDataManager dm2036_DeleteTemplate, dm25_ExecuteSpecificWizard;
	
	/**
	 * Icon last long-pressed; its tag, stored under its own id, holds the template id used by the
	 * modify and delete actions.
	 */
	View QuickViewClick;
	boolean IsAdd = true, FirstEntry = true;
	
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;
	/**
	 * Created during field initialisation, so clsGlobal.actMain must already exist when this
	 * fragment is instantiated.
	 */
	private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);

	/**
	 * Releases both data managers and closes any open delete dialog before the base class tears
	 * the view down.
	 */
	@Override
	public void onDestroyView() {
		if (dm2036_DeleteTemplate != null)
		{
			dm2036_DeleteTemplate.Destroy();
		}
		
		if (dm25_ExecuteSpecificWizard != null)
		{
			dm25_ExecuteSpecificWizard.Destroy();
		}
		
		if (dlg != null)
		{
			dlg.dismiss();
		}
		
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_wizard, container, false);
		
		// action bar
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		// Both back controls lead to GoBack through OnViewClick; the add button opens the editor
		// in add mode.
		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
		tv.setText(clsGlobal.Kamus("Wizard"));
		
		// on update data
		dm2036_DeleteTemplate = new clsDataManager((short) 2036);
		// Both managers share one listener; HandleMsg tells their replies apart by comparing
		// msg.what with the same numbers, 25 and 2036.
		dm2036_DeleteTemplate.SetOnUpdateDataListener(onUpdateData);
		dm25_ExecuteSpecificWizard = new clsDataManager((short) 25);
		dm25_ExecuteSpecificWizard.SetOnUpdateDataListener(onUpdateData);
		
		// amazing listview
		amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_wizard);
		amzAdapter = new CustomAmazingAdapter();
		dtAmazing = clsGlobal.CreateSpecificDataSchema(994);
		// The one row is flagged "H" as a header, and its Wizard column carries the template table
		// that the adapter expands into icon rows.
		clsDataTable.DataRow drNew = dtAmazing.NewRow();
		drNew.SetData("PrimaryKey", 1);
		drNew.SetData("WizardGroupId", 1);
		drNew.SetData("WizardGroupType", "H"); // H as Header
		drNew.SetData("WizardGroupName", "Wizard");
		drNew.SetData("Wizard", clsGlobal.dtTemplate);
		dtAmazing.AddRows(drNew);
		// Splits the templates into rows of clsGlobal.AmazingItemPerRow icons; for example, 7
		// templates at 3 per row fill three rows.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);
		amzListView.setAdapter(amzAdapter);
		amzListView.requestFocus();
		
		// context menu
		ActionItem RenameItem = new ActionItem(ID_RENAME, clsGlobal.Kamus("Modify"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
		ActionItem DeleteItem = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
		
		mQuickAction.addActionItem(RenameItem);
		mQuickAction.addActionItem(DeleteItem);
		// Any action other than ID_RENAME is treated as delete; both act on the view saved in
		// QuickViewClick.
		mQuickAction.setOnActionItemClickListener(new net.londatiga.android.QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos,int actionId) {
				quickAction.getActionItem(pos);
				if (actionId == ID_RENAME)
				{
					AddOrRename(QuickViewClick, false);
				}
				else
				{
					Delete(QuickViewClick);
				}
			}
		});
		
		mQuickAction.setOnDismissListener(new net.londatiga.android.QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		
		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId())
		{
		case R.id.action_bar_back_title_add_txt_back:
		case R.id.action_bar_back_title_add_btni_back:
			GoBack();
			break;
			
		case R.id.action_bar_back_title_add_btni_add:
			AddOrRename(v, true);
			break;
			
		// The first tap on the name field clears its preset text; later taps keep what the user
		// typed.
		case R.id.pop_up_add_new_device_et_name:
			if (FirstEntry)
			{
				FirstEntry = FirstEntry ? false : true;
				((EditText) v).setText("");
			}
			break;
			
		case R.id.pop_up_delete_device_btnt_no:
			if (dlg != null)
			{
				dlg.dismiss();
			}
			break;
			
		// Sends the long-pressed template's id as a one-row parameter and closes the dialog at
		// once; the result arrives later in HandleMsg under 2036.
		case R.id.pop_up_delete_device_btnt_yes:
			dm2036_DeleteTemplate.UnsetAll();
			dm2036_DeleteTemplate.Set(new Object[] {
				new Object[] {QuickViewClick.getTag(QuickViewClick.getId())}
			});
			if (dlg != null)
			{
				dlg.dismiss();
			}
			break;
			
		// The icon's tag, set in getAmazingView under the icon's own id, is the template id.
		case R.id.xstate_icon_main: // wizard
			// On yes, the row is read from the button's tag and its TemplateId is sent; any button
			// then closes the shared confirmation dialog.
			View.OnClickListener onConfirmationClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId())
					{
					case R.id.pop_up_confirmation_yes:
						clsDataTable.DataRow dr = (clsDataTable.DataRow) v.getTag();
						dm25_ExecuteSpecificWizard.UnsetAll();
						dm25_ExecuteSpecificWizard.Set(new Object[] {
							new Object[] {
								dr.GetData("TemplateId"),
							}
						});
						break;
					}
					clsGlobal.dlgConfirmation.dismiss();
				}
			};
			if (clsGlobal.IsWizardNeedConfirmation)
			{
				// The message names the wizard, and the template row found by id is passed along
				// with the listener.
				clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00031"), clsMgrWizard_s.GetName((Integer) v.getTag(v.getId()))), onConfirmationClick, clsGlobal.dtTemplate.Find(v.getTag(v.getId())));
			}
			else
			{
				dm25_ExecuteSpecificWizard.UnsetAll();
				dm25_ExecuteSpecificWizard.Set(new Object[] {
					new Object[] {
						(Integer) v.getTag(v.getId()),
					}
				});
			}
			break;
		}
	}
	
	/**
	 * Does nothing while a delete dialog is already open; otherwise it shows the chosen template's
	 * name and waits for yes or no in OnViewClick.
	 */
	void Delete(View v)
	{
		if (dlg == null)
		{
			FirstEntry = true;
			
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
			
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Delete Wizard"));
			
			TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_content);
			tv.setText(clsGlobal.dtTemplate.Find(v.getTag(v.getId())).GetData("TemplateName").toString());
			
			vw.findViewById(R.id.pop_up_delete_device_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);
			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			// Clearing dlg on every dismissal, whether from yes, no or a cancel, is what lets
			// Delete open the dialog again.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
	
	/**
	 * Both modes replace frame_1_main with the editor fragment; add mode copies this fragment's
	 * arguments, and edit mode passes the tapped template's id as TemplateId.
	 */
	void AddOrRename(View v, boolean IsAdd)
	{
		this.IsAdd = IsAdd;
		if (IsAdd)
		{
			clsMyFragment f = new frg_menu_wizard_add_edit2();
			f.bunArgs = new Bundle(bunArgs);
			f.bunArgs.putBoolean("IsAddMode", true);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}
		else
		{
			clsMyFragment f = new frg_menu_wizard_add_edit2();
			f.bunArgs.putBoolean("IsAddMode", false);
			f.bunArgs.putInt("TemplateId", (Integer)v.getTag(v.getId()));
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}
	}

	/**
	 * Replies whose arg1 is 20003 are skipped; the first row's SuccessFlag decides the feedback.
	 */
	@Override
	public void HandleMsg(Message msg)
	{
		switch (msg.what)
		{
		case 25:
			if (msg.arg1 != 20003)
			{
				clsDataTable dt = (clsDataTable) msg.obj;
				
				// For wizard execution, "N" shows a toast, "B" shows an information dialog, and
				// any other flag shows nothing.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("N"))
				{
					clsGlobal.Toast(clsGlobal.Kamus("Info00002"));
				}
				else if (dt.GetDataRows(0).GetData("SuccessFlag").equals("B"))
				{
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
				}
			}
			break;
			
		case 2036:
			if (msg.arg1 != 20003)
			{
				clsDataTable dt = (clsDataTable) msg.obj;
				// A successful delete asks the main activity to request the template list again;
				// any other flag shows an error toast.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y"))
				{
					clsGlobal.actMain.RequestTemplate();	
				}
				else
				{
					clsGlobal.Toast(clsGlobal.Kamus("Err00039"));
				}
			}
			break;
		}
		super.HandleMsg(msg);
	}
	
	/**
	 * Flattens a list of sections, each a title paired with its icon rows, into one run of list
	 * positions.
	 */
	class CustomAmazingAdapter extends AmazingAdapter
	{        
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
 
		/**
		 * Sums the row counts of every section; for example, sections of 2 and 3 rows give 5.
		 */
		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}
 
		/**
		 * Walks the sections while keeping a running start offset; with sections of 2 and 3 rows,
		 * position 3 fails in the first (3 ≥ 2), then c=2 and it maps to row 1 of the second.
		 * Returns null past the end.
		 */
		@Override
		public clsDevice getItem(int position) {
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
		protected void onNextPageRequested(int page) {}
 
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
		}
 
		/**
		 * Child cells are inflated only when there is no view to reuse, one per liId entry of that
		 * row; binding then walks the existing children and indexes liId by the same position.
		 */
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View res = convertView;
			
			clsDevice device = getItem(position);
			LinearLayout ll;
			
			if (res == null) 
			{
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
				ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
				
				for (int i = 0; i < device.liId.size(); i++)
				{
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
					ImageView imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
					TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
					
					imgIcon.setOnClickListener(onClick);
					// A long press remembers the icon and opens the modify/delete menu anchored to
					// it.
					imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							QuickViewClick = v;
							mQuickAction.show(v);
							return true;
						}
					});
					
					// Zero width with weight 1 makes every cell take an equal share of the row.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					v.setLayoutParams(p);
					ll.addView(v);
				}
			}
			
			ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items); // main
			if (device.liId.size() == 0)
			{
				ll.setVisibility(View.GONE);
			}
			else
			{
				ll.setVisibility(View.VISIBLE);
				for (int i = 0; i < ll.getChildCount(); i++)
				{
					View v = ll.getChildAt(i); // inner
					// An id of -1 marks an empty slot; it is made invisible rather than gone so
					// the remaining cells keep their width.
					if (device.liId.get(i).equals(-1))
					{
						v.setVisibility(View.INVISIBLE);
					}
					else
					{
						v.setVisibility(View.VISIBLE);
						
						ImageView imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
						TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
						
						// Tags are keyed by each view's own id so click handlers can read them
						// back with getTag(v.getId()).
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsMgrWizard_s.GetIcon((Integer) device.liId.get(i)));
						tvName.setText(clsGlobal.dtTemplate.Find(device.liId.get(i)).GetData("TemplateName").toString());
					}
				}
			} 
			
			return res;
		}
 
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}
 
		/**
		 * Clamps the section into range, then returns the sum of row counts of the sections before
		 * it; with sizes 2 and 3, section 1 starts at 2. With no sections the loop does not run
		 * and 0 is returned.
		 */
		@Override
		public int getPositionForSection(int section) {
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
 
		/**
		 * Returns -1 when the position lies past the last section.
		 */
		@Override
		public int getSectionForPosition(int position) {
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
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}
 
		    return res;
		}
 
	}
	
	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * Returns to the main fragment in the shared frame.
	 */
	void GoBack()
	{
		clsMyFragment f = new frg_main();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

	/**
	 * Rebuilds the icon rows from dtAmazing and redraws the list; nothing happens before
	 * onCreateView has created both.
	 */
	@Override
	public void OnUpdateTemplate()
	{
		if (dtAmazing != null)
		{
			if (amzAdapter != null)
			{
				amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);
				amzAdapter.notifyDataSetChanged();
			}
		}
	}
}
