/*
 * Lists every device whose DeviceType contains "K", grouped by room in an AmazingListView, and
 * lets the user rename one through a pop-up dialog. onCreateView sets Recognize to 0 on each such
 * row of clsGlobal.dtDevice, builds the list and fills it with SearchDevice("K"). Tapping an icon
 * opens the rename dialog, whose Yes button sends an edit request through dm2004_EditDevice. On a
 * Y reply, HandleMsg asks the main activity for the room and device data again. A 7636 message
 * flips Recognize on one device and redraws the list, and OnPushRequestViewId1 filters the list
 * again.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.List;

public class frg_setting_doorlock extends clsMyFragment {

	clsDataManager dm2004_EditDevice;
	clsDataManager dm19_RemoteOther; 

	AmazingListView amzListView;
    CustomAmazingAdapter amzAdapter;
    clsDataTable dtAmazing;

	Dialog dlg;
	Dialog dlg2;
    /**
     * True until the first tap on the name field of the current dialog; Rename sets it back for
     * each new dialog.
     */
    boolean FirstEntry = true;
	EditText etDeviceName;

	String query = "";

	List<Integer> liWizard;

	@Override
	public void onDestroyView(){

		if(dm2004_EditDevice!=null) dm2004_EditDevice.Destroy();
		if(dm19_RemoteOther!=null) dm19_RemoteOther.Destroy();
        // The dialogs are dismissed here so they do not outlive the fragment's view.
        if(dlg!=null) dlg.dismiss();
        if(dlg2!=null) dlg2.dismiss();

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_device, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();

		clsGlobal.TranslateView(ActBarView);

		clsGlobal.actMain.getActionBar().show();

		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView)(ActBarView.findViewById(R.id.action_bar_back_title_txt_title));
		tv.setOnClickListener(onClick);
		tv.setText(clsGlobal.Kamus("Sirene"));

		this.dm2004_EditDevice = new clsDataManager((short)2004);
		this.dm2004_EditDevice.SetOnUpdateDataListener(onUpdateData);

		this.dm19_RemoteOther = new clsDataManager((short)19);
		this.dm19_RemoteOther.SetOnUpdateDataListener(onUpdateData);

		// Each matching device starts at Recognize 0, which RedrawIcon later flips.
		List<clsDataTable.DataRow> lidr = clsGlobal.dtDevice.Select("DeviceType", "K");

		for(int i=0;i<lidr.size();i++){
			clsDataTable.DataRow dr = lidr.get(i);
			dr.SetData("Recognize", 0);
		}

		amzListView = (AmazingListView)Parent.findViewById(R.id.lv_menu_device);

        View vwPin = clsGlobal.Inflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device, amzListView, false);
        amzListView.setPinnedHeaderView(vwPin);

        amzAdapter = new CustomAmazingAdapter();
        dtAmazing = clsGlobal.CreateSpecificDataSchema(1);

        // The third argument is true only when UserId equals "ADMIN", ignoring case. This first
        // schema table is replaced by SearchDevice two steps later.
        amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
        amzListView.setAdapter(amzAdapter);
        amzListView.requestFocus();

        SearchDevice("K");

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
			
			case R.id.action_bar_back_title_btni_back:
			case R.id.action_bar_back_title_txt_back: 
				GoBack();
				break;

            case R.id.pop_up_edit_sirene_et_name:{
                // The first tap after the dialog opens clears the prefilled name; later taps leave
                // the text alone.
                if(FirstEntry){ FirstEntry=!FirstEntry; ((EditText)v).setText(""); }
                break;
            }

			case R.id.pop_up_edit_sirene_btnt_no: {
				if(dlg!=null) dlg.dismiss();
				break;
			}

			case R.id.pop_up_edit_sirene_btnt_yes: {
				if(CekValidDevice()){
					// Rename stored the device id on this button as a tag keyed by the button's
					// own id.
					int DeviceId = (int)v.getTag(v.getId());

					dm2004_EditDevice.UnsetAll();
					// Type and room id are taken from the current device record, so only the name
					// changes.
					dm2004_EditDevice.Set(new Object[]{ DeviceId,
							new Object[]{ clsMgrDevice_s.GetType(DeviceId), etDeviceName.getText().toString(), clsMgrDevice_s.GetRoomId(DeviceId) }
					});

					if(dlg!=null) dlg.dismiss();
				}
				break;
			}

			case R.id.xstate_fl_icon:{
				int DeviceId = (int)v.getTag(v.getId());
				// Payload is one row [DeviceId, 1].
				dm19_RemoteOther.Set(new Object[]{ new Object[]{ DeviceId, 1 } });
				break;
			}
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
			case 2004: {
                // arg1 20003 replies are ignored; a Y flag reloads room and device data, and any
                // other flag shows an error toast.
                if (msg.arg1 != 20003) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    String Res = dt.GetDataRows(0).GetData("SuccessFlag").toString();

                    if (Res.equals("Y")) {
						clsGlobal.actMain.RequestRoomDevice();
                    } else {
                        clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
                    }
                }
                break;
            }
			case 7636:{
				clsDataTable dt = (clsDataTable)msg.obj;
				// Only the first row's DeviceId is used.
				clsDataTable.DataRow dr = dt.GetDataRows(0);
				RedrawIcon((int)dr.GetData("DeviceId"));
				break;
			}
		}
		super.HandleMsg(msg);
	}

    /**
     * Flips Recognize between 0 and 1 for a "K" device: null or 0 becomes 1, anything else becomes
     * 0. After onCreateView sets 0, the first 7636 message gives 1 and the second gives 0 again.
     */
    void RedrawIcon(int DeviceId){
        clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
        if(dr!=null){
            if (dr.GetData("DeviceType").equals("K")){
				if(dr.GetData("Recognize")==null) dr.SetData("Recognize",1);
				else if(dr.GetData("Recognize").equals(0)) dr.SetData("Recognize",1);
				else dr.SetData("Recognize",0);

				if(amzAdapter!=null) amzAdapter.notifyDataSetChanged();
            }
        }
    }

	/**
	 * Opens at most one rename dialog: while dlg is non-null, further taps do nothing.
	 */
	void Rename(int DeviceId) {

		if(dlg==null) {
            FirstEntry = true;

            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edit_sirene);

            etDeviceName = (EditText) vw.findViewById(R.id.pop_up_edit_sirene_et_name);
            etDeviceName.setOnClickListener(onClick);

            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_edit_sirene_txt_title);

            ImageView img = (ImageView) vw.findViewById(R.id.pop_up_edit_sirene_img_icon);
            img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get("K")));

			TextView btnt = (TextView) vw.findViewById(R.id.pop_up_edit_sirene_btnt_yes);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), DeviceId);

            vw.findViewById(R.id.pop_up_edit_sirene_btnt_no).setOnClickListener(onClick);

            tvTitle.setText(clsGlobal.Kamus("Rename"));
            etDeviceName.setText(clsMgrDevice_s.GetName(DeviceId));

            dlg = clsGlobal.ShowCancelableDialog("", vw);
            // Clearing dlg on dismiss is what lets the next Rename open a new dialog.
            dlg.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
	}

	/**
	 * Names must be non-empty and at most 40 characters; a 41-character name shows Err00050 with
	 * 40.
	 */
	boolean CekValidDevice(){
		boolean res = true;

		if(etDeviceName.getText()==null || etDeviceName.getText().toString().equals("")){
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName);
			res = false;
		}
		else if(etDeviceName.getText().toString().length()>40){
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
			clsGlobal.ShowKeyboard(etDeviceName);
			res = false;
		}
		return res;
	}

	/**
	 * Rebuilds the list from a copy of clsGlobal.dtRoom, keeping in each room only the devices
	 * whose DeviceType contains query, ignoring case. The early return covers calls made before
	 * onCreateView has created the adapter.
	 */
	void SearchDevice(String query){

		if(amzAdapter == null) return;

        this.query = query;
        dtAmazing = clsGlobal.dtRoom.Copy();

        for(int i= dtAmazing.Count()-1; i>=0; i--){
            clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
            Object obj = drAmazing.GetData("Device");
            if(obj!=null){
                boolean IsFound = false;
                clsDataTable dt = (clsDataTable)obj;
                // Walking backward keeps DeleteRows from shifting rows that have not been checked
                // yet.
                for(int j=dt.Count()-1; j>=0; j--){
                    if(dt.GetDataRows(j).GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())) IsFound = true;
                    else dt.DeleteRows(j);
                }
                // A room left with no matching device gets a null Device, which is the same as a
                // room that never had one.
                if(!IsFound) drAmazing.SetData("Device", null);
            }
        }

        amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
        amzAdapter.notifyDataSetChanged();
	}

	/**
	 * Filters the list again with the same fixed query, so renamed or reloaded devices show up.
	 */
	@Override
	public void OnPushRequestViewId1() {
		SearchDevice("K");
    }

    @Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack(){
		if(bunArgs.containsKey("frg_main")) clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
		else 								clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);
	}

	/**
	 * Keeps the list as (section title, devices) pairs from clsAmazingData.getAllData and maps
	 * flat list positions onto them by adding up section sizes.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll(){
			return all;
		}

		public void setAll(clsDataTable dt, int ItemCount){
            setAll(dt, ItemCount, false);
        }

		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull){
            this.all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
		}

		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < getAll().size(); i++)
				res += getAll().get(i).second.size();
			return res;
		}

        @Override
        protected void onNextPageRequested(int page) {
        }

        @Override
		public clsDevice getItem(int position) {

            clsDevice device;
            int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
                    device = getAll().get(i).second.get(position - c);
                    return device;
                }
				c += getAll().get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = this.getItem(position);
            FrameLayout flIcon;
            TextView tvName;
            LinearLayout ll;

            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
                ll = (LinearLayout) (res.findViewById(R.id.ll_amazing_row_device_items));

                // These children get their click listeners but no tag yet; the tag is set below
                // before the row is returned.
                for(int i=0;i<device.liId.size();i++) {
                    View v =  clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
                    flIcon = (FrameLayout) (v.findViewById(R.id.xstate_fl_icon));
                    TextView view = (TextView) (v.findViewById(R.id.amazing_row_child_device_txt_name));


					flIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int DeviceId = (int)v.getTag(v.getId());
							Rename(DeviceId);
						}
					});

					// Zero width with weight 1 gives every child the same share of the row.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					v.setLayoutParams(p);
					ll.addView(v);
                }
            }

            ll = (LinearLayout) (res.findViewById(R.id.ll_amazing_row_device_items));
            if(device.liId.size()==0) ll.setVisibility(View.GONE);
            else{

                // Reached for a recycled row that has no children, for example one that last
                // showed an empty liId.
                if(ll.getChildCount()==0){
                    for(int i=0;i<device.liId.size();i++) {
						View v =  clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
						flIcon = (FrameLayout) (v.findViewById(R.id.xstate_fl_icon));
						tvName = (TextView) (v.findViewById(R.id.amazing_row_child_device_txt_name));

						flIcon.setTag(flIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));

						clsMgrDevice_s.DrawIcon((int) device.liId.get(i), v);
						tvName.setText(clsMgrDevice_s.GetName((int) device.liId.get(i)));

						flIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int DeviceId = (int)v.getTag(v.getId());
								Rename(DeviceId);
							}
						});

						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						p.weight = 1;
						v.setLayoutParams(p);
						if(device.liId.get(i).equals(-1)) v.setVisibility(View.INVISIBLE);
						ll.addView(v);
                    }
                }
                else{
                    // Reuses the existing children by index, which relies on liId having at least
                    // as many entries as the row has children.
                    for(int i=0;i<ll.getChildCount();i++) {
						View v =  ll.getChildAt(i);
                        // An id of -1 is kept INVISIBLE rather than GONE, so it still takes its
                        // share of width and the other icons stay aligned.
                        if(device.liId.get(i).equals(-1)) v.setVisibility(View.INVISIBLE);
                        else {
							v.setVisibility(View.VISIBLE);
							flIcon = (FrameLayout) (v.findViewById(R.id.xstate_fl_icon));
							tvName = (TextView) (v.findViewById(R.id.amazing_row_child_device_txt_name));

							flIcon.setTag(flIcon.getId(), device.liId.get(i));
							tvName.setTag(tvName.getId(), device.liId.get(i));

							clsMgrDevice_s.DrawIcon((int) device.liId.get(i), v);
							tvName.setText(clsMgrDevice_s.GetName((int) device.liId.get(i)));
						}
					}
                }
                ll.setVisibility(View.VISIBLE);
            }

            return res;

        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            // Section headers and the pinned header are always hidden, so the rooms show only as
            // grouped rows.
            view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
        }

        @Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}

		@Override
		public int getPositionForSection(int section) {
			if (section < 0) section = 0;
			if (section >= getAll().size()) section = getAll().size() - 1;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (section == i) return c;
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) return i;
				c += getAll().get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			// Titles come from each pair's first value, in list order.
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++)
				res[i] = getAll().get(i).first;
			return res;
		}
	}


}
