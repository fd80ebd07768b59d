/*
 * Shows the video recordings stored for one camera device, given by the DeviceId argument, and
 * lets the user start a manual recording, refresh the list, view a file's details, or download,
 * delete or upload a recording. Each request goes out through one of the clsDataManager fields.
 * Its answer comes back asynchronously to HandleMsg, whose cases use the same numbers the managers
 * were built with. The row tapped last is kept in drSelect, and the download, delete and upload
 * steps read it later. Upload is a chain: an existence check, then an optional
 * replace-or-keep-both pop-up, an optional name request, and finally the save request, whose
 * progress updates drive mProgressDialog.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class frg_camera_record extends clsMyFragment {
	/**
	 * One data manager per request kind. Each is created in onCreateView with the number in its
	 * name, shares the single onUpdateData listener, and is destroyed in onDestroyView.
	 */
	clsDataManager dm2061_SendCameraControl;
	clsDataManager dm2062_ListFileVideo;
	clsDataManager dm2063_GetFileVideo;
	clsDataManager dm2064_DeleteFileVideo;
	clsDataManager dm40_DetailIpCamera;
	clsDataManager dm2107_SaveFileVideoToCloud;
	clsDataManager dm2110_CheckFileExistInCloud;
	clsDataManager dm2111_GetSuggestedFileName;
	
	clsMyAdapter adapter;
	/**
	 * Holds the recording rows shown by the list. Its schema comes from the same 2062 code as the
	 * list request, so rows copied from that answer fit it. Refresh clears it each time.
	 */
	clsDataTable dtList = clsGlobal.CreateSpecificDataSchema(2062);
	/**
	 * Row of the last list tap. The upload, download, delete and info flows read it later, so a
	 * tap must have set it before any of them runs.
	 */
	clsDataTable.DataRow drSelect;
	
	/**
	 * Recording lengths offered by the duration spinner, rebuilt in onCreateView. MyAdapter also
	 * reads it to label each entry.
	 */
	List<Integer> liLevel = new ArrayList<Integer>();
	Spinner spnDuration;
	TextView tvTitleList, tvError;
	
	ProgressDialog mProgressDialog;
	
	/**
	 * Base URL for direct camera download, built when the camera details answer (case 40) arrives.
	 * It stays empty until then, so a local download started earlier gets only the file path.
	 */
	String UrlDownlod = "";
	/**
	 * The single pop-up shown at a time, either file info or the saving choice. Its dismiss
	 * listener resets it to null so that a new one can open.
	 */
	Dialog dlg;
	
	@Override
	public void onDestroyView() {
		// Destroys every manager, list object and dialog created in onCreateView before the base
		// class tears down the view. The null checks skip anything that was never created.
		if (dm2061_SendCameraControl != null)
			dm2061_SendCameraControl.Destroy();
		if (dm2062_ListFileVideo != null)
			dm2062_ListFileVideo.Destroy();
		if (dm2063_GetFileVideo != null)
			dm2063_GetFileVideo.Destroy();
		if (dm2064_DeleteFileVideo != null)
			dm2064_DeleteFileVideo.Destroy();
		if (dm40_DetailIpCamera != null)
			dm40_DetailIpCamera.Destroy();
		if (dm2107_SaveFileVideoToCloud != null)
			dm2107_SaveFileVideoToCloud.Destroy();
		if (dm2110_CheckFileExistInCloud != null)
			dm2110_CheckFileExistInCloud.Destroy();
		if (dm2111_GetSuggestedFileName != null)
			dm2111_GetSuggestedFileName.Destroy();
		
		if (adapter != null)
			adapter.Destroy();
		if (dtList != null)
			dtList.Destroy();
		
		if (dlg != null)
			dlg.dismiss();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_camera_record, container, false);
		
		// Swaps the action bar to the back-and-title layout. Both its back arrow and its back text
		// route through onClick to OnViewClick and then to GoBack.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		// The title is the device name followed by the translated word for Record in parentheses,
		// e.g. Camera 1 (Record) for a device named Camera 1.
		tv.setText(clsMgrDevice_s.GetName(bunArgs.getInt("DeviceId")) + " (" + clsGlobal.Kamus("Record") + ")");
		
		dm2061_SendCameraControl = new clsDataManager((short) 2061);
		dm2061_SendCameraControl.SetOnUpdateDataListener(onUpdateData);
		dm2062_ListFileVideo = new clsDataManager((short) 2062);
		dm2062_ListFileVideo.SetOnUpdateDataListener(onUpdateData);
		dm2063_GetFileVideo = new clsDataManager((short) 2063);
		dm2063_GetFileVideo.SetOnUpdateDataListener(onUpdateData);
		dm2064_DeleteFileVideo = new clsDataManager((short) 2064);
		dm2064_DeleteFileVideo.SetOnUpdateDataListener(onUpdateData);
		dm40_DetailIpCamera = new clsDataManager((short) 40);
		dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);
		dm2107_SaveFileVideoToCloud = new clsDataManager((short) 2107);
		dm2107_SaveFileVideoToCloud.SetOnUpdateDataListener(onUpdateData);
		dm2110_CheckFileExistInCloud = new clsDataManager((short) 2110);
		dm2110_CheckFileExistInCloud.SetOnUpdateDataListener(onUpdateData);
		dm2111_GetSuggestedFileName = new clsDataManager((short) 2111);
		dm2111_GetSuggestedFileName.SetOnUpdateDataListener(onUpdateData);
		
		// These ids are passed to clsMyAdapter along with the row layout. The upload, download and
		// delete ids are the ones the click switch below checks.
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_camera_record_txt_date_time);
		ViewIdHolder.add(R.id.row_camera_record_txt_size_duration);
		ViewIdHolder.add(R.id.row_camera_record_img_download);
		ViewIdHolder.add(R.id.row_camera_record_img_delete);
		ViewIdHolder.add(R.id.row_camera_record_img_upload);
		
		ListView lv = (ListView) Parent.findViewById(R.id.camera_record_lv);
		adapter = new clsMyAdapter(lv, dtList, 20000, R.layout.vw_row_camera_record, ViewIdHolder);
		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
				// Stored before the switch so that the asynchronous answers for this tap can read
				// the row.
				drSelect = drSelected;
				
				switch (SubItemView.getId()) {
				case R.id.row_camera_record_img_upload:
					// Upload starts by sending the file name to the cloud existence check; the
					// answer arrives as case 2110.
					dm2110_CheckFileExistInCloud.Set(new Object[]{
							new Object[]{drSelected.GetData("FileName")}
					});
					break;
				case R.id.row_camera_record_img_download:
					Download(drSelected);
					break;
				case R.id.row_camera_record_img_delete:
					Delete(drSelected);
					break;					
				default:
					// A tap on any other part of the row opens the info pop-up.
					ShowFileInfo();					
					break;
				}
			}
		});
		
		liLevel.clear();
		liLevel.add(15);
		liLevel.add(30);
		liLevel.add(45);
		liLevel.add(60);
		liLevel.add(90);
		
		Parent.findViewById(R.id.camera_record_btnt_manual).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_record_btnt_refresh).setOnClickListener(onClick);
		
		spnDuration = (Spinner) Parent.findViewById(R.id.camera_record_spn_duration);
		spnDuration.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liLevel));
		spnDuration.setSelection(0);
		
		tvTitleList = (TextView) Parent.findViewById(R.id.camera_record_txt_title_list);
		tvError = (TextView) Parent.findViewById(R.id.camera_record_txt_error);
		
		// The list request goes out first, then the camera details request that supplies
		// UrlDownlod.
		Refresh(); 
		
		dm40_DetailIpCamera.Set(new Object[]{
				new Object[]{
						bunArgs.getInt("DeviceId")
				}
		});
		
		// Prepared here but shown only when the first upload progress update, with current step 1,
		// arrives in case 2107. It starts indeterminate, shows no number text and cannot be
		// cancelled by the user.
		mProgressDialog = new ProgressDialog(clsGlobal.actMain);
		mProgressDialog.setMessage(clsGlobal.Kamus("Uploading"));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressNumberFormat(null);
		
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.camera_record_btnt_manual:
			// Tells the user the chosen duration, then sends the control request with DeviceId, 1
			// and the selected duration, e.g. 30 when the second spinner entry is chosen.
			clsGlobal.ShowInformationDialog(String.format(clsGlobal.Kamus("Info00083"), spnDuration.getSelectedItem().toString()));
			
			dm2061_SendCameraControl.Set(new Object[]{
					new Object[]{
							bunArgs.getInt("DeviceId"), 
							1, 
							spnDuration.getSelectedItem()
					}
			});
			break;
		case R.id.camera_record_btnt_refresh:
			Refresh();
			break;
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.pop_up_file_info_btnt_ok:
			if (dlg != null)
				dlg.dismiss();
			break;
		case R.id.pop_up_saving_file_btnt_replace:
			// Replace sends the save with FileName in the last field. The keep-both path fills
			// that same field with a suggested name instead.
			dm2107_SaveFileVideoToCloud.Set(new Object[]{
				new Object[]{
					bunArgs.getInt("DeviceId"),
					drSelect.GetData("FilePath"),
					drSelect.GetData("FileName"),
					drSelect.GetData("FileName")
				}
			});
			if (dlg != null)
				dlg.dismiss();
			break;
		case R.id.pop_up_saving_file_btnt_keep_both_file:
			// Keep both asks for a suggested name first; case 2111 sends the save request once
			// that name arrives.
			dm2111_GetSuggestedFileName.Set(new Object[]{
				new Object[]{
					drSelect.GetData("FileName")
				}
			});
			if (dlg != null)
				dlg.dismiss();
			break;
		case R.id.pop_up_saving_file_btnt_cancel:
			if (dlg != null)
				dlg.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empties the shown list and resets the title to its plain label before asking for the file
	 * list, so stale rows vanish while the answer is pending. Case 2062 adds the count back.
	 */
	void Refresh() {
		tvTitleList.setText(clsGlobal.Kamus("label00075"));
		dtList.Clear();
		adapter.RefreshDisplay();
		
		dm2062_ListFileVideo.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId")}});
	}
	
	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 40:
			// Each answer case acts only when arg1 is not 20003. Otherwise nothing is done here
			// and only the base HandleMsg runs.
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				// Only the first row's IPv4 address is used. Download appends a list row's
				// FilePath to this string.
				UrlDownlod = String.format("http://%s/get_record.cgi?user=admin&pwd=&path=", dr.GetData("IpAddressV4").toString());
			}
			break;
		case 2062:
			if (msg.arg1 != 20003) {
				clsDataTable dt = (clsDataTable) msg.obj;
				
				// An empty answer shows a message in the normal text color. A first row with
				// DataCount -1 shows a message in red and leaves dtList empty, because the break
				// skips the copy.
				if (dt.Count() == 0) {
					tvError.setVisibility(View.VISIBLE);
					tvError.setText(clsGlobal.Kamus("Err00058"));
					tvError.setTextColor(clsGlobal.mapColor.get("forecolor"));
				} else {
					if (dt.GetDataRows(0).GetData("DataCount").equals(-1)) {
						tvError.setVisibility(View.VISIBLE);
						tvError.setText(clsGlobal.Kamus("Err00059"));
						tvError.setTextColor(clsGlobal.mapColor.get("red"));
						break;
					} else {
						tvError.setVisibility(View.GONE);
						tvError.setText("");
					}
					
					// Rows are copied into dtList, which Refresh emptied. The title then shows the
					// translated label with the row count in parentheses, e.g. (3) for three rows.
					dt.CopyTo(dtList);
					
					adapter.RefreshDisplay();
					tvTitleList.setText(String.format("%s (%s)", clsGlobal.Kamus("label00075"), dtList.Count()));
				}
			}
			break;
		case 2063:
			if (msg.arg1 != 20003) {
				// The file has arrived, so the progress dialog is hidden. The pending 7616 timeout
				// posted by Download is also removed before the bytes are written.
				clsGlobal.HideProgressDialog();
				((android.os.Handler) hHandler).removeMessages(7616);
				
				CreateFile((byte[]) ((clsDataTable) msg.obj).GetDataRows(0).GetData("FileData"));
			}
			break;
		case 2064:
			if (msg.arg1 != 20003) {
				// On success, message 7618 is posted one second later to refresh the list;
				// otherwise a failure toast is shown.
				if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
					PutHandleMessage(clsGlobal.CreateHandleMsg(7618), 1000);
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
			}
			break; 
		case 7618:
			Refresh();
			break;					
		case 7616:
			// The download timeout hides the progress dialog and then falls through to 7619. The
			// direct download posts 7619 when it reports -2, so both paths show the same error
			// toast.
			clsGlobal.HideProgressDialog();
		case 7619:
			clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
			break;		
		case 2107:
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				
				// A successful update compares CurrentProgress with TotalProgress. For example,
				// with a total of 5: step 1 switches the bar to determinate with max 5 and shows
				// it, steps 2 to 4 only move it, and 5 of 5 sets it full, hides it and shows a
				// success toast.
				if (dr.GetData("SuccessFlag").equals("1")) {
					if (dr.GetData("CurrentProgress").equals(dr.GetData("TotalProgress"))) {
						mProgressDialog.setProgress((Integer) dr.GetData("CurrentProgress"));
						mProgressDialog.dismiss();
						
						clsGlobal.Toast(clsGlobal.Kamus("Success"));
					} else {
						if (dr.GetData("CurrentProgress").equals(1)) {
							mProgressDialog.setIndeterminate(false);
							mProgressDialog.setMax((Integer) dr.GetData("TotalProgress"));
							mProgressDialog.setProgress((Integer) dr.GetData("CurrentProgress"));
							mProgressDialog.show();
						}
						mProgressDialog.setProgress((Integer) dr.GetData("CurrentProgress"));
					}
				} else {
					mProgressDialog.dismiss();
					clsGlobal.Toast(clsGlobal.Kamus("Failed"));
				}
			}
			break;
		case 2110:
			if (msg.arg1 != 20003) {
				clsGlobal.HideProgressDialog();
				
				// SuccessFlag 1 opens the replace, keep-both or cancel pop-up. Any other value
				// sends the save at once under the original name.
				if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("1")) {
					ShowFileSaving();
				}
				else {
					dm2107_SaveFileVideoToCloud.Set(new Object[]{
							new Object[]{
									bunArgs.getInt("DeviceId"),
									drSelect.GetData("FilePath"),
									drSelect.GetData("FileName"),
									drSelect.GetData("FileName")
							}
					});
				}
			}
			break;
		case 2111:
			if (msg.arg1 != 20003) {
				clsGlobal.HideProgressDialog();
				
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				
				// Saves under the returned FileNameSave while reading FilePath and FileName from
				// drSelect, so a different row tapped in the meantime would change the source.
				dm2107_SaveFileVideoToCloud.Set(new Object[]{
						new Object[]{
								bunArgs.getInt("DeviceId"),
								drSelect.GetData("FilePath"),
								drSelect.GetData("FileName"),
								dr.GetData("FileNameSave")
						}
				});
			}
			break;	
		default:
			break;
		}
		
		// Every message, handled or not, is then passed to the base class.
		super.HandleMsg(msg);
	}
	
	void Download(clsDataTable.DataRow dr) {
    	ConnectivityManager cm = (ConnectivityManager) clsGlobal.actMain.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
		}
		
		// Without a cloud connection, the file is fetched straight from UrlDownlod plus the row's
		// FilePath into PathDownload under its FileName. With one, it comes through the 2063
		// request and CreateFile writes it.
		if (!clsGlobal.IsConnectedToCloud) {
			// direct download from the camera on the local network
			clsDownloader downloader = new clsDownloader(getActivity(), clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion,
		                clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
			// Listener result -2 posts 7619 for the error toast; no other result leads to any
			// message or user-visible action.
			downloader.SetOnUpdateDataListener(new clsDownloader.AppUpdaterListener() {
				@Override
				public void OnAppUpdate(int iRetUpdate, Object objParam) {
					switch (iRetUpdate) {
					case -2:
						PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
						break;
					case 2:
						File file = new File(clsGlobal.PathDownload + drSelect.GetData("FileName").toString());
						file.exists();
						break;
					default:
						break;
					}
				}
			});

			downloader.GetFileFromServer(UrlDownlod + dr.GetData("FilePath").toString(), clsGlobal.PathDownload + dr.GetData("FileName").toString()); 
		} else {			
			clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Downloading"));
			
			dm2063_GetFileVideo.Set(new Object[]{
					new Object[]{
							bunArgs.getInt("DeviceId"),
							dr.GetData("FilePath"),
							dr.GetData("FileName")
					}
			});
			
			// Timeout of 300000 ms, five minutes. If no 2063 answer has removed message 7616 by
			// then, the progress dialog is hidden and an error toast is shown.
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 300000);
		}
	}

	void Delete(clsDataTable.DataRow dr) {
		// Any button closes the shared confirmation dialog, and only Yes sends the delete. The
		// request uses drSelect rather than the dr argument; the list click has set both to the
		// same row.
		View.OnClickListener onConfirmationClick = new View.OnClickListener() {
			public void onClick (View v) {
				switch (v.getId()) {
				case R.id.pop_up_confirmation_yes:
					dm2064_DeleteFileVideo.Set(new Object[]{
							new Object[]{
									bunArgs.getInt("DeviceId"), 
									drSelect.GetData("FileName")
							}
					});
					break;
				default:
					break;
				}
				clsGlobal.dlgConfirmation.dismiss();
			}
		};
		
		clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00082")), onConfirmationClick);
	}
	
	/**
	 * Writes the bytes into PathDownload under the selected row's FileName, creating the file if
	 * needed and overwriting any earlier content. The stream is closed even if writing fails, and
	 * either exception shows a failure toast.
	 */
	void CreateFile(byte[] btDBFile) {
    	File file;
    	try {
    		file = new File(clsGlobal.PathDownload + drSelect.GetData("FileName").toString());
    		if (!file.exists()) {
    			file.createNewFile();
    		}
    		
    		FileOutputStream fos = new FileOutputStream(file);
    		
    		try {
    			fos.write(btDBFile);
    			fos.flush();
    		} finally {
    			fos.close();
    		}
		} catch (FileNotFoundException e) {
			e.getMessage();
			e.printStackTrace();
			clsGlobal.Toast(clsGlobal.Kamus("Failed"));
		}   catch (IOException e) {
			e.printStackTrace();
			clsGlobal.Toast(clsGlobal.Kamus("Failed"));
		}
    }

	
	void ShowFileSaving() {
		// Opens only if no other pop-up is up. Its three buttons route to OnViewClick, where each
		// one dismisses the dialog.
		if (dlg == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_saving_file);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_saving_file_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Confirmation"));
			
			vw.findViewById(R.id.pop_up_saving_file_btnt_replace).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_saving_file_btnt_keep_both_file).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_saving_file_btnt_cancel).setOnClickListener(onClick);
			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
	
	void ShowFileInfo() {
		if (dlg == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_file_info);
			
			TextView tv = (TextView) vw.findViewById(R.id.pop_up_file_info_txt_title);
			tv.setText(clsGlobal.Kamus("Information"));
			
			tv = (TextView) vw.findViewById(R.id.pop_up_file_info_txt_content);
			// Shows four lines: name, date, size and duration. Size goes through
			// CalculateSizeInByte and duration gets an s suffix, e.g. Duration : 30 s.
			tv.setText(String.format("%s : %s\n%s : %s\n%s : %s\n%s : %s s", 
					clsGlobal.Kamus("Name"), drSelect.GetData("FileName").toString(),
					clsGlobal.Kamus("Date"), drSelect.GetData("DateTimeStr").toString(),
					clsGlobal.Kamus("Size"), clsGlobal.CalculateSizeInByte((Integer) drSelect.GetData("Size")),
					clsGlobal.Kamus("Duration"), (Integer) drSelect.GetData("Duration")));
			
			ImageView img = (ImageView) vw.findViewById(R.id.pop_up_file_info_img_icon);
			img.setImageResource(R.drawable.camera_video);
			
			vw.findViewById(R.id.pop_up_file_info_btnt_ok).setOnClickListener(onClick);;
			
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
	
	public void OnActionBarBack() {
		GoBack();
	}
	
	void GoBack() {
		// go to previous fragment
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType", bunArgs.getString("DeviceType"));
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
	
	/**
	 * Spinner adapter that draws both the closed spinner and its drop-down rows from the same
	 * layout, labelled from liLevel.
	 */
	public class MyAdapter extends ArrayAdapter {	    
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
			// A new view is inflated on every call; convertView is not reused.
			View mySpinner = (View) clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
		
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			
			String text = liLevel.get(position).toString();
			
			main_text.setText(text);
			return mySpinner;
		}
	}
}
