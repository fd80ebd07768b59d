/*
 * Shows and edits the signed-in user's profile: gender, level, height, birth date, phone and
 * email. A read request through dm50_GetUserProfile fills row 0 of its table, and HandleMsg copies
 * that row into the text views. Tapping a row opens a spinner, number/text or date popup. Every
 * save sends the whole seven-value record through dm49_SetUserProfile, copied from row 0 with only
 * the edited value replaced. A successful save reply triggers a fresh read, so the views show what
 * was stored.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class frg_user_profile extends clsMyFragment  {

	TextView tvGender, tvUserId, tvUserName, tvHeight, tvLevel, tvBirthDate, tvPhoneNumber, tvEmail;
	clsDataManager dm49_SetUserProfile, dm50_GetUserProfile;
	clsMyAdapter adapter;
	/**
	 * Edit box of the open text popup; ShowHeight, ShowPhoneNumber and ShowEmail replace it, and
	 * the text-popup Yes handler reads it.
	 */
	public EditText etPopup = null;
	/**
	 * Popup currently shown, or null. Each Show method returns early while it is set, and its
	 * dismiss listener clears it, so at most one popup is open at a time.
	 */
	Dialog dlg;
	Spinner spnPopup;
	/**
	 * Code of the field the open popup edits: 0 gender, 1 level, 2 height, 4 phone, 5 email. The
	 * Yes handlers in OnViewClick use it to pick which slot of the saved record to replace.
	 */
	int FieldChange = 0;
	/**
	 * Value codes behind the gender spinner. MyAdapter reads this list by position, so it must be
	 * filled before the spinner draws.
	 */
	List<Integer> liGender = new ArrayList<Integer>();
	List<Integer> liLevel = new ArrayList<Integer>();

	@Override
	public void onDestroyView() {
	    // Releases both data managers and the adapter; the null checks cover a view that was never
	    // fully created.
	    if (dm50_GetUserProfile != null) dm50_GetUserProfile.Destroy();
	    if (dm49_SetUserProfile != null) dm49_SetUserProfile.Destroy();
		if (adapter != null) adapter.Destroy();
		super.onDestroyView();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	//Inflate custom view actionbar
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        //Set listener
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("User Profile"));
    	
        View Parent = clsGlobal.Inflate(R.layout.frg_user_profile, container, false);
		tvUserId = (TextView) Parent.findViewById(R.id.user_profile_txt_user_id);
		tvUserName = (TextView) Parent.findViewById(R.id.user_profile_txt_user_name);
		tvGender = (TextView) Parent.findViewById(R.id.user_profile_txt_gender);
		tvHeight = (TextView) Parent.findViewById(R.id.user_profile_txt_height);
		tvLevel = (TextView) Parent.findViewById(R.id.user_profile_txt_level);
		tvBirthDate = (TextView) Parent.findViewById(R.id.user_profile_txt_birth_date);
		tvPhoneNumber = (TextView) Parent.findViewById(R.id.user_profile_txt_mobile_phone);
		tvEmail = (TextView) Parent.findViewById(R.id.user_profile_txt_email);

		Parent.findViewById(R.id.user_profile_ll_birth_date).setOnClickListener(onClick);
		Parent.findViewById(R.id.user_profile_ll_gender).setOnClickListener(onClick);
		Parent.findViewById(R.id.user_profile_ll_height).setOnClickListener(onClick);
		Parent.findViewById(R.id.user_profile_ll_level).setOnClickListener(onClick);
		Parent.findViewById(R.id.user_profile_ll_phone_number).setOnClickListener(onClick);
		Parent.findViewById(R.id.user_profile_ll_email).setOnClickListener(onClick);

		dm49_SetUserProfile = new clsDataManager((short) 49);
		dm49_SetUserProfile.SetOnUpdateDataListener(onUpdateData);
		dm50_GetUserProfile = new clsDataManager((short) 50);
		dm50_GetUserProfile.SetOnUpdateDataListener(onUpdateData);

		// Seeds row 0 with default values and the user's own id and name, so reads of
		// GetDataRows(0) have a row before the first reply reaches HandleMsg.
		clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.NewRow();
		dr.SetData("UserId", clsGlobal.UserId);
		dr.SetData("UserName", clsGlobal.UserName);
		dr.SetData("Sex", 1);
		dr.SetData("Level", 0);
		dr.SetData("Height", 170);
		dr.SetData("BirthDate", 19810101);
		dr.SetData("PhoneNumber", "");
		dr.SetData("Email", "");
		dr.SetData("PrimaryKey", clsGlobal.UserId);
		dm50_GetUserProfile.dtData.AddRows(dr);
		// Requests the stored profile for this user; the reply is handled under message code 50 in
		// HandleMsg.
		dm50_GetUserProfile.Set(new Object[]{clsGlobal.UserId});

		tvUserId.setText(clsGlobal.UserId);
		tvUserName.setText(clsGlobal.UserName);



		return Parent;
    }

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.user_profile_ll_gender:
			ShowGender();
			break;
		case R.id.user_profile_ll_level:
			ShowLevel();
			break;
		case R.id.user_profile_ll_height:
			ShowHeight();
			break;
		case R.id.user_profile_ll_birth_date:

			// The birth date text is set only after a profile reply, so the picker cannot open
			// before row 0 holds a real BirthDate.
			if (tvBirthDate.getText() != null && !tvBirthDate.getText().equals("")) {
				clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
				Date d;
				if (tvBirthDate.getText() != null && !tvBirthDate.getText().equals("")) {
					// BirthDate is kept as an integer in yyyymmdd form, for example 19810101. It
					// is turned into a Date so Calendar can split out the picker's starting year,
					// zero-based month and day.
					d = clsGlobal.ConvertIntToDate((int)dr.GetData("BirthDate"));
				}else{
					d = new Date(1981, 1, 1);
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpiDlg = new DatePickerDialog(clsGlobal.actMain,
						mDateSetListener,
						year, month, day);
				dpiDlg.show();
			}
			break;
		case R.id.user_profile_ll_phone_number:
			ShowPhoneNumber();
			break;
		case R.id.user_profile_ll_email:
			ShowEmail();
			break;


		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;

		case R.id.pop_up_edittext_btnt_no:
			if (dlg != null) dlg.dismiss();
			break;
		case R.id.pop_up_edittext_btnt_yes:
			// An empty entry is refused for every text popup; the popup stays open and the
			// keyboard is shown again.
			if (etPopup.getText() == null || etPopup.getText().toString().equals("")){
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etPopup);
			}else{
				// Phone and email each have a validator, and any other code falls through to the
				// height branch. Only ShowHeight sets another code for this popup.
				if (FieldChange == 4) {
					if (validPhone(etPopup.getText().toString())) {
						clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
						// Record slot order is UserId, Sex, Level, Height, BirthDate, PhoneNumber,
						// Email. Here only the phone slot takes the typed text, and the popup
						// closes only after the request is sent.
						dm49_SetUserProfile.Set(new Object[]{
								new Object[]{clsGlobal.UserId,
										dr.GetData("Sex"),
										dr.GetData("Level"),
										dr.GetData("Height"),
										dr.GetData("BirthDate"),
										etPopup.getText().toString(),
										dr.GetData("Email")}
						});
						if (dlg != null) dlg.dismiss();
					}else {
						clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00060")));
						clsGlobal.ShowKeyboard(etPopup);
					}
				}else if (FieldChange == 5) {//email
					if (validEmail(etPopup.getText().toString())) {
						clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
						dm49_SetUserProfile.Set(new Object[]{
								new Object[]{clsGlobal.UserId,
										dr.GetData("Sex"),
										dr.GetData("Level"),
										dr.GetData("Height"),
										dr.GetData("BirthDate"),
										dr.GetData("PhoneNumber"),
										etPopup.getText().toString()}
						});
						if (dlg != null) dlg.dismiss();
					} else {
						clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00060")));
						clsGlobal.ShowKeyboard(etPopup);
					}
				}else {//height
					// Non-numeric text such as "abc" throws NumberFormatException and becomes 0,
					// so it fails the range check below instead of crashing.
					int Result;
					try {
						Result = Integer.valueOf(etPopup.getText().toString());
					} catch (NumberFormatException e) {
						Result = 0;
					}
					// Inclusive range 50 to 300 cm: "45" and "301" are refused with a toast, while
					// "180" is sent in the Height slot.
					if (Result < 50 || Result > 300) {
						clsGlobal.Toast(clsGlobal.Kamus("Err00054") + " 50 - 300");
						clsGlobal.ShowKeyboard(etPopup);
					} else {
						clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
						dm49_SetUserProfile.Set(new Object[]{
								new Object[]{clsGlobal.UserId,
										dr.GetData("Sex"),
										dr.GetData("Level"),
										Result,
										dr.GetData("BirthDate"),
										dr.GetData("PhoneNumber"),
										dr.GetData("Email")}
						});
						if (dlg != null) dlg.dismiss();
					}
				}
			}
			break;

		case R.id.pop_up_spinner_btnt_no:
			if (dlg != null) dlg.dismiss();
			break;
		case R.id.pop_up_spinner_btnt_yes:
			// getSelectedItem returns the Integer from the backing list, so Result is the value
			// code itself, not the spinner position.
			int Result = (int)spnPopup.getSelectedItem();
				clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
				// Code 0 replaces the Sex slot and code 1 the Level slot; all other slots come
				// from row 0 unchanged.
				switch (FieldChange){
					case 0:
						dm49_SetUserProfile.Set(new Object[]{
							new Object[]{clsGlobal.UserId,
									Result,
									dr.GetData("Level"),
									dr.GetData("Height"),
									dr.GetData("BirthDate"),
									dr.GetData("PhoneNumber"),
									dr.GetData("Email")}
					});
						break;
					case 1:
						dm49_SetUserProfile.Set(new Object[]{
								new Object[]{clsGlobal.UserId,
										dr.GetData("Sex"),
										Result,
										dr.GetData("Height"),
										dr.GetData("BirthDate"),
										dr.GetData("PhoneNumber"),
										dr.GetData("Email")}
						});
						break;
				}
				if (dlg != null) dlg.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * Saves the picked date at once; unlike the other popups, it has no Yes button and no guard on
	 * dlg.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
			// Builds yyyymmdd from the picker, whose month is zero-based. For example, year 1990,
			// monthOfYear 4 and day 7 give "1990" + "05" + "07", which is 19900507.
			String Result = 	String.valueOf(year) +
								String.format("%02d", monthOfYear+1) +
								String.format("%02d", dayOfMonth);
			dm49_SetUserProfile.Set(new Object[]{
					new Object[]{clsGlobal.UserId,
							dr.GetData("Sex"),
							dr.GetData("Level"),
							dr.GetData("Height"),
							Integer.valueOf(Result),
							dr.GetData("PhoneNumber"),
							dr.GetData("Email")}
			});
		}
	};



	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 49:
			// Replies with arg1 equal to 20003 are ignored for both the save and read codes.
			if (msg.arg1 != 20003) {
				clsDataTable dt = (clsDataTable) msg.obj;
				// A save reply with SuccessFlag "Y" starts a new read, so the views refresh from
				// the stored profile; any other flag only shows a toast.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					dm50_GetUserProfile.Set(new Object[]{
                            clsGlobal.UserId
                    });
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
				}
			}
			break;
		case 50:
			if (msg.arg1 != 20003) {
				// Loads the reply into dm50's table, after which row 0 is read for display.
				dm50_GetUserProfile.ProcessPacketData(msg.obj, dm50_GetUserProfile.iViewId, msg.arg1);

				clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
				// A Height of -1 is taken as no stored profile. A default record (male, level 0,
				// 170 cm, 19810101, "-" phone and email) is saved instead, and its success reply
				// starts another read that fills the views.
				if ((int)dr.GetData("Height") == -1){
					dm49_SetUserProfile.Set(new Object[]{
                            new Object[]{clsGlobal.UserId,
                                    1,
                                    0,
                                    170,
                                    19810101,
                                    "-",
                                    "-"}
					});
				}else {
					tvHeight.setText((int) dr.GetData("Height") + " cm");
					tvBirthDate.setText(clsGlobal.DateConverter((int) dr.GetData("BirthDate")));
					// Sex 1 shows as male and any other value as female, matching MyAdapter's
					// mapping of codes 0 and 1.
					tvGender.setText((int) dr.GetData("Sex") == 1 ? clsGlobal.Kamus("Male") : clsGlobal.Kamus("Female"));
					tvPhoneNumber.setText((String) dr.GetData("PhoneNumber"));
					tvEmail.setText((String) dr.GetData("Email"));
					// Level codes 0, 1 and 2 each get their own label; any other code leaves the
					// previous text in place.
					switch ((int) dr.GetData("Level")) {
						case 0:
							tvLevel.setText(clsGlobal.Kamus("Normal"));
							break;
						case 1:
							tvLevel.setText(clsGlobal.Kamus("Amateur"));
							break;
						case 2:
							tvLevel.setText(clsGlobal.Kamus("Professional"));
							break;
					}
				}
			}
			break;
		}
	}

	void ShowGender(){
		if (dlg != null) return;
		// The gender text is filled only by a profile reply, so the popup cannot open before row 0
		// holds a real Sex value.
		if (tvGender.getText() == null || tvGender.getText().equals("")) return;
		FieldChange = 0;
		View vw = clsGlobal.Inflate(R.layout.vw_pop_up_spinner);
		spnPopup = (Spinner) vw.findViewById(R.id.pop_up_spinner_spn);
		vw.findViewById(R.id.pop_up_spinner_btnt_no).setOnClickListener(onClick);
		vw.findViewById(R.id.pop_up_spinner_btnt_yes).setOnClickListener(onClick);
		TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_spinner_txt_title);
		tvTitle.setText(clsGlobal.Kamus("Gender"));

		// The list is rebuilt on each open so MyAdapter, which looks up liGender by position, sees
		// exactly the codes 0 and 1.
		liGender.clear();
		liGender.add(0);
		liGender.add(1);
		spnPopup.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liGender));
		if (tvGender.getText() != null && !tvGender.getText().equals("")) {
			// Since each code equals its list position here, indexOf maps the stored Sex onto the
			// spinner row, for example Sex 1 to position 1.
			spnPopup.setSelection(liGender.indexOf((int) dm50_GetUserProfile.dtData.GetDataRows(0).GetData("Sex")));
		}else spnPopup.setSelection(0);

		dlg = clsGlobal.ShowCancelableDialog("", vw);
		// Clearing dlg on dismiss lets the next Show call open a popup, whether the dialog was
		// closed by a button or cancelled.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dlg = null;
			}
		});
	}
	/**
	 * Spinner adapter for gender codes. The list and dropdown views share getCustomView, which
	 * labels each row from liGender.
	 */
	public class MyAdapter extends ArrayAdapter{
		public MyAdapter(Context ctx, int txtViewResourceId, List<Integer> objects) {
			super(ctx, txtViewResourceId, objects);
		}
		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}
		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is not reused.
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";
			// Code 0 is labelled female and 1 male. Any other code would leave the row blank.
			switch (liGender.get(position)){
				case 0:
					text = clsGlobal.Kamus("Female");
					break;
				case 1:
					text = clsGlobal.Kamus("Male");
					break;
			}
			main_text.setText(text);
			return mySpinner;
		}
	}
	void ShowLevel(){
		if (dlg != null) return;
		if (tvLevel.getText() == null || tvLevel.getText().equals("")) return;
		FieldChange = 1;
		View vw = clsGlobal.Inflate(R.layout.vw_pop_up_spinner);
		spnPopup = (Spinner) vw.findViewById(R.id.pop_up_spinner_spn);
		vw.findViewById(R.id.pop_up_spinner_btnt_no).setOnClickListener(onClick);
		vw.findViewById(R.id.pop_up_spinner_btnt_yes).setOnClickListener(onClick);
		TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_spinner_txt_title);
		tvTitle.setText(clsGlobal.Kamus("Level"));

		// Rebuilt on each open with codes 0, 1 and 2, which MyAdapter2 reads by position to label
		// rows.
		liLevel.clear();
		liLevel.add(0);
		liLevel.add(1);
		liLevel.add(2);
		spnPopup.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liLevel));
		if (tvLevel.getText() != null && !tvLevel.getText().equals("")) {
			spnPopup.setSelection(liLevel.indexOf((int) dm50_GetUserProfile.dtData.GetDataRows(0).GetData("Level")));
		}else spnPopup.setSelection(0);

		dlg = clsGlobal.ShowCancelableDialog("", vw);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dlg = null;
			}
		});
	}
	/**
	 * Spinner adapter for level codes, built the same way as MyAdapter but reading liLevel.
	 */
	public class MyAdapter2 extends ArrayAdapter{
		public MyAdapter2(Context ctx, int txtViewResourceId, List<Integer> objects) {
			super(ctx, txtViewResourceId, objects);
		}
		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}
		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";
			switch (liLevel.get(position)){
				case 0:
					text = clsGlobal.Kamus("Normal");
					break;
				case 1:
					text = clsGlobal.Kamus("Amateur");
					break;
				case 2:
					text = clsGlobal.Kamus("Professional");
					break;
			}
			main_text.setText(text);
			return mySpinner;
		}
	}
	void ShowHeight(){
		if (dlg != null) return;
		if (tvHeight.getText() == null || tvHeight.getText().equals("")) return;
		FieldChange = 2;
		View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edittext);
		etPopup = (EditText) vw.findViewById(R.id.pop_up_edittext_et);
		// Number-only keyboard; the value is still parsed and range-checked on Yes.
		etPopup.setInputType(InputType.TYPE_CLASS_NUMBER);
		vw.findViewById(R.id.pop_up_edittext_btnt_no).setOnClickListener(onClick);
		vw.findViewById(R.id.pop_up_edittext_btnt_yes).setOnClickListener(onClick);
		TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_edittext_txt_title);
		tvTitle.setText(clsGlobal.Kamus("Height") + " (cm)");
		if (tvLevel.getText() != null && !tvLevel.getText().equals("")) {
			etPopup.setText(String.valueOf((int)dm50_GetUserProfile.dtData.GetDataRows(0).GetData("Height")));
		}
		dlg = clsGlobal.ShowCancelableDialog("", vw);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dlg = null;
			}
		});
	}
	void ShowPhoneNumber(){
		if (dlg != null) return;
		// Phone and email have no text-empty guard, unlike gender, level and height. They read row
		// 0 directly, which exists from the seeded row even before a reply.
		FieldChange = 4;
		View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edittext);
		etPopup = (EditText) vw.findViewById(R.id.pop_up_edittext_et);
		etPopup.setInputType(InputType.TYPE_CLASS_PHONE);
		etPopup.setHint("+86123456789");
		vw.findViewById(R.id.pop_up_edittext_btnt_no).setOnClickListener(onClick);
		vw.findViewById(R.id.pop_up_edittext_btnt_yes).setOnClickListener(onClick);
		TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_edittext_txt_title);
		tvTitle.setText(clsGlobal.Kamus("Phone"));
		// "-" is the placeholder written by the default record, so it is shown as an empty field
		// rather than as a number to edit.
		if (dm50_GetUserProfile.dtData.GetDataRows(0).GetData("PhoneNumber").equals("-"))
			etPopup.setText("");
		else
			etPopup.setText(dm50_GetUserProfile.dtData.GetDataRows(0).GetData("PhoneNumber").toString());

		// Only the phone popup shows the description line under its input.
		vw.findViewById(R.id.pop_up_edittext_ll_description).setVisibility(View.VISIBLE);
		TextView tvTitle1 = (TextView) vw.findViewById(R.id.pop_up_edittext_txt_description);
		tvTitle1.setText(clsGlobal.Kamus("label00093"));

		dlg = clsGlobal.ShowCancelableDialog("", vw);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dlg = null;
			}
		});
	}
	void ShowEmail(){
		if (dlg != null) return;
		FieldChange = 5;
		View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edittext);
		etPopup = (EditText) vw.findViewById(R.id.pop_up_edittext_et);
		etPopup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		vw.findViewById(R.id.pop_up_edittext_btnt_no).setOnClickListener(onClick);
		vw.findViewById(R.id.pop_up_edittext_btnt_yes).setOnClickListener(onClick);
		TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_edittext_txt_title);
		tvTitle.setText(clsGlobal.Kamus("Email"));
		// The "-" placeholder from the default record is cleared here too, so the validator never
		// sees it as the starting text.
		if (dm50_GetUserProfile.dtData.GetDataRows(0).GetData("Email").equals("-"))
			etPopup.setText("");
		else
			etPopup.setText(dm50_GetUserProfile.dtData.GetDataRows(0).GetData("Email").toString());

		dlg = clsGlobal.ShowCancelableDialog("", vw);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dlg = null;
			}
		});
	}

    @Override
	public void OnActionBarBack() {
		GoBack();
	}
	void GoBack() {
		// Returns to the weight scale screen when the arguments carry the "frg_weight_scale" key,
		// otherwise to the settings screen, replacing the main frame in both cases.
		if (bunArgs.containsKey("frg_weight_scale")) {	//goback to frg_weight_scale
			clsMyFragment f = new frg_weight_scale();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
		} else {
			clsMyFragment f = new frg_setting();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
		}
	}

	private boolean validEmail(String email) {
		// Uses Android's built-in email-address pattern and requires the whole string to match.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private boolean validPhone(String phone) {
		// Requires a leading plus sign followed by 8 to 50 digits and nothing else. "+12345678"
		// passes, while "12345678", "+1234567" and "+12 345678" fail.
		String PHONE_PATTERN = "^[+]([0-9]{8,50})$";
		Pattern pattern = Pattern.compile(PHONE_PATTERN);
		return pattern.matcher(phone).matches();
	}


}
