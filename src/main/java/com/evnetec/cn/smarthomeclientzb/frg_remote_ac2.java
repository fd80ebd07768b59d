/*
 * Shows an air-conditioner remote panel whose mode, fan speed, air swing and temperature are kept
 * in fields and shown only on screen. Each button press steps or cycles one value, then calls its
 * setter, which stores the value and switches view visibility or text. The setters use view fields
 * found in onCreateView, so they may only run after those lookups. HandleMsg reports a 2010 reply
 * whose success flag is "B" and passes every message to the base class.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class frg_remote_ac2 extends clsMyFragment{
	
	ImageView imgAirSwing, imgFanSpeed, imgModeAuto, imgModeCool, imgModeDry;
	TextView tvAirSwing, tvFanSpeed, tvTemperature;
	
	/**
	 * Click handling keeps Mode in 0..2, FanSpeed and AirSwing in 0..5, and Temperature in 16..30.
	 */
	int Mode = 0, FanSpeed = 0, AirSwing = 0, Temperature = 27;
	
	public frg_remote_ac2(){
		
	}
	
	public void onDestroyView(){
		super.onDestroyView();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent =  clsGlobal.Inflate(R.layout.frg_remote_ac2, container, false);
		
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		
		TextView tvTitle = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		
		imgAirSwing = (ImageView) Parent.findViewById(R.id.remote_ac2_img_air_swing);
		imgFanSpeed = (ImageView) Parent.findViewById(R.id.remote_ac2_img_fan_speed);
		imgModeAuto = (ImageView) Parent.findViewById(R.id.remote_ac2_img_mode_auto);
		imgModeCool = (ImageView) Parent.findViewById(R.id.remote_ac2_img_mode_cool);
		imgModeDry = (ImageView) Parent.findViewById(R.id.remote_ac2_img_mode_dry);
		
		tvAirSwing = (TextView) Parent.findViewById(R.id.remote_ac2_txt_air_swing);
		tvFanSpeed = (TextView) Parent.findViewById(R.id.remote_ac2_txt_fan_speed);
		tvTemperature = (TextView) Parent.findViewById(R.id.remote_ac2_txt_temperature);
		
		Parent.findViewById(R.id.remote_ac2_btni_bottom).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac2_btni_top).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac2_btnt_air_swing).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac2_btnt_fan_speed).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac2_btnt_mode).setOnClickListener(onClick);
		
		// These calls must follow the findViewById lookups above; before them the view fields are
		// null.
		SetTemperature(27);
		SetAirSwing(0);
		SetMode(0);
		SetFanSpeed(0);
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v) {
		switch (((Integer) v.getId())){
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.remote_ac2_btnt_mode:
			Mode++;
			// Mode wraps from 2 back to 0, so it cycles 0, 1, 2, 0.
			if (Mode > 2)
				Mode = 0;
			SetMode(Mode);
			break;
		case R.id.remote_ac2_btni_top:
			// At 30 a press changes nothing, so the display never goes above 30.
			if (Temperature < 30){
				Temperature++;
				SetTemperature(Temperature);
			}
			break;
		case R.id.remote_ac2_btni_bottom:
			// At 16 a press changes nothing, so the display never goes below 16.
			if (Temperature > 16){
				Temperature--;
				SetTemperature(Temperature);
			}
			break;
		case R.id.remote_ac2_btnt_fan_speed:
			FanSpeed++;
			// FanSpeed wraps from 5 back to 0, giving six steps.
			if (FanSpeed > 5)
				FanSpeed = 0;
			SetFanSpeed(FanSpeed);
			break;
		case R.id.remote_ac2_btnt_air_swing:
			AirSwing++;
			// AirSwing wraps from 5 back to 0, giving six steps.
			if (AirSwing > 5)
				AirSwing = 0;
			SetAirSwing(AirSwing);
			break;
		}
	}
	
	void SetTemperature(int value){
		Temperature = value;
		tvTemperature.setText(String.valueOf(Temperature));
	}
	
	/**
	 * Value 0 shows the text and hides the image; each of 1 to 5 shows the image and hides the
	 * text. A value outside 0..5 is stored but leaves both views as they were.
	 */
	void SetAirSwing(int value){
		AirSwing = value;
		switch (value){
		case 0:
			tvAirSwing.setVisibility(View.VISIBLE);
			imgAirSwing.setVisibility(View.GONE);
			break;
		case 1:
			tvAirSwing.setVisibility(View.GONE);
			imgAirSwing.setVisibility(View.VISIBLE);
			break;
		case 2:
			tvAirSwing.setVisibility(View.GONE);
			imgAirSwing.setVisibility(View.VISIBLE);
			break;
		case 3:
			tvAirSwing.setVisibility(View.GONE);
			imgAirSwing.setVisibility(View.VISIBLE);
			break;
		case 4:
			tvAirSwing.setVisibility(View.GONE);
			imgAirSwing.setVisibility(View.VISIBLE);
			break;
		case 5:
			tvAirSwing.setVisibility(View.GONE);
			imgAirSwing.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Same visibility rule as SetAirSwing: text for 0, image for 1 to 5, and no view change for
	 * other values.
	 */
	void SetFanSpeed(int value){
		FanSpeed = value;
		switch (value){
		case 0:
			tvFanSpeed.setVisibility(View.VISIBLE);
			imgFanSpeed.setVisibility(View.GONE);
			break;
		case 1:
			tvFanSpeed.setVisibility(View.GONE);
			imgFanSpeed.setVisibility(View.VISIBLE);
			break;
		case 2:
			tvFanSpeed.setVisibility(View.GONE);
			imgFanSpeed.setVisibility(View.VISIBLE);
			break;
		case 3:
			tvFanSpeed.setVisibility(View.GONE);
			imgFanSpeed.setVisibility(View.VISIBLE);
			break;
		case 4:
			tvFanSpeed.setVisibility(View.GONE);
			imgFanSpeed.setVisibility(View.VISIBLE);
			break;
		case 5:
			tvFanSpeed.setVisibility(View.GONE);
			imgFanSpeed.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Exactly one of the three mode images is visible for 0, 1 or 2. INVISIBLE keeps each hidden
	 * image's space in the layout, unlike GONE.
	 */
	void SetMode(int value){
		Mode = value;
		switch (value){
		case 0:
			imgModeAuto.setVisibility(View.VISIBLE);
			imgModeCool.setVisibility(View.INVISIBLE);
			imgModeDry.setVisibility(View.INVISIBLE);
			break;
		case 1:
			imgModeAuto.setVisibility(View.INVISIBLE);
			imgModeCool.setVisibility(View.VISIBLE);
			imgModeDry.setVisibility(View.INVISIBLE);
			break;
		case 2:
			imgModeAuto.setVisibility(View.INVISIBLE);
			imgModeCool.setVisibility(View.INVISIBLE);
			imgModeDry.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	void SendCmd(int InfraRedCode){
		
	}
	
	@Override
	public void HandleMsg(Message msg){
		clsDataTable dt;
		switch (msg.what){
		case 1019:
			dt = (clsDataTable) msg.obj;
			dt.GetDataRows(0);
			
			break;
		case 2010:
			// Replies with arg1 20003 are skipped; only flag "B" shows the information dialog.
			if (msg.arg1 != 20003){
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("B"))
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
			}
			break;
		}
		// Every message is also passed to the base class after the switch.
		super.HandleMsg(msg);
	}
	
	@Override
	public void OnActionBarBack(){
		GoBack();
	}
	
	void GoBack(){
		
	}
}
