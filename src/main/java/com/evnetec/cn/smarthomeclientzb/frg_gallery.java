/*
 * Lists the snapshot image files found in a folder on external storage, shows the tapped one in a
 * preview, and deletes the previewed file after the user confirms. ReadFolder walks the folder
 * recursively through listFilesForFolder into liFiles. It then builds a table with filename and
 * fullpath columns and binds it to the list through a new adapter. That adapter's item click sets
 * the shared preview, fullpath and pos. The delete handler relies on that state: it removes the
 * file at fullpath, rereads the folder, then clamps pos and previews the row at pos or a default
 * image.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class frg_gallery extends clsMyFragment{

	View Parent = null;
	LinearLayout ll  = null;
	ImageView img_preview=null;
	ImageView img_delete=null;

	clsMyAdapter adapter = null;

	/**
	 * The delete handler clears this list before calling ReadFolder, because listFilesForFolder
	 * only appends to it.
	 */
	List<String> liFiles = new ArrayList<String>();
	ListView lv = null;

	/**
	 * Replaced with a new table on each ReadFolder call.
	 */
	clsDataTable dt = null;

	Dialog dlg;

	/**
	 * -1 means no row is selected. It is set by item clicks and clamped after a delete.
	 */
	int pos=-1;
	/**
	 * Path of the previewed file, or empty before any row is tapped. OnActionBarBack resets it to
	 * empty.
	 */
	String fullpath = "";
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// landscape
		clsGlobal.actMain.setRequestedOrientation(0);

		Parent = clsGlobal.Inflate(R.layout.frg_gallery, container, false);

		img_preview = (ImageView) Parent.findViewById(R.id.gallery_img_preview); 
		img_delete = (ImageView) Parent.findViewById(R.id.gallery_img_delete); 
		lv = (ListView) Parent.findViewById(R.id.gallery_listview);
		img_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens when the list is empty. dt is already set, because ReadFolder
				// runs before onCreateView returns the view.
				if(dt.Count()>0)
				{
					View.OnClickListener onConfirmationClick = new View.OnClickListener(){
						@Override
						public void onClick (View v)
						{
							switch (v.getId())
							{
							case R.id.pop_up_confirmation_yes:
								// A file is deleted only once an item click has set fullpath.
								if(fullpath!="")
								{
									File file = new File(fullpath); 
									file.delete();

									// Without this clear, the files left in the folder would be
									// added to liFiles a second time.
									liFiles.clear();
									ReadFolder();
									
									adapter.notifyDataSetChanged();
									adapter.RefreshDisplay();
									
									// Example: with pos 4 and five files, the delete leaves four
									// rows, so pos becomes 3. Deleting the only file leaves 0
									// rows, so pos becomes -1 and the default image is shown.
									if(pos>adapter.getCount()-1)
									{
										pos=adapter.getCount()-1;
									}
									if(pos<0)
									{
										img_preview.setImageResource(clsGlobal.GetImageId(R.drawable.snapshot_default));
									}
									else
									{
										Bitmap bmp = BitmapFactory.decodeFile(dt.GetDataRows(pos).GetData("fullpath").toString());
										img_preview.setImageBitmap(bmp);
										fullpath=dt.GetDataRows(pos).GetData("fullpath").toString();
									}

								}
								break;
							default:
								break;
							}
							// The dialog is dismissed for every button, after any deletion has
							// run.
							clsGlobal.dlgConfirmation.dismiss();
						}
					};
					clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00046")),onConfirmationClick);
				}

			}
		});
		ReadFolder();

		return Parent;
	}
	/**
	 * Appends file paths to liFiles and never clears it. listFiles() returns null for a path
	 * that is not a readable directory, and such a folder is skipped.
	 */
	public void listFilesForFolder(File folder) {

		// collect the paths of all files, descending into subfolders
		if( folder.listFiles() != null )
		{
			for (File fileEntry : folder.listFiles()) {

				if (fileEntry.isDirectory()) {
					listFilesForFolder(fileEntry);
				} else {
					liFiles.add(fileEntry.getPath());
				}
			}
		}


	}
	@Override
	public void OnActionBarBack() {

		fullpath = "";
		// The presence of the frg_camera key chooses which camera screen to return to. The new
		// fragment gets a copy of these arguments.
		if(bunArgs.containsKey("frg_camera")){
			clsMyFragment f = new frg_camera();
			f.bunArgs = new Bundle(bunArgs);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}
		else
		{
			clsMyFragment f = new frg_camera2();
			f.bunArgs = new Bundle(bunArgs);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);	
		}
	}

	void ReadFolder()
	{
		// The folder is created if it is absent. mkdir creates only the last level of the path.
		File theDir = new File("sdcard/SmartHomeSnapshot");
		if (!theDir.exists()) {
			theDir.mkdir();
		}
		File folder = new File("sdcard/SmartHomeSnapshot");
		listFilesForFolder(folder);
		dt = new clsDataTable();
		dt.AddColumns("filename");
		dt.AddColumns("fullpath");
		for(String s : liFiles)
		{
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("filename", new File(s).getName());
			dr.SetData("fullpath", s);
			dt.AddRows(dr);
		}

		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.gallery_row_image_preview);

		// A new adapter is built on every reread, so the item click listener below is registered
		// again each time.
		adapter = new clsMyAdapter(lv, dt , 20001, R.layout.vw_gallery_row, ViewIdHolder);
		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {

			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter,
					View ItemView, View SubItemView, int Position,
					clsDataTable.DataRow drSelected) {

				Bitmap bmp = BitmapFactory.decodeFile(drSelected.GetData("fullpath").toString());
				img_preview.setImageBitmap(bmp);
				fullpath=drSelected.GetData("fullpath").toString();
				// pos keeps the clicked position so that a later delete can pick a neighbouring
				// row.
				pos=Position;
			}

		});
	}
}
