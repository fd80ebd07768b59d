/*
 * Edits the stored GPS rules: an on/off switch, a closer and a further distance each with a
 * wizard, and a distance row per user naming a user to notify. onCreateView builds one row per
 * non-ADMIN user from clsGlobal.dtUser, then requests the saved settings with 2077. HandleMsg
 * copies the 2077 reply into the widgets. On a 2078 reply it shows the result and asks 2077 again.
 * Save packs all widgets into one 2078 row; it runs from the set-home button with a fresh GPS fix
 * and from GoBack with the last loaded position. The switch sends 2080 on every change.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class frg_setting_gps2 extends clsMyFragment
{
	clsDataManager dm2077_GetGPSDetail;
	clsDataManager dm2078_SetGPSDetail;
	/**
	 * All three managers share onUpdateData, are created in onCreateView and are destroyed in
	 * onDestroyView.
	 */
	clsDataManager dm2080_ActivateGPS;
	
	CompoundButton.OnCheckedChangeListener occl;
	
	CheckBox chkOnOff;
	EditText etDistanceCloser;
	EditText etDistanceFurther;
	LinearLayout llUserList;
	/**
	 * Holds the settings that are shown only while the switch is on.
	 */
	LinearLayout llHide;

	Spinner spnWizardCloser;
	Spinner spnWizardFurther;
	/**
	 * Wizard ids backing both wizard spinners, with -1 at position 0 meaning None. A spinner
	 * position indexes straight into this list.
	 */
	List<Integer> liWizard = new ArrayList<Integer>();
	/**
	 * User ids offered as notify targets in each row. ADMIN comes first, then the other users in
	 * dtUser order. Every MyAdapter2 reads this same list.
	 */
	List<String> liUserId = new ArrayList<String>();
	
	public frg_setting_gps2()
	{
	}
	
	@Override
	public void onDestroyView() 
	{
		if (dm2077_GetGPSDetail != null) dm2077_GetGPSDetail.Destroy();
		if (dm2078_SetGPSDetail != null) dm2078_SetGPSDetail.Destroy();
		if (dm2080_ActivateGPS != null) dm2080_ActivateGPS.Destroy();
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
	    View Parent = clsGlobal.Inflate(R.layout.frg_setting_gps2, container, false);
		
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("GPS"));
   
        /////////////////
		// data manager
		/////////////////
    	dm2077_GetGPSDetail = new clsDataManager((short) 2077);
    	dm2077_GetGPSDetail.SetOnUpdateDataListener(onUpdateData);
    	
    	dm2078_SetGPSDetail = new clsDataManager((short) 2078);
    	dm2078_SetGPSDetail.SetOnUpdateDataListener(onUpdateData);
    	
    	dm2080_ActivateGPS = new clsDataManager((short) 2080);
    	dm2080_ActivateGPS.SetOnUpdateDataListener(onUpdateData);
		
		Parent.findViewById(R.id.setting_gps2_btnt_set_my_home).setOnClickListener(onClick);
		spnWizardFurther = (Spinner) Parent.findViewById(R.id.setting_gps2_spn_wizard_further);
		spnWizardCloser = (Spinner) Parent.findViewById(R.id.setting_gps2_spn_wizard_closer);
		etDistanceFurther = (EditText) Parent.findViewById(R.id.setting_gps2_et_distance_further);
		etDistanceCloser = (EditText) Parent.findViewById(R.id.setting_gps2_et_distance_closer);
		chkOnOff = (CheckBox) Parent.findViewById(R.id.setting_gps2_chk_turn_on);
		llUserList = (LinearLayout) Parent.findViewById(R.id.setting_gps2_ll_user_list);
		llHide = (LinearLayout) Parent.findViewById(R.id.setting_gps2_ll_hide);
		
		liWizard = clsMgrWizard_s.GetWizardListForSpinner();
		// Putting -1 first makes selection 0 the None entry, which MyAdapter draws with the delete
		// icon.
		liWizard.add(0, -1);
		spnWizardFurther.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liWizard));
		spnWizardFurther.setSelection(0);
		spnWizardCloser.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liWizard));
		spnWizardCloser.setSelection(0);
		
		// setChecked fires this listener whenever the state changes. Loading a 2077 reply that
		// flips the switch therefore also sends 2080 with Y or N.
		occl = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked == true)
				{
					dm2080_ActivateGPS.Set(new Object[] {
							new Object[] {
									"Y"
							}
					});
					
					llHide.setVisibility(View.VISIBLE);
				}
				else
				{
					dm2080_ActivateGPS.Set(new Object[] {
							new Object[] {
									"N"
							}
					});
					
					llHide.setVisibility(View.GONE);
				}
			}
		};
		
		chkOnOff.setOnCheckedChangeListener(occl);
		
		TextView tv1 = (TextView) Parent.findViewById(R.id.header_setting_gps2_txt_distance);
		tv1.setText(String.format("%s\n(%s)", clsGlobal.Kamus("Further than"), clsGlobal.Kamus("Km")));
		
		liUserId.add("ADMIN");
		// Each user except ADMIN (case-insensitive) gets a row with distance 0 and target ADMIN.
		// The row is tagged with its user id so EditUser can find it later.
		for (int i = 0; i < clsGlobal.dtUser.Count(); i++)
		{
			clsDataTable.DataRow dr = clsGlobal.dtUser.GetDataRows(i);
			
			if (dr.GetData("UserId").toString().equalsIgnoreCase("ADMIN") == false)
			{
				liUserId.add(dr.GetData("UserId").toString());
				AddUser(dr.GetData("UserId").toString(), 0, "ADMIN");
			}
		}
		
		// The empty request asks for the saved settings. Its reply is handled by case 2077 below.
		dm2077_GetGPSDetail.Set(new Object[] {});
		
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.setting_gps2_btnt_set_my_home:
			{
				clsGPSTracker gps = new clsGPSTracker(clsGlobal.actMain);
		        
		        // check if GPS enabled		
		        if (gps.canGetLocation())
		        {		
		        	try {
		        		// Save parses the typed distances. If a number does not fit an int,
		        		// nothing is sent and Err00060 is shown.
		        		Save(gps.getLatitude(), gps.getLongitude());
		        	} catch (NumberFormatException e) {
		        		clsGlobal.Toast(clsGlobal.Kamus("Err00060"));
		        	}
		        }
		        else
		        {
		            // can't get location
		            // GPS or Network is not enabled
		        	clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00084"));
		        }
		        
				break;
			}
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
			{
				GoBack();
				break;
			}
		}
	}
	
	@Override
	public void HandleMsg(android.os.Message msg)
	{
		switch (msg.what)
		{
		    case 2077:
		    {
		    	if (msg.arg1 != 20003)
		    	{
		    		clsDataTable dt = (clsDataTable) msg.obj;
		    		dm2077_GetGPSDetail.ProcessPacketData(msg.obj, dm2077_GetGPSDetail.iViewId, msg.arg1);
		    		clsDataTable.DataRow dr = dt.GetDataRows(0);
		    		
		    		// chkOnOff
		    		if (dr.GetData("Activate").equals("Y") == true)
		    		{
		    			chkOnOff.setChecked(true);
		    			llHide.setVisibility(View.VISIBLE);
		    		}
		    		else
		    		{
		    			chkOnOff.setChecked(false);
		    			llHide.setVisibility(View.GONE);
		    		}
		    		
		    		// etDistanceCloser
		    		etDistanceCloser.setText(dr.GetData("Closer").toString());
		    		
		    		// etDistanceFurther
		    		etDistanceFurther.setText(dr.GetData("Further").toString());
		    		
		    		// spnWizardCloser
		    		if (liWizard.contains((Integer) dr.GetData("CloserTemplateId")) == true)
		    		{
		    			spnWizardCloser.setSelection(liWizard.indexOf((Integer) dr.GetData("CloserTemplateId")));
		    		}
		    		
		    		// spnWizardFurther
		    		if (liWizard.contains((Integer) dr.GetData("FurtherTemplateId")) == true)
		    		{
		    			spnWizardFurther.setSelection(liWizard.indexOf((Integer) dr.GetData("FurtherTemplateId")));
		    		}
		    		
		    		// llUserList
		    		if (dr.GetData("NoUser") != null)
		    		{
		    			clsDataTable dtUser = (clsDataTable) dr.GetData("NoUser");
		    			
		    			for (int i = 0; i < dtUser.Count(); i++)
		    			{
		    				clsDataTable.DataRow drUser = dtUser.GetDataRows(i);
		    				EditUser(drUser.GetData("UserId").toString(), (Integer) drUser.GetData("Length"), drUser.GetData("NoticeTo").toString());
		    			}
		    		}
		    	}
		    	
		    	break;
		    }
		    
		    case 2078:
		    {
		    	if (msg.arg1 != 20003)
		    	{
		    		clsDataTable dt = (clsDataTable) msg.obj;
		    		clsDataTable.DataRow dr = dt.GetDataRows(0);
		    		if (dr.GetData("SuccessFlag").equals("Y") == true)
		    		{
		    			clsGlobal.Toast(clsGlobal.Kamus("Success"));
		    		}
		    		else
		    		{
		    			clsGlobal.Toast(clsGlobal.Kamus("Failed"));
		    		}
		    		
		    		// The settings are reloaded after any parsed 2078 reply, successful or not, so
		    		// the widgets show what is stored.
		    		if (dm2077_GetGPSDetail != null) dm2077_GetGPSDetail.Set(new Object[] {});
		    	}
		    	
		    	break;
		    }
		}
		
		super.HandleMsg(msg);
	}
	
	/**
	 * Shows wizard ids with an icon. The closed view and the dropdown share getCustomView, which
	 * inflates a new view for each call. It reads liWizard rather than the list given to the
	 * constructor; both are the same list here.
	 */
	public class MyAdapter extends ArrayAdapter
	{
        public MyAdapter(Context ctx, int txtViewResourceId, List<Integer> objects)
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
        	View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
        	
        	TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
        	ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
        	
        	// Example: position 0 holds -1, so it reads "None" with the delete icon. Any other
        	// position shows the name that clsMgrWizard_s gives for that id.
        	if (liWizard.get(position).equals(-1))
        	{
        		// None
        		main_text.setText(clsGlobal.Kamus("None"));
        		left_icon.setImageResource(R.drawable.delete_x);
        	}
        	else
        	{
        		main_text.setText(clsMgrWizard_s.GetName(liWizard.get(position)));
        		
        		left_icon.setImageResource(R.drawable.home_wizard);
        	}
 
            return mySpinner;
        }
    };
    
    /**
     * Shows the user ids in liUserId as plain text, inflating a new view for each position.
     */
    public class MyAdapter2 extends ArrayAdapter
	{
        public MyAdapter2(Context ctx, int txtViewResourceId, List<String> objects)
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
        	View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
        	
        	TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
        	main_text.setText(liUserId.get(position));
 
            return mySpinner;
        }
    };
	
	/**
	 * Builds one user row tagged with UserIdFrom and appends it to llUserList. Save later walks
	 * the rows in this order. If UserIdTo is not in liUserId, the target falls back to position 0,
	 * which is ADMIN.
	 */
	void AddUser(String UserIdFrom, int DistanceKm, String UserIdTo)
	{
		View v = clsGlobal.Inflate(R.layout.vw_row_setting_gps2, null);
		v.setTag(UserIdFrom);
		TextView tv = (TextView) v.findViewById(R.id.row_setting_gps2_txt_user_from);
		tv.setText(UserIdFrom);
		EditText et = (EditText) v.findViewById(R.id.row_setting_gps2_et_distance);
		et.setText(String.valueOf(DistanceKm));
		Spinner spn = (Spinner) v.findViewById(R.id.row_setting_gps2_spn_user_to);
		spn.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liUserId));
		
		if (liUserId.contains(UserIdTo) == true)
		{
			spn.setSelection(liUserId.indexOf(UserIdTo));
		}
		else
		{
			spn.setSelection(0);
		}
		
		llUserList.addView(v);
	}
	
	/**
	 * Updates an existing row found by its tag; unknown ids are skipped. The spinner gets a fresh
	 * adapter before its selection is set.
	 */
	void EditUser(String UserIdFrom, int DistanceKm, String UserIdTo)
	{
		View v = llUserList.findViewWithTag(UserIdFrom);
		if (v != null)
		{
			EditText et = (EditText) v.findViewById(R.id.row_setting_gps2_et_distance);
			et.setText(String.valueOf(DistanceKm));
			Spinner spn = (Spinner) v.findViewById(R.id.row_setting_gps2_spn_user_to);
			spn.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liUserId));
			
			if (liUserId.contains(UserIdTo) == true)
			{
				spn.setSelection(liUserId.indexOf(UserIdTo));
			}
			else
			{
				spn.setSelection(0);
			}
		}
	}
	
	/**
	 * Example: a row for U1 with "5" and target ADMIN becomes {"U1", 5, "ADMIN"}, while a row with
	 * "0" is left out. Blank closer or further fields are sent as 0.
	 */
	void Save(double Latitude, double Longitude)
	{
		Vector<Object[]> vecUser = new Vector<Object[]>();
		
        for (int i = 0; i < llUserList.getChildCount(); i++)
        {
        	View v = llUserList.getChildAt(i);
        	
        	TextView tv = (TextView) v.findViewById(R.id.row_setting_gps2_txt_user_from);
        	EditText et = (EditText) v.findViewById(R.id.row_setting_gps2_et_distance);
        	Spinner spn = (Spinner) v.findViewById(R.id.row_setting_gps2_spn_user_to);
        	
        	// Rows with empty text or a distance of 0 or less are left out of the save.
        	// A number too long for an int makes Integer.valueOf throw NumberFormatException; the
        	// callers then show Err00060 and nothing is sent.
        	if (et.getText() != null && et.getText().toString().equals("") == false)
        	{
        		if (Integer.valueOf(et.getText().toString()).intValue() > 0)
        		{
        			Object[] obLoop = new Object[] {
	        				tv.getText().toString(),
	        				et.getText() == null ? 0 : Integer.valueOf(et.getText().toString()),
	        				spn.getSelectedItem()
	        		};
	        		
	        		vecUser.add(obLoop);
        		}
        	}
        }
        
        int iDistCloser = 0;
    	int iDistFurther = 0;
    	if (etDistanceCloser.getText() != null && etDistanceCloser.getText().toString().equals("") == false)
    	{
    		iDistCloser = Integer.valueOf(etDistanceCloser.getText().toString());
    	}
    	if (etDistanceFurther.getText() != null && etDistanceFurther.getText().toString().equals("") == false)
    	{
    		iDistFurther = Integer.valueOf(etDistanceFurther.getText().toString());
    	}
    	
    	dm2078_SetGPSDetail.UnsetAll();
    	dm2078_SetGPSDetail.Set(new Object[] {
    			new Object[] {
    					Latitude,
    					Longitude,
    					iDistCloser,
    					spnWizardCloser.getSelectedItem(),
    					iDistFurther,
    					spnWizardFurther.getSelectedItem(),
    					vecUser.size(),
    					vecUser
    			}
    	});
	}
	
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}
	
	void GoBack()
	{
		// Leaving saves, reusing the latitude and longitude from the last 2077 reply so the home
		// location stays unchanged. Without that reply's row 0 nothing was loaded to save.
		if (dm2077_GetGPSDetail.dtData.Count() > 0) {
			try {
				Save((Double) dm2077_GetGPSDetail.dtData.GetDataRows(0).GetData("Latitude"), (Double) dm2077_GetGPSDetail.dtData.GetDataRows(0).GetData("Longitude"));
			} catch (NumberFormatException e) {
				clsGlobal.Toast(clsGlobal.Kamus("Err00060"));
				// Returning keeps this screen open, so the bad distance can be corrected before
				// leaving.
				return;
			}
		}
		
		clsMyFragment f = new frg_setting();
		// Unlike frg_setting_gps.GoBack, this call passes no third argument to ChangeFragment.
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
}
