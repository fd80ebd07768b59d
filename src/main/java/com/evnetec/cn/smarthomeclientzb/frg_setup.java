/*
 * Settings screen for a controller, built as a fragment that talks to it through clsDataManager
 * requests and keeps a ticking local clock. onCreateView creates one manager per request code,
 * gives them all the same onUpdateData listener and sends the read requests. HandleMsg switches on
 * msg.what, whose cases match those codes, to fill labels; after a successful write it usually
 * sends the matching read again so the label shows the stored value. Clicks from the screen and
 * from every popup go through OnViewClick. Most popups share the single dlg slot, so only one is
 * open at a time, while the proxy list uses dlg2 on top of it. Database backups are written to and
 * read from the backupsystem folder under PathAppRoot.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ikovac.timepickerwithseconds.view.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.view.TimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The popup fields further down (etUserId, etPassword, chkAuthentication, btntProxy,
 * etPricePerKWH, etMotionSensorInterval, etFileName, spn) are assigned only when their dialog is
 * built, so the click cases and reply cases that use them depend on that dialog having been opened
 * first.
 */
public class frg_setup extends clsMyFragment
{

	TextView tvMotionSensorInterval;
	TextView btntProxy;

	CheckBox chkAuthentication;
	
	EditText etUserId;
	EditText etPassword;
	CheckBox chkShowNew;

	/**
	 * Stays null until the first reply to request 27 arrives; the date picker, the time picker and
	 * the 7616 tick all read it.
	 */
	Calendar cal;

	TextView tvTime;
	TextView tvDate;
	TextView tvSecurityLevel;
	TextView tvPricePerKWH;
						
	TextView tvCloudId;
	TextView tvControllerId;
	TextView tvControllerIdCaption;
	TextView tvServerFirmWareVersion;
	
    /**
     * Holds -1 until reply 29 stores the real id; the controller-id button keeps drawing random
     * ids until one differs from this value.
     */
    int ControllerId = -1;

	/**
	 * One slot shared by the save, restore, delete, price, interval, region and proxy popups: each
	 * Show method does nothing while it is non-null, and each dismiss listener sets it back to
	 * null.
	 */
	Dialog dlg;
	/**
	 * Holds the proxy list selector, which opens on top of the proxy dialog in dlg, so it needs
	 * its own slot.
	 */
	Dialog dlg2;
	clsMyAdapter adapter;
	
	TextView btntCloudId;
	TextView tvRegion;
	/**
	 * Region spinner from ShowRegion, read by the region popup's yes button.
	 */
	Spinner	 spn;
	
	/**
	 * Letter codes that back the region spinner; MyAdapter reads from this list to choose each
	 * row's label.
	 */
	List<String> li = new ArrayList<String>();
	
	/**
	 * One manager per request code, all created in onCreateView; replies are handled in HandleMsg
	 * under the same number.
	 */
	clsDataManager 
		dm27_GetDateTime,
		dm29_GetControllerId,
		dm30_SetControllerId,
		dm36_GetCloudId,
		dm37_UpdateCloudId,
		dm51_SetServerRegion,
		dm52_GetServerRegion,
		dm1015_SetPricePerKwh, 
		dm1016_GetPricePerKwh, 
		dm2086_GetPanIdChannel, 
		dm2089_GetServerFirmwareVersion, 
		dm2092_SetProxy, 
		dm2093_GetProxy, 
		dm2098_SetMotSenInterval, 
		dm2099_GetMotSenInterval, 
		dm2105_GetServerCloudStatus 
		;
	
	/**
	 * Null checks cover managers that were never created. Dismissing dlg or dlg2 runs its dismiss
	 * listener, which clears the field.
	 */
	@Override
	public void onDestroyView()
	{
		if (dm27_GetDateTime != null)
			dm27_GetDateTime.Destroy();
		if (dm29_GetControllerId != null)
			dm29_GetControllerId.Destroy();
		if (dm30_SetControllerId != null)
			dm30_SetControllerId.Destroy();
		if (dm36_GetCloudId != null)
			dm36_GetCloudId.Destroy();
		if (dm37_UpdateCloudId != null)
			dm37_UpdateCloudId.Destroy();
		if (dm51_SetServerRegion != null)
			dm51_SetServerRegion.Destroy();
		if (dm52_GetServerRegion != null)
			dm52_GetServerRegion.Destroy();
		if (dm1015_SetPricePerKwh != null)
			dm1015_SetPricePerKwh.Destroy();
		if (dm1016_GetPricePerKwh != null)
			dm1016_GetPricePerKwh.Destroy();
		if (dm2086_GetPanIdChannel != null)
			dm2086_GetPanIdChannel.Destroy();
		if (dm2089_GetServerFirmwareVersion != null)
			dm2089_GetServerFirmwareVersion.Destroy();
		if (dm2092_SetProxy != null)
			dm2092_SetProxy.Destroy();
		if (dm2093_GetProxy != null)
			dm2093_GetProxy.Destroy();
		if (dm2098_SetMotSenInterval != null)
			dm2098_SetMotSenInterval.Destroy();
		if (dm2099_GetMotSenInterval != null)
			dm2099_GetMotSenInterval.Destroy();
		if (dm2105_GetServerCloudStatus != null)
			dm2105_GetServerCloudStatus.Destroy();
		
		if( dlg != null )
			dlg.dismiss();
		if( dlg2 != null )
			dlg2.dismiss();
		super.onDestroyView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Order matters here: the managers must exist before their Set calls near the end, and the
		// labels must be looked up before any reply can try to write to them.
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_setup, container, false);
		
		// Replaces the action bar with a back-and-title layout; both the back icon and the back
		// text go to OnViewClick, which calls GoBack.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		
		TextView tvTitle = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tvTitle.setText(clsGlobal.Kamus("System"));
		
		
		// Each manager takes its request code as a short and reports through the shared
		// onUpdateData listener.
		dm27_GetDateTime = new clsDataManager((short) 27); 
		dm27_GetDateTime.SetOnUpdateDataListener(onUpdateData);  
			
		dm29_GetControllerId = new clsDataManager((short) 29); 
		dm29_GetControllerId.SetOnUpdateDataListener(onUpdateData);  
		dm30_SetControllerId = new clsDataManager((short) 30); 
		dm30_SetControllerId.SetOnUpdateDataListener(onUpdateData); 
		
		dm36_GetCloudId = new clsDataManager((short) 36); 
		dm36_GetCloudId.SetOnUpdateDataListener(onUpdateData); 
		
		dm37_UpdateCloudId = new clsDataManager((short) 37); 
		dm37_UpdateCloudId.SetOnUpdateDataListener(onUpdateData); 
		
		dm51_SetServerRegion = new clsDataManager((short) 51); 
		dm51_SetServerRegion.SetOnUpdateDataListener(onUpdateData); 

		dm52_GetServerRegion = new clsDataManager((short) 52); 
		dm52_GetServerRegion.SetOnUpdateDataListener(onUpdateData); 
		
		dm1015_SetPricePerKwh = new clsDataManager((short) 1015); 
		dm1015_SetPricePerKwh.SetOnUpdateDataListener(onUpdateData); 

		dm1016_GetPricePerKwh = new clsDataManager((short) 1016); 
		dm1016_GetPricePerKwh.SetOnUpdateDataListener(onUpdateData); 

		dm2086_GetPanIdChannel = new clsDataManager((short) 2086); 
		dm2086_GetPanIdChannel.SetOnUpdateDataListener(onUpdateData); 

		dm2089_GetServerFirmwareVersion = new clsDataManager((short) 2089); 
		dm2089_GetServerFirmwareVersion.SetOnUpdateDataListener(onUpdateData); 

		dm2092_SetProxy = new clsDataManager((short) 2092); 
		dm2092_SetProxy.SetOnUpdateDataListener(onUpdateData); 

		dm2093_GetProxy = new clsDataManager((short) 2093); 
		dm2093_GetProxy.SetOnUpdateDataListener(onUpdateData); 

		dm2098_SetMotSenInterval = new clsDataManager((short) 2098); 
		dm2098_SetMotSenInterval.SetOnUpdateDataListener(onUpdateData); 

		dm2099_GetMotSenInterval = new clsDataManager((short) 2099); 
		dm2099_GetMotSenInterval.SetOnUpdateDataListener(onUpdateData); 

		dm2105_GetServerCloudStatus = new clsDataManager((short) 2105); 
		dm2105_GetServerCloudStatus.SetOnUpdateDataListener(onUpdateData); 

		
		ImageView btniTime = (ImageView) Parent.findViewById(R.id.setup_btni_time);
		btniTime.setOnClickListener(onClick);
		
		TextView txtSecurityLevel = (TextView) Parent.findViewById(R.id.setup_txt_security_level);
		txtSecurityLevel.setOnClickListener(onClick);
		ImageView btniSecurityLevelNext = (ImageView) Parent.findViewById(R.id.setup_btni_security_level_next);
		btniSecurityLevelNext.setOnClickListener(onClick);


		ImageView btniDate = (ImageView) Parent.findViewById(R.id.setup_btni_date);
		btniDate.setOnClickListener(onClick);


        TextView btntBackup = (TextView) Parent.findViewById(R.id.setup_btnt_backup);
        btntBackup.setOnClickListener(onClick);

        TextView btntRestore = (TextView) Parent.findViewById(R.id.setup_btnt_restore);
        btntRestore.setOnClickListener(onClick);

        TextView btntDeleteBackup = (TextView) Parent.findViewById(R.id.setup_btnt_delete_backup);
        btntDeleteBackup.setOnClickListener(onClick);

        
        
		tvTime = (TextView) Parent.findViewById(R.id.setup_txt_time);
		tvTime.setOnClickListener(onClick);
		
		tvDate = (TextView) Parent.findViewById(R.id.setup_txt_date);
		tvDate.setOnClickListener(onClick);
		
		tvPricePerKWH = (TextView) Parent.findViewById(R.id.setup_txt_price_per_kwh);
		
		tvMotionSensorInterval = (TextView) Parent.findViewById(R.id.setup_txt_motion_sensor_interval);
		
		tvSecurityLevel = (TextView) Parent.findViewById(R.id.setup_txt_security_level);
		tvSecurityLevel.setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_ll_security_level).setOnClickListener(onClick);

		Parent.findViewById(R.id.setup_ll_automatic_refresh).setOnClickListener(onClick);
		
		Parent.findViewById(R.id.setup_btnt_controller_id).setOnClickListener(onClick);

		Parent.findViewById(R.id.setup_ll_region).setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_ll_price).setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_ll_list_default_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_ll_motion_sensor_interval).setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_ll_log).setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_ll_server_status).setOnClickListener(onClick);

		
		btntCloudId = (TextView) Parent.findViewById(R.id.setup_btnt_cloud_id);
		btntCloudId.setOnClickListener(onClick);
		
		tvCloudId = (TextView) Parent.findViewById(R.id.setup_txt_cloud_id);
		tvRegion = (TextView) Parent.findViewById(R.id.setup_txt_region);
		
		tvControllerId = (TextView) Parent.findViewById(R.id.setup_txt_controller_id);
		tvControllerIdCaption = (TextView) Parent.findViewById(R.id.setup_txt_controller_id_caption);
		tvServerFirmWareVersion = (TextView) Parent.findViewById(R.id.setup_txt_server_firmware_version);
		
		
		// The controller-id label shows PAN id and channel together, matching the "PanId /
		// Channel" text that reply 2086 writes.
		tvControllerIdCaption.setText(String.format("%s / %s", clsGlobal.Kamus("PAN Id"), clsGlobal.Kamus("Channel")));
		
		// Set with no arguments sends the read requests; the write managers (30, 51, 1015, 2092,
		// 2098) and the reads 2093 and 2105 are sent later, from clicks or popups.
		dm27_GetDateTime.Set(); 
		dm29_GetControllerId.Set(); 
		dm36_GetCloudId.Set(); 
		dm1016_GetPricePerKwh.Set(); 
		dm52_GetServerRegion.Set(); 
		dm2086_GetPanIdChannel.Set(); 
		dm2089_GetServerFirmwareVersion.Set(); 
		dm2099_GetMotSenInterval.Set(); 
		
		InitData();
		
		return Parent;
	}
	
	/**
	 * Maps the first letter of the global security level to a label. charAt(0) needs at least one
	 * character, and a letter other than L, H or M leaves the label as it was.
	 */
	void InitData()
	{
		switch( clsGlobal.getSecurityLevel().charAt(0) )
		{
		case 'L' :
			tvSecurityLevel.setText(clsGlobal.Kamus("Low"));
			break;
		case 'H' :
			tvSecurityLevel.setText(clsGlobal.Kamus("High"));
			break;
		case 'M' :
			tvSecurityLevel.setText(clsGlobal.Kamus("Medium"));
			break;
		}

	}
	
	/**
	 * Every case breaks out of the switch, so super.HandleMsg runs for every message, handled or
	 * not. Where a case checks arg1, a reply with arg1 equal to 20003 is skipped without reading
	 * msg.obj.
	 */
	@Override
	public void HandleMsg(Message msg)
	{
		switch( msg.what )
		{
		// Date arrives packed as yyyymmdd and Time as hhmmss. For Time 134509: hour is
		// 134509/10000 = 13, the remainder is 4509, minute is 4509/100 = 45 and second is 4509 -
		// 4500 = 9. Date is split the same way.
		case	27	:	//SELECT_DATETIME 
			{
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				int iDate = (int) dr.GetData("Date");
				int iTime = (int) dr.GetData("Time"); 


				Integer iYear = (iDate / 10000);
				iDate -= iYear * 10000;
				
				Integer iMonth = (iDate / 100);
				Integer iDay = iDate - (iMonth * 100);
				
				Integer iHour = (iTime / 10000);
				iTime -= iHour * 10000;
				
				Integer iMinute = (iTime / 100);
				Integer iSecond = iTime - (iMinute * 100);
				
				cal = Calendar.getInstance();
				// Calendar months start at zero, so the month is decremented here; the date label
				// adds the 1 back.
				cal.set(iYear, --iMonth, iDay, iHour, iMinute, iSecond);
				tvDate.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));
				// Starts the one-second tick: message 7616 is posted 1000 ms later and then
				// schedules the next one itself.
				PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 1000);
			}
			break;

		// Result of the controller-id write sent from the confirmation popup; SuccessFlag "Y"
		// selects the success toast and anything else selects the error toast.
		case	30	:	//SET_CONTROLLER_ID   
			if( msg.arg1 != 20003 )
            {
                if( ((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y") )
                	clsGlobal.Toast(clsGlobal.Kamus("Info00054"));
                else
                	clsGlobal.Toast(clsGlobal.Kamus("Err00036"));
            }
			
			break;

		case	29	:	//GET_CONTROLLER_ID   
			{
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				// Only stored, not shown; the label shows PAN id and channel from reply 2086
				// instead.
				ControllerId = (int)dr.GetData("ControllerId");
			}
			break;
		// Shows the cloud id and chooses the button caption: "Get Cloud Id" when the id is empty,
		// "Update Cloud Id" otherwise.
		case	36	:	//GET_CLOUD_ID 
			{   
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				tvCloudId.setText(dr.GetData("CloudId").toString());
				if( dr.GetData("CloudId").equals("") )
				{
					btntCloudId.setText(clsGlobal.Kamus("Get Cloud Id"));
					if( msg.what == 37 )
						clsGlobal.Toast(clsGlobal.Kamus("Info00042"));
				}
				else
				{
					btntCloudId.setText(clsGlobal.Kamus("Update Cloud Id"));
				}
			}
			break;
		// Handled the same way as 36, except that msg.what is 37 here, so an empty id also shows
		// the Info00042 toast.
		case	37	:	//UPDATE_CLOUD_ID 
			{   
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				tvCloudId.setText(dr.GetData("CloudId").toString());
				if( dr.GetData("CloudId").equals("") )
				{
					btntCloudId.setText(clsGlobal.Kamus("Get Cloud Id"));
					if( msg.what == 37 )
						clsGlobal.Toast(clsGlobal.Kamus("Info00042"));
				}
				else
				{
					btntCloudId.setText(clsGlobal.Kamus("Update Cloud Id"));
				}
			}
			break;

		// On success the region is read back with request 52, so the label shows what the
		// controller stored and not the local choice.
		case	51	:	//SET_CLOUD_REGION_SERVER 
			if( msg.arg1 != 20003 )
            {
                if( ((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y") )
                {
                	dm52_GetServerRegion.Set();
                }
                else
                	clsGlobal.Toast(clsGlobal.Kamus("Failed"));
            }
			
			break;

		case	52	:	//GET_CLOUD_REGION_SERVER 
			if( msg.arg1 != 20003 )
            {
				// The reply's Prefix replaces the global UrlCloudRegionServer, overwriting the
				// value the region popup set before sending 51. Only the three known prefixes
				// change tvRegion; any other prefix leaves the old label.
				clsGlobal.UrlCloudRegionServer = ((clsDataTable)msg.obj).GetDataRows(0).GetData("Prefix").toString();

				if( clsGlobal.UrlCloudRegionServer.equals("http://region-a.example/cn/3/1"))
					tvRegion.setText("中国");
				else if(clsGlobal.UrlCloudRegionServer.equals("http://region-b.example/cn/3/1"))
					tvRegion.setText("Indonesia");
				else if(clsGlobal.UrlCloudRegionServer.equals("http://region-c.example/cn/3/1"))
					tvRegion.setText("Malaysia");
            }
			break;

		// On success the price is read back through 1016, which refreshes the label.
		case	1015	:	//SET_PRICE_PER_KWH 
			if( msg.arg1 != 20003 )
            {
                if( ((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y") )
                {
                	dm1016_GetPricePerKwh.Set();
                }
                else
                	clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
            }
			
			break;

		case	1016	:	//GET_PRICE_PER_KWH 
			if( msg.arg1 != 20003 )
            {
                clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
                // Price must arrive as a Double for this cast. "%,.2f" adds grouping and two
                // decimals, so 1234.5 becomes "1,234.50" where comma grouping is used;
                // ChangePricePerKWH removes these symbols again before editing.
                tvPricePerKWH.setText(String.format("%,.2f",((Double)dr.GetData("Price"))));
            }
			break;

		case	2086	:	//GET_PAN_ID_CHANNEL 
			if( msg.arg1 != 20003 )
            {
                clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
                tvControllerId.setText(String.format("%s / %s", dr.GetData("PanId").toString(), dr.GetData("Channel").toString()));
            }
			break;

		case	2089	:	//GET_SERVER_FIRMWARE_VERSION 
			if( msg.arg1 != 20003 )
            {
                clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
                tvServerFirmWareVersion.setText(String.format("%s", dr.GetData("Version").toString()));
            }
			break;

		case	2092	:	//SET_PROXY 
			if( msg.arg1 != 20003 )
            {
                if( ((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y") )
                {
                	clsGlobal.Toast(clsGlobal.Kamus("Success"));
                }
                else
                	clsGlobal.Toast(clsGlobal.Kamus("Failed"));
            }
			
			break;

		// An Id of -1 means there is no stored proxy, and the dialog keeps its blank fields.
		// Otherwise the dialog built by UpdateProxy, which sent this request, is filled in, and
		// the Id is saved in the V2CloudProxyId preference.
		case	2093	:	//GET_PROXY 
			if( msg.arg1 != 20003 )
            {
                clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
                if( !dr.GetData("Id").equals(-1))
                {
	                etUserId.setText(dr.GetData("UserId").toString());
	                etPassword.setText(dr.GetData("Password").toString());
	                btntProxy.setText(dr.GetData("CountryName").toString());
	                // The button's tag is keyed by its own view id; the yes button later looks up
	                // dtProxy by this tag.
	                btntProxy.setTag(btntProxy.getId(),dr.GetData("Id").toString());
					clsGlobal.SavePref("V2CloudProxyId", dr.GetData("Id").toString());
					clsGlobal.appSock.ExecuteInternalCommand(7658, "");
	    			// A stored proxy with both user id and password empty counts as having no
	    			// authentication, so the checkbox is cleared and the credential fields are
	    			// disabled, as an unchecked click would do.
	    			if( dr.GetData("UserId").toString().equals("") 
	    					&& dr.GetData("Password").toString().equals(""))
	    			{
	    				chkAuthentication.setChecked(false);
	    				etUserId.setEnabled(false);
	    				etPassword.setEnabled(false);
	    				chkShowNew.setEnabled(false);
	    			}
	    			else
	    				chkAuthentication.setChecked(true);
                }
            }
			
			break;

		// On success the interval is read back with 2099 so the label shows the stored value.
		case	2098	:	//SET_MOTION_SENSOR_INTERVAL 
			if( msg.arg1 != 20003 )
            {
                if( ((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y") )
                {
                	clsGlobal.Toast(clsGlobal.Kamus("Success"));
                	dm2099_GetMotSenInterval.Set();
                }
                else
                	clsGlobal.Toast(clsGlobal.Kamus("Failed"));
            }
			break;

		case	2099	:	//GET_MOTION_SENSOR_INTERVAL 
			if( msg.arg1 != 20003 )
            {
                clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
                tvMotionSensorInterval.setText(dr.GetData("Interval").toString());
            }
			break;

		// Builds a five-line status text: connection type (ConnectionFlag "1" picks label00089,
		// otherwise label00088), state, connect date and time converted from integers, and uptime
		// as day, hour, minute and second counts.
		case	2105	:	//GET_SERVER_CLOUD_STATUS 
			if( msg.arg1 != 20003 )
            {
                clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
            	clsGlobal.ShowInformationDialog(
            				String.format("%s : %s\n%s : %s\n%s : %s\n%s : %s\n%s : %s(%s) %s(%s) %s(%s) %s(%s)", 
            						clsGlobal.Kamus("Type"),
            						dr.GetData("ConnectionFlag").equals("1") ? clsGlobal.Kamus("label00089") : clsGlobal.Kamus("label00088"),
            						clsGlobal.Kamus("State"),
            						dr.GetData("Status").equals("Y") ? clsGlobal.Kamus("Connected") : clsGlobal.Kamus("Disconnected"),
            						clsGlobal.Kamus("Date Connected"),
            						clsGlobal.DateConverter((int)dr.GetData("DateConnected")),
            						clsGlobal.Kamus("Time Connected"),
            						clsGlobal.TimeConverter((int)dr.GetData("TimeConnected")),
            						clsGlobal.Kamus("Uptime"),
            						dr.GetData("UptimeDay").toString(),
            						clsGlobal.Kamus("Day"),
            						dr.GetData("UptimeHour").toString(),
            						clsGlobal.Kamus("Hour"),
            						dr.GetData("UptimeMinute").toString(),
            						clsGlobal.Kamus("Minute"),
            						dr.GetData("UptimeSecond").toString(),
            						clsGlobal.Kamus("Second")
            						));
            }
			break;
			
		// Raw reply bytes to the backup request; BackupDB writes them out only if a file name was
		// entered.
		case	7631: // BACKUP_DB
			BackupDB((byte[]) msg.obj);
			break;
		// Information popup whose Ok button logs the user out; the only button id that triggers
		// Logout is pop_up_confirmation_yes.
		case	7632:
			{
				View.OnClickListener onConfirmationClick = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switch( v.getId() )
						{
						case R.id.pop_up_confirmation_yes:
							clsGlobal.Logout();
							break;
						}
						clsGlobal.dlgConfirmation.dismiss();
					}
				};
				clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Information"),
						clsGlobal.Kamus("Info00044"), 
						onConfirmationClick,
						clsGlobal.Kamus("Ok"),
						"",
						false);
				
			}
			break;
		case	7633:
			clsGlobal.Toast(clsGlobal.Kamus("Info00024"));
			break;
		case	7616	:	//	advance the displayed clock by one second
			// Time is kept locally: each tick adds one second to cal, refreshes the label and
			// posts the next tick, so a time picked in the time picker shows on the next tick.
			cal.add(Calendar.SECOND, 1);
			tvTime.setText(clsGlobal.TimeConverterAMPMWithSeconds(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 1000);
			break;
		// Posted by the proxy list fetch when it fails or when no usable line was parsed.
		case	7619	:
			clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
			break;
		// On SuccessFlag "Y" the screen goes back to the settings fragment; otherwise it shows an
		// error toast and stays.
		case	13	:
			if( msg.arg1 != 20003 )
            {
                if( ((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y") )
                {
                	GoBack();
                }
                else{
                	clsGlobal.Toast(clsGlobal.Kamus("Err00037"));
                }
            }
			
			break;
			
			}
			
		super.HandleMsg(msg);
	}

	/**
	 * Popup buttons and fields also register onClick, so this switch handles both the screen's
	 * rows and every popup's controls.
	 */
	@Override
	public void OnViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.setup_txt_date:
		case R.id.setup_btni_date:
			{
				// Seeds the picker from cal; DatePickerDialog also counts months from zero, so no
				// adjustment is needed.
				DatePickerDialog dpiDlg = new DatePickerDialog(clsGlobal.actMain, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		        dpiDlg.show();
			}
			break;
		case R.id.setup_txt_time:
		case R.id.setup_btni_time:
			{
				MyTimePickerDialog mTimePicker = new MyTimePickerDialog(clsGlobal.actMain, new 
						MyTimePickerDialog.OnTimeSetListener()
						{
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds)
							{
								// Keeps the date in cal and replaces only hour, minute and second;
								// tvTime catches up on the next 7616 tick.
								cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hourOfDay, minute, seconds);
							}
							
						}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), false);
				mTimePicker.show();
			}
			break;
		case R.id.setup_btnt_controller_id:
			//	After confirmation, assign a new random controller id different from the current one
			{
				View.OnClickListener onConfirmationClick = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switch( v.getId() )
						{
						case R.id.pop_up_confirmation_yes:
							{
								// Random(0, 2047) is drawn again for as long as it equals the
								// current ControllerId, so the new id never equals the last one
								// reported by reply 29.
								int cid = clsGlobal.Random(0, 2047);
								while( cid == ControllerId )
								{
									cid = clsGlobal.Random(0, 2047);
								}
								
								dm30_SetControllerId.UnsetAll();
								// The write takes a one-row, one-column Object[][] holding the new
								// id; its reply arrives as case 30.
								dm30_SetControllerId.Set(new Object[][]{ { cid } });
							}
							break;
						}
						clsGlobal.dlgConfirmation.dismiss();
					}
				};
				clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00056"),
						onConfirmationClick);
				
				
			}
			break;
		case R.id.setup_ll_security_level:
		case R.id.setup_txt_security_level:
		case R.id.setup_btni_security_level_next:
		{
			clsMyFragment f;
			f = new frg_07_security_level_setting();
			// The security-level screen gets a copy of this fragment's arguments plus a
			// "frg_setup" flag set to false, so bunArgs itself is left unchanged.
			f.bunArgs = new Bundle(bunArgs);
			f.bunArgs.putBoolean("frg_setup", false);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}
		break;
		case R.id.setup_btnt_cloud_id:
			// While connected to the cloud the button only shows "Failed"; otherwise the cloud id
			// label is cleared, the cloud id is read again, and the proxy list is downloaded.
			if( clsGlobal.IsConnectedToCloud )
				clsGlobal.Toast(clsGlobal.Kamus("Failed"));
			else
			{
				tvCloudId.setText("");
				final clsURLContentGrabber grabber = new clsURLContentGrabber(getActivity() , clsGlobal.ClientMajorVersion , clsGlobal.ClientMinorVersion , clsGlobal.ClientBuildVersion , clsGlobal.ClientRevisionVersion);
				grabber.SetOnUpdateDataListener(new clsURLContentGrabber.AppUpdaterListener(){
					@Override
					public void OnAppUpdate(int iRetUpdate, Object objParam)
					{
						// Result code -2 reports a failed fetch as message 7619; result code 2
						// means grabber.ContentResult holds the downloaded list, one proxy per
						// line.
						switch( iRetUpdate )
						{
						case -2:
							PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
							break;
						case 2:	//	Finish Get Proxy
							try{
								// dtProxy is emptied before parsing, so it holds only the rows
								// from this download.
								clsGlobal.dtProxy.Clear();
								String[] aTmp = grabber.ContentResult.split("\n");
								String[] a2;
								clsDataTable.DataRow drNew; 
								for( String a1 : aTmp )
								{
									// A limit of -1 keeps trailing empty fields, so a line ending
									// in "|" still yields all ten columns. A blank or shorter line
									// is skipped.
									a2 = a1.split("\\|",-1);
									// The ten fields are kept in order; for example
									// "7|X|Y|1|1|a|80|81|u|v" gives ProxyId 7, Type 1 and
									// PortForServer 81. ProxyId is also stored as PrimaryKey so
									// dtProxy.Find can look a row up by id.
									if (a2.length < 10)
										continue;
									drNew = clsGlobal.dtProxy.NewRow();
									drNew.SetData("ProxyId", a2[0]);				//1 
									drNew.SetData("CountryCode", a2[1]);			//2 
									drNew.SetData("CompanyName", a2[2]);			//3 
									drNew.SetData("Type", a2[3]);					//4 
									drNew.SetData("Payment", a2[4]);				//5 
									drNew.SetData("IpAddress", a2[5]);				//6 
									drNew.SetData("PortForClient", a2[6]);			//7 
									drNew.SetData("PortForServer", a2[7]);			//8 
									drNew.SetData("URLCloudForClient", a2[8]);		//9 
									drNew.SetData("URLCloudForServer", a2[9]);		//10 
									drNew.SetData("PrimaryKey", a2[0]);
									clsGlobal.dtProxy.AddRows(drNew);
								}
								
								// With at least one row the proxy dialog opens directly from this
								// callback; an empty list or any exception ends in the 7619 toast.
								if (clsGlobal.dtProxy.Count() > 0)
									UpdateProxy();
								else
									PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
							}catch(Exception e)
							{
								e.printStackTrace();
								PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
							}
							break;
						}
							
					}
					
				});
				
				dm36_GetCloudId.Set();
				// The URL goes through String.format with no arguments, so any '%' in UrlProxyList
				// is read as a format sign.
				grabber.GrabContent(
						String.format(clsGlobal.UrlProxyList));
			}
			break;
		case R.id.setup_ll_price:
			ChangePricePerKWH();
			break;
		case R.id.setup_ll_automatic_refresh:
		{
			clsMyFragment f;
			f = new frg_automatic_refresh();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}
		break;
		case R.id.setup_ll_list_default_device:
		{
			clsMyFragment f;
			f = new frg_setup_list_default_device();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}
		break;
		case R.id.setup_ll_motion_sensor_interval:
			ChangeMotionSensorInterval();
			break;
		case R.id.setup_ll_server_status:
			// Only sends the request; reply 2105 opens the information dialog.
			dm2105_GetServerCloudStatus.Set();
			break;
		case R.id.setup_ll_log:
		{
			clsMyFragment f;
			f = new frg_setup_log();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}
		break;
		case R.id.setup_ll_region:
			ShowRegion();
			break;
		case R.id.setup_btnt_backup:
			ShowSaveDialog();
			break;
		case R.id.setup_btnt_restore:
			ShowRestoreDialog();
			break;
		case R.id.setup_btnt_delete_backup:
			ShowDeleteDialog();
			break;


		case	R.id.action_bar_back_title_txt_back	:
		case	R.id.action_bar_back_title_btni_back	:
			GoBack();
			break;
		case R.id.pop_up_change_motion_sensor_interval_btnt_no:
			if( dlg != null )
				dlg.dismiss();
			break;
		case R.id.pop_up_change_motion_sensor_interval_btnt_yes:
			{
				// Empty input shows Err00015 and keeps the dialog open with the keyboard on the
				// field.
				if( etMotionSensorInterval.getText() == null ||
					etMotionSensorInterval.getText().toString().equals("") )
				{
					clsGlobal.Toast( String.format(clsGlobal.Kamus("Err00015")) );
					clsGlobal.ShowKeyboard(etMotionSensorInterval);
				}
				else
				{
					int Interval;
					try {
						Interval = Integer.valueOf(etMotionSensorInterval.getText().toString());
					} catch (NumberFormatException e) {
						// Text that does not parse as an integer becomes 0, which the range check
						// below rejects.
						Interval = 0;
					}
					// The accepted range is 10 to 250 inclusive: "5" shows Err00060, while "120"
					// is sent through 2098 and closes the dialog.
					if( Interval < 10 || Interval > 250 )
					{
						clsGlobal.Toast( String.format(clsGlobal.Kamus("Err00060")) );
						clsGlobal.ShowKeyboard(etMotionSensorInterval);
					}
					else
					{
						dm2098_SetMotSenInterval.Set(new Object[][]{ { Interval } });
	
						if( dlg != null )
							dlg.dismiss();
					}
				}	
			}
			break;
		case R.id.pop_up_change_price_per_kwh_et_price:
			// FirstEntry is true only when the dialog opens, so the first tap on the price field
			// clears the prefilled value and later taps keep what was typed.
			if( FirstEntry )
			{
				FirstEntry = !FirstEntry;
				v = ((EditText)v);
				((EditText)v).setText("");
			}
			break;
		case R.id.pop_up_change_price_per_kwh_btnt_no:
			if( dlg != null )
				dlg.dismiss();
			break;
		case R.id.pop_up_change_price_per_kwh_btnt_yes:
			{
				if( etPricePerKWH.getText() == null ||
					etPricePerKWH.getText().toString().equals("") )
				{
					clsGlobal.Toast( String.format(clsGlobal.Kamus("Err00015")) );
					clsGlobal.ShowKeyboard(etPricePerKWH);
				}
				else
				{
					Double PricePerKWH;
					try {
						// Parsed with '.' as the decimal point, which matches the way
						// ChangePricePerKWH rewrites the prefilled text.
						PricePerKWH = Double.valueOf(etPricePerKWH.getText().toString());
					} catch (NumberFormatException e) {
						clsGlobal.Toast( String.format(clsGlobal.Kamus("Err00015")) );
						clsGlobal.ShowKeyboard(etPricePerKWH);
						// On a parse error the break leaves the outer switch, so no request is
						// sent and the dialog stays open.
						break;
					}
					
					dm1015_SetPricePerKwh.Set(new Object[][]{ { PricePerKWH } });
	
					if( dlg != null )
						dlg.dismiss();
				}
			}
			break;
		case R.id.pop_up_database_delete_btnt_cancel:
		case R.id.pop_up_database_restore_btnt_cancel:
			if( dlg != null )
				dlg.dismiss();
			break;	
		case R.id.pop_up_database_save_no:
			if( dlg != null )
				dlg.dismiss();
			break;
		case R.id.pop_up_database_save_yes://	Proses backup database
			// An empty name shows Info00027 and leaves the dialog open, so SaveDBFileName stays
			// empty and a backup reply would be ignored.
			if(etFileName.getText().toString().equals(""))
			{
				clsGlobal.Toast(clsGlobal.Kamus("Info00027"));
			}
			else
			{
				//	Send backup db command
				SaveDBFileName = etFileName.getText().toString();
                // Sends header message 12 with no parameters; BackupDB, reached through message
                // 7631, writes the returned bytes under SaveDBFileName.
                clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader((byte) 12, new Object[0], true));
				if( dlg != null )
					dlg.dismiss();	
			}
			break;

		case R.id.pop_up_setup_update_cloud_btnt_no:
			if( dlg != null )
					dlg.dismiss();
			break;
		case R.id.pop_up_setup_update_cloud_btnt_yes:
			{
				// The dialog closes whenever CekValid passes; if the tag matches no dtProxy row,
				// nothing is sent.
				if( CekValid() )
				{
					clsDataTable.DataRow dr = clsGlobal.dtProxy.Find(btntProxy.getTag(btntProxy.getId()));
					if( dr != null )
					{
						// ProxyId is sent as a Long. For Type "1" the port is sent as 0; for other
						// types PortForServer must be an integer string, or Integer.valueOf
						// throws.
						dm2092_SetProxy.Set(new Object[][]{ {
								Long.valueOf(dr.GetData("ProxyId").toString()) 
					            ,dr.GetData("CountryCode") 
					            ,dr.GetData("CompanyName") 
					            ,dr.GetData("Type") 
					            ,dr.GetData("Payment") 
					            ,dr.GetData("IpAddress") 
					            ,(dr.GetData("Type").equals("1")) ? 0 : Integer.valueOf(dr.GetData("PortForServer").toString())
					            ,dr.GetData("URLCloudForServer") 
					            ,etUserId.getText().toString() 
					            ,etPassword.getText().toString() 
				            } });
					}
					
					if( dlg != null )
						dlg.dismiss();
					
				}
			}
			break;
		case R.id.pop_up_setup_update_cloud_chk_authentication:
			{
				// Unchecking also clears the typed credentials, so a later save sends empty user
				// id and password.
				if( ((CheckBox)v).isChecked() )
				{
					etUserId.setEnabled(true);
					etPassword.setEnabled(true);
					chkShowNew.setEnabled(true);
				}
				else
				{
					etUserId.setText("");
					etUserId.setEnabled(false);
					etPassword.setText("");
					etPassword.setEnabled(false);
					chkShowNew.setEnabled(false);
				}
			}
			break;
		
		case R.id.pop_up_setup_update_cloud_chk_password:
			{
				// The cursor selection is saved and restored around the change of transformation
				// method so that it stays where it was in the field.
				int start = etPassword.getSelectionStart();
				int end = etPassword.getSelectionEnd();
				if( ((CheckBox)v).isChecked() )
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				
				etPassword.setSelection(start, end);
			}
				break;
		case R.id.pop_up_setup_update_cloud_btnt_proxy:
			ShowListSelector();
			
			break;

		case R.id.pop_up_spinner_btnt_yes:
			// The first letter of the selected spinner item picks the region URL; any other letter
			// keeps the current UrlCloudRegionServer, and that value is still sent.
			switch(spn.getSelectedItem().toString().charAt(0))
			{
			case 'A' :
				clsGlobal.UrlCloudRegionServer = "http://region-a.example/cn/3/1";
				break;
			case 'B' :
				clsGlobal.UrlCloudRegionServer = "http://region-b.example/cn/3/1";
				break;
			case 'C' :
				clsGlobal.UrlCloudRegionServer = "http://region-c.example/cn/3/1";
				break;
			}
			// The local URL changes before the controller confirms; after a successful write,
			// reply 52 replaces it with the stored prefix.
			dm51_SetServerRegion.Set(new Object[][]{ { clsGlobal.UrlCloudRegionServer } }); 
			// falls through to dismiss the dialog
			
		case R.id.pop_up_spinner_btnt_no:
			if( dlg != null )
				dlg.dismiss();
			break;
			
		}
	}


	/**
	 * Changes only the date in cal and keeps the time of day; monthOfYear starts at zero, so the
	 * label gets monthOfYear + 1.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				cal.set(year, monthOfYear, dayOfMonth, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
				tvDate.setText(clsGlobal.DateConverter(year, monthOfYear + 1, dayOfMonth));
			}
		};

	@Override
	public void OnActionBarBack()
	{
		GoBack();
		
	}

	@Override
	public void OnActionBarSave()
	{
	}

	@Override
	public void OnActionBarCancel()
	{
		GoBack();
	}
	
	/**
	 * Cancel, back and a successful request 13 all lead here and replace this screen with
	 * frg_setting in frame_1_main.
	 */
	void GoBack()
	{
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);
	}
	

	

	
	
	/**
	 * SaveDBFileName is cleared when the dialog opens and is set only by the yes button, so a
	 * backup reply that arrives after a cancel writes nothing.
	 */
	public void ShowSaveDialog()
	{
		if (dlg == null)
		{
			SaveDBFileName = "";
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_database_save);
			
			TextView btnSaveYes = (TextView) vw.findViewById(R.id.pop_up_database_save_yes);
			btnSaveYes.setOnClickListener(onClick);
			
			TextView btnSaveNo = (TextView) vw.findViewById(R.id.pop_up_database_save_no);
			btnSaveNo.setOnClickListener(onClick);
			
			etFileName = (EditText) vw.findViewById(R.id.pop_up_database_save_et_file_name);
			

			// The dismiss listener frees the shared dlg slot, which lets the next popup open.
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});
		}

	}

	EditText etFileName;
	String SaveDBFileName="";
	/**
	 * Collects the names of the files directly in backupsystem; subfolders are skipped, because
	 * restore and delete open a name directly under backupsystem.
	 */
	public void listFilesForFolder(File folder) {
	    // listFiles returns null when the path is not a readable directory, and this check turns
	    // that case into an empty result.
	    if (folder.listFiles() != null) {
		    for (File fileEntry : folder.listFiles()) {
		        if (fileEntry.isFile()) {
		        	// Names are appended to liFiles, so callers clear the list before each scan.
		        	liFiles.add(fileEntry.getName());
		        }
		    }
	    }
	}
	/**
	 * Shared by the restore and delete dialogs; each one clears and refills it when it opens.
	 */
	List<String>liFiles = new ArrayList<String>();
	String RestoreFileName = "";
	/**
	 * Lists the backup files, and a tapped name first closes the list and then asks for
	 * confirmation. The name is passed to the confirmation as its third argument and read back
	 * from the yes button's tag, which is why RestoreDB uses v.getTag().
	 */
	public void ShowRestoreDialog()
	{
		if (dlg == null )
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_database_restore);
			TextView btnCancel = (TextView) vw.findViewById(R.id.pop_up_database_restore_btnt_cancel);
			btnCancel.setOnClickListener(onClick);
			
			ListView lv = (ListView) vw.findViewById(R.id.pop_up_database_restore_listview);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(clsGlobal.actMain, android.R.layout.select_dialog_item);

			liFiles.clear();
			// mkdir creates only the last folder, so PathAppRoot must already exist for the backup
			// folder to be created.
			File theDir = new File(clsGlobal.PathAppRoot + "/backupsystem");
		  	if (!theDir.exists()) 
		  	{
		  		theDir.mkdir();
		  	}
		  	File folder = new File(clsGlobal.PathAppRoot + "/backupsystem/");
		  	listFilesForFolder(folder);
		  	for( String s : liFiles )
		  		arrayAdapter.add(s);
		  	
			lv.setAdapter(arrayAdapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					CharSequence o = ((TextView)view).getText();
					if( o != null ){
						if( dlg != null )
							dlg.dismiss();
						
						View.OnClickListener onConfirmationClick = new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								switch( v.getId() )
								{
								case R.id.pop_up_confirmation_yes:
									RestoreDB(v.getTag().toString());
									
									break;
								}
								clsGlobal.dlgConfirmation.dismiss();
							}
						};
						clsGlobal.ShowConfirmationDialog(String.format( clsGlobal.Kamus("Info00029"), o.toString()),
								onConfirmationClick, o.toString());
					}
					
					
				}
			});
			
			

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});

		}
	}

	/**
	 * Sends the backup file in one framed message: a 4-byte length, the two module-id bytes 0x0d
	 * and 0x20, and then the file. ByteBuffer writes the length big-endian, and it counts the id
	 * bytes and the file but not itself: a 1000-byte file gives a length of 1002 and 1006 bytes in
	 * total.
	 */
	void RestoreDB(String FileName)
	{
		File file = new File(clsGlobal.PathAppRoot + "/backupsystem/" + FileName);
		byte[] btDBFile = new byte[ (int) file.length() ];
		try
		{
		    FileInputStream fileInputStream = new FileInputStream(file);
		    fileInputStream.read(btDBFile);
		    fileInputStream.close();
		} catch (Exception e)
		{
		    // If opening or reading the file fails, the method shows "Failed" and returns before
		    // anything is sent.
		    e.printStackTrace();
		    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
		    return;
		}
		
		byte[] btData = new byte[btDBFile.length + 6];
		int iDBOffset=0;
		byte[] btLength = ByteBuffer.allocate(4).putInt(btDBFile.length + 2).array();

		//	Put data length
		System.arraycopy(btLength, 0, btData, iDBOffset, 4);
		iDBOffset += 4;
		
		//	Put module id
		btData[iDBOffset] = (byte) 0x0d;
		++iDBOffset;
		btData[iDBOffset] = (byte) 0x20;
		++iDBOffset;
			
		System.arraycopy(btDBFile, 0, btData, iDBOffset, btDBFile.length);
		iDBOffset += btDBFile.length;
		
		clsGlobal.PutMessageOut(btData);
		
	}

	/**
	 * Reverses the frame that RestoreDB builds: the length is read at offset 0, the six header
	 * bytes are skipped, and length minus 2 bytes are kept, so a length of 1002 yields 1000 file
	 * bytes starting at offset 6.
	 */
	void BackupDB(byte[] byteData)
	{
		if( !SaveDBFileName.equals("") )
		{
			int iOffset = 0;
			int iLength = clsMsgComp.GetInt(byteData, iOffset);

			iOffset = 6;
			byte[] btDBFile = clsMsgComp.GetArrayOfByte(byteData, iLength-2, iOffset);
			
			   try {
					File theDir = new File(clsGlobal.PathAppRoot + "/backupsystem");
				  	// if the directory does not exist, create it
				  	if (!theDir.exists()) 
				  	{
				  		theDir.mkdir();
				  	}
					
					
				 	// A file with the same name is overwritten, since FileOutputStream truncates
				 	// it when opened.
				 	File file = new File(clsGlobal.PathAppRoot + "/backupsystem/" + SaveDBFileName);	
				 	
				 	if (!file.exists()) 
	                    file.createNewFile();

	            	FileOutputStream fos = new FileOutputStream(file);
	            	try {
	            		fos.write(btDBFile);
	            		fos.flush();
	            	} finally {
	            		fos.close();
	            	}
			       
					View.OnClickListener onOK = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							clsGlobal.dlgConfirmation.dismiss();
						}
					};
					clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Information"),
							clsGlobal.Kamus("Info00051"), 
							onOK,
							clsGlobal.Kamus("Ok"),
							"",
							false);
			      } catch (FileNotFoundException e) {
			    	  e.getMessage();
			            e.printStackTrace();
			      } catch (IOException e) {
			            e.printStackTrace();
			      }
			
		}
	}
	
	
	/**
	 * Builds the same file list as ShowRestoreDialog; after confirmation the chosen file is
	 * deleted from backupsystem and Info00052 is shown.
	 */
	public void ShowDeleteDialog()
	{
		if (dlg == null )
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_database_delete);
			TextView btnCancel = (TextView) vw.findViewById(R.id.pop_up_database_delete_btnt_cancel);
			btnCancel.setOnClickListener(onClick);
			
			ListView lv = (ListView) vw.findViewById(R.id.pop_up_database_delete_listview);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(clsGlobal.actMain, android.R.layout.select_dialog_item);
			
			liFiles.clear();
			File theDir = new File(clsGlobal.PathAppRoot + "/backupsystem");
		  	if (!theDir.exists()) 
		  	{
		  		theDir.mkdir();
		  	}
		  	File folder = new File(clsGlobal.PathAppRoot + "/backupsystem/");
		  	listFilesForFolder(folder);
		  	for( String s : liFiles )
		  		arrayAdapter.add(s);
		  	
			lv.setAdapter(arrayAdapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					CharSequence o = ((TextView)view).getText();
					if( o != null ){
						if( dlg != null )
							dlg.dismiss();
						
						View.OnClickListener onConfirmationClick = new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The confirmation is dismissed first, because the yes branch then
								// reuses the shared confirmation dialog for the Info00052 message.
								clsGlobal.dlgConfirmation.dismiss();
								
								switch( v.getId() )
								{
								case R.id.pop_up_confirmation_yes:
									
									File file = new File(clsGlobal.PathAppRoot + "/backupsystem/" + v.getTag().toString());	
									file.delete();

									View.OnClickListener onOK = new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											clsGlobal.dlgConfirmation.dismiss();
										}
									};
									clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Information"),
											clsGlobal.Kamus("Info00052"), 
											onOK,
											clsGlobal.Kamus("Ok"),
											"",
											false);
									
									break;
								}
							}
						};
						clsGlobal.ShowConfirmationDialog(String.format( clsGlobal.Kamus("Info00040"), o.toString()),
								onConfirmationClick, o.toString());
					}
					
					
				}
			});

			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});
		}
	}

	/**
	 * Reset by both the price and the interval dialogs, but only the price field's click case
	 * reads it.
	 */
	boolean FirstEntry = true;
	EditText etPricePerKWH;
	/**
	 * The field is prefilled from the price label with the default locale's grouping separator
	 * removed and its decimal separator replaced by '.', so "1.234,50" under a locale with '.'
	 * grouping and ',' decimals becomes "1234.50", which Double.valueOf accepts.
	 */
	void ChangePricePerKWH()
	{
		if (dlg == null)
		{
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_change_price_per_kwh);
			
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_change_price_per_kwh_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Change"));
			
			etPricePerKWH = (EditText) vw.findViewById(R.id.pop_up_change_price_per_kwh_et_price);
			etPricePerKWH.setOnClickListener(onClick);
			java.text.DecimalFormatSymbols dfs = new java.text.DecimalFormatSymbols();
			etPricePerKWH.setText(tvPricePerKWH.getText().toString().replace(String.valueOf(dfs.getGroupingSeparator()), "").replace(dfs.getDecimalSeparator(), '.'));
			
			vw.findViewById(R.id.pop_up_change_price_per_kwh_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_change_price_per_kwh_btnt_no).setOnClickListener(onClick);

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});
		}
	}

	/**
	 * The spinner list holds only "A", so it offers one region; selection 0 is set explicitly when
	 * the current URL is region A's.
	 */
	void ShowRegion()
	{
		if (dlg == null)
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_spinner);
			
			spn = (Spinner) vw.findViewById(R.id.pop_up_spinner_spn);
			
			vw.findViewById(R.id.pop_up_spinner_btnt_no).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_spinner_btnt_yes).setOnClickListener(onClick);
			
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_spinner_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Region"));
			spn = (Spinner)vw.findViewById(R.id.pop_up_spinner_spn);
			li.clear();
			li.add("A");
			spn.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, li));
			
			if( clsGlobal.UrlCloudRegionServer.equals("http://region-a.example/cn/3/1") )
				spn.setSelection(0);
			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});
		}
	}

	/**
	 * Builds the proxy dialog and resets it to a blank user id and password, proxy tag -1 and the
	 * "- Select -" caption, which CekValid compares against. Request 2093 is sent last, after
	 * every field exists, so its reply can fill in the stored proxy.
	 */
	void UpdateProxy()
	{
		if (dlg == null)
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_setup_update_cloud);
			
			etUserId = (EditText) vw.findViewById(R.id.pop_up_setup_update_cloud_et_user_id);
			etPassword = (EditText) vw.findViewById(R.id.pop_up_setup_update_cloud_et_password);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_setup_update_cloud_txt_title);
			
			btntProxy = (TextView) vw.findViewById(R.id.pop_up_setup_update_cloud_btnt_proxy);
			btntProxy.setOnClickListener(onClick);
			
			tvTitle.setText(clsGlobal.Kamus("Cloud"));

			etUserId.setText("");
			etPassword.setText("");

			btntProxy.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
			btntProxy.setTag(btntProxy.getId(), -1);
			
			vw.findViewById(R.id.pop_up_setup_update_cloud_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_setup_update_cloud_btnt_no).setOnClickListener(onClick);

			chkShowNew = (CheckBox)vw.findViewById(R.id.pop_up_setup_update_cloud_chk_password); 
			chkShowNew.setOnClickListener(onClick);
			
			chkAuthentication = (CheckBox)vw.findViewById(R.id.pop_up_setup_update_cloud_chk_authentication); 
			chkAuthentication.setOnClickListener(onClick);
			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});
			
			
			dm2093_GetProxy.Set(); 
		}
	}

	/**
	 * Shows each letter code in li as a region label, in the closed spinner and in its drop-down
	 * alike. A new row view is inflated on every call, and an unknown letter gives an empty label.
	 */
	public class MyAdapter extends ArrayAdapter
    {

        public MyAdapter(Context ctx, int txtViewResourceId,
                List<String> objects)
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

        public View getCustomView(int position, View convertView,
                ViewGroup parent)
        {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);

            TextView main_text = (TextView) mySpinner 
                    .findViewById(R.id.custom_textview_spinner_txt_main);
            String text = "";
            // Reads the fragment's li and not the list passed to the constructor; ShowRegion
            // passes li itself, so both are the same list.
            switch( ((String)li.get(position)).charAt(0)){
            case 'A' :
            	text = "中国";
            	break;
            case 'B' :
            	text = "Indonesia";
            	break;
            case 'C' :
            	text = "Malaysia";
            	break;
            }
            
            main_text.setText(text);
            
            return mySpinner;
        }
    }	

	
	/**
	 * Copies every dtProxy row into a table built from schema 10001, adding readable country,
	 * payment ("1" is Free) and type columns for display. Tapping any of the four text views in a
	 * row puts that company name on the proxy button, stores the ProxyId in its tag and closes
	 * only this selector.
	 */
	void ShowListSelector()
	{
		if( dlg2 == null )
		{
			// pop_up_selector
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_selector);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_selector_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Cloud"));
			
			vw.findViewById(R.id.pop_up_selector_et_search).setVisibility(View.GONE);
			
			clsDataTable dtSearch = clsGlobal.CreateSpecificDataSchema(10001);
			
			
			dtSearch.AddColumns("CountryCodeStr");
			dtSearch.AddColumns("TypeStr");
			dtSearch.AddColumns("PaymentStr");
			clsDataTable.DataRow dr,drNew;  
			for(int i=0;i<clsGlobal.dtProxy.Count();++i)
			{
				dr = clsGlobal.dtProxy.GetDataRows(i);
				
				drNew = dtSearch.NewRow();
				drNew.SetData("PrimaryKey", dr.GetData("ProxyId"));
				drNew.SetData("ProxyId", dr.GetData("ProxyId"));
				drNew.SetData("CountryCode", dr.GetData("CountryCode"));
				drNew.SetData("CompanyName", dr.GetData("CompanyName"));
				drNew.SetData("Type", dr.GetData("Type"));
				drNew.SetData("Payment", dr.GetData("Payment"));
				drNew.SetData("IpAddress", dr.GetData("IpAddress"));
				drNew.SetData("PortForClient", dr.GetData("PortForClient"));
				drNew.SetData("PortForServer", dr.GetData("PortForServer"));
				drNew.SetData("URLCloudForClient", dr.GetData("URLCloudForClient"));
				drNew.SetData("URLCloudForServer", dr.GetData("URLCloudForServer"));
				drNew.SetData("CountryCodeStr", clsGlobal.GetCountryName(dr.GetData("CountryCode").toString()));
				drNew.SetData("PaymentStr", dr.GetData("Payment").equals("1") ? clsGlobal.Kamus("Free") : clsGlobal.Kamus("Paid"));
				drNew.SetData("TypeStr", dr.GetData("Type").equals("1") ? clsGlobal.Kamus("label00089") : clsGlobal.Kamus("label00088"));
				
				dtSearch.AddRows(drNew);				
			}
			
			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder.add(R.id.row_proxy_txt_company_name);
			ViewIdHolder.add(R.id.row_proxy_txt_country_name);
			ViewIdHolder.add(R.id.row_proxy_txt_payment);
			ViewIdHolder.add(R.id.row_proxy_txt_type);
	        		
			ListView lv = (ListView) vw.findViewById(R.id.pop_up_selector_lv);
			adapter = new clsMyAdapter(lv, dtSearch, 20000, R.layout.vw_row_proxy, ViewIdHolder);
			adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener(){

				@Override
				public void OnListViewItemClick(AdapterView<?> DataAdapter,
						View ItemView,	View SubItemView, int Position,	clsDataTable.DataRow drSelected)
				{
					switch( SubItemView.getId() ){
					case R.id.row_proxy_txt_company_name:
					case R.id.row_proxy_txt_type:
					case R.id.row_proxy_txt_country_name:
					case R.id.row_proxy_txt_payment:
						btntProxy.setText(drSelected.GetData("CompanyName").toString());
						btntProxy.setTag(btntProxy.getId(),drSelected.GetData("ProxyId"));
						// Closing dlg2 clears its own slot through its dismiss listener and leaves
						// the proxy dialog in dlg open.
						dlg2.dismiss();
						break;
					}
				}
			});
			
			dlg2 = clsGlobal.ShowCancelableDialog("", vw);
			dlg2.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg2 = null;
				}
			});
			
			
		}
	}

	/**
	 * The field is prefilled with the current interval label. The yes button then checks that the
	 * value is between 10 and 250 before sending it.
	 */
	void ChangeMotionSensorInterval()
	{

		if (dlg == null)
		{
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_change_motion_sensor_interval);
			
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_change_motion_sensor_interval_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Interval"));
			
			etMotionSensorInterval = (EditText) vw.findViewById(R.id.pop_up_change_motion_sensor_interval_et_interval);
			etMotionSensorInterval.setOnClickListener(onClick);
			etMotionSensorInterval.setText(tvMotionSensorInterval.getText().toString());
			
			vw.findViewById(R.id.pop_up_change_motion_sensor_interval_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_change_motion_sensor_interval_btnt_no).setOnClickListener(onClick);

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});
		}
	
	}

	EditText etMotionSensorInterval;

	/**
	 * With authentication checked, user id, password and proxy are checked in that order; without
	 * it, only the proxy is checked. The first failing check shows its toast, moves the keyboard
	 * to the empty field where there is one, and makes the method return false. A proxy counts as
	 * unselected while the button still shows the same "- Select -" text that UpdateProxy set.
	 */
	boolean CekValid()
	{
		boolean valid = false;
		if( chkAuthentication.isChecked() )
		{
			if(etUserId.getText() == null )
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etUserId);
			}
			else
			if(etUserId.getText().toString().equals("") )
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etUserId);
			}
			else
			if(etPassword.getText() == null )
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etPassword);
			}
			else
			if(etPassword.getText().toString().equals("") )
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etPassword);
			}
			else if( btntProxy.getText().toString().equals(String.format("- %s -", clsGlobal.Kamus("Select"))))
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Info00088"), clsGlobal.Kamus("Cloud")));
			}
			else{
				valid = true;
			}
		}
		else
			if( btntProxy.getText().toString().equals(String.format("- %s -", clsGlobal.Kamus("Select"))))
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Info00088"), clsGlobal.Kamus("Cloud")));
			}
			else{
				valid = true;
			}
		return valid;
	}
	
}
