/*
 * Lets the user pick a cloud region from a spinner and then continue to the connection setup
 * screen. The list li holds one-letter keys, MyAdapter turns each key into a country label, and
 * the selection listener passes the matching server address to InitCloudRegion. The Yes button
 * stores false for IsFirstTime and switches to frg_03_init_connection_controller with IsWelcome
 * false.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_select_client_cloud_region extends clsMyFragment
{
	/**
	 * Both the closed spinner and its drop-down rows go through getCustomView, so they show the
	 * same label.
	 */
	public class MyAdapter extends ArrayAdapter<String>
	{
		public MyAdapter(Context ctx, int txtViewResourceId, List<String> objects)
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

		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView)mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";

			// Labels by the key's first letter: A, B and C have labels and any other letter gives
			// an empty row. The key is read from the outer list li.
			switch (li.get(position).charAt(0))
			{
			case 'A':
			{
				text = "中国";
			}
			break;

			case 'B':
			{
				text = "Indonesia";
			}
			break;

			case 'C':
			{
				text = "Malaysia";
			}
			break;
			}

			main_text.setText(text);

			return mySpinner;
		}
	}

	Spinner spn;
	List<String> li = new ArrayList<String>();

	public void onDestroyView ()
	{
		super.onDestroyView();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_select_client_cloud_region, container, false); 

		Parent.findViewById(R.id.select_client_cloud_region_btnt_yes).setOnClickListener(onClick);

		spn = (Spinner)Parent.findViewById(R.id.select_client_cloud_region_spn);
		// Clearing first keeps a recreated view from repeating the entry; only A is added, so the
		// B and C branches are never reached from this list.
		li.clear();
		li.add("A");
		spn.setAdapter(new MyAdapter(getActivity(),R.layout.vw_custom_image_spinner3,li));
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0,
					View arg1,
					int arg2,
					long arg3)
			{
				// Uses the same first-letter scheme as the adapter to choose the server address.
				switch (spn.getSelectedItem().toString().charAt(0))
				{
				case 'A':
				{
					clsGlobal.actMain.InitCloudRegion("http://cloud-cn.example/");
				}
				break;

				case 'B':
				{
					clsGlobal.actMain.InitCloudRegion("http://cloud-id.example/");
				}
				break;

				case 'C':
				{
					clsGlobal.actMain.InitCloudRegion("http://cloud-my.example/");
				}
				break;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{}
		});
		spn.setSelection(0);

		return Parent;
	}

	public void OnViewClick (View v)
	{
		switch (v.getId())
		{
		case R.id.select_client_cloud_region_btnt_yes:
		{
			// The first-run flag is stored as false before moving on to the connection setup.
			clsGlobal.SavePref("IsFirstTime",false);
			clsMyFragment f = new frg_03_init_connection_controller();
			f.bunArgs.putBoolean("IsWelcome",false);
			clsGlobal.ChangeFragment(R.id.frame_1_main,f);
		}
		break;
		}
	}

	public void OnActionBarBack ()
	{
		GoBack();
	}

	void GoBack ()
	{

	}
}
