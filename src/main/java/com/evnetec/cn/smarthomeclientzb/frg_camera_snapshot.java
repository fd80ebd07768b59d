/*
 * Shows the snapshot files stored for one device (the DeviceId argument) in a list, and lets the
 * user take a new snapshot, download one or delete one. Each server request has its own
 * clsDataManager, and every reply comes back through HandleMsg, keyed by the request number in
 * msg.what. A manual snapshot or a successful delete posts message 7618 one second later, which
 * runs Refresh and so reloads the list. A download writes the returned bytes under
 * clsGlobal.PathDownload and then opens an info dialog. drSelect carries the last clicked row from
 * the list callback to the delete confirmation, CreateFile and ShowFileInfo.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class frg_camera_snapshot extends clsMyFragment {

	/**
	 * Built with schema 2065, the same number as the list request, so the rows copied in from a
	 * 2065 reply fit it; the adapter is bound to this table.
	 */
	clsDataTable dtList = clsGlobal.CreateSpecificDataSchema(2065);
	TextView tvTitleList;
	clsMyAdapter adapter;
	
	TextView tvError;

	
	clsDataManager dm2061_SendCameraControl;
	clsDataManager dm2065_ListFileSnapshot;
	clsDataManager dm2066_GetFileSnapshot;
	clsDataManager dm2067_DeleteFileSnapshot;
	clsDataManager dm40_DetailIpCamera;
	

	/**
	 * Set on every row click before Download or Delete runs, and read again when the asynchronous
	 * reply arrives, so it holds the row clicked most recently at that moment.
	 */
	clsDataTable.DataRow drSelect;
	Bitmap bmp;
	/**
	 * Non-null only while the file-info dialog is open; its dismiss listener resets it, so
	 * ShowFileInfo never opens a second copy.
	 */
	Dialog dlg;
	
	String UrlDownlod = "";
	
	public frg_camera_snapshot() {
	}
	
	@Override
	public void onDestroyView() {
		if (dm2061_SendCameraControl != null) dm2061_SendCameraControl.Destroy();
		if (dm2065_ListFileSnapshot != null) dm2065_ListFileSnapshot.Destroy();
		if (dm2066_GetFileSnapshot != null) dm2066_GetFileSnapshot.Destroy();
		if (dm2067_DeleteFileSnapshot != null) dm2067_DeleteFileSnapshot.Destroy();
		if (dm40_DetailIpCamera != null) dm40_DetailIpCamera.Destroy();
		if (adapter != null) adapter.Destroy();
		if (dtList != null) dtList.Destroy();
		// Recycles the preview bitmap and clears the reference so nothing draws from it after the
		// view is gone.
		if (bmp != null) bmp.recycle();
		bmp = null;
		if (dlg != null) dlg.dismiss();
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_camera_snapshot, container,
				false);
		clsGlobal.actMain.getActionBar().setCustomView(
				R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();

		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsMgrDevice_s.GetName(bunArgs.getInt("DeviceId")) + " (" + clsGlobal.Kamus("SnapShot") + ")");
		
		// All managers share the one onUpdateData listener; HandleMsg tells the replies apart by
		// the request number each was built with.
		dm2061_SendCameraControl = new clsDataManager((short) 2061);
		dm2061_SendCameraControl.SetOnUpdateDataListener(onUpdateData);
		dm2065_ListFileSnapshot = new clsDataManager((short) 2065);
		dm2065_ListFileSnapshot.SetOnUpdateDataListener(onUpdateData);
		dm2066_GetFileSnapshot= new clsDataManager((short) 2066);
		dm2066_GetFileSnapshot.SetOnUpdateDataListener(onUpdateData);
		dm2067_DeleteFileSnapshot = new clsDataManager((short) 2067);
		dm2067_DeleteFileSnapshot.SetOnUpdateDataListener(onUpdateData);
		
		dm40_DetailIpCamera = new clsDataManager((short) 40);
		dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);
		
		// Row sub-view ids handed to the adapter; the click switch below acts on all of them
		// except img_upload, which does nothing.
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_camera_snapshot_txt_date_time);
		ViewIdHolder.add(R.id.row_camera_snapshot_txt_size_duration);
		ViewIdHolder.add(R.id.row_camera_snapshot_img_download);
		ViewIdHolder.add(R.id.row_camera_snapshot_img_delete);
		ViewIdHolder.add(R.id.row_camera_snapshot_img_icon);
		ViewIdHolder.add(R.id.row_camera_snapshot_ll_desc);
		ViewIdHolder.add(R.id.row_camera_snapshot_img_upload);
		
		ListView lv = (ListView) Parent.findViewById(R.id.camera_snapshot_lv);
		adapter = new clsMyAdapter(lv, dtList,
				20000, R.layout.vw_row_camera_snapshot, ViewIdHolder);
		
		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
			public void OnListViewItemClick(
					AdapterView<?> DataAdapter,
					View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
					
				drSelect = drSelected;
				
				// A tap on the icon, the description, either text or the download icon starts a
				// download; only the delete icon asks for confirmation.
				switch (SubItemView.getId()) {
				
				case R.id.row_camera_snapshot_img_icon:
				case R.id.row_camera_snapshot_ll_desc:
				case R.id.row_camera_snapshot_txt_date_time:
				case R.id.row_camera_snapshot_txt_size_duration:
				case R.id.row_camera_snapshot_img_download:
					Download(drSelected);
					break;
					
				case R.id.row_camera_snapshot_img_delete:
					Delete(drSelected);
					break;
				}
			}
		});
		
		Parent.findViewById(R.id.camera_snapshot_btnt_manual).setOnClickListener(onClick);
		
		tvTitleList = (TextView) Parent.findViewById(R.id.camera_snapshot_txt_title_list);
		tvError = (TextView) Parent.findViewById(R.id.camera_snapshot_txt_error);
		// Must follow the adapter and tvTitleList assignments, because Refresh uses both.
		Refresh();
		
		// The reply is handled in case 40, which builds UrlDownlod from the IpAddressV4 of the
		// first returned row.
		dm40_DetailIpCamera.Set(new Object[] {new Object[] { bunArgs.getInt("DeviceId")}});
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		
		case R.id.camera_snapshot_btnt_manual:
			// The reply lands in case 2061, which schedules the list reload.
			dm2061_SendCameraControl.Set(new Object[] { new Object[] { bunArgs.getInt("DeviceId") , 2, 0 } });
			break;

		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
			
		// ShowFileInfo wires the dialog's OK button to this same onClick, so it is dispatched
		// here.
		case R.id.pop_up_file_info_btnt_ok:
			if (dlg != null)
				dlg.dismiss();
			break;
		
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		// In every request case, an arg1 of 20003 is left without action; otherwise msg.obj is
		// cast to clsDataTable.
		switch (msg.what) {
		
		case 40 :
			if (msg.arg1 == 20003) {
				
			} else {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				UrlDownlod = String.format("http://%s/get_record.cgi?user=admin&pwd=&path=", dr.GetData("IpAddressV4").toString());
			
			}
			break;
		
		case 2061:
			if (msg.arg1 == 20003) {
				
			} else {
				PutHandleMessage(clsGlobal.CreateHandleMsg(7618), 1000);
			}
			break;
		
		case 2065 :
			if (msg.arg1 == 20003) {
				
			} else {
				clsDataTable dt = (clsDataTable) msg.obj;
				// Three outcomes: an empty table shows Err00058 in forecolor, a first row with
				// DataCount -1 shows Err00059 in red, and anything else fills the list.
				if (dt.Count() == 0) {
					tvError.setVisibility(View.VISIBLE);
					tvError.setText(clsGlobal.Kamus("Err00058"));
					tvError.setTextColor(clsGlobal.mapColor.get("forecolor"));
				
				} else {
					
					if (dt.GetDataRows(0).GetData("DataCount").equals(-1)) {
						tvError.setVisibility(View.VISIBLE);
						tvError.setText(clsGlobal.Kamus("Err00059"));
						tvError.setTextColor(clsGlobal.mapColor.get("red"));
					
					} else {
						tvError.setVisibility(View.GONE);
						tvError.setText("");
						
						dt.CopyTo(dtList);
						// Sorted on DateTimeStr with "D"; the title then shows the row count, for
						// example label00076 followed by "(12)" for twelve rows.
						dtList.Sort("DateTimeStr", "D");
						adapter.RefreshDisplay();
						tvTitleList.setText(String.format("%s (%s)", clsGlobal.Kamus("label00076"), dtList.Count()));
					}
				}
			}
			break;
			
		case 2066 :
			if (msg.arg1 == 20003) {
				
			} else {
				clsGlobal.HideProgressDialog();
				((android.os.Handler) hHandler).removeMessages(7616);
				CreateFile((byte[]) ((clsDataTable) msg.obj).GetDataRows(0).GetData("FileData"));
			}
			break;
			
		case 2067 :
			if (msg.arg1 == 20003) {
				
			} else {
				// Only a SuccessFlag equal to "Y" reloads the list, after one second; any other
				// value shows the Err00020 toast.
				if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
					PutHandleMessage(clsGlobal.CreateHandleMsg(7618), 1000);
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
			}
			break;
			
		// There is no break, so 7616 hides the progress dialog and then falls through to the 7619
		// toast.
		case 7616 :
			clsGlobal.HideProgressDialog();
		case 7619 :
			clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
			break;
			
		case 7618 :
			Refresh();
			break;
		
		}
		// The base class receives every message after the cases above, whether or not one matched.
		super.HandleMsg(msg);
	}
	
	void Refresh() {
		// The title loses its count and the list is emptied until the 2065 reply refills both.
		tvTitleList.setText(clsGlobal.Kamus("label00076"));
		
		dtList.Clear();
		adapter.RefreshDisplay();
		dm2065_ListFileSnapshot.Set(new Object[] { new Object[] { bunArgs.getInt("DeviceId")} });
	}
	
	void Download(clsDataTable.DataRow dr) {
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Downloading"));
		dm2066_GetFileSnapshot.Set(new Object[] { new Object[] { bunArgs.getInt("DeviceId"), dr.GetData("FileName")	} });
		// Posts 7616 five minutes out (5 * 60 * 1000 = 300000 ms); HandleMsg then hides the
		// progress dialog and shows the Err00047 toast.
		PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 5 * 60 * 1000);
	}
	
	void Delete(clsDataTable.DataRow dr) {
		// Only the Yes button sends the delete, using drSelect's FileName; any button closes the
		// shared confirmation dialog.
		View.OnClickListener onConfirmationClick = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.pop_up_confirmation_yes:
					dm2067_DeleteFileSnapshot.Set(new Object[] { new Object[] { bunArgs.getInt("DeviceId"), drSelect.GetData("FileName") } });
					break;
				}
				clsGlobal.dlgConfirmation.dismiss();
			}
		};
		clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00082")), onConfirmationClick);
	}
	
	void CreateFile(byte[] btDBFile) {
		try {

			// The name comes from drSelect at reply time; a name that fails isLocalFileName
			// returns silently, with nothing written and no dialog.
			String fileName = drSelect.GetData("FileName").toString();
			if (!isLocalFileName(fileName))
				return;

			File file = new File(clsGlobal.PathDownload + fileName);
			// The FileOutputStream below truncates an existing file, so downloading the same name
			// again overwrites it.
			if (!file.exists())
				file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			// The finally block closes the stream even when write throws; the IOException is then
			// caught below and ShowFileInfo is skipped.
			try {
				fos.write(btDBFile);
				fos.flush();
			} finally {
				fos.close();
			}
			
			ShowFileInfo();

		} catch (FileNotFoundException e) {
			e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits on both '/' and '\' and rejects a name if any segment equals "..": "a/../b.jpg"
	 * yields a, .., b.jpg and returns false, while "snap..jpg" is one segment and passes.
	 */
	private static boolean isLocalFileName(String name) {
		for (String part : name.split("[/\\\\]")) {
			if (part.equals(".."))
				return false;
		}
		return true;
	}
	
	void Preview() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 3;
		bmp = BitmapFactory.decodeFile(clsGlobal.PathDownload + drSelect.GetData("FileName").toString(), opt);
		View vw = clsGlobal.Inflate(R.layout.vw_pop_up_help);
		ImageView img = (ImageView) vw.findViewById(R.id.pop_up_help_img);
		img.setImageBitmap(bmp);
		clsGlobal.ShowCancelableDialog("", vw);
	}
	
	void ShowFileInfo() {
		// If the dialog is already open, nothing happens, so its text and image keep showing the
		// earlier file.
		if (dlg == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_file_info);
			TextView tv = (TextView) vw.findViewById(R.id.pop_up_file_info_txt_title);
			tv.setText(clsGlobal.Kamus("Information"));
			TextView tv1 = (TextView) vw.findViewById(R.id.pop_up_file_info_txt_content);
			tv1.setText(
					String.format("%s : %s\n%s : %s\n%s : %s",
					clsGlobal.Kamus("Name"), drSelect.GetData("FileName").toString(),
					clsGlobal.Kamus("Date"), drSelect.GetData("DateTimeStr").toString(),
					clsGlobal.Kamus("Size"), clsGlobal.CalculateSizeInByte((Integer) drSelect.GetData("Size"))));
			ImageView img = (ImageView) vw.findViewById(R.id.pop_up_file_info_img_icon);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 3;
			bmp = BitmapFactory.decodeFile(clsGlobal.PathDownload + drSelect.GetData("FileName").toString(), opt);
			img.setImageBitmap(bmp);

			vw.findViewById(R.id.pop_up_file_info_btnt_ok).setOnClickListener(onClick);
			// dlg is assigned here and cleared by the listener below when the dialog closes,
			// whether by OK or by cancel.
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}

	}
		
	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	/**
	 * Goes back to the device menu, passing on DeviceType only; DeviceId is not carried over.
	 */
	void GoBack() {
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType", bunArgs.getString("DeviceType"));
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}

}
