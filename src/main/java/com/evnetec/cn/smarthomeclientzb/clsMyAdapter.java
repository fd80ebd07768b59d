/*
 * Shows the rows of a clsDataTable in a list view, one inflated row layout per shown row, and
 * reports taps to one listener. UpdateFilterTable picks the shown rows from the table through
 * IsPassFilter, and the overridden notifyDataSetChanged reruns it each time, so Filter,
 * RefreshDisplay and any outside notify all show the table as it is now. getView reuses or
 * inflates the row view; for each id in liViewId it tries BindSpecial first, falls back to
 * BindByName, and gives the view a click listener that carries this row and position. Destroy
 * detaches the adapter from its list and drops the table, after which no rows are shown.
 */
package com.evnetec.cn.smarthomeclientzb;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List adapter over a clsDataTable: one row layout per table row. The views named in ViewIdHolder
 * are filled from the row and report their clicks (and the row's own click) to the
 * OnListViewItemClickListener. A view is filled from the column named like the end of its id
 * (row_proxy_txt_company_name from "CompanyName"), a "...Str" column taking precedence; rows that
 * need more (icons, dates, sizes) are drawn per layout in BindSpecial. Text views show the text,
 * check boxes are checked by "A"/"Y"/1/true, image views take a drawable id or image name.
 * Modes: 20000 a list that is filtered (Filter), 20001 a list of choices, 20002 a list of records;
 * all three draw and report clicks the same way.
 */
public class clsMyAdapter extends BaseAdapter {

	public interface OnListViewItemClickListener {
		void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position,
				clsDataTable.DataRow drSelected);
	}

	/**
	 * May be null: then no row click listener is installed, and a sub-view click reports null as
	 * the AdapterView unless the parent view is itself an AdapterView.
	 */
	AbsListView lvList;
	clsDataTable dtData;
	int iMode;
	/**
	 * Used both as the layout inflated in getView and as the key of BindSpecial's switch, so a new
	 * row layout needs a case there only if its column names cannot fill it.
	 */
	int iLayoutId;
	/**
	 * Views looked up in every row, drawn and given click listeners; an id that the layout lacks
	 * is skipped in getView.
	 */
	List<Integer> liViewId;
	OnListViewItemClickListener onItemClick;

	// the rows shown: all rows of dtData, or those passing the filter
	List<clsDataTable.DataRow> liRows = new ArrayList<clsDataTable.DataRow>();
	/**
	 * Filter state read by IsPassFilter: type 1 means contains ignoring case, any other type means
	 * equals; null columns or empty text let every row pass.
	 */
	int iFilterType = 0;
	String[] szFilterColumns = null;
	String szFilterText = "";

	/**
	 * UpdateFilterTable runs before setAdapter, so the first getCount the list asks for already
	 * matches the table.
	 */
	public clsMyAdapter(AbsListView lv, clsDataTable dt, int Mode, int LayoutId, List<Integer> ViewIdHolder) {
		lvList = lv;
		dtData = dt;
		iMode = Mode;
		iLayoutId = LayoutId;
		liViewId = ViewIdHolder == null ? new ArrayList<Integer>() : ViewIdHolder;
		UpdateFilterTable();
		if (lvList != null) {
			lvList.setAdapter(this);
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The bounds check keeps a tap at a position outside liRows from indexing past
					// the shown rows; the tapped row view is passed as both ItemView and
					// SubItemView.
					if (onItemClick != null && position >= 0 && position < liRows.size())
						onItemClick.OnListViewItemClick(parent, view, view, position, liRows.get(position));
				}
			});
		}
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null stops all reports.
	 */
	public void SetOnListViewItemClick(OnListViewItemClickListener listener) {
		onItemClick = listener;
	}

	/** Shows the table's current rows (the filter applied again) and redraws the list. */
	public void RefreshDisplay() {
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilding liRows before the base class tells its observers makes the list read the new
		// count; rows added to dtData would otherwise not appear.
		UpdateFilterTable();
		super.notifyDataSetChanged();
	}

	/** Takes the table's current rows again as the rows the filter works on. */
	public void UpdateFilterTable() {
		// Cleared first so repeated calls do not add rows twice; a null table, as after Destroy,
		// leaves no rows.
		liRows.clear();
		if (dtData == null)
			return;
		for (int i = 0; i < dtData.Count(); i++) {
			clsDataTable.DataRow dr = dtData.GetDataRows(i);
			if (IsPassFilter(dr))
				liRows.add(dr);
		}
	}

	/**
	 * Shows only the rows whose columns match the text: FilterType 1 one of the columns contains
	 * it (ignoring case), otherwise one equals it. An empty text shows every row.
	 */
	public void Filter(int FilterType, String[] Columns, CharSequence Text) {
		// The filter is always applied to the whole table again, not to the rows shown before. For
		// example, type 1 on {"Name"} with "LA" keeps a row named "Living lamp", since "living
		// lamp" contains "la", while type 0 keeps only a row whose Name is exactly "LA".
		iFilterType = FilterType;
		szFilterColumns = Columns;
		szFilterText = Text == null ? "" : Text.toString();
		notifyDataSetChanged();
	}

	/**
	 * A row passes when any listed column matches; null values are skipped, and values are
	 * compared through toString, so an Integer 5 equals the text "5".
	 */
	boolean IsPassFilter(clsDataTable.DataRow dr) {
		if (szFilterColumns == null || szFilterText.length() == 0)
			return true;
		for (String szColumn : szFilterColumns) {
			Object o = dr.GetData(szColumn);
			if (o == null)
				continue;
			String s = o.toString();
			if (iFilterType == 1 ? s.toLowerCase().contains(szFilterText.toLowerCase()) : s.equals(szFilterText))
				return true;
		}
		return false;
	}

	public void Destroy() {
		// Listeners are unhooked before the fields are cleared, so the list no longer calls this
		// adapter; the cleared liRows makes getCount return 0.
		if (lvList != null) {
			lvList.setOnItemClickListener(null);
			lvList.setAdapter(null);
		}
		lvList = null;
		onItemClick = null;
		dtData = null;
		liRows.clear();
	}

	@Override
	public int getCount() {
		return liRows.size();
	}

	@Override
	public clsDataTable.DataRow getItem(int position) {
		return liRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when the filter changes the rows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final View vwItem = convertView != null ? convertView : clsGlobal.Inflate(iLayoutId, parent, false);
		// A position past the shown rows gets the view back unfilled and without listeners.
		if (position >= liRows.size())
			return vwItem;
		final clsDataTable.DataRow dr = liRows.get(position);
		for (Integer id : liViewId) {
			View v = vwItem.findViewById(id);
			if (v == null)
				continue;
			// BindSpecial returning true means it handled the view; false leaves it to the
			// column-name matching.
			if (!BindSpecial(v, id, dr))
				BindByName(v, dr);
			// A new listener is set on each bind, holding this position and row, so a recycled
			// view reports the row it shows now.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View SubItemView) {
					if (onItemClick != null)
						onItemClick.OnListViewItemClick(parent instanceof AdapterView ? (AdapterView<?>) parent
								: lvList, vwItem, SubItemView, position, dr);
				}
			});
		}
		return vwItem;
	}

	// ---- drawing ----

	static final String[] KINDS = { "_txt_", "_img_", "_chk_", "_swt_", "_btnt_", "_btni_", "_ll_", "_et_",
			"_spn_", "_image_" };

	/** Fills the view from the column named like the end of its id, if there is one. */
	void BindByName(View v, clsDataTable.DataRow dr) {
		String szEntry;
		try {
			// A view id without a resource entry name throws here, and such a view is left as it
			// is.
			szEntry = v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return;
		}
		// The marker ending furthest right wins, so row_proxy_txt_company_name yields
		// "company_name" after "_txt_", then "companyname".
		int iStart = -1;
		for (String k : KINDS) {
			int i = szEntry.lastIndexOf(k);
			if (i >= 0 && i + k.length() > iStart)
				iStart = i + k.length();
		}
		if (iStart < 0 || iStart >= szEntry.length())
			return;
		String szName = szEntry.substring(iStart).replace("_", "").toLowerCase();
		String szColumn = null;
		for (String c : dr.GetColumnNames()) {
			String n = c.replace("_", "").toLowerCase();
			// A "...Str" column wins and stops the search even after the plain column was found.
			// With columns "CompanyName" and "CompanyNameStr", the name "companyname" first takes
			// CompanyName, then switches to CompanyNameStr.
			if (n.equals(szName + "str")) {
				szColumn = c;
				break;
			}
			if (n.equals(szName) && szColumn == null)
				szColumn = c;
		}
		if (szColumn != null)
			Show(v, dr.GetData(szColumn));
	}

	/** Text views show the text, check boxes are checked when on, image views show the image. */
	static void Show(View v, Object Value) {
		// CompoundButton is checked first because check boxes and switches are also TextViews and
		// would otherwise get text.
		if (v instanceof CompoundButton) {
			((CompoundButton) v).setChecked(IsOn(Value));
		} else if (v instanceof TextView) {
			((TextView) v).setText(Text(Value));
		} else if (v instanceof ImageView) {
			int id = ImageId(Value);
			if (id != 0)
				((ImageView) v).setImageResource(id);
		}
	}

	static String Text(Object Value) {
		return Value == null ? "" : Value.toString();
	}

	static boolean IsOn(Object Value) {
		// Numbers count as on only when their int value is 1, so 2 is off; strings must be exactly
		// "A", "Y" or "1".
		if (Value instanceof Boolean)
			return (Boolean) Value;
		if (Value instanceof Number)
			return ((Number) Value).intValue() == 1;
		return Value != null && (Value.equals("A") || Value.equals("Y") || Value.equals("1"));
	}

	/** A drawable id (of the current theme) from an id or an image name; 0 when none. */
	static int ImageId(Object Value) {
		// An Integer goes through clsGlobal.GetImageId and a String through mapImage; an unknown
		// name gives 0.
		if (Value instanceof Integer)
			return clsGlobal.GetImageId((Integer) Value);
		if (Value instanceof String) {
			Integer id = clsGlobal.mapImage.get(Value);
			return id == null ? 0 : id;
		}
		return 0;
	}

	static int Int(Object Value) {
		return Value instanceof Number ? ((Number) Value).intValue() : 0;
	}

	static void SetText(View v, String Text) {
		if (v instanceof TextView)
			((TextView) v).setText(Text);
	}

	static void SetImage(View v, int ResId) {
		// Unlike Show, which keeps the old image on 0, this clears the image when the id is 0.
		if (v instanceof ImageView && ResId != 0)
			((ImageView) v).setImageResource(ResId);
		else if (v instanceof ImageView)
			((ImageView) v).setImageDrawable(null);
	}

	/** Drawing that the column names alone do not give; true when the view was drawn here. */
	boolean BindSpecial(View v, int id, clsDataTable.DataRow dr) {
		// Each case decides per view id; returning true stops BindByName, including for ids that
		// are handled by doing nothing.
		switch (iLayoutId) {
		case R.layout.vw_main_row: {
			String szMenuId;
			// A main row holds three menu slots; the icon, name and container ids pick slot 1 or
			// 2, and any other id reads slot 3.
			if (id == R.id.main_img_icon1 || id == R.id.main_txt_name1 || id == R.id.main_ll_1)
				szMenuId = Text(dr.GetData("MainMenuId1"));
			else if (id == R.id.main_img_icon2 || id == R.id.main_txt_name2 || id == R.id.main_ll_2)
				szMenuId = Text(dr.GetData("MainMenuId2"));
			else
				szMenuId = Text(dr.GetData("MainMenuId3"));
			if (id == R.id.main_ll_1 || id == R.id.main_ll_2 || id == R.id.main_ll_3) {
				// INVISIBLE rather than GONE keeps an empty slot's space, so the remaining slots
				// stay in their columns.
				v.setVisibility(szMenuId.equals("") ? View.INVISIBLE : View.VISIBLE);
			} else if (v instanceof ImageView) {
				SetImage(v, ImageId(clsGlobal.mapMainMenuIcon.get(szMenuId)));
			} else {
				String szDesc = clsGlobal.mapMainMenuDescByMainMenuId.get(szMenuId);
				SetText(v, szDesc == null ? "" : clsGlobal.Kamus(szDesc));
			}
			return true;
		}
		case R.layout.vw_help_row:
			if (id == R.id.help_row_img) {
				SetImage(v, ImageId(dr.GetData("Image")));
				return true;
			}
			return false;
		case R.layout.vw_info_row:
			if (id == R.id.info_row_txt_datetime) {
				SetText(v, ChartDate(dr.GetData("Date")));
				return true;
			} else if (id == R.id.info_row_txt_kwh) {
				SetText(v, Decimal(dr.GetData("KWh")));
				return true;
			} else if (id == R.id.info_row_txt_price) {
				SetText(v, Decimal(dr.GetData("Price")));
				return true;
			}
			return false;
		case R.layout.vw_row_setup_log:
			if (id == R.id.row_setup_log_txt_log_type) {
				SetText(v, LogTypeDesc(Text(dr.GetData("LogType"))));
				return true;
			}
			return false;
		case R.layout.vw_row_menu_sensor_history:
			if (id == R.id.row_menu_sensor_history_txt_datetime) {
				// A ready-made DateTimeStr column is preferred; otherwise numeric Date and Time
				// are formatted.
				SetText(v, dr.GetData("DateTimeStr") != null ? Text(dr.GetData("DateTimeStr"))
						: DateTime(dr.GetData("Date"), dr.GetData("Time")));
				return true;
			} else if (id == R.id.row_menu_sensor_history_txt_mode_name) {
				String szMode = Text(dr.GetData("ModeName"));
				SetText(v, clsMgrMode.GetInstance().GetModeNameTranslation(szMode));
				return true;
			} else if (id == R.id.row_menu_sensor_history_txt_state) {
				Object o = dr.GetData("State");
				// A numeric State shows "Activate" for 1 and "Deactivate" for any other number;
				// text states are translated as they are.
				SetText(v, o instanceof Number ? clsGlobal.Kamus(Int(o) == 1 ? "Activate" : "Deactivate")
						: clsGlobal.Kamus(Text(o)));
				return true;
			}
			return false;
		case R.layout.vw_row_message_center:
			if (id == R.id.row_message_center_txt_date_time) {
				SetText(v, DateTime(dr.GetData("Date"), dr.GetData("Time")));
				return true;
			}
			return false;
		case R.layout.vw_row_setup_list_default_device:
			if (id == R.id.row_setup_list_default_device_txt_realdevicetype
					&& dr.GetData("RealDeviceType") instanceof Number) {
				SetText(v, clsMgrDevice_s.GetRealDeviceTypeDesc(((Number) dr.GetData("RealDeviceType")).byteValue()));
				return true;
			}
			return false;
		case R.layout.vw_row_device_scheduler:
			if (id == R.id.row_device_scheduler_swt_on_off) {
				Show(v, dr.GetData("ScheduleStatus"));
			} else if (id == R.id.row_device_scheduler_txt_days) {
				SetText(v, clsGlobal.CreateRepeatDays(Text(dr.GetData("Repeat"))));
			} else if (id == R.id.row_device_scheduler_txt_time) {
				SetText(v, clsGlobal.TimeConverterAMPM(Int(dr.GetData("Schedule"))));
			} else if (id == R.id.row_device_scheduler_txt_command) {
				SetText(v, clsGlobal.Kamus(Int(dr.GetData("Command")) == 1 ? "On" : "Off"));
			}
			// Every view of this layout counts as handled, so none falls back to the column names.
			return true;
		case R.layout.vw_row_days:
			if (id == R.id.row_days_chk_select) {
				Show(v, dr.GetData("Check"));
				return true;
			}
			return false;
		case R.layout.vw_gallery_row:
			if (id == R.id.gallery_row_image_preview && v instanceof ImageView) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of the width and height, a sixteenth of
				// the pixels; a file that fails to decode gives null, which clears the image.
				opt.inSampleSize = 4;
				Bitmap bmp = BitmapFactory.decodeFile(Text(dr.GetData("fullpath")), opt);
				((ImageView) v).setImageBitmap(bmp);
				return true;
			}
			return false;
		case R.layout.vw_row_camera_record:
			if (id == R.id.row_camera_record_txt_size_duration) {
				// Gives the size text from CalculateSizeInByte, then the Duration number, for
				// example a Duration of 30 ends in "/ 30 s".
				SetText(v, String.format("%s / %s s", clsGlobal.CalculateSizeInByte(Int(dr.GetData("Size"))),
						Int(dr.GetData("Duration"))));
				return true;
			}
			// Only the date-time text goes on to BindByName; every other id counts as handled even
			// though nothing is drawn.
			return id != R.id.row_camera_record_txt_date_time;
		case R.layout.vw_row_camera_snapshot:
			if (id == R.id.row_camera_snapshot_txt_size_duration) {
				SetText(v, clsGlobal.CalculateSizeInByte(Int(dr.GetData("Size"))));
				return true;
			}
			return id != R.id.row_camera_snapshot_txt_date_time;
		case R.layout.vw_row_cloud_storage:
			if (id == R.id.row_cloud_storage_txt_size_duration) {
				SetText(v, clsGlobal.CalculateSizeInByte(Int(dr.GetData("Size"))));
				return true;
			}
			return id != R.id.row_cloud_storage_txt_date_time;
		case R.layout.vw_row_multifunction_button:
			if (id == R.id.row_multifunction_button_img_mbicon) {
				SetImage(v, ImageId(dr.GetData("DeviceIcon")));
			} else if (id == R.id.row_multifunction_button_img_wicon) {
				SetImage(v, clsMgrWizard_s.GetIcon(Int(dr.GetData("TemplateId"))));
			} else if (id == R.id.row_multifunction_button_txt_mbname) {
				SetText(v, Text(dr.GetData("DeviceName")));
			} else if (id == R.id.row_multifunction_button_txt_wname) {
				SetText(v, Text(dr.GetData("TemplateName")));
			}
			return true;
		case R.layout.vw_row_doorlock_notif:
			if (id == R.id.row_doorlock_notif_chk_select) {
				Show(v, dr.GetData("Check"));
				return true;
			} else if (id == R.id.row_doorlock_notif_txt_username) {
				SetText(v, Text(dr.GetData("Name")));
				return true;
			}
			return false;
		case R.layout.vw_mode_notification_row:
			if (id == R.id.mode_notification_row_chk_select) {
				Show(v, dr.GetData("CheckMark"));
				return true;
			} else if (id == R.id.mode_notification_row_img_icon) {
				SetImage(v, clsGlobal.GetImageId(R.drawable.user));
				return true;
			}
			// The main container counts as handled with nothing drawn.
			return id == R.id.mode_notification_row_ll_main;
		case R.layout.vw_pop_up_select_device_wizard_list_room_row:
			if (id == R.id.pop_up_select_device_wizard_list1_row_img_icon) {
				SetImage(v, clsMgrDevice_s.GetIcon(Text(dr.GetData("DeviceType"))));
				return true;
			}
			return false;
		case R.layout.vw_remote_rgb_bulb_row:
			if (id == R.id.remote_rgb_bulb_row_txt_color) {
				// "255, 0, 128" gives Color.rgb(255, 0, 128); fewer than three parts or text that
				// is not a number leaves the background transparent.
				String[] s = Text(dr.GetData("RGB")).split(",");
				int iColor = Color.TRANSPARENT;
				if (s.length >= 3) {
					try {
						iColor = Color.rgb(Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()),
								Integer.parseInt(s[2].trim()));
					} catch (NumberFormatException e) {
						clsGlobal.Log(e.getMessage());
					}
				}
				v.setBackgroundColor(iColor);
				return true;
			}
			// The pick and clear buttons are not drawn from the row but still count as handled.
			return id == R.id.remote_rgb_bulb_row_btnt_pick || id == R.id.remote_rgb_bulb_row_btnt_clear;
		case R.layout.vw_row_proxy:
			if (id == R.id.row_proxy_txt_country_name) {
				SetText(v, Text(dr.GetData("CountryCodeStr")));
				return true;
			}
			return false;
		// Each banner row shows two devices side by side, with the second one's columns ending in
		// "2".
		case R.layout.vw_row_banner_shortcut_v4:
			if (id == R.id.row_banner_shortcut_img_device) {
				SetImage(v, ShortcutIcon(dr.GetData("DeviceType")));
			} else if (id == R.id.row_banner_shortcut_img_device2) {
				SetImage(v, ShortcutIcon(dr.GetData("DeviceType2")));
			} else if (id == R.id.row_banner_shortcut_txt_name) {
				SetText(v, Text(dr.GetData("DeviceName")));
			} else if (id == R.id.row_banner_shortcut_txt_name2) {
				SetText(v, Text(dr.GetData("DeviceName2")));
			}
			return true;
		}
		return false;
	}

	static int ShortcutIcon(Object DeviceType) {
		String s = Text(DeviceType);
		// Only device types that have an entry in mapDeviceIconByDeviceType get an icon; others
		// give 0, which clears the image.
		return clsGlobal.mapDeviceIconByDeviceType.containsKey(s) ? clsMgrDevice_s.GetIcon(s) : 0;
	}

	static String Decimal(Object Value) {
		// Numbers get grouping and two decimals in the default locale, for example 1234.5 becomes
		// "1,234.50" in an English locale; any other value is shown as text.
		return Value instanceof Number ? String.format("%,.2f", ((Number) Value).doubleValue()) : Text(Value);
	}

	/** Date and time of yyyyMMdd and HHmmss numbers. */
	static String DateTime(Object Date, Object Time) {
		// A non-numeric Date is shown as text; the time is appended only when Time is numeric too.
		if (!(Date instanceof Number))
			return Text(Date);
		String s = clsGlobal.DateConverter(Int(Date));
		return Time instanceof Number ? s + " " + clsGlobal.TimeConverter(Int(Time)) : s;
	}

	/** A chart date: yyyyMMddHH (hourly), yyyyMMdd (daily) or yyyyMM (monthly). */
	static String ChartDate(Object Date) {
		if (!(Date instanceof Number))
			return Text(Date);
		String s = Text(Date);
		// The digit count picks the form: 10 digits give a date from the first eight and the last
		// two as the hour plus ":00"; 6 digits get "01" appended as the day and lose the converted
		// date's first three characters; anything else is converted as a whole date.
		switch (s.length()) {
		case 10:
			return clsGlobal.DateConverter(Integer.parseInt(s.substring(0, 8))) + " " + s.substring(8) + ":00";
		case 6:
			return clsGlobal.DateConverter(Integer.parseInt(s + "01")).substring(3);
		default:
			return clsGlobal.DateConverter(Int(Date));
		}
	}

	/** The log types of the setup log (as its type spinner names them). */
	static String LogTypeDesc(String LogType) {
		// Only the first character decides; empty text becomes ' ', and it and unknown types are
		// returned unchanged.
		switch (LogType.length() == 0 ? ' ' : LogType.charAt(0)) {
		case 'A':
			return clsGlobal.Kamus("User");
		case 'B':
			return clsGlobal.Kamus("Device");
		case 'C':
			return clsGlobal.Kamus("Wizard");
		case 'D':
			return clsGlobal.Kamus("Sensor");
		case 'F':
			return clsGlobal.Kamus("User Profile");
		case 'G':
			return clsGlobal.Kamus("Door Lock");
		default:
			return LogType;
		}
	}
}
