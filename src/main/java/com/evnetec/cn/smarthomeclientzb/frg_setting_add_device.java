/*
 * Lets the user enter a device Id and channel, by hand or from a barcode scan, checks them and
 * sends them as one add request through a data manager built with code 2069. onCreateView sets up
 * the action bar, the fields and a looping GIF. It also fills the fields when the fragment is
 * reopened from the scanner. The Yes button validates the fields with CekValidDevice, sends the
 * request and schedules a 105 second timeout message. HandleMsg shows a toast for the request's
 * reply or for the timeout, and iTimer makes sure only one of the two is acted on.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.felipecsl.widget.GifDecoderView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class frg_setting_add_device extends clsMyFragment {

	EditText etId;
	EditText etChannel;

	/**
	 * Version counter for the pending request: it rises on each send and on each reply, and the
	 * timeout message carries the value it had at send time.
	 */
	int iTimer = 0;
	clsDataManager dm2069_AddDeviceZigBee;
	GifDecoderView gifView;

	@Override
	public void onDestroyView(){
		gifView.stopAnimation();

		// The manager is only created in onCreateView, so it is null if the view was never built.
		if(dm2069_AddDeviceZigBee!=null) dm2069_AddDeviceZigBee.Destroy();

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_setting_add_device, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();

		clsGlobal.TranslateView(ActBarView);

		clsGlobal.actMain.getActionBar().show();

		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView)(ActBarView.findViewById(R.id.action_bar_back_title_txt_title));
		tv.setOnClickListener(onClick);
		tv.setText(clsGlobal.Kamus("Add Device"));

		// Its replies arrive through onUpdateData in HandleMsg, under the case number equal to
		// this code.
		this.dm2069_AddDeviceZigBee = new clsDataManager((short)2069);
		this.dm2069_AddDeviceZigBee.SetOnUpdateDataListener(onUpdateData);

		etId = ((EditText)Parent.findViewById(R.id.setting_add_device_et_id));
		etChannel = ((EditText)Parent.findViewById(R.id.setting_add_device_et_channel));
		Parent.findViewById(R.id.setting_add_device_btnt_yes).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_add_device_btnt_scan).setOnClickListener(onClick);

		// The scanner gets the key frg_setting_add_device plus the current Id and Channel (see the
		// scan button). Coming back, either the scan result or those saved values are restored.
		if(bunArgs.containsKey("frg_barcode_scanner")){
			if(bunArgs.containsKey("ResultScan")) {
				String s = bunArgs.getString("ResultScan");
				// Fixed positions in the scanned text: with a 22-character result, characters
				// 16–19 become the Id and 20–21 the channel; a 21-character result fills only the
				// Id.
				if(s.length()>=20) etId.setText(s.substring(16, 20));
				if(s.length()>=22) etChannel.setText(s.substring(20, 22));
			}
			else{
				etId.setText(bunArgs.getString("Id"));
				etChannel.setText(bunArgs.getString("Channel"));
			}
		}

		LinearLayout ll;
		ll = (LinearLayout)Parent.findViewById(R.id.setting_add_device_ll_anim);
		// The GIF is decoded from the raw resource bytes returned by getByteArray, and
		// onDestroyView stops it.
		gifView = new GifDecoderView(getActivity());
		gifView.setBytes(getByteArray());
		gifView.startAnimation();
		ll.addView(gifView);

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {

			case R.id.action_bar_back_title_btni_back:
			case R.id.action_bar_back_title_txt_back:
				GoBack();
				break;

			case R.id.setting_add_device_btnt_scan:
			{
				clsMyFragment f = new frg_barcode_scanner();
				// These keys are what onCreateView reads back when the scanner returns here.
				f.bunArgs.putString("frg_setting_add_device", "");
				f.bunArgs.putString("Id", etId.getText().toString());
				f.bunArgs.putString("Channel", etChannel.getText().toString());
				clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				break;
			}

			case R.id.setting_add_device_btnt_yes:
			{
				if(CekValidDevice(false)){
					clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
					dm2069_AddDeviceZigBee.UnsetAll();
					// The payload holds one row, [Id, Channel], as text; UnsetAll clears whatever
					// the previous send left in the manager.
					dm2069_AddDeviceZigBee.Set(new Object[]{new Object[]{etId.getText().toString(), etChannel.getText().toString()}});
					// The fields are cleared only after Set has read their text, so the request
					// keeps the typed values.
					etId.setText("");
					etChannel.setText("");

					iTimer++;
					// timeout message, ignored if a reply arrives first (iTimer changes)
					PutHandleMessage(clsGlobal.CreateHandleMsg(7616, iTimer), 105 * 1000);
				}
				break;
			}
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {

			case 2069: {
				// Replies with arg1 20003 are passed through without hiding the dialog, so the
				// pending timeout still counts.
				if (msg.arg1 != 20003) {
					iTimer++;
					clsGlobal.HideProgressDialog();

					clsDataTable dt = (clsDataTable)msg.obj;
					String Flag = dt.GetDataRows(0).GetData("SuccessFlag").toString();

					// Only the first character of SuccessFlag is looked at; any letter other than
					// the seven listed shows no toast.
					switch(Flag.charAt(0)){
						case 'Y':
							clsGlobal.Toast(clsGlobal.Kamus("Success"));
							break;
						case 'N':
							clsGlobal.Toast(clsGlobal.Kamus("Failed"));
							break;
						case 'A':
							clsGlobal.Toast(clsGlobal.Kamus("Info00074"));
							break;
						case 'B':
							clsGlobal.Toast(clsGlobal.Kamus("Info00075"));
							break;
						case 'C':
							clsGlobal.Toast(clsGlobal.Kamus("Info00076"));
							break;
						case 'D':
							clsGlobal.Toast(clsGlobal.Kamus("Info00077"));
							break;
						case 'E':
							clsGlobal.Toast(clsGlobal.Kamus("Info00078"));
							break;
					}

				}
				break;
			}

			case 7616:{
				// Example: a send raises iTimer to 1 and the timeout carries 1; a reply raises it
				// to 2, so the timeout later sees 1 != 2 and does nothing.
				int iVersion = (int)msg.obj;
				if(iVersion == iTimer){
					clsGlobal.HideProgressDialog();
					clsGlobal.Toast(clsGlobal.Kamus("Info00076"));
                }
				break;
			}

		}
		super.HandleMsg(msg);
	}

	/**
	 * Checks stop at the first failure and put the keyboard on the failing field.
	 */
	boolean CekValidDevice(boolean isCamera){
		boolean res = true;
		int val = 0;
		
		if(etId.getText()==null || etId.getText().toString().equals("")){
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etId);
			res = false;
		}
		else if(etChannel.getText()==null || etChannel.getText().toString().equals("")){
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etChannel);
			res = false;
		}
 		else{
			try{
				// The Id is read as hexadecimal: "2710" is 10000 and is rejected, "2711" is 10001
				// and passes; non-hex text lands in the catch.
				val = Integer.parseInt(etId.getText().toString().trim(), 16);
				if(val<=10000){
					clsGlobal.Toast(clsGlobal.Kamus("Err00054") + " > 10000 (Decimal) / > 2710 (HexaDecimal)");
					clsGlobal.ShowKeyboard(etId);
					return false;
				}
			}catch(Exception e){
				clsGlobal.Toast(clsGlobal.Kamus("Err00060"));
				clsGlobal.ShowKeyboard(etId);
				return false;
			}

			// The length check runs after the range check, so "12345" (74565) passes the range and
			// is then rejected for being longer than 4.
			if(etId.getText().toString().length()>4){
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 4));
				clsGlobal.ShowKeyboard(etId);
				res = false;
			}
			else if(etChannel.getText().toString().length()>2){
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 2));
				clsGlobal.ShowKeyboard(etChannel);
				res = false;
			}
		}
		return res;
	}

    /**
     * Copies the raw animation resource into memory in 4096-byte chunks. If reading fails, the
     * bytes read so far are returned, possibly none.
     */
    protected byte[] getByteArray(){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        InputStream inStream = null;
        try{
            byte[] inArray = new byte[4096];
            inStream = clsGlobal.actMain.getResources().openRawResource(R.drawable.setting_add_device_anim);
            int len = 0;
            while((len = inStream.read(inArray)) >0 )
                stream.write(inArray, 0, len);
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            if(inStream != null) try { inStream.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return stream.toByteArray();
    }

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * Returns to the main screen if the fragment was opened with the frg_main key, otherwise to
	 * the settings screen.
	 */
	void GoBack(){
		if(bunArgs.containsKey("frg_main")) clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
		else 								clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);
	}
}
