/*
 * Lets the user pick which users are notified at each of five notification levels for one sensor,
 * mode and sensor state. On creation, InitData loads the stored assignment into dtUserSelected,
 * then ChangeLevel refills the list table dtUserTemp with the users who are either unassigned or
 * assigned to the chosen level. Tapping a row toggles its checkbox and adds or removes that user
 * in dtUserSelected under the current level. A user already held at another level is refused.
 * Going back writes dtUserSelected to the sensor manager and opens frg_menu_sensor_edit3 with the
 * same arguments.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_mode_notification extends clsMyFragment
{
	/**
	 * Taken from the "SensorId" argument in onCreateView. It is used for the title and for the
	 * notification lookup key.
	 */
	long SensorId;
	Dialog dlg = null;
	/**
	 * The rows the list shows. ChangeLevel clears and refills this same instance in place, so the
	 * adapter built on it keeps working.
	 */
	clsDataTable dtUserTemp;
	/**
	 * Every assigned user, keyed by UserId, with a NotificationLevel column set to 1 to 5. This
	 * table is what GoBack saves.
	 */
	clsDataTable dtUserSelected;
	clsMyAdapter adapter;
	/**
	 * Starts at 0 so that the first ChangeLevel(1) passes its "level changed" guard and fills the
	 * list.
	 */
	int LevelCurrent = 0;
	TextView btnt1;
	TextView btnt2;
	TextView btnt3;
	TextView btnt4;
	TextView btnt5;

	@Override
	public void onDestroyView()
	{
		// Closes any open dialog and releases the adapter and the selection table, so nothing
		// outlives the fragment's view.
		if (dlg != null) dlg.dismiss();
		if (adapter != null)
		{
			adapter.Destroy();
			adapter = null;
		}
		if (dtUserSelected != null)
		{
			dtUserSelected.Destroy();
			dtUserSelected = null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_mode_notification, container, false);
		SensorId = bunArgs.getLong("SensorId");

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		final View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsMgrSensor.GetInstance().GetSensorName(SensorId));

		btnt1 = (TextView)Parent.findViewById(R.id.mode_notification_btnt_1);
		btnt1.setOnClickListener(onClick);
		btnt2 = (TextView)Parent.findViewById(R.id.mode_notification_btnt_2);
		btnt2.setOnClickListener(onClick);
		btnt3 = (TextView)Parent.findViewById(R.id.mode_notification_btnt_3);
		btnt3.setOnClickListener(onClick);
		btnt4 = (TextView)Parent.findViewById(R.id.mode_notification_btnt_4);
		btnt4.setOnClickListener(onClick);
		btnt5 = (TextView)Parent.findViewById(R.id.mode_notification_btnt_5);
		btnt5.setOnClickListener(onClick);

		//Users List
		dtUserTemp = clsGlobal.dtUser.Copy();
		// The selection table is built from a copy of the user table but has its rows cleared, so
		// it starts empty. InitData fills it from stored data.
		dtUserSelected = dtUserTemp.Copy();
		dtUserSelected.Clear();
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.mode_notification_row_ll_main);
		ViewIdHolder.add(R.id.mode_notification_row_chk_select);
		ViewIdHolder.add(R.id.mode_notification_row_img_icon);
		ViewIdHolder.add(R.id.mode_notification_row_txt_user_id);
		ViewIdHolder.add(R.id.mode_notification_row_txt_user_name);
		ListView lv = (ListView)Parent.findViewById(R.id.mode_notification_lv_user_list);
		// Binds the list to dtUserTemp using the row layout and the sub-view ids above. Clicks on
		// these sub-views reach the listener below.
		adapter = new clsMyAdapter(lv, dtUserTemp, 20001, R.layout.vw_mode_notification_row, ViewIdHolder);
		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener()
		{
			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected)
			{
				CheckBox chk = null;
				// A click on the row body, icon or text flips the checkbox by hand. A click on the
				// checkbox itself has already toggled it, so only its new state is read.
				switch (SubItemView.getId())
				{
					case R.id.mode_notification_row_ll_main:
					case R.id.mode_notification_row_img_icon:
					case R.id.mode_notification_row_txt_user_id:
					case R.id.mode_notification_row_txt_user_name:
						chk = (CheckBox)ItemView.findViewById(R.id.mode_notification_row_chk_select);
						if (chk != null) chk.setChecked(!chk.isChecked());
						else return;
						break;
					case R.id.mode_notification_row_chk_select:
						chk = (CheckBox)SubItemView;
						break;
					default:
						break;
				}
               
				String UserId = drSelected.GetData("UserId").toString();
				// After the toggle, checked means the user is being added and unchecked means
				// removed.
				if (chk.isChecked())
				{
					clsDataTable.DataRow drFind = dtUserSelected.Find(UserId);
					if (drFind != null)//Jika user ini telah dipilih di level lain
					{
						chk.setChecked(!chk.isChecked());//Batalkan pilihan
						String AnotherLevel = "";
						switch ((Integer)drFind.GetData("NotificationLevel"))
						{
							case 1:
								AnotherLevel = clsGlobal.Kamus("1st");
								break;
							case 2:
								AnotherLevel = clsGlobal.Kamus("2nd");
								break;
							case 3:
								AnotherLevel = clsGlobal.Kamus("3rd");
								break;
							case 4:
								AnotherLevel = clsGlobal.Kamus("4th");
								break;
							case 5:
								AnotherLevel = clsGlobal.Kamus("5th");
								break;
						}
						clsGlobal.Toast(clsGlobal.Kamus("Err00056") + " (" + AnotherLevel + ")");
					}
					else
					{
						// The current level is stamped on the displayed row before the row is
						// copied, so the stored copy carries that level.
						drSelected.SetData("NotificationLevel", LevelCurrent);
						dtUserSelected.AddRows(drSelected.Copy());
					}
				}
				else
				{
					clsDataTable.DataRow drFind = dtUserSelected.Find(UserId);
					// Unchecking removes the user whatever level they were stored under.
					if (drFind != null) dtUserSelected.DeleteRows(drFind);
				}
               
				// Keeps the row's CheckMark in the same "A"/"I" form that ChangeLevel uses when it
				// rebuilds the list.
				drSelected.SetData("CheckMark", (chk.isChecked() ? "A" : "I"));
			}
		});

		// InitData must run before ChangeLevel, because ChangeLevel reads dtUserSelected to decide
		// which rows to show and check.
		InitData();
		ChangeLevel(1);

		return Parent;
	}

	/**
	 * Rebuilds dtUserSelected from the stored notification row of this sensor, mode and state. If
	 * no row is stored, the selection stays empty.
	 */
	void InitData()
	{
		clsDataTable dt;
		clsDataTable.DataRow drFind;
		clsDataTable.DataRow dr;
		clsDataTable.DataRow drNew;
		dtUserSelected.Clear();
		// The key joins three argument values with "|". For example, sensor 7, mode "M" and state
		// 1 give "7|M|1".
		drFind = clsMgrSensor.GetInstance().dtNotification.Find(SensorId + "|" + bunArgs.getString("ModeName") + "|" + bunArgs.getInt("SensorState"));
		if (drFind != null)
		{
			if (drFind.GetData("NoUser1stLevel") != null)
			{
				// Each level table adds its users with that level's number. PrimaryKey is set to
				// UserId so that later Find calls by UserId match.
				dt = (clsDataTable)drFind.GetData("NoUser1stLevel");
				for (int i = 0; i < dt.Count(); i++)
				{
					dr = dt.GetDataRows(i);
					drNew = dtUserSelected.NewRow();
					drNew.SetData("PrimaryKey", dr.GetData("UserId"));
					drNew.SetData("UserId", dr.GetData("UserId"));
					drNew.SetData("NotificationLevel", 1);
					dtUserSelected.AddRows(drNew);
				}
			}

			if (drFind.GetData("NoUser2ndLevel") != null)
			{
				dt = (clsDataTable)drFind.GetData("NoUser2ndLevel");
				for (int i = 0; i < dt.Count(); i++)
				{
					dr = dt.GetDataRows(i);
					drNew = dtUserSelected.NewRow();
					drNew.SetData("PrimaryKey", dr.GetData("UserId"));
					drNew.SetData("UserId", dr.GetData("UserId"));
					drNew.SetData("NotificationLevel", 2);
					dtUserSelected.AddRows(drNew);
				}
			}

			if (drFind.GetData("NoUser3rdLevel") != null)
			{
				dt = (clsDataTable)drFind.GetData("NoUser3rdLevel");
				for (int i = 0; i < dt.Count(); i++)
				{
					dr = dt.GetDataRows(i);
					drNew = dtUserSelected.NewRow();
					drNew.SetData("PrimaryKey", dr.GetData("UserId"));
					drNew.SetData("UserId", dr.GetData("UserId"));
					drNew.SetData("NotificationLevel", 3);
					dtUserSelected.AddRows(drNew);
				}
			}

			if (drFind.GetData("NoUser4thLevel") != null)
			{
				dt = (clsDataTable)drFind.GetData("NoUser4thLevel");
				for (int i = 0; i < dt.Count(); i++)
				{
					dr = dt.GetDataRows(i);
					drNew = dtUserSelected.NewRow();
					drNew.SetData("PrimaryKey", dr.GetData("UserId"));
					drNew.SetData("UserId", dr.GetData("UserId"));
					drNew.SetData("NotificationLevel", 4);
					dtUserSelected.AddRows(drNew);
				}
			}

			if (drFind.GetData("NoUser5thLevel") != null)
			{
				dt = (clsDataTable)drFind.GetData("NoUser5thLevel");
				for (int i = 0; i < dt.Count(); i++)
				{
					dr = dt.GetDataRows(i);
					drNew = dtUserSelected.NewRow();
					drNew.SetData("PrimaryKey", dr.GetData("UserId"));
					drNew.SetData("UserId", dr.GetData("UserId"));
					drNew.SetData("NotificationLevel", 5);
					dtUserSelected.AddRows(drNew);
				}
			}
		}
	}

	@Override
	public void OnViewClick(View v)
	{
		// The five level buttons map to levels 1 to 5. Both back controls save and leave.
		switch (v.getId())
		{
			case R.id.mode_notification_btnt_1:
				ChangeLevel(1);
				break;
			case R.id.mode_notification_btnt_2:
				ChangeLevel(2);
				break;
			case R.id.mode_notification_btnt_3:
				ChangeLevel(3);
				break;
			case R.id.mode_notification_btnt_4:
				ChangeLevel(4);
				break;
			case R.id.mode_notification_btnt_5:
				ChangeLevel(5);
				break;
			case R.id.action_bar_back_title_btni_back:
			case R.id.action_bar_back_title_txt_back:
				GoBack();
				break;
		}
	}

	/**
	 * Does nothing if Level is already current. Otherwise it refills dtUserTemp from the global
	 * user table. A user assigned to this level appears checked, an unassigned user appears
	 * unchecked, and a user at another level is left out. For example, with user U at level 2,
	 * switching to level 3 hides U, and switching to level 2 shows U checked.
	 */
	void ChangeLevel(int Level)
	{
		clsDataTable.DataRow drCopy;
		clsDataTable.DataRow drFind;

		if (Level != LevelCurrent)
		{
			dtUserTemp.Clear();
			for (int i = 0; i < clsGlobal.dtUser.Count(); i++)
			{
				drCopy = clsGlobal.dtUser.GetDataRows(i).Copy();
				drFind = dtUserSelected.Find(drCopy.GetData("UserId"));
				if (drFind != null)
				{
					// NotificationLevel is stored as an Integer, and Level is boxed to Integer
					// here, so equals compares the numbers.
					if (drFind.GetData("NotificationLevel").equals(Level))
					{
						drCopy.SetData("CheckMark", "A");
						dtUserTemp.AddRows(drCopy);
					}
				}
				else
				{
					drCopy.SetData("CheckMark", "I");
					dtUserTemp.AddRows(drCopy);
				}
			}
			// Only the chosen level's button gets the highlight background. The other four are
			// cleared.
			switch (Level)
			{
				case 1:
					btnt1.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_number));
					btnt2.setBackgroundDrawable(null);
					btnt3.setBackgroundDrawable(null);
					btnt4.setBackgroundDrawable(null);
					btnt5.setBackgroundDrawable(null);
					break;
				case 2:
					btnt1.setBackgroundDrawable(null);
					btnt2.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_number));
					btnt3.setBackgroundDrawable(null);
					btnt4.setBackgroundDrawable(null);
					btnt5.setBackgroundDrawable(null);
					break;
				case 3:
					btnt1.setBackgroundDrawable(null);
					btnt2.setBackgroundDrawable(null);
					btnt3.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_number));
					btnt4.setBackgroundDrawable(null);
					btnt5.setBackgroundDrawable(null);
					break;
				case 4:
					btnt1.setBackgroundDrawable(null);
					btnt2.setBackgroundDrawable(null);
					btnt3.setBackgroundDrawable(null);
					btnt4.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_number));
					btnt5.setBackgroundDrawable(null);
					break;
				case 5:
					btnt1.setBackgroundDrawable(null);
					btnt2.setBackgroundDrawable(null);
					btnt3.setBackgroundDrawable(null);
					btnt4.setBackgroundDrawable(null);
					btnt5.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_number));
					break;
			}
			adapter.RefreshDisplay();
			// LevelCurrent is set last. The click handler reads it as the level for newly checked
			// users.
			LevelCurrent = Level;
		}
	}

	/**
	 * Always returns true.
	 */
	boolean CekValid()
	{
		return true;
   }

	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	void GoBack()
	{
		// Saves the whole selection for this sensor, mode and state, reading the keys from the
		// arguments again.
		clsMgrSensor.GetInstance().SetNotificationPerMode(bunArgs.getLong("SensorId"), bunArgs.getString("ModeName"), bunArgs.getInt("SensorState"), dtUserSelected);
		clsMyFragment next = new frg_menu_sensor_edit3();
		// The next fragment gets its own copy of the arguments, so it receives the same sensor,
		// mode and state.
		next.bunArgs = new Bundle(bunArgs);
		clsGlobal.ChangeFragment(R.id.frame_1_main, next);
   }
}
