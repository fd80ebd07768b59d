/*
 * Compound view drawing an air-conditioner remote: it inflates a layout, wires five buttons, and
 * keeps mode, fan speed, swing and temperature state. A click steps one setting, with wraparound
 * or a bound, then calls the matching Set method with IsInvoke true, which redraws and reports the
 * change flag and new value to the registered EventCallBack. The one-argument Set overloads redraw
 * without reporting; Init uses them to draw the initial state. Temperature is stored as an index
 * from 0 to 14 and displayed as index plus 16, so 16 to 30.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class clsMyViewRemoteAC  extends RelativeLayout {
	
	/**
	 * Change flags passed to EventCallBack to say which setting changed, as distinct codes 0 to 5.
	 */
	static final int CHANGE_ON_OFF	    = 0;
	static final int CHANGE_MODE	    = 1;
	static final int CHANGE_TEMPERATURE_DOWN    = 2;
	static final int CHANGE_FAN         = 3;
	static final int CHANGE_SWING   	= 4;
	static final int CHANGE_TEMPERATURE_UP    = 5;
	
	
	
	TextView tvModeAuto, tvModeDry, 
		tvModeCool, tvModeFan, 
		tvModeHeat, tvTemperature, 
		tvFanSpeed1, tvFanSpeed2, tvFanSpeed3, 
		tvFanSpeedAuto, 
		tvSwing1, tvSwing2, tvSwing3, tvSwing4,
		tvSwingAuto;
	
	ImageView btniTempUp,btniTempDown;
	TextView btntMode,btntFan,btntSwing;
	
	/**
	 * Mode runs 0 to 4 (Auto, Cool, Dry, Fan, Heat), FanSpeed 0 to 3 and AirSwing 0 to 4, with 0
	 * meaning auto for both. Temperature is an index, not degrees; its initial 27 is overwritten
	 * in Init with index 9, displayed as 25.
	 */
	int Mode = 0;
	int FanSpeed = 0;
	int AirSwing = 0;
	int Temperature = 27;
	
	
	/**
	 * All three constructors call Init, so the layout is built whether the view is created in code
	 * or inflated from XML.
	 */
	public clsMyViewRemoteAC(Context context) {
		super(context);
		Init();
	}
	public clsMyViewRemoteAC(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}
	public clsMyViewRemoteAC(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}	

	/**
	 * Adds the inflated layout as a child and looks up the indicator and button views. Only the
	 * two temperature images and three text buttons get the click listener.
	 */
	void Init() {
		
		View Parent = clsGlobal.Inflate(R.layout.vw_remote_ac3);
		this.addView(Parent);

		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnViewClick(v);
			}
		};
		
		tvModeAuto = (TextView)Parent.findViewById(R.id.remote_ac3_txt_mode_auto);
		tvModeDry = (TextView)Parent.findViewById(R.id.remote_ac3_txt_mode_dry);
		tvModeCool = (TextView)Parent.findViewById(R.id.remote_ac3_txt_mode_cool);
		tvModeFan = (TextView)Parent.findViewById(R.id.remote_ac3_txt_mode_fan);
		tvModeHeat = (TextView)Parent.findViewById(R.id.remote_ac3_txt_mode_heat);
		tvTemperature = (TextView)Parent.findViewById(R.id.remote_ac3_txt_temperature);
		tvFanSpeed1 = (TextView)Parent.findViewById(R.id.remote_ac3_txt_fan_1);
		tvFanSpeed2 = (TextView)Parent.findViewById(R.id.remote_ac3_txt_fan_2);
		tvFanSpeed3 = (TextView)Parent.findViewById(R.id.remote_ac3_txt_fan_3);
		tvFanSpeedAuto = (TextView)Parent.findViewById(R.id.remote_ac3_txt_fan_auto);
		tvSwing1 = (TextView)Parent.findViewById(R.id.remote_ac3_txt_swing_1);
		tvSwing2 = (TextView)Parent.findViewById(R.id.remote_ac3_txt_swing_2);
		tvSwing3 = (TextView)Parent.findViewById(R.id.remote_ac3_txt_swing_3);
		tvSwing4 = (TextView)Parent.findViewById(R.id.remote_ac3_txt_swing_4);
		tvSwingAuto = (TextView)Parent.findViewById(R.id.remote_ac3_txt_swing_auto);

		btniTempUp=(ImageView)Parent.findViewById(R.id.remote_ac3_btni_top);
		btniTempDown=(ImageView)Parent.findViewById(R.id.remote_ac3_btni_bottom);

		btntMode=(TextView)Parent.findViewById(R.id.remote_ac3_btnt_mode);
		btntFan=(TextView)Parent.findViewById(R.id.remote_ac3_btnt_fan_speed);
		btntSwing=(TextView)Parent.findViewById(R.id.remote_ac3_btnt_air_swing);

		btniTempUp.setOnClickListener(onClick);
		btniTempDown.setOnClickListener(onClick);

		btntMode.setOnClickListener(onClick);
		btntFan.setOnClickListener(onClick);
		btntSwing.setOnClickListener(onClick);
		
		// Draws the defaults: index 9 shows 25, and swing, mode and fan are auto. The callback
		// field is still null here because field initializers run before the constructor body
		// calls Init.
		SetTemperature(9, CHANGE_TEMPERATURE_DOWN);
		SetSwing(0);
		SetMode(0);
		SetFanSpeed(0);
	}
	
	public void OnViewClick(View v) {
		switch (v.getId()) {
		// Up stops at index 14 (30 shown) and down at 0 (16 shown); a click at the limit changes
		// nothing and reports nothing.
		case R.id.remote_ac3_btni_top:
			if (Temperature < 14) {
				Temperature ++;
				SetTemperature(Temperature, true, CHANGE_TEMPERATURE_UP);
			}
			break;
		case R.id.remote_ac3_btni_bottom:
			if (Temperature > 0) {
				Temperature --;
				SetTemperature(Temperature, true, CHANGE_TEMPERATURE_DOWN);
			}
			break;
		case R.id.remote_ac3_btnt_mode:
			// Cycles through the five modes: pressing at Heat (4) increments to 5, which resets to
			// 0, Auto.
			Mode ++;
			if (Mode > 4) {
				Mode=0;
			}
			SetMode(Mode, true);
			break;
		case R.id.remote_ac3_btnt_fan_speed:
			// Cycles 0 to 3, so pressing at level 3 returns to auto.
			FanSpeed ++;
			if (FanSpeed > 3) {
				FanSpeed=0;
			}
			SetFanSpeed(FanSpeed, true);
			break;
		case R.id.remote_ac3_btnt_air_swing:
			// Cycles 0 to 4, so pressing at level 4 returns to auto.
			AirSwing ++;
			if (AirSwing > 4) {
				AirSwing=0;
			}
			SetSwing(AirSwing, true);
			break;
		default:
			break;
		}
	}
	
	void SetTemperature(int value,int ChangeFlag) {
		SetTemperature(value,false,ChangeFlag);
	}

	/**
	 * The value is not range-checked, and the callback receives the index, not degrees; value 9
	 * shows "25" and reports 9.
	 */
	void SetTemperature(int value, boolean IsInvoke,int ChangeFlag) {
		// value is an index; the displayed temperature starts at 16
		tvTemperature.setText(String.valueOf(value+16));
	
		Temperature = value;
		if (IsInvoke) {
			InvokeEventCallBack(ChangeFlag, Temperature);
		}
	}
	
	void SetSwing(int value) {
		SetSwing(value,false);
	}
	
	/**
	 * Auto shows only the auto label and hides the bars with GONE. Level n shows bars 1 to n and
	 * makes the rest INVISIBLE, so they keep their space. A value outside 0 to 4 is still stored
	 * and reported, but the display is left unchanged.
	 */
	void SetSwing(int value, boolean IsInvoke) {
		AirSwing = value;
		switch (value) {
		case 0:
			// Auto
			tvSwingAuto.setVisibility(View.VISIBLE);
			tvSwing1.setVisibility(View.GONE);
			tvSwing2.setVisibility(View.GONE);
			tvSwing3.setVisibility(View.GONE);
			tvSwing4.setVisibility(View.GONE);
			break;
		case 1:
			// Level 1
			tvSwingAuto.setVisibility(View.GONE);
			tvSwing1.setVisibility(View.VISIBLE);
			tvSwing2.setVisibility(View.INVISIBLE);
			tvSwing3.setVisibility(View.INVISIBLE);
			tvSwing4.setVisibility(View.INVISIBLE);
			break;
		case 2:
			// Level 2
			tvSwingAuto.setVisibility(View.GONE);
			tvSwing1.setVisibility(View.VISIBLE);
			tvSwing2.setVisibility(View.VISIBLE);
			tvSwing3.setVisibility(View.INVISIBLE);
			tvSwing4.setVisibility(View.INVISIBLE);
			break;
		case 3:
			// Level 3
			tvSwingAuto.setVisibility(View.GONE);
			tvSwing1.setVisibility(View.VISIBLE);
			tvSwing2.setVisibility(View.VISIBLE);
			tvSwing3.setVisibility(View.VISIBLE);
			tvSwing4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			// Level 4
			tvSwingAuto.setVisibility(View.GONE);
			tvSwing1.setVisibility(View.VISIBLE);
			tvSwing2.setVisibility(View.VISIBLE);
			tvSwing3.setVisibility(View.VISIBLE);
			tvSwing4.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		if (IsInvoke) {
			InvokeEventCallBack(CHANGE_SWING, AirSwing);
		}
	}
	
	void SetFanSpeed(int value) {
		SetFanSpeed(value,false);
	}
	
	/**
	 * Same scheme as SetSwing with three bars: auto hides them all, and level n shows bars 1 to n.
	 */
	void SetFanSpeed(int value, boolean IsInvoke) {
		FanSpeed = value;
		switch (value) {
		case 0:
			// Auto
			tvFanSpeedAuto.setVisibility(View.VISIBLE);
			tvFanSpeed1.setVisibility(View.GONE);
			tvFanSpeed2.setVisibility(View.GONE);
			tvFanSpeed3.setVisibility(View.GONE);
			break;
		case 1:
			// Level 1
			tvFanSpeedAuto.setVisibility(View.GONE);
			tvFanSpeed1.setVisibility(View.VISIBLE);
			tvFanSpeed2.setVisibility(View.INVISIBLE);
			tvFanSpeed3.setVisibility(View.INVISIBLE);
			break;
		case 2:
			// Level 2
			tvFanSpeedAuto.setVisibility(View.GONE);
			tvFanSpeed1.setVisibility(View.VISIBLE);
			tvFanSpeed2.setVisibility(View.VISIBLE);
			tvFanSpeed3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			// Level 3
			tvFanSpeedAuto.setVisibility(View.GONE);
			tvFanSpeed1.setVisibility(View.VISIBLE);
			tvFanSpeed2.setVisibility(View.VISIBLE);
			tvFanSpeed3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		if (IsInvoke) {
			InvokeEventCallBack(CHANGE_FAN, FanSpeed);
		}
	}
	
	void SetMode(int value) {
		SetMode(value,false);
	}

	/**
	 * The chosen mode gets its "_on" drawable and the other four are reset to their plain
	 * drawables. A value outside 0 to 4 matches no case, leaving the backgrounds as they were
	 * while still storing and reporting it.
	 */
	void SetMode(int value, boolean IsInvoke) {
		Mode = value;
		switch (value) {
		case 0:
			// Auto
			tvModeAuto.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_auto_on));
			tvModeCool.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_cool));
			tvModeFan.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_fan));
			tvModeDry.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_dry));
			tvModeHeat.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_heat));
			break;
		case 1:
			// Cool
			tvModeAuto.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_auto));
			tvModeCool.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_cool_on));
			tvModeFan.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_fan));
			tvModeDry.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_dry));
			tvModeHeat.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_heat));
			break;
		case 2:
			// Dry
			tvModeAuto.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_auto));
			tvModeCool.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_cool));
			tvModeFan.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_fan));
			tvModeDry.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_dry_on));
			tvModeHeat.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_heat));
			break;
		case 3:
			// Fan
			tvModeAuto.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_auto));
			tvModeCool.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_cool));
			tvModeFan.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_fan_on));
			tvModeDry.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_dry));
			tvModeHeat.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_heat));
			break;
		case 4:
			// Heat
			tvModeAuto.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_auto));
			tvModeCool.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_cool));
			tvModeFan.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_fan));
			tvModeDry.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_dry));
			tvModeHeat.setBackgroundResource(clsGlobal.GetImageId(R.drawable.ac2_heat_on));
			break;							
		}
		if (IsInvoke) {
			InvokeEventCallBack(CHANGE_MODE, Mode);
		}
	}

	/**
	 * Receives one of the CHANGE_ flags together with the new stored value.
	 */
	public interface EventCallBack {
		void OnEventCallBack(int ChangeFlag, int value);
	}
	/**
	 * Only one listener is kept; SetEventCallBack replaces it, and null turns reporting off.
	 */
	EventCallBack cb = null;
	
	public void SetEventCallBack(EventCallBack cb) {
		this.cb = cb;
	}

	protected void InvokeEventCallBack(int ChangeFlag, int value) {
		if (cb != null) {
			cb.OnEventCallBack(ChangeFlag, value);
		}
	}
}
