/*
 * Edits the target temperature and linked wizard of one sensor, selected by the "SensorId"
 * argument. onCreateView builds the screen and sends request 2120 for the current target.
 * HandleMsg fills the field and spinner from the reply. The Yes button validates the entry,
 * converts it to tenths of a degree Celsius and sends request 2121; success returns to
 * frg_sensor_temperature. The action-bar checkbox picks the display unit, and all parsing, range
 * checks and conversions read its state.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class frg_sensor_temperature_target extends clsMyFragment
{
	EditText etTemp;
	Spinner spnWizard;
	CheckBox chkCelcFarh;
	TextView tvUnit;
	
	/**
	 * Read once from the arguments, then used in both requests and handed back by GoBack.
	 */
	long SensorId;
	
	clsDataManager dm2120_GetTempDetail,
		           dm2121_SaveTarget;

	/**
	 * Replaced in onCreateView; MyAdapter reads it by position, so it must stay in step with the
	 * spinner's adapter.
	 */
	List<Integer> liWizard = new ArrayList<Integer>();
	
	@Override
	public void onDestroyView()
	{
		// Both data managers are destroyed and nulled so no reply is handled after the view is
		// gone.
		if (dm2120_GetTempDetail != null)
		{
			dm2120_GetTempDetail.Destroy(); dm2120_GetTempDetail = null;
		}
		if (dm2121_SaveTarget != null)
		{
			dm2121_SaveTarget.Destroy(); dm2121_SaveTarget = null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_sensor_temperature_target, container, false);

		SensorId = bunArgs.getLong("SensorId");
		
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_celcfarh);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
	    ActBarView.findViewById(R.id.action_bar_back_title_celcfarh_btni_back).setOnClickListener(onClick);
	    ActBarView.findViewById(R.id.action_bar_back_title_celcfarh_txt_back).setOnClickListener(onClick);
		chkCelcFarh = (CheckBox) ActBarView.findViewById(R.id.action_bar_back_title_celcfarh_chk_celcfarh);
		chkCelcFarh.setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_celcfarh_txt_title);
		tv.setText(clsMgrSensor.GetInstance().GetSensorName(SensorId));
		
		dm2120_GetTempDetail = new clsDataManager((short)2120);
		dm2120_GetTempDetail.SetOnUpdateDataListener(onUpdateData);

		dm2121_SaveTarget = new clsDataManager((short)2121);
		dm2121_SaveTarget.SetOnUpdateDataListener(onUpdateData);

		// A -1 entry is inserted at index 0 as the "None" choice, which MyAdapter draws with a
		// delete icon; selecting position 0 makes it the default.
		liWizard = clsMgrWizard_s.GetWizardListForSpinner();
		liWizard.add(0, -1);
		spnWizard = (Spinner) Parent.findViewById(R.id.sensor_temperature_target_spn_wizard);
		spnWizard.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liWizard));
	   	spnWizard.setSelection(0);

    	etTemp = (EditText) Parent.findViewById(R.id.sensor_temperature_target_et_temperature);
    	tvUnit = (TextView) Parent.findViewById(R.id.sensor_temperature_critical_et_temperature_unit);
    	Parent.findViewById(R.id.sensor_temperature_target_btnt_yes).setOnClickListener(onClick);
    	Parent.findViewById(R.id.sensor_temperature_target_btnt_no).setOnClickListener(onClick);

		final Boolean IsCelcius = bunArgs.getBoolean("IsCelcius");
		// "IsCelcius" carries the caller's checkbox state, and checked means Fahrenheit. This must
		// be set before the 2120 reply arrives, because HandleMsg formats the value by the box
		// state.
		chkCelcFarh.setChecked(IsCelcius);

		// HandleMsg's 2120 case reads TemperatureTarget and TemperatureTargetWizard from the first
		// row of the reply.
		dm2120_GetTempDetail.Set(new Object[][] {
			new Object[] {
				SensorId
			}
		});

		return Parent;
	} //end onCreateView
	
	@Override
	public void OnViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.sensor_temperature_target_btnt_yes:
			if (CekValid())
			{
				// CekValid has already rejected empty text and out-of-range or unparsable values,
				// so this parse is expected to succeed.
				final Double temp = Double.valueOf(etTemp.getText().toString());
				Double Temperature;
				
				if (chkCelcFarh.isChecked())
					Temperature = (5.0 * (temp - 32.0)) / 9.0;
				else
					Temperature = temp;
				
				// target is stored in tenths of a degree Celsius
				Temperature = Temperature * 10.0;
				final Short val = Short.valueOf(String.format("%.0f", Temperature));
				
				// The selected spinner item is the wizard id, or -1 for None; the 2121 case of
				// HandleMsg reads SuccessFlag from the reply.
				dm2121_SaveTarget.Set(new Object[][] { 
					new Object[] {
						SensorId,
						val,
						spnWizard.getSelectedItem()
					}
				});
			}
			break;
		case R.id.sensor_temperature_target_btnt_no: GoBack(); break;
		case R.id.action_bar_back_title_celcfarh_txt_back: GoBack(); break;
		case R.id.action_bar_back_title_celcfarh_btni_back: GoBack(); break;
		case R.id.action_bar_back_title_celcfarh_chk_celcfarh:
			// The click listener runs after the box has toggled, so isChecked already holds the
			// new unit and the typed value is converted from the old one: 77.0 becomes 25.0 when
			// unchecking, 25.0 becomes 77.0 when checking.
			if (!chkCelcFarh.isChecked())
			{
				tvUnit.setText("°C");
				etTemp.setHint("0-100");
				if (etTemp.getText() != null)
				{
					if (!etTemp.getText().toString().equals(""))
					{
						final Double Farentheit = Double.valueOf(etTemp.getText().toString());
						final Double Celcius = (5.0 * (Farentheit - 32.0)) / 9.0;
						etTemp.setText(String.format(Locale.US, "%.1f", Celcius));
					}
				}
			}
			else
			{
				tvUnit.setText("°F");
				etTemp.setHint("32-212");
				if (etTemp.getText() != null)
				{
					if (!etTemp.getText().toString().equals(""))
					{
						final Double Celcius = Double.valueOf(etTemp.getText().toString());
						final Double Farentheit = ((9.0 * Celcius) / 5.0) + 32.0;
						etTemp.setText(String.format(Locale.US, "%.1f", Farentheit));
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void HandleMsg(Message msg)
	{
		switch (msg.what)
		{
		case 2120:
			// Replies whose arg1 is 20003 are skipped, leaving the field empty and the spinner on
			// None.
			if (msg.arg1 != 20003)
			{
				final clsDataTable dt = (clsDataTable) msg.obj;
				final clsDataTable.DataRow dr = dt.GetDataRows(0);

				// The stored value is in tenths of a degree Celsius, so 250 shows as 25.0, or as
				// 77.0 with the Fahrenheit box checked.
				if (!chkCelcFarh.isChecked())
					etTemp.setText(String.format(Locale.US, "%.1f", ((Short) dr.GetData("TemperatureTarget")).shortValue() * 1.0 / 10.0));
				else
				{
					tvUnit.setText("°F");
					final Double Celcius = ((Short) dr.GetData("TemperatureTarget")).shortValue() * 1.0 / 10.0;
					final Double Farentheit = ((9.0 * Celcius) / 5.0) + 32.0;
					etTemp.setText(String.format(Locale.US, "%.1f", Farentheit));
				}

				// indexOf maps the stored wizard id back to its spinner position; a stored -1
				// selects the None entry at position 0.
				spnWizard.setSelection(liWizard.indexOf(dr.GetData("TemperatureTargetWizard")));
			}
			break;
		case 2121:
			if (msg.arg1 != 20003)
			{
				final clsDataTable dt = (clsDataTable) msg.obj;
				final clsDataTable.DataRow dr = dt.GetDataRows(0);
				
				// Only "Y" leaves the screen; any other flag shows the "Failed" message and keeps
				// the entry for another try.
				if (dr.GetData("SuccessFlag").equals("Y"))
					GoBack();
				else
					clsGlobal.Toast(clsGlobal.Kamus("Failed"));
			}
			break;
		}
		
		// The base handler is called for every message, after the 2120 and 2121 cases.
		super.HandleMsg(msg);
	}
	
	/**
	 * Empty text fails with Err00015; otherwise the value must lie in 0-100 for Celsius or 32-212
	 * for Fahrenheit, else Err00060. Each failure also opens the keyboard on the field.
	 */
	boolean CekValid()
	{
		if (etTemp.getText() != null && !etTemp.getText().toString().equals(""))
		{
			Double val;
			try {
				val = Double.valueOf(etTemp.getText().toString());
			} catch (NumberFormatException e) {
				// Text that does not parse becomes -1000, which is below both ranges, so it fails
				// with Err00060.
				val = -1000.0;
			}
			
			if (!chkCelcFarh.isChecked())
			{
				if ((val < 0.0) || (val > 100.0))
				{
					clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00060")));
					clsGlobal.ShowKeyboard(etTemp);
					return false;
				}
			}
			else
			{
				if ((val < 32.0) || (val > 212.0))
				{
					clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00060")));
					clsGlobal.ShowKeyboard(etTemp);
					return false;
				}
			}
		}
		else
		{
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etTemp);
			return false;
		}
		
		return true;
	}
	
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	void GoBack()
	{
		final clsMyFragment f = new frg_sensor_temperature();
		f.bunArgs.putLong("SensorId", SensorId);
		// Passing the checkbox state back keeps the chosen unit on the sensor screen.
		f.bunArgs.putBoolean("IsCelcius", chkCelcFarh.isChecked());
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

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

		/**
		 * A fresh row is inflated on every call, both for the closed spinner and for its drop-down
		 * list; the -1 entry shows "None" and any other id shows its wizard name.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent)
		{		
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);

			final TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			final ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			if (liWizard.get(position).equals(-1))
			{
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
	}

	
}
