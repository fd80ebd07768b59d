/*
 * Lists files held in cloud storage and lets the user download, delete or view details of each
 * one. Refresh empties the table and sends request 2106, whose reply reaches HandleMsg, which
 * either shows an error text or copies the rows into dtList for the adapter. A download click
 * stores the row in drSelect and sends 2108 with its FileName. The reply arrives as numbered
 * chunks: the first creates the file under PathDownload, and the rest are appended through the
 * shared stream fos until the last chunk closes it. Delete asks for confirmation, sends 2109, and
 * on success refreshes one second later.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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

public class frg_cloud_storage extends clsMyFragment {
    clsDataManager dm2106_ListFileCloud, dm2108_GetFileCloud, dm2109_DeleteFileCloud;
    clsMyAdapter adapter;
    /**
     * Built with the 2106 schema so list replies can be copied straight into it; the adapter reads
     * this table, and Refresh empties it.
     */
    clsDataTable dtList = clsGlobal.CreateSpecificDataSchema(2106);
    ProgressDialog mProgressDialog;
    TextView tvError;
    String UrlDownlod = "";

    /**
     * Open only between the first and last chunk of a download; it is null otherwise, or when the
     * file could not be created, in which case later chunks are dropped.
     */
    FileOutputStream fos;
    // Set when the file could not be made or a chunk not written; the last chunk then tells Failed.
    boolean IsWriteFailed;
    Bitmap bmp;
    Dialog dlg;
    /**
     * Row last clicked in the list; CreateFile, ShowFileInfo and the delete confirmation all read
     * this field, so it must be set before any of them runs.
     */
    clsDataTable.DataRow drSelect;

    @Override
    public void onDestroyView() {
        if (dm2106_ListFileCloud != null) dm2106_ListFileCloud.Destroy();
        if (dm2108_GetFileCloud != null) dm2108_GetFileCloud.Destroy();
        if (dm2109_DeleteFileCloud != null) dm2109_DeleteFileCloud.Destroy();
        if (adapter != null) adapter.Destroy();
        if (dtList != null) dtList.Destroy();
        if (bmp != null) bmp.recycle();
        bmp = null;
        if (dlg != null) dlg.dismiss();
        if (mProgressDialog != null) mProgressDialog.dismiss();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.frg_cloud_storage, container, false);

        //set action bar custom view
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("Cloud Storage"));

        //init data access
        dm2106_ListFileCloud = new clsDataManager((short) 2106);
        dm2106_ListFileCloud.SetOnUpdateDataListener(onUpdateData);

        dm2108_GetFileCloud = new clsDataManager((short) 2108);
        dm2108_GetFileCloud.SetOnUpdateDataListener(onUpdateData);

        dm2109_DeleteFileCloud = new clsDataManager((short) 2109);
        dm2109_DeleteFileCloud.SetOnUpdateDataListener(onUpdateData);

        //init adapter
        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.row_cloud_storage_txt_date_time);
        ViewIdHolder.add(R.id.row_cloud_storage_txt_size_duration);
        ViewIdHolder.add(R.id.row_cloud_storage_img_download);
        ViewIdHolder.add(R.id.row_cloud_storage_img_delete);
        ViewIdHolder.add(R.id.row_cloud_storage_img_icon);
        ViewIdHolder.add(R.id.row_cloud_storage_ll_desc);

        ListView lv = (ListView) Parent.findViewById(R.id.cloud_storage_lv);
        adapter = new clsMyAdapter(lv, dtList, 20000, R.layout.vw_row_cloud_storage, ViewIdHolder);
        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
            @Override
            public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
                // Stored before the switch so the download, delete and info paths all see the
                // clicked row.
                drSelect = drSelected;
                switch (SubItemView.getId()) {
                    case R.id.row_cloud_storage_img_download:
                        // The reply comes back as 2108 messages, one per chunk, handled in
                        // HandleMsg.
                        dm2108_GetFileCloud.Set(new Object[]{new Object[]{drSelected.GetData("FileName")}});
                        break;

                    case R.id.row_cloud_storage_img_delete:
                        Delete(drSelected);
                        break;

                    default:
                        // Any other sub-view, including the row body, opens the details dialog.
                        ShowFileInfo();
                        break;
                }
            }
        });

        tvError = (TextView) Parent.findViewById(R.id.cloud_storage_txt_error);

        Refresh();

        // Prepared here but shown only when the first download chunk arrives; it is not
        // cancelable, so it stays up until the final chunk dismisses it.
        mProgressDialog = new ProgressDialog(clsGlobal.actMain);
        mProgressDialog.setMessage(clsGlobal.Kamus("Downloading"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressNumberFormat(null);

        Parent.findViewById(R.id.cloud_storage_btnt_refresh).setOnClickListener(onClick);
        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_storage_btnt_refresh:
                Refresh();
                break;

            case R.id.action_bar_back_title_btni_back:
            case R.id.action_bar_back_title_txt_back:
                GoBack();
                break;

            case R.id.pop_up_file_info_btnt_ok:
                if (dlg != null) dlg.dismiss();
                break;
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        int WHAT=msg.what;
        switch (WHAT) {
            case 2106:
                // Replies with arg1 20003 are skipped in every case of this handler.
                if (msg.arg1 != 20003) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    if(dt.Count()==0) {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(clsGlobal.Kamus("Err00058"));
                        tvError.setTextColor(clsGlobal.mapColor.get("forecolor"));
                    } else {
                        // A first row whose DataCount is -1 is treated as a failed listing rather
                        // than as data, and the error is shown in red.
                        if(dt.GetDataRows(0).GetData("DataCount").equals(-1)) {
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(clsGlobal.Kamus("Err00059"));
                            tvError.setTextColor(clsGlobal.mapColor.get("red"));
                        } else {
                            tvError.setVisibility(View.GONE);
                            tvError.setText("");
                            // Rows go into dtList, the table the adapter is bound to, and are
                            // sorted on DateTimeStr with flag D before the list is redrawn.
                            dt.CopyTo(dtList);
                            dtList.Sort("DateTimeStr","D");
                            adapter.RefreshDisplay();
                        }
                    }
                }
                break;

            case 2108:
                if (msg.arg1 != 20003) {
                    clsDataTable.DataRow dr=((clsDataTable) msg.obj).GetDataRows(0);
                    // Chunk 1 starts a download: the bar switches to a known maximum of
                    // TotalProgress, and the file is created from this chunk's bytes. Later chunks
                    // only move the bar and append to fos.
                    if(dr.GetData("CurrentProgress").equals(1)){
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setMax((int)dr.GetData("TotalProgress"));
                        mProgressDialog.setProgress((int)dr.GetData("CurrentProgress"));
                        mProgressDialog.show();
                        CreateFile((byte[])dr.GetData("File"));
                    }else{
                        mProgressDialog.setProgress((int)dr.GetData("CurrentProgress"));
                        try {
                            // Skipped when CreateFile failed and left fos null; IsWriteFailed is
                            // already true in that case.
                            if (fos != null) fos.write((byte[])dr.GetData("File"));
                        } catch (IOException e) {
                            IsWriteFailed = true;
                            e.printStackTrace();
                        }
                    }

                    // Checked after the write so the final chunk is stored before the stream
                    // closes. With TotalProgress 3, chunk 1 creates the file, chunk 2 appends, and
                    // chunk 3 appends and then closes. With TotalProgress 1, both branches run on
                    // the same message.
                    if(dr.GetData("CurrentProgress").equals(dr.GetData("TotalProgress"))){
                        mProgressDialog.dismiss();
                        clsGlobal.Toast(clsGlobal.Kamus(IsWriteFailed ? "Failed" : "Success"));
                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                            // Cleared so later chunk writes are skipped until a new download
                            // creates a stream.
                            fos=null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;

            case 2109:
                if (msg.arg1!=20003){
                    // This reply marks success with the string 1; the refresh is posted as message
                    // 7618 one second later instead of running at once.
                    if(((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("1")){
                        PutHandleMessage(clsGlobal.CreateHandleMsg(7618), 1000);
                    }else{
                        clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                    }
                }
                break;

            case 7618:
                Refresh();break;
        }

        super.HandleMsg(msg);
    }

    void Refresh() {
        // The table is emptied and redrawn first, so old rows disappear while request 2106 is
        // pending; the new rows return through HandleMsg.
        dtList.Clear();
        adapter.RefreshDisplay();

        dm2106_ListFileCloud.Set(new Object[0]);
    }

    /**
     * Shows a confirmation dialog. The Yes button sends 2109 with the FileName of drSelect as it
     * is at the moment of pressing, and either button closes the dialog.
     */
    void Delete(clsDataTable.DataRow dr){
        View.OnClickListener onConfirmationClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pop_up_confirmation_yes:
                        dm2109_DeleteFileCloud.Set(new Object[]{new Object[]{drSelect.GetData("FileName")}});
                        break;
                }
                clsGlobal.dlgConfirmation.dismiss();
            }
        };

        clsGlobal.ShowConfirmationDialog(String.format((String) clsGlobal.Kamus("Info00082")), onConfirmationClick);
    }

    /**
     * IsWriteFailed starts true and becomes false only after the file is made and the first chunk
     * written, so any exception leaves it true for the final toast.
     */
    void CreateFile(byte[] btDBFile) {
        IsWriteFailed = true;
        try {
            // The name from the server row is joined to PathDownload, and its canonical path must
            // stay inside that folder. A name whose path resolves elsewhere, such as one starting
            // with ../, throws before anything is written.
            File file = new File(clsGlobal.PathDownload + drSelect.GetData("FileName").toString());
            String basePath = new File(clsGlobal.PathDownload).getCanonicalPath();
            // The trailing separator stops a sibling folder that shares the prefix, such as
            // Download2 beside Download, from passing the check.
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;
            if (!file.getCanonicalPath().startsWith(basePath))
                throw new IOException("Invalid file name");
            // An existing file is removed so the append-mode stream below starts empty instead of
            // adding to an older copy.
            if (file.exists())
                file.delete();

            file.createNewFile();
            // Append mode lets HandleMsg keep adding chunks on this stream, which stays open until
            // the final chunk.
            fos = new FileOutputStream(file, true);
            fos.write(btDBFile);
            IsWriteFailed = false;
        } catch (FileNotFoundException e) {
            e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void ShowFileInfo() {
        // Only one dialog exists at a time: while dlg is set, clicks do nothing. The dismiss
        // listener clears dlg, so the next click builds a fresh dialog for the current row.
        if (dlg == null) {
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_file_info);

            TextView tv = (TextView) vw.findViewById(R.id.pop_up_file_info_txt_title);
            tv.setText(clsGlobal.Kamus("Information"));

            TextView tv1 = (TextView) vw.findViewById(R.id.pop_up_file_info_txt_content);
            // Size is cast to int, so the row must hold an Integer in that column.
            tv1.setText(String.format("%s : %s\n%s : %s\n%s : %s",
                    clsGlobal.Kamus("Name"), drSelect.GetData("FileName").toString(),
                    clsGlobal.Kamus("Date"), drSelect.GetData("DateTimeStr").toString(),
                    clsGlobal.Kamus("Size"), clsGlobal.CalculateSizeInByte((int) drSelect.GetData("Size"))));

            ImageView img = (ImageView) vw.findViewById(R.id.pop_up_file_info_img_icon);
            img.setImageResource(R.drawable.camera_video);

            vw.findViewById(R.id.pop_up_file_info_btnt_ok).setOnClickListener(onClick);

            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }
    @Override
    public void OnActionBarBack(){
        GoBack();
    }
    /**
     * Both the action bar back and the back buttons lead here, to frg_setting.
     */
    void GoBack() {
        clsMyFragment f = new frg_setting();
        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
    }
}
