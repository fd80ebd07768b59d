/*
 * Builds the help screen. It sets up an action bar with a back control and a title, and fills a
 * table of nine entries, each with a header, an image resource id and a footer, with the texts
 * looked up through Kamus. The table is bound to a list. Tapping an entry's image decodes that
 * image and shows it in a cancelable popup. OnViewClick sends the back controls to GoBack, which
 * returns to the main fragment, and sends the manual button to a web view. OnActionBarBack uses
 * the same GoBack.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_help  extends clsMyFragment{

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent = clsGlobal.Inflate(R.layout.frg_help, container, false);
		
		// getCustomView below returns the view set here. Its texts are translated, and its back
		// icon and back text get the click listener.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView(); 
		clsGlobal.TranslateView(ActBarView);
		
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Help"));
		
		///string list of help function
		clsDataTable dtHelp= new clsDataTable();
		// The Image column holds a drawable resource id as an Integer. The click handler casts it
		// back and passes it through GetImageId.
		dtHelp.AddColumns("Header");
		dtHelp.AddColumns("Image");
		dtHelp.AddColumns("Footer");
		// drNew is reused for each entry. Every row must be filled and then passed to AddRows, or
		// it is not added to the table.
		clsDataTable.DataRow drNew = dtHelp.NewRow();
		// Some header keys are codes and others are English phrases. Both kinds go through the
		// same Kamus lookup.
		drNew.SetData("Header", clsGlobal.Kamus("help00009"));
		drNew.SetData("Image", R.drawable.help_2);
		drNew.SetData("Footer", clsGlobal.Kamus("help00002"));
		dtHelp.AddRows(drNew);
		drNew = dtHelp.NewRow();
		drNew.SetData("Header", clsGlobal.Kamus("Device Menu"));
		drNew.SetData("Image", R.drawable.help_3);
		drNew.SetData("Footer", clsGlobal.Kamus("help00003"));
		dtHelp.AddRows(drNew);
		drNew = dtHelp.NewRow();
		drNew.SetData("Header", clsGlobal.Kamus("Delete Device"));
		drNew.SetData("Image", R.drawable.help3_1);
		drNew.SetData("Footer", clsGlobal.Kamus("help000031"));
		dtHelp.AddRows(drNew);
		drNew = dtHelp.NewRow();
		drNew.SetData("Header", clsGlobal.Kamus("Wizard Menu"));
		drNew.SetData("Image", R.drawable.help_4);
		drNew.SetData("Footer", clsGlobal.Kamus("help00004"));
		dtHelp.AddRows(drNew);
		drNew = dtHelp.NewRow();
		drNew.SetData("Header", clsGlobal.Kamus("Delete Wizard"));
		drNew.SetData("Image", R.drawable.help4_1);
		drNew.SetData("Footer", clsGlobal.Kamus("help000041"));
		dtHelp.AddRows(drNew);
		drNew = dtHelp.NewRow();
		drNew.SetData("Header", clsGlobal.Kamus("User Menu"));
		drNew.SetData("Image", R.drawable.help_5);
		drNew.SetData("Footer", clsGlobal.Kamus("help00005"));
		dtHelp.AddRows(drNew);
		drNew = dtHelp.NewRow();
		drNew.SetData("Header", clsGlobal.Kamus("Delete User"));
		drNew.SetData("Image", R.drawable.help5_1);
		drNew.SetData("Footer", clsGlobal.Kamus("help000051"));
		dtHelp.AddRows(drNew);
		drNew = dtHelp.NewRow();
		drNew.SetData("Header", clsGlobal.Kamus("System Menu"));
		drNew.SetData("Image", R.drawable.help_6);
		drNew.SetData("Footer", clsGlobal.Kamus("help00006"));
		dtHelp.AddRows(drNew);
		drNew = dtHelp.NewRow();
		drNew.SetData("Header", clsGlobal.Kamus("Security Menu"));
		drNew.SetData("Image", R.drawable.help_7);
		drNew.SetData("Footer", clsGlobal.Kamus("help00007"));
		dtHelp.AddRows(drNew);
		
		// The adapter uses these ids for the row layout. help_row_img is also the id the click
		// handler checks.
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.help_row_img);
		ViewIdHolder.add(R.id.help_row_txt_footer);
		ViewIdHolder.add(R.id.help_row_txt_header);

		ListView lv = (ListView) Parent.findViewById(R.id.lv_help);
		clsMyAdapter adapter = new clsMyAdapter(lv, dtHelp , 20001, R.layout.vw_help_row, ViewIdHolder);

		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {

			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter,
					View ItemView, View SubItemView, int Position,
					clsDataTable.DataRow drSelected) {
				// Only taps on the image sub-view open the popup. Taps on the header or footer
				// match no case and do nothing.
				switch(SubItemView.getId())
				{
				case R.id.help_row_img:
					// The tapped view's current width and height are passed as the target size for
					// the decoded bitmap.
					Bitmap bmp = clsGlobal.decodeSampledBitmapFromResource(clsGlobal.actMain.getResources(),
							clsGlobal.GetImageId((Integer)drSelected.GetData("Image")),SubItemView.getWidth(),SubItemView.getHeight());
					View vw = clsGlobal.Inflate(R.layout.vw_pop_up_help);
					ImageView img = (ImageView) vw.findViewById(R.id.pop_up_help_img);
					img.setImageBitmap(bmp);
					// The popup is shown with an empty title and the inflated help view as its
					// content.
					clsGlobal.ShowCancelableDialog("",vw);
					break;
				}
			}

		});

		Parent.findViewById(R.id.help_btnt_get_manual).setOnClickListener(onClick);
		
		return Parent;
	}
	@Override
	public void OnViewClick(View v)
	{
		switch(v.getId())
		{

		// The back text and the back icon both lead to GoBack, as does OnActionBarBack.
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
			
		case R.id.help_btnt_get_manual:

			clsMyFragment f = new frg_web_view();
			// The language id is appended directly to the fixed address, so the manual page
			// depends on the current language. The frg_help flag is also put in the web view's
			// arguments.
			f.bunArgs.putString("Url",("http://docs.smarthome.example/cn/3/1/clientmanual/")+clsGlobal.LanguageId);
			f.bunArgs.putBoolean("frg_help", true);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);	

			break;
		}
	}
	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack()
	{
		// Returns to the main fragment using the three-argument form of ChangeFragment.
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
	}
	
}
