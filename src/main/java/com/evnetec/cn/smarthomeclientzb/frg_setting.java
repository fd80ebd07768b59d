/*
 * Settings screen fragment. It sets up a back-and-title action bar and registers one shared click
 * listener on every settings button, and OnViewClick either swaps the main frame to another
 * fragment or opens a pop-up. The change-password, about and language pop-ups share the single dlg
 * field. Two data managers send requests under codes 11 and 2077, and the replies come back
 * through HandleMsg under the same numbers. The app update check reports through posted messages
 * 7616, 7618 and 7619, which HandleMsg also handles.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class frg_setting extends clsMyFragment
{
	/**
	 * Sends the change-password request; its reply is handled in HandleMsg case 11.
	 */
	clsDataManager dm11_ChgPsw;
	/**
	 * Requests the GPS detail; HandleMsg case 2077 uses the reply to choose which GPS fragment to
	 * open.
	 */
	clsDataManager dm2077_GetGPSDetail;	
	/**
	 * Dialog slot shared by the password, about and language pop-ups. Each opener builds a dialog
	 * only while this is null, and each dismiss listener sets it back to null, so only one of
	 * these pop-ups can be open at a time.
	 */
	Dialog dlg;
	/**
	 * Assigned only when the change-password dialog is built, and still referenced after it
	 * closes, because HandleMsg case 11 reads the new password from it.
	 */
	EditText etNewPass = null;
    EditText etOldPass = null;
	CheckBox chkShowNew = null;
    /**
     * Filled by ShowLanguage; languagespinner reads the chosen name from here rather than from its
     * callback's parent argument.
     */
    public Spinner spnCountry = null;
	/**
	 * Releases both data managers and closes any open pop-up before handing teardown to the parent
	 * class.
	 */
	@Override
	public void onDestroyView() 
	{
		if (dm11_ChgPsw != null) dm11_ChgPsw.Destroy();
        if (dm2077_GetGPSDetail!=null) dm2077_GetGPSDetail.Destroy();
		if (dlg != null) dlg.dismiss();
		super.onDestroyView();
	}
	
	/**
	 * Re-applies the translated title to the action bar's custom view, relying on the layout that
	 * onCreateView installed there.
	 */
	@Override
	public void OnLanguageChanged() 
	{
		TextView tv= (TextView) clsGlobal.actMain.getActionBar().getCustomView().findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Settings"));
	}

	/**
	 * Creates both data managers with the shared update listener and installs the back-title
	 * action bar before the view is translated and shown. It then registers every button and row
	 * on one onClick listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_setting, container, false);

		dm11_ChgPsw = new clsDataManager((short) 11);
		dm11_ChgPsw.SetOnUpdateDataListener(onUpdateData);
        dm2077_GetGPSDetail = new clsDataManager((short)2077);
        dm2077_GetGPSDetail.SetOnUpdateDataListener(onUpdateData);
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		// Event Handler
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Settings"));
		
		Parent.findViewById(R.id.setting_btni_about).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_language).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_password).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_rooms).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_system).setOnClickListener(onClick);		
		Parent.findViewById(R.id.setting_btni_user).setOnClickListener(onClick);
		Parent.findViewById(R.id.ll_setting_room).setOnClickListener(onClick);
		Parent.findViewById(R.id.ll_setting_user).setOnClickListener(onClick);
		Parent.findViewById(R.id.ll_setting_system).setOnClickListener(onClick);		
		Parent.findViewById(R.id.setting_btni_check_update).setOnClickListener(onClick);
        Parent.findViewById(R.id.ll_setting_infra_red).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_user_profile).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_help).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_logout).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_mode).setOnClickListener(onClick);
        Parent.findViewById(R.id.setting_btni_multifunction_button).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_add_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_gps).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_sirene).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_doorlock).setOnClickListener(onClick);
        Parent.findViewById(R.id.setting_btni_cloud_storage).setOnClickListener(onClick);
        Parent.findViewById(R.id.setting_btni_emergency_button).setOnClickListener(onClick);
        Parent.findViewById(R.id.setting_btni_valve).setOnClickListener(onClick);
        Parent.findViewById(R.id.setting_btni_windowjack).setOnClickListener(onClick);
        Parent.findViewById(R.id.setting_btni_message_center).setOnClickListener(onClick);

		// The comparison is case-insensitive on the user id, so "admin" or "Admin" also keep the
		// admin section visible; every other user has it removed with GONE.
		if(!clsGlobal.UserId.toUpperCase().equals("ADMIN"))
		{
			Parent.findViewById(R.id.ll_setting_admin_section).setVisibility(View.GONE);
		}
		return Parent;
	}




    /**
     * Dispatches on the clicked view's id. Several pairs of ids, such as a button and its
     * surrounding row, lead to the same destination, and most cases just replace frame_1_main with
     * a new fragment.
     */
    @Override
	public void OnViewClick(View v) 
	{	     
		switch (v.getId()) 
		{
		case R.id.setting_btni_rooms:
		case R.id.ll_setting_room:
		{
			clsMyFragment f = new frg_menu_room();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;
		case R.id.setting_btni_sirene:		
		{
			clsMyFragment f = new frg_setting_sirene();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;	
		case R.id.setting_btni_user:
		case R.id.ll_setting_user:
		{
            clsMyFragment f = new frg_menu_user();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;
		case R.id.setting_btni_system:
		case R.id.ll_setting_system:
		{
			clsMyFragment f = new frg_setup();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;
		
        case R.id.ll_setting_infra_red:
		case R.id.setting_btni_infra_red:
		{  					
			clsMyFragment f = new frg_menu_infra_red2();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;
		
        case R.id.setting_btni_mode:					
		{								
			clsMyFragment f = new frg_menu_mode();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;
		
        case R.id.setting_btni_multifunction_button:					
		{								
			clsMyFragment f = new frg_multifunction_button2();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);			
		}
			break;

        case R.id.setting_btni_emergency_button:
        {
            clsMyFragment f = new frg_emergency_button();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
        }
        break;

		case R.id.setting_btni_add_device:
		{			
			clsMyFragment f = new frg_setting_add_device();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;
        case R.id.setting_btni_gps:
            // Does not navigate directly: it sends an empty parameter request, and navigation
            // happens later when HandleMsg receives message 2077.
            dm2077_GetGPSDetail.Set(new Object[0]);
            break;

		case R.id.setting_btni_doorlock:			
		{
			clsMyFragment f = new frg_menu_device();
			// The door lock, valve and window jack buttons all open frg_menu_device, told apart
			// only by the DeviceType argument K, V or W.
			f.bunArgs.putString("DeviceType", "K");
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;

        case R.id.setting_btni_cloud_storage:
        {
            clsMyFragment f = new frg_cloud_storage();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
        }
        break;

		case R.id.setting_btni_user_profile:
		{
            clsMyFragment f = new frg_user_profile();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;


        case R.id.setting_btni_message_center:
        {
            clsMyFragment f = new frg_message_center();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
        }
        break;

		case R.id.setting_btni_password:			
			ChangePassword();
			break;
		case R.id.setting_btni_valve:		
		{
			clsMyFragment f = new frg_menu_device();
			f.bunArgs.putString("DeviceType", "V");
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;

        case R.id.setting_btni_windowjack:
        {
            clsMyFragment f = new frg_menu_device();
            f.bunArgs.putString("DeviceType", "W");
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
        }
        break;

		case R.id.setting_btni_language:					
			ShowLanguage();
			break;
		
        case R.id.setting_btni_check_update:					
		{					
			// The updater receives the client's four version parts; the listener must be set
			// before CheckUpdateClient runs. The result codes map as -1 to message 7616, -2 to
			// 7619 and 0 to 7618, each shown as a toast by HandleMsg, while 1 opens a confirmation
			// dialog.
			clsAppUpdater updater = new clsAppUpdater(getActivity(),clsGlobal.ClientMajorVersion,clsGlobal.ClientMinorVersion,clsGlobal.ClientBuildVersion,clsGlobal.ClientRevisionVersion);
			updater.SetOnUpdateDataListener(new clsAppUpdater.AppUpdaterListener() 
			{				
				@Override
				public void OnAppUpdate(int iRetUpdate, Object objParam)
				{
					switch (iRetUpdate) 
					{
					case -1:
						PutHandleMessage(clsGlobal.CreateHandleMsg(7616));							
						break;
					case -2:
						PutHandleMessage(clsGlobal.CreateHandleMsg(7619));							
						break;
					case 0:
						PutHandleMessage(clsGlobal.CreateHandleMsg(7618));	

						break;
					case 1:
					{

						// Only the yes button starts the download, but any button routed here
						// dismisses the global confirmation dialog.
						View.OnClickListener onConfirmationClick = new View.OnClickListener() 
						{						
								@Override
								public void onClick(View v) 
								{
									switch (v.getId()) 
									{
									case R.id.pop_up_confirmation_yes:
										updater.GetFileFromServer(clsGlobal.UrlDownloadApkClient,"DynaHome.apk");									

											
										break;
									}
									clsGlobal.dlgConfirmation.dismiss();
								}
							};
							clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00058"), onConfirmationClick);
							break;
						}
					default:
						break;
					}
				}
			});
			updater.CheckUpdateClient(clsGlobal.UrlCheckClientVersion);
		}
			break;
		
        case R.id.setting_btni_help:						
		{					
			clsMyFragment f = new frg_help();
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
			break;
		
        case R.id.setting_btni_about:				
			ShowAbout();
			break;

		case R.id.setting_btni_logout:
			clsGlobal.ShowLogoutDialog();
			break;
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		// Both dismiss paths rely on the dialog's dismiss listener to clear dlg afterwards.
		case R.id.pop_up_about_btnt_yes:
			if (dlg != null)	dlg.dismiss();
			break;
		case R.id.pop_up_change_password_no:
			if (dlg != null) dlg.dismiss();	
			break;
		// The request goes out only after validation passes. Set receives a one-element array
		// wrapping the user id, old password and new password. The dialog closes right away, but
		// etNewPass keeps its text for HandleMsg to read on success.
		case R.id.pop_up_change_password_yes:
		{
			
			if (CekValidChangePassword())
			{
				
				dm11_ChgPsw.UnsetAll();
				Object[] objParam = 
					{
						clsGlobal.UserId,
						etOldPass.getText().toString(),
						etNewPass.getText().toString(),
					};
				dm11_ChgPsw.Set(new Object[]{objParam});
				if (dlg != null) dlg.dismiss();
				
			}
			
			break;
			
		}
		
		// Saves the selection before swapping the transformation method and restores it
		// afterwards, so the cursor stays where it was. There is no break here, so control
		// continues into default, which only breaks.
		case R.id.change_password_chk_new_password:{
			
			int start=etNewPass.getSelectionStart();
		    int end=etNewPass.getSelectionEnd();
			
			if(((CheckBox) v).isChecked()){
				etNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				
			}else{
				etNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				
			}
			
			etNewPass.setSelection(start, end);
			
			
		}
		
		default:
			break;
		}

	}
		
	/**
	 * An arg1 of 20003 skips reading the reply table for both data requests. Every message,
	 * handled here or not, is then passed on to the parent's HandleMsg.
	 */
	@Override
	public void HandleMsg(Message msg)
	{
		switch (msg.what) 
		{	
		case 2077:
            if (msg.arg1 != 20003)
            {
                clsDataTable dt = (clsDataTable) msg.obj;
                // Only the first row is read: IsAlreadySet "Y" opens frg_setting_gps2, and any
                // other value opens frg_setting_gps.
                clsDataTable.DataRow dr = dt.GetDataRows(0);
                if(dr.GetData("IsAlreadySet").equals("Y")){
                    //JIKA SUDAH DISET
                    clsMyFragment f = new frg_setting_gps2();
                    clsGlobal.ChangeFragment(R.id.frame_1_main,f);
                }else{
                    //JIKA BLUM DISET
                    clsMyFragment f=new frg_setting_gps();
                    clsGlobal.ChangeFragment(R.id.frame_1_main,f);
                }
            }
            break;
		case 7616:
			clsGlobal.Toast(clsGlobal.Kamus("Err00049"));
			break;
		case 7618:
			clsGlobal.Toast(clsGlobal.Kamus("Err00048"));
			break;
		case 7619:
			clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
			break;		
		case 11:
			if (msg.arg1 != 20003)
			{
				clsDataTable dt11 = (clsDataTable) msg.obj;
				clsDataTable.DataRow dr = dt11.GetDataRows(0);
				// Cek SuccessFlag
				if (dr.GetData("SuccessFlag").equals("Y"))
				{
					// On success, the new password is kept in clsGlobal.Password and stored
					// through clsMgrUser_s under the UserId returned in the row. On failure,
					// ReasonFlag is turned into a message through clsDescription.
					clsGlobal.Toast(clsGlobal.Kamus("Info00019"));//ganti password berhasil
					clsGlobal.Password=etNewPass.getText().toString();
					clsMgrUser_s.Update(dr.GetData("UserId").toString(),clsGlobal.Password);
				}
				else
				{
					clsGlobal.Toast(clsDescription.Get(dr.GetData("ReasonFlag"),clsDescription.DType.Error_ChangePassword));
				}
			}
			break;
		default:
			break;
		}
		super.HandleMsg(msg);
	}
		
	@Override
	public void OnActionBarBack() 
	{
		GoBack();
	}

	/**
	 * Both the action bar back button and the back links return to frg_main.
	 */
	void GoBack()
	{
        clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_main(),2);
	}
	

	/**
	 * Builds the dialog only when no pop-up is open, and rebinds the EditText and CheckBox fields
	 * to the new views each time. The show-password checkbox and the yes and no buttons go through
	 * the shared onClick, so their handling sits in OnViewClick.
	 */
	void ChangePassword() 
	{
		if (dlg == null)
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_change_password_from_setting);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_change_password_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Change Password"));
			TextView tvTitle1 = (TextView) vw.findViewById(R.id.pop_up_change_password_txt_user_id);
			tvTitle1.setText(clsGlobal.UserId);
			
			etNewPass = (EditText) vw.findViewById(R.id.pop_up_change_password_et_new_password);
		    etOldPass = (EditText) vw.findViewById(R.id.pop_up_change_password_et_old_password);
		    chkShowNew = (CheckBox) vw.findViewById(R.id.change_password_chk_new_password);
		    chkShowNew.setOnClickListener(onClick);
			
			TextView btnYes = (TextView) vw.findViewById(R.id.pop_up_change_password_yes);
			TextView btnNo	= (TextView) vw.findViewById(R.id.pop_up_change_password_no);					
			btnYes.setOnClickListener(onClick);
			btnNo.setOnClickListener(onClick);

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
	 * Checks run in order, and the first failure shows a toast, focuses the offending field with
	 * the keyboard and returns false. The order is: empty new password, old password longer than
	 * 18, new password longer than 18, then complexity. For example, a 19-character new password
	 * triggers Err00050 formatted with 18. The complexity check uses the first character of the
	 * security level, and any result other than "Z" is looked up as an error description.
	 */
	boolean CekValidChangePassword() 
	{
		if (etNewPass != null) 
		{
				
				if ((etNewPass.getText() == null || etNewPass.getText().toString().equals(""))) 
				{ //jika kosong 
					clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
					clsGlobal.ShowKeyboard(etNewPass);
					return false;
				}

				 
				else if (etOldPass.getText().toString().length() > 18) 
				{ // panjang input melebihi password max lenght
					clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"),
							18));
					clsGlobal.ShowKeyboard(etOldPass);
					return false;
				}
				 
				else if (etNewPass.getText().toString().length() > 18) 
				{ // panjang input melebihi password max lenght
					clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"),
							18));
					clsGlobal.ShowKeyboard(etNewPass);
					return false;
				}
				
				else 
				{
					String result = clsGlobal.CheckPasswordComplexity(clsGlobal.getSecurityLevel().charAt(0),etNewPass.getText().toString()).toString();

					if (!result.equals("Z")) 
					{
						clsGlobal.Toast(clsDescription.Get(result,clsDescription.DType.Error_ChangePassword));
						clsGlobal.ShowKeyboard(etNewPass);// menampilkan keyboard
						return false;
					}

				}
			

		}
				return true;
	}

	/**
	 * Shows the server and client versions, each as four parts joined by dots, for example
	 * 1.2.3.4. The OK button is handled in OnViewClick.
	 */
	void ShowAbout()
	{
		if (dlg == null) 
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_about);
			TextView tv = (TextView) vw.findViewById(R.id.pop_up_about_txt_system_version);
			tv.setText(String.format("%s.%s.%s.%s", clsGlobal.ServerMajorVersion,clsGlobal.ServerMinorVersion, clsGlobal.ServerBuildVersion, clsGlobal.ServerRevisionVersion));
			TextView tv1=(TextView) vw.findViewById(R.id.pop_up_about_txt_client_version);
			tv1.setText(String.format("%s.%s.%s.%s", clsGlobal.ClientMajorVersion,clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion));
			vw.findViewById(R.id.pop_up_about_btnt_yes).setOnClickListener(onClick);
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
	 * The spinner lists the names in mapCountryIdByName sorted by their natural order. The current
	 * language is selected by its position in that sorted list before the selection listener is
	 * attached.
	 */
	void ShowLanguage()
	{
		
		if (dlg == null)
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_language_setting);
            spnCountry = (Spinner) vw.findViewById(R.id.language_setting_spn_country);
			
			//Create a collection
			Object[] objs = clsGlobal.mapCountryIdByName.keySet().toArray();
			Arrays.sort(objs);
			
			List<String> list = new ArrayList<String>();
			for (Object object : objs) {
				list.add(object.toString());
			}

			// Create an adapter to describe how the data are (should) displayed
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),	android.R.layout.simple_spinner_item, list);

			// Drop down layout style
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner        

           spnCountry.setAdapter(dataAdapter);
		     
           spnCountry.setSelection(list.indexOf(clsGlobal.LanguageName));

           spnCountry.setOnItemSelectedListener(new languagespinner(vw));

			dlg = clsGlobal.ShowCancelableDialog("",vw);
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
	 * On each selection, looks up the language id by the displayed name and applies it. It then
	 * retranslates all fragments and this dialog's own view, which is held in vParent, and
	 * restarts the main activity's banner images.
	 */
	class languagespinner implements AdapterView.OnItemSelectedListener  
	{
		  View vParent;  

		public languagespinner(View vw)
		{
			this.vParent = vw;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
            clsGlobal.LanguageId = clsGlobal.mapCountryIdByName.get(spnCountry.getSelectedItem().toString());
			clsGlobal.SetLanguage(clsGlobal.LanguageId);
			clsGlobal.TranslateAllFragment();
			clsGlobal.TranslateView(vParent);
			clsGlobal.actMain.StopBannerImage();
			clsGlobal.actMain.RequestBannerImage();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
		}  		   
		
	} 

}
