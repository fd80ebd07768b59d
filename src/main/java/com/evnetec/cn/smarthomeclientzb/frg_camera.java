/*
 * Shows a network camera's live video full-screen in landscape and overlays controls for the
 * household devices and wizards held in the app's global tables. onCreateView builds the pan
 * buttons and a device container in code. InitBubun then creates the data managers and lists and
 * requests the camera details. The reply, handled in HandleMsg under code 40, starts the camera
 * through InitCamera, and the camera library's session results come back as handler messages that
 * either hide the progress view or leave through GoBack. Which device types get an entry in the
 * option menu comes from a per-user preference, edited in a selection dialog against
 * clsGlobal.dtDeviceWizard and saved again in onDestroyView.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the camera's IOTC listener. Of the callbacks, only receiveSessionInfo has a
 * body, and it only posts handler messages, so all view work happens in HandleMsg.
 */
public class frg_camera extends clsMyFragment implements IRegisterIOTCListener {
	
	View Parent;
	
	/**
	 * llDeviceContainer is built in onCreateView rather than taken from the layout, and holds
	 * amzListView2 and amzListView3, only one of which is shown at a time. llOptionMenu receives
	 * one inflated entry per selected device type.
	 */
	LinearLayout llHolder,llDeviceContainer,llOptionMenu,llSnapShot,llMediaLibrary;
	ImageView btniCurtainClose,btniCurtainOpen,btniCurtainPause;
	RelativeLayout rlCamera;
	
	Button btnTop,btnBottom,btnLeft,btnRight;
	
	/**
	 * Display states kept in prevstate: camera with the pan buttons, camera without them, and the
	 * media frame in place of the camera surface.
	 */
	private final int VIEW_CAM_WITH_HOLDER=1;
	private final int VIEW_CAM_NO_HOLDER=2;
	private final int VIEW_MEDIA=3;
	private int prevstate=VIEW_CAM_WITH_HOLDER;
	
	/**
	 * Both stay null until InitCamera runs, which happens only after the camera detail reply. The
	 * mute and snapshot handlers check camera for null first.
	 */
	MyCamera camera;
	Monitor monitor;
	SurfaceView svCamera;
	SurfaceHolder shCamera;
	private int WIDTH = 1280;
	private int HEIGHT = 720;
	
	/**
	 * Filled from the code 40 reply. szUserId and szPassword are the credentials passed to the
	 * camera in InitCamera.
	 */
	private String szUID = "";
	private String szUserId = "";
	private String szPassword = "";
	private String szIpAddress = "";
	
	/**
	 * These serve both as the view ids of the four pan buttons and as the case labels in btnClick.
	 * The same numbers 1, 2, 3 and 6 are the direction bytes those buttons send.
	 */
	private static final int top = 1;
	private static final int bottom = 2;
	private static final int left = 3;
	private static final int right = 6;
	
	/**
	 * bHolderSHow gates the device-type and wizard menus: they open only while the pan buttons are
	 * shown.
	 */
	boolean bHolderSHow=true;
	boolean isSnap=false;
	boolean isLastfromMediaLibrary=false;
	boolean isToMediaLibrary=false;
	
    /**
     * amzListView and its adapter belong to the device selection dialog. amzListView2 lists the
     * devices of one type over the video, and amzListView3 lists wizard templates.
     * dtOriginalDeviceState is the snapshot that the dialog's No button restores.
     */
    AmazingListView amzListView,amzListView2,amzListView3;
    clsDataTable dtAmazing,dtAmazing2,dtAmazing3,dtOriginalDeviceState;
    CustomAmazingAdapter amzAdapter;
    CustomAmazingAdapter2 amzAdapter2;
    CustomAmazingAdapter3 amzAdapter3;

    /**
     * Only one pop-up exists at a time: each dismiss listener clears dlg, and both pop-up builders
     * do nothing while it is set.
     */
    Dialog dlg;
    clsMyAdapter adapterDevice;
	clsDataManager dm16_RemoteAc,dm17_RemoteTv,dm18_RemoteCurtain,dm19_RemoteOther,dm40_DetailIpCamera,dm2010_SendInfraRedCode,dm2031_SendInfraRedAc,dm25_ExecuteSpecificWizard;

	/**
	 * Holds the last device type opened from the option menu. A second tap on the same entry uses
	 * it to close the list, and the dialog's Yes button uses it to refilter.
	 */
	String szTypeBefore="";
	
	/**
	 * isFlip picks the video mode sent in InitCamera. IsAlreadyBack stops GoBack from replacing
	 * the fragment more than once, for example when several failure messages arrive.
	 */
	boolean isFlip=false;
	Matrix m=new Matrix();
	boolean IsAlreadyBack=false;
	
	@Override
	public void onDestroyView() {
		
		// Tear-down runs in the reverse order of InitCamera. The monitor releases the camera, the
		// listener is removed, and channel 0 stops audio, video and the channel itself; then the
		// session is closed and the library uninitialised. All camera steps are skipped when the
		// camera never started.
		if(monitor!=null)
			monitor.deattachCamera();
		if(camera!=null){
		camera.unregisterIOTCListener(this);
        camera.stopListening(0);
        camera.stopShow(0);
        camera.stop(0);
        camera.disconnect();

        camera=null;
        Camera.uninit();
		}
 
        // Saves every device marked 1 in dtDeviceWizard as "id,id'_'/", so ids 5 and 9 give
        // "5,5'_'/9,9'_'/". InitBubun splits on "'_'/" and reads the part before the comma, so
        // only the first id of each pair is used. An empty string is saved when nothing is marked.
        String s="";
		clsDataTable.DataRow dr;
        for(int i=0;i<clsGlobal.dtDeviceWizard.Count();i++){
        	dr=clsGlobal.dtDeviceWizard.GetDataRows(i);
        	if(((Integer)dr.GetData("DeviceState")==1)){
        		s+=dr.GetData("DeviceId").toString()+","+dr.GetData("DeviceId").toString()+"'_'"+"/";
        	}
        }
		clsGlobal.SavePrefPerUser("CameraSetDevice", s);
		
		// Each manager and table is released only if it was created. adapterDevice and the
		// dialog's tables exist only after the selection dialog has been opened.
		if(dm16_RemoteAc!=null)dm16_RemoteAc.Destroy();
		if(dm17_RemoteTv!=null)dm17_RemoteTv.Destroy();
		if(dm18_RemoteCurtain!=null)dm18_RemoteCurtain.Destroy();
		if(dm19_RemoteOther!=null)dm19_RemoteOther.Destroy();
		if(dm40_DetailIpCamera!=null)dm40_DetailIpCamera.Destroy();
		if(adapterDevice!=null)adapterDevice.Destroy();
		if(dm25_ExecuteSpecificWizard!=null)dm25_ExecuteSpecificWizard.Destroy();
	    if(dtAmazing!=null)dtAmazing.Destroy();
	    if(dtAmazing2!=null)dtAmazing2.Destroy();
	    if(dtAmazing3!=null)dtAmazing3.Destroy();
	    if(dtOriginalDeviceState!=null)dtOriginalDeviceState.Destroy();
	    if(dm2010_SendInfraRedCode!=null)dm2010_SendInfraRedCode.Destroy();
	    if(dm2031_SendInfraRedAc!=null)dm2031_SendInfraRedAc.Destroy();

		if(dlg!=null)
			dlg.dismiss();
		dlg=null;
		
		// Requests portrait for the screens that follow, since onCreateView forced landscape.
		clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// isToMediaLibrary is cleared because every new view starts on the camera; only the media
		// button sets it again.
		isToMediaLibrary=false;
		clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreateView(inflater, container, savedInstanceState);
		Parent = clsGlobal.Inflate(R.layout.frg_camera, container, false);
		
		rlCamera=(RelativeLayout) Parent.findViewById(R.id.rlCamera);
		
		// The four pan buttons are created in code, and getLayoutParams pins each one to the
		// middle of one edge of rlCamera. bringToFront keeps them above the views the layout
		// already placed there.
		btnTop = new Button(getActivity());
        btnTop.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP));
        rlCamera.addView(btnTop);
        btnTop.bringToFront();
        
        btnBottom = new Button(getActivity());
        btnBottom.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM));
        rlCamera.addView(btnBottom);
        btnBottom.bringToFront();
        
        btnRight = new Button(getActivity());
        btnRight.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT));
        rlCamera.addView(btnRight);
        btnRight.bringToFront();
        
        btnLeft = new Button(getActivity());
        btnLeft.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT));
        rlCamera.addView(btnLeft);
        btnLeft.bringToFront();
        
        llDeviceContainer=new LinearLayout(getActivity());
        llDeviceContainer.setOrientation(LinearLayout.VERTICAL);
        
        // fill the space between the four pan buttons (their ids are set in InitCamera)
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE,bottom);
        layoutParams.addRule(RelativeLayout.BELOW,top);
        layoutParams.addRule(RelativeLayout.LEFT_OF,right);
        layoutParams.addRule(RelativeLayout.RIGHT_OF,left);
        llDeviceContainer.setLayoutParams(layoutParams);
        
        rlCamera.addView(llDeviceContainer);
        // The container starts empty; InitBubun adds both lists to it and hides it until a menu
        // opens it.
        llDeviceContainer.setId(99);
        
        // FindView must run before SetListener, which attaches listeners to the views FindView
        // looks up and to the llDeviceContainer created above.
        FindView(Parent);
        SetListener();
        
        framelayout = ((FrameLayout)Parent.findViewById(R.id.camera_frame));
        
        // The checkbox starts checked, matching isMute true. InitCamera never starts listening, so
        // audio stays off until the user unchecks it.
        chkMute=(CheckBox)Parent.findViewById(R.id.camera_chk_mute);
        chkMute.setChecked(true);

		// InitBubun runs last because it needs llOptionMenu and llDeviceContainer in place. It
		// also sends the request whose reply starts the camera.
		InitBubun(Parent);
		
		return Parent;
		
	}

	/**
	 * The listener is registered and the monitor attached before connect, so this connection's
	 * session results reach receiveSessionInfo. Camera.init runs before connect, and channel 0 is
	 * started with szUserId and the stored password before startShow.
	 */
	void InitCamera(String UID){

		camera = new MyCamera("Camera",UID," ",szPassword);
		camera.registerIOTCListener(this);
		
		monitor = (Monitor) Parent.findViewById(R.id.monitor);
		monitor.attachCamera(camera, 0);
		monitor.setFixXY(true);

		// The library is initialised here and uninitialised in onDestroyView; the two calls are
		// paired per camera session.
		Camera.init();
		camera.connect(camera.getUID());
		camera.start(0, szUserId, camera.getPassword());
		camera.startShow(0, true);
		
		// 880: video mode request, mode 3 when the image is to be flipped, 0 otherwise
		if(isFlip){
			camera.sendIOCtrl(0, 880,AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)3));			
		}else{
			camera.sendIOCtrl(0, 880,AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)0));			
		}
		
		// Until these ids are set, the buttons carry no id and clicks match no case in btnClick.
		btnTop.setId(top);
		btnBottom.setId(bottom);
		btnRight.setId(right);
		btnLeft.setId(left);
		
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, final int resultCode) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Only posts messages. Results 3 and 6 post 7647; results 4, 5 and 7 post 7646; result 2
		// posts 7645; any value without a case posts nothing.
		switch (resultCode) {
		case 8:
			PutHandleMessage(clsGlobal.CreateHandleMsg(7644));
			
		case 2:
			PutHandleMessage(clsGlobal.CreateHandleMsg(7645));
			break;
			
		case 3:
		case 6:
			PutHandleMessage(clsGlobal.CreateHandleMsg(7647));
			break;
		case 4:
		case 5:
		case 7:
			PutHandleMessage(clsGlobal.CreateHandleMsg(7646));
			break;
		default:
			break;			
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

	}

	@Override
	public void HandleMsg(Message msg) {
		clsDataTable.DataRow dr;
		switch (msg.what) {
			
		case 7644:
			
			GoBack();
			clsGlobal.Toast(clsGlobal.Kamus("Info00055"));
			
			break;
			
		case 7646:
		
			GoBack();
			clsGlobal.Toast(clsGlobal.Kamus("Info00057"));
			
			break;
			
		case 7647:
			
			GoBack();
			clsGlobal.Toast(clsGlobal.Kamus("Err00049"));
			
			break;
			
		case 7645:
			
			Parent.findViewById(R.id.camera_progress).setVisibility(View.GONE);
			
			break;
			
		case 7620:
			GoBack();
			break;
			
		case 18:
		case 19:
			// Replies whose arg1 is 20003 are ignored. Otherwise the first row's SuccessFlag
			// decides, and only "B" shows the information dialog.
			if(msg.arg1!=20003){
				if(((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("B")){
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
				}
			}
			break;
			
		case 40:
			if(msg.arg1!=20003){
				dr=((clsDataTable)msg.obj).GetDataRows(0);

				// The UID is upper-cased, the user id and address are lower-cased and the password
				// is used as stored. IpCamPosition 2 turns on the flipped video mode that InitCamera
				// sends.
				szUID=dr.GetData("UID").toString().toUpperCase();
				szUserId=dr.GetData("IpCamUserId").toString().toLowerCase();
				szPassword=dr.GetData("IpCamPassword").toString();
				szIpAddress=dr.GetData("IpAddressV4").toString().toLowerCase();

				isFlip=((Integer)dr.GetData("IpCamPosition")==2);
				// This is the one place the camera starts: InitCamera runs only from this reply,
				// which InitBubun requests last.
				InitCamera(szUID);
				
			}
			break;
			
		case 2050:
			
			if(msg.arg1!=20003){
				
				dr=((clsDataTable)msg.obj).GetDataRows(0);
				// A SuccessFlag of Y is silent, N shows a toast, B opens the information dialog,
				// and any other flag is ignored.
				if(!dr.GetData("SuccessFlag").equals("Y")){
					if(dr.GetData("SuccessFlag").equals("N")){
						clsGlobal.Toast(clsGlobal.Kamus("Info00002"));
					}else if(dr.GetData("SuccessFlag").equals("B")){
						clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Looks up layout views only; the pan buttons and llDeviceContainer are made in code.
	 */
	public void FindView(View Parent){
		llHolder=(LinearLayout)Parent.findViewById(R.id.camera_ll_holder);
		llOptionMenu=(LinearLayout)Parent.findViewById(R.id.llOptionMenu);
		svCamera=(SurfaceView)Parent.findViewById(R.id.svCamera);
		llSnapShot=(LinearLayout)Parent.findViewById(R.id.camera_ll_capture);
		llMediaLibrary=(LinearLayout)Parent.findViewById(R.id.camera_ll_media);
	}
	
	/**
	 * Both the row layouts and their inner buttons get the shared onClick, which is why
	 * OnViewClick lists their ids together in one case. The pan buttons use btnClick instead and
	 * get their drawables here.
	 */
	public void SetListener(){
		btnTop.setOnClickListener(btnClick);
		btnBottom.setOnClickListener(btnClick);
		btnLeft.setOnClickListener(btnClick);
		btnRight.setOnClickListener(btnClick);
		
		btnTop.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_camera_top));
		btnBottom.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_camera_bottom));
		btnLeft.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_camera_left));
		btnRight.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_camera_right));
		
		llHolder.setOnClickListener(onClick);
		llDeviceContainer.setOnClickListener(onClick);
		llSnapShot.setOnClickListener(onClick);
		llMediaLibrary.setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_holder).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_capture).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_capture).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_media).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_media).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_set_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_set_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_wizard).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_wizard).setOnClickListener(onClick);
		Parent.findViewById(R.id.btnBack).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_chk_mute).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_mute).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_txt_mute).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_rotate).setOnClickListener(onClick);
	}

	/**
	 * Builds a one-column table keyed on DeviceType, so Find on a type shows whether it is already
	 * listed and each type appears once.
	 */
	public clsDataTable CreateSchemaData(){
		clsDataTable dtData=new clsDataTable();
		dtData.AddColumns("DeviceType");
		dtData.SetPrimaryKey("DeviceType");
		
		return dtData;
	}
	
	/**
	 * Inserts one option entry per type at index i+4, after the first four children of
	 * llOptionMenu, in table order. llOptionMenu must already hold at least four children, or
	 * addView rejects the index. Each entry is tagged with its type, which ClearDeviceMenu later
	 * reads. An empty table only hides the device container.
	 */
	public void AddDeviceMenu(clsDataTable dtData){
		
		String szType;
		
		if(dtData.Count()==0)
			llDeviceContainer.setVisibility(View.INVISIBLE);

		for(int i=0;i<dtData.Count();i++){
			
			szType=(String)dtData.GetDataRows(i).GetData("DeviceType");
			
			View vDeviceMenu=clsGlobal.Inflate(R.layout.vw_camera_device_menu, null,false);
			
			ImageView iv=(ImageView)vDeviceMenu.findViewById(R.id.imageview);
			TextView tv=(TextView)vDeviceMenu.findViewById(R.id.textview);
			
			iv.setImageResource(clsMgrDevice_s.GetIcon(szType+"Cam"));
			tv.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(szType)));
			
			vDeviceMenu.setTag(szType);
			llOptionMenu.addView(vDeviceMenu,i+4);
			// Works only while the pan buttons are shown. Tapping the entry whose list is already
			// open closes the container. Any other tap refilters amzListView2 to that type and
			// switches the container to it, hiding the wizard list.
			vDeviceMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(bHolderSHow){
						String szType=(String)v.getTag();
						  
						if(llDeviceContainer.getVisibility()==View.VISIBLE && amzListView2.getVisibility()==View.VISIBLE && szType.equals(szTypeBefore)){
							llDeviceContainer.setVisibility(View.INVISIBLE);
						}else{
							szTypeBefore=szType;
							SearchDevice2(szType);
							amzAdapter2.notifyDataSetChanged();
							
							llDeviceContainer.setVisibility(View.VISIBLE);
							amzListView2.setVisibility(View.VISIBLE);
							amzListView3.setVisibility(View.GONE);
						}

					}
				}
			});
		}
		
		
	}
	
	/**
	 * Walks backward so that removing a child does not shift the children still to be visited;
	 * child 0 is never examined. Untagged children are kept. A tagged child is removed when the
	 * first letter of its tag is one of the listed type letters.
	 */
	public void ClearDeviceMenu(){
		for(int i=llOptionMenu.getChildCount()-1;i>0;i--){
			View v=llOptionMenu.getChildAt(i);
			Object objTag=v.getTag();
			if(objTag==null)
				continue;
			switch (((String)v.getTag()).charAt(0)) {
			case 'A':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
			case 'H':
			case 'L':
			case 'P':
			case 'S':
			case 'T':
			case 'V':
			case 'W':
			case 'X':
				llOptionMenu.removeView(v);
			default:
				break;
			}
		}
	}
	
	/**
	 * Reads the device id that the adapter stored under the clicked view's own id. If that
	 * device's state in clsGlobal.dtDevice is 3, a 0 command is sent to the curtain manager before
	 * the pop-up opens. Each of the three buttons carries the same device id under its own id;
	 * OnViewClick reads it back and sends 1 for open, 2 for pause and 0 for close.
	 */
	void ShowCurtainPopUp(View v){
		if(dlg==null){
			
			int DeviceId=(Integer)v.getTag(v.getId());

			if(clsMgrDevice_s.GetState(DeviceId,clsGlobal.dtDevice)==3)
				dm18_RemoteCurtain.Set(new Object[][] { new Object[] {DeviceId,0} });
			
			View vw=clsGlobal.Inflate(R.layout.vw_pop_up_curtain);
			TextView tvTitle=(TextView)vw.findViewById(R.id.pop_up_curtain_txt_title);
			tvTitle.setText(clsMgrDevice_s.GetName(DeviceId));
			
			btniCurtainOpen=(ImageView)vw.findViewById(R.id.pop_up_curtain_open);
			btniCurtainOpen.setOnClickListener(onClick);
			btniCurtainOpen.setTag(btniCurtainOpen.getId(), DeviceId);
			btniCurtainClose=(ImageView)vw.findViewById(R.id.pop_up_curtain_close);
			btniCurtainClose.setOnClickListener(onClick);
			btniCurtainClose.setTag(btniCurtainClose.getId(), DeviceId);
			btniCurtainPause=(ImageView)vw.findViewById(R.id.pop_up_curtain_pause);
			btniCurtainPause.setOnClickListener(onClick);
			btniCurtainPause.setTag(btniCurtainPause.getId(), DeviceId);
			
				// The dialog is cancelable, and the dismiss listener frees dlg so that the next
				// tap can open a pop-up again.
				dlg=clsGlobal.ShowCancelableDialog("", vw);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						dlg=null;
					}
				});
			
		}
	}

	FrameLayout framelayout;
	
	/**
	 * isMute mirrors chkMute. True stops the audio listener on channel 0, and false starts it.
	 */
	private boolean isMute=true;
	CheckBox chkMute;

	// 4097: PTZ command, the first byte is the direction
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Each direction sends one PTZ command on channel 0. Only the first byte changes: 1,
			// 2, 3 or 6, the same as the button id. The second byte is 8 and the rest are 0.
			switch (v.getId()) {
			case top:
				camera.sendIOCtrl(0, 4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 1,
								(byte) 8, (byte) 0, (byte) 0, (byte) 0,
								(byte) 0));
				break;
			case bottom:
				camera.sendIOCtrl(0, 4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 2,
								(byte) 8, (byte) 0, (byte) 0, (byte) 0,
								(byte) 0));
				break;
			case left:
				camera.sendIOCtrl(0, 4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3,
								(byte) 8, (byte) 0, (byte) 0, (byte) 0,
								(byte) 0));
				break;
			case right:
				camera.sendIOCtrl(0, 4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6,
								(byte) 8, (byte) 0, (byte) 0, (byte) 0,
								(byte) 0));
				break;
			}
		}
	};
	

	
	  public void saveBitmap(Bitmap bitmap) {
	        Calendar cal = Calendar.getInstance();
		    // The name joins the date text, a space, and the hour, minute and millisecond as plain
		    // unpadded numbers. For example, 9:05 with 42 ms appends 9, 5 and 42, giving "9542"
		    // and a file named "Snap" plus the date, a space, "9542" and ".png".
		    String szDateTime=clsGlobal.DateConverter(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE))+" "+cal.get(Calendar.HOUR_OF_DAY)+cal.get(Calendar.MINUTE)+cal.get(Calendar.MILLISECOND);
	    	File theDir = new File("sdcard/SmartHomeSnapshot");
	    	if (!theDir.exists()){
	    		// mkdir creates only the last folder level and returns false, without throwing, if
	    		// it cannot.
	    		theDir.mkdir();
			}
	    	File imagePath = new File("sdcard/SmartHomeSnapshot/Snap"+szDateTime+".png");
	    	if(!imagePath.exists()){
	    		try {
					imagePath.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    	}
	    	 FileOutputStream fos;
	    	try {
	       		 fos = new FileOutputStream(imagePath);
	       		 try {
	       			 // PNG is lossless, so the quality value 100 has no effect. The stream is
	       			 // closed in finally even when compress or flush throws, and write failures
	       			 // are only logged.
	       			 bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	       			 fos.flush();
	       		 } finally {
	       			 fos.close();
	       		 }
	    	}catch(FileNotFoundException e){
	    		Log.e("GREC",e.getMessage(),e);
	    	}catch(IOException e){
	    		Log.e("GREC",e.getMessage(),e);
	    	}
	    }
	  
	/**
	 * Keeps prevstate as the last requested state, and the swap between surface and media frame
	 * depends on it. Leaving VIEW_MEDIA brings svCamera back and hides the frame. Entering
	 * VIEW_MEDIA from either camera state hides the pan buttons, the device container and the
	 * surface, and shows the frame. A repeated VIEW_MEDIA changes no views.
	 */
	public void ShowOrHideHolder(int show){
		switch (show) {
		case VIEW_CAM_WITH_HOLDER:
			bHolderSHow=true;
			btnTop.setVisibility(View.VISIBLE);
			btnBottom.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			if(prevstate ==VIEW_MEDIA ){
				svCamera.setVisibility(View.VISIBLE);
				framelayout.setVisibility(View.GONE);
			}
			break;
		case VIEW_CAM_NO_HOLDER:
			bHolderSHow=false;
			btnTop.setVisibility(View.INVISIBLE);
			btnBottom.setVisibility(View.INVISIBLE);
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
			if(prevstate ==VIEW_MEDIA ){
				svCamera.setVisibility(View.VISIBLE);
				framelayout.setVisibility(View.GONE);
			}
			break;
			
		case VIEW_MEDIA:
			bHolderSHow=false;
			if((prevstate==VIEW_CAM_NO_HOLDER||prevstate==VIEW_CAM_WITH_HOLDER)){

				btnTop.setVisibility(View.INVISIBLE);
				btnBottom.setVisibility(View.INVISIBLE);
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
				llDeviceContainer.setVisibility(View.INVISIBLE);
				
				svCamera.setVisibility(View.INVISIBLE);
				framelayout.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		prevstate = show;
	}
	
	/**
	 * Combines a centring rule and an edge rule on a wrap-content size. For example,
	 * CENTER_HORIZONTAL with ALIGN_PARENT_TOP puts a button at the middle of the top edge.
	 */
	private RelativeLayout.LayoutParams getLayoutParams(int Position,int Align) {
	    RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams.addRule(Position);
	    layoutParams.addRule(Align);
	    return layoutParams;
	  }

	void InitBubun(View Parent){
		m.preScale(-1, -1);
        // Every manager reports through the same onUpdateData listener. The manager named 25 is
        // created with code 2050, the code HandleMsg handles for wizard runs.
        dm16_RemoteAc=new clsDataManager((short)16);
        dm16_RemoteAc.SetOnUpdateDataListener(onUpdateData);
		dm17_RemoteTv=new clsDataManager((short)17);
		dm17_RemoteTv.SetOnUpdateDataListener(onUpdateData);
		dm18_RemoteCurtain=new clsDataManager((short)18);
		dm18_RemoteCurtain.SetOnUpdateDataListener(onUpdateData);
		dm19_RemoteOther=new clsDataManager((short)19);
		dm19_RemoteOther.SetOnUpdateDataListener(onUpdateData);
        dm40_DetailIpCamera=new clsDataManager((short)40);
        dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);
		dm25_ExecuteSpecificWizard=new clsDataManager((short)2050);
	    dm25_ExecuteSpecificWizard.SetOnUpdateDataListener(onUpdateData);
	    dm2010_SendInfraRedCode=new clsDataManager((short)2010);
 		dm2010_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
 		dm2031_SendInfraRedAc=new clsDataManager((short)2031);
 		dm2031_SendInfraRedAc.SetOnUpdateDataListener(onUpdateData);
        Parent.findViewById(R.id.camera_btni_set_device).setOnClickListener(onClick);
        
        // The wizard device table is rebuilt from a copy of dtDevice with every state reset to 2.
        // The saved "CameraSetDevice" preference then marks its devices 1 and collects their types
        // for the option menu. Saved ids no longer found in the copy are skipped.
        clsGlobal.dtDeviceWizard=clsGlobal.dtDevice.Copy();
        clsMgrDevice_s.ResetState(clsGlobal.dtDeviceWizard,2);
        
        clsDataTable dtData=CreateSchemaData();
        String sR=(String)clsGlobal.GetPrefPerUser("CameraSetDevice", "");
        if(!sR.equals("")){
        	String[]  s=sR.split("'_'/");
        	for(String s1:s){
        		// Takes the first id of each "id,id" pair. The string "5,5'_'/" splits into the
        		// single piece "5,5", because String.split drops trailing empty pieces.
        		int DeviceId=Integer.valueOf(s1.split(",")[0]);
        		
        		clsDataTable.DataRow drSetDevice=clsGlobal.dtDeviceWizard.Find(DeviceId);
        		if(drSetDevice!=null){
        			drSetDevice.SetData("DeviceState", 1);
        			if(dtData.Find(drSetDevice.GetData("DeviceType"))==null){
        				clsDataTable.DataRow drData=dtData.NewRow();
        				
        				drData.SetData("DeviceType",drSetDevice.GetData("DeviceType"));
        				
        				dtData.AddRows(drData);
        			}
        		}
        		
        	}
        }

        AddDeviceMenu(dtData);
        

		// The overlay list starts filtered to type "L". SearchDevice2 does nothing until
		// amzAdapter2 exists, so the adapter is created first.
		amzListView2 = new AmazingListView(clsGlobal.actMain);
        
        amzListView2.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_camera, amzListView2, false));
        amzAdapter2 = new CustomAmazingAdapter2();
        dtAmazing2=clsGlobal.CreateSpecificDataSchema(1);
        // The overlay list puts clsGlobal.AmazingItemPerRow devices in each row, while the dialog
        // list uses one per row.
        amzAdapter2.setAll(dtAmazing2, clsGlobal.AmazingItemPerRow,false);
        amzListView2.setAdapter(amzAdapter2);
        amzListView2.requestFocus();
        SearchDevice2("L");

        amzListView3 = new AmazingListView(clsGlobal.actMain);
        amzAdapter3 = new CustomAmazingAdapter3();
        dtAmazing3=clsGlobal.CreateSpecificDataSchema(994);
        // The wizard list has a single group row that holds the whole clsGlobal.dtTemplate under
        // "Wizard"; CustomAmazingAdapter3 hides its headers.
        clsDataTable.DataRow dr=dtAmazing3.NewRow();
        dr.SetData("PrimaryKey", 1);
        dr.SetData("WizardGroupId", 1);
        dr.SetData("WizardGroupType","H" );
        dr.SetData("WizardGroupName", "Wizard");
        dr.SetData("Wizard",clsGlobal.dtTemplate);
        dtAmazing3.AddRows(dr);
        amzAdapter3.setAll(dtAmazing3, clsGlobal.AmazingItemPerRow);
        amzListView3.setAdapter(amzAdapter3);
        amzListView3.requestFocus();

        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        amzListView2.setLayoutParams(layoutParams);
        llDeviceContainer.addView(amzListView2);
        amzListView3.setLayoutParams(layoutParams);
        llDeviceContainer.addView(amzListView3);
        
        // Both lists sit in the container, which stays hidden until an option entry or the wizard
        // button opens it. The camera detail request goes out last, using the DeviceId passed in
        // bunArgs.
        llDeviceContainer.setVisibility(View.INVISIBLE);
        dm40_DetailIpCamera.Set(new Object[][] { new Object[] {bunArgs.getInt("DeviceId")} });
		
	}
	
	/**
	 * Builds the device selection dialog each time it opens. The list of device types on one side
	 * filters the device list through SearchDevice, starting with "L". dtOriginalDeviceState is
	 * copied from dtDeviceWizard before the dialog shows, so No can undo checkbox changes made
	 * while it is open.
	 */
	void SelectDevice(){
		if (dlg==null){
			
			View vwPopupDevice=clsGlobal.Inflate(R.layout.vw_pop_up_select_device_wizard);
			TextView tvTitle=(TextView)vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Wizard Device State"));
			
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_yes).setOnClickListener(onClick);
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_no).setOnClickListener(onClick);
			
			List<Integer> listIdHolder=new ArrayList<Integer>();
			listIdHolder.add(R.id.pop_up_select_device_wizard_list1_row_img_icon);
			ListView lv=(ListView)vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list1);
			adapterDevice = new clsMyAdapter(lv,clsGlobal.dtDeviceTypeList,20001,R.layout.vw_pop_up_select_device_wizard_list_room_row, listIdHolder);
			adapterDevice.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {

				@Override
				public void OnListViewItemClick(AdapterView<?> DataAdapter,
						View ItemView, View SubItemView, int Position,
						clsDataTable.DataRow drSelected) {
					
					// Only a tap on the type icon changes the filter; taps elsewhere in the row
					// are ignored.
					switch (SubItemView.getId()) {

					case R.id.pop_up_select_device_wizard_list1_row_img_icon:
						
						SearchDevice(drSelected.GetData("DeviceType").toString());
						
						break;
					}
				}
			});
			
	        amzListView = (AmazingListView)vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list2);
	        
	        amzListView.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk2, amzListView, false));
	        amzAdapter = new CustomAmazingAdapter();
	        dtAmazing=clsGlobal.CreateSpecificDataSchema(1);
	        amzAdapter.setAll(dtAmazing, 1,false);
	        amzListView.setAdapter(amzAdapter);
	        amzListView.requestFocus();
	        SearchDevice("L");

	        dtOriginalDeviceState=clsGlobal.dtDeviceWizard.Copy();
	        dlg=clsGlobal.ShowCancelableDialog("", vwPopupDevice,false);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						dlg=null;
					}
				});
			
		}

	}
	
	/**
	 * Removes the old type entries and rebuilds them from every device marked 1 in dtDeviceWizard,
	 * one entry per type in table order. The Find check skips a type already added, so two
	 * selected devices of one type give a single entry.
	 */
	void InsertDeviceMenu(){
		ClearDeviceMenu();
		clsDataTable dtData=CreateSchemaData();
		clsDataTable.DataRow dr;
		
		for(int i=0;i<clsGlobal.dtDeviceWizard.Count();i++){
			dr=clsGlobal.dtDeviceWizard.GetDataRows(i);
			if(dtData.Find(dr.GetData("DeviceType"))==null){
				if(dr.GetData("DeviceState").equals(1)){
					clsDataTable.DataRow drData=dtData.NewRow();
					drData.SetData("DeviceType",dr.GetData("DeviceType"));				
					dtData.AddRows(drData);
				}
			}
		}
		
		AddDeviceMenu(dtData);
	}
	
	/**
	 * Rebuilds dtAmazing from a copy of the room table and filters each room's nested device
	 * table, walking rows backward so DeleteRows does not shift rows still to be checked. Query
	 * "S" keeps types starting with E, P or S. Any other query keeps types that contain it,
	 * ignoring case, so "l" and "L" match alike. Devices in state 3 are dropped either way, and a
	 * room left with none gets a null Device before setAll runs with IncludeSubNull false.
	 */
	void SearchDevice(String query){
		if(amzAdapter!=null){
			dtAmazing=clsGlobal.dtRoom.Copy();
			Object obj;
			clsDataTable dt;
			clsDataTable.DataRow dr;
			clsDataTable.DataRow drAmazing;
			boolean IsFound;
			
			for(int i=dtAmazing.Count()-1;i>=0;i--){
				drAmazing=dtAmazing.GetDataRows(i);
				
				if((obj=drAmazing.GetData("Device"))!=null){
					IsFound=false;
					dt=(clsDataTable)obj;
					
					for(int j=dt.Count()-1;j>=0;j--){
						dr=dt.GetDataRows(j);
						if(query.equals("S")){
							switch (dr.GetData("DeviceType").toString().charAt(0)) {
							case 'E':
							case 'P':
							case 'S':
								if(dr.GetData("DeviceState").equals(3)){
									dt.DeleteRows(j);
								}else{
									IsFound=true;
								}
								break;

							default:
								dt.DeleteRows(j);
								break;
							}
						}else{
							if(dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())){
								if(dr.GetData("DeviceState").equals(3)){
									dt.DeleteRows(j);
								}else{
									IsFound=true;
								}
							}else{
								dt.DeleteRows(j);
							}
							
						}
					}
					if(!IsFound){
						drAmazing.SetData("Device", null);
					}
				}
				
			}
			amzAdapter.setAll(dtAmazing, 1,false);
			amzAdapter.notifyDataSetChanged();
		}
	
	}
	


	/**
	 * Filters like SearchDevice, but each device is judged by its row in dtDeviceWizard. Devices
	 * absent from that table are dropped, and a device stays only when its wizard state is 1, that
	 * is, ticked in the dialog or restored from the preference. For example, with query "L" a
	 * ticked device whose type contains "l" stays and an unticked one goes.
	 */
	void SearchDevice2(String query){
		if(amzAdapter2!=null){
			dtAmazing2=clsGlobal.dtRoom.Copy();
			Object obj;
			clsDataTable dt;
			clsDataTable.DataRow dr;
			clsDataTable.DataRow drAmazing;
			clsDataTable.DataRow drWizard;
			boolean IsFound;
			
			for(int i=dtAmazing2.Count()-1;i>=0;i--){
				drAmazing=dtAmazing2.GetDataRows(i);
				
				if((obj=drAmazing.GetData("Device"))!=null){
					IsFound=false;
					dt=(clsDataTable)obj;
					
					for(int j=dt.Count()-1;j>=0;j--){
						dr=dt.GetDataRows(j);
						
						if((drWizard=clsGlobal.dtDeviceWizard.Find(dr.GetData("DeviceId")))==null){
							dt.DeleteRows(j);
						}else{
							if(query.equals("S")){
								switch (drWizard.GetData("DeviceType").toString().charAt(0)) {
								case 'E':
								case 'P':
								case 'S':
									if(drWizard.GetData("DeviceState").equals(1)){
										IsFound=true;
									}else{
										dt.DeleteRows(j);
									}
									break;

								default:
									dt.DeleteRows(j);
									break;
								}
							}else{
								if(drWizard.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())){
									if(drWizard.GetData("DeviceState").equals(1)){
										IsFound=true;
									}else{
										dt.DeleteRows(j);
									}
								}else{
									dt.DeleteRows(j);
								}
								
							}
						}
						
					}
					if(!IsFound){
						drAmazing.SetData("Device", null);
					}
				}
				
			}
			amzAdapter2.setAll(dtAmazing2, clsGlobal.AmazingItemPerRow,false);
			amzAdapter2.notifyDataSetChanged();
		}
	
	}
	
	@Override
	public void OnViewClick(View v) {
		
		switch (v.getId()) {
		case R.id.camera_ll_holder:
		case R.id.camera_btni_holder:
	           
			// From the media state this goes to the no-button state, since only VIEW_CAM_NO_HOLDER
			// switches back to showing the buttons.
			if(prevstate==VIEW_CAM_NO_HOLDER){
				ShowOrHideHolder(VIEW_CAM_WITH_HOLDER);
			}else{
				ShowOrHideHolder(VIEW_CAM_NO_HOLDER);
			}
			break;
			
		case R.id.camera_ll_mute:
		case R.id.camera_txt_mute:
			// The row and its text toggle the checkbox by hand, whereas a tap on the checkbox
			// itself has already toggled it, so both paths read isChecked afterwards. Without a
			// camera, only isMute changes.
			chkMute.setChecked(!chkMute.isChecked());
			isMute=chkMute.isChecked();
			if(camera==null)
				break;
			
			if(isMute){
				camera.stopListening(0);
			}else{
				camera.startListening(0);
			}
			break;
			
		case R.id.camera_chk_mute:
			isMute=chkMute.isChecked();
			if(camera==null)
				break;
			if(isMute){
				camera.stopListening(0);
			}else{
				camera.startListening(0);
			}
			break;
		case R.id.camera_ll_capture:
		case R.id.camera_btni_capture:
			Bitmap bmp;
			// No file is written without a camera or when Snapshot returns null; isSnap records
			// that an image was saved.
			bmp=camera!=null?camera.Snapshot(0):null;
			if(bmp!=null){
				saveBitmap(bmp);
				isSnap = true;
			}
			break;
			
		case R.id.camera_ll_media:
		case R.id.camera_btni_media:
			// The gallery gets a copy of this fragment's arguments plus the flag "frg_camera", so
			// the DeviceId from bunArgs is also in its arguments.
			isToMediaLibrary=true;
			clsMyFragment f = new frg_gallery();
			f.bunArgs=new Bundle(bunArgs);
			f.bunArgs.putBoolean("frg_camera", true);

			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
			break;
			
		case R.id.camera_ll_set_device:
		case R.id.camera_btni_set_device:
			SelectDevice();
			break;
			
		case R.id.camera_ll_wizard:
		case R.id.camera_btni_wizard:
			// Toggles like the device menu: if the wizard list is already showing in the open
			// container, the container closes; otherwise it opens on the wizard list.
			if(bHolderSHow){
				if(llDeviceContainer.getVisibility()==View.VISIBLE && amzListView3.getVisibility()==View.VISIBLE){
					llDeviceContainer.setVisibility(View.INVISIBLE);
				}else{
					amzAdapter3.notifyDataSetChanged();
					llDeviceContainer.setVisibility(View.VISIBLE);
					amzListView2.setVisibility(View.GONE);
					amzListView3.setVisibility(View.VISIBLE);
				}
			}
			break;
			
		case R.id.btnBack:
			GoBack();
			break;
			
		case R.id.amazing_row_child_device_chk2_chk_on:
			// A tick marks the device 1 in dtDeviceWizard and an untick marks it 2, at once. The
			// change lasts only if the dialog ends with Yes, because No restores
			// dtOriginalDeviceState. The adapter is refreshed so the row redraws from the new
			// state.
			if(((CheckBox)v).isChecked()){
				clsMgrDevice_s.SetState((Integer)v.getTag(v.getId()), 1, clsGlobal.dtDeviceWizard);
			}else{
				clsMgrDevice_s.SetState((Integer)v.getTag(v.getId()), 2, clsGlobal.dtDeviceWizard);
			}
			amzAdapter.notifyDataSetChanged();
			break;
		case R.id.pop_up_curtain_open:
			btniCurtainOpen.setImageResource(R.drawable.cc_open_on);
			btniCurtainPause.setImageResource(R.drawable.cc_stop);
			btniCurtainClose.setImageResource(R.drawable.cc_close);
			dm18_RemoteCurtain.Set(new Object[][] { new Object[] {v.getTag(v.getId()),1} });
			
			break;
			
		case R.id.pop_up_curtain_pause:
			btniCurtainOpen.setImageResource(R.drawable.cc_open);
			btniCurtainPause.setImageResource(R.drawable.cc_stop_on);
			btniCurtainClose.setImageResource(R.drawable.cc_close);
			dm18_RemoteCurtain.Set(new Object[][] { new Object[] {v.getTag(v.getId()),2} });

			break;
			
		case R.id.pop_up_curtain_close:
			btniCurtainOpen.setImageResource(R.drawable.cc_open);
			btniCurtainPause.setImageResource(R.drawable.cc_stop);
			btniCurtainClose.setImageResource(R.drawable.cc_close_on);
			dm18_RemoteCurtain.Set(new Object[][] { new Object[] {v.getTag(v.getId()),0} });

			break;
			
		case R.id.pop_up_select_device_wizard_btnt_no:
			clsGlobal.dtDeviceWizard=dtOriginalDeviceState.Copy();
			if(dlg!=null)
				dlg.dismiss();
			break;
			
		case R.id.pop_up_select_device_wizard_btnt_yes:
			// Rebuilds the option menu from the new selection and refilters the overlay list with
			// the last type opened from the menu.
			InsertDeviceMenu();
			SearchDevice2(szTypeBefore);
			amzAdapter2.notifyDataSetChanged();
			if(dlg!=null)
				dlg.dismiss();
			break;
			
		case R.id.xstate_fl_icon:
		{
			// Device taps from amzListView2 dispatch on the first letter of the device type. A
			// sends an infrared AC command with fixed values; C, V and W open the curtain pop-up;
			// T, H, X, D and F send infrared code 0; L, P, S and E send the next state computed
			// from clsGlobal.dtDevice. Any other letter does nothing.
			int NextState=clsMgrDevice_s.GetNextState((Integer)v.getTag(v.getId()), clsGlobal.dtDevice);

		    switch (clsMgrDevice_s.GetType((Integer)v.getTag(v.getId())).charAt(0)) {
		    	case 'A':
					dm2031_SendInfraRedAc.Set(new Object[][] { new Object[] {(Integer)v.getTag(v.getId()),0,999,0,0,0,0} });
		    		break;
		    	case 'C':
		    	case 'V':
		    	case 'W':
		    		ShowCurtainPopUp(v);
		    		break;
		    	case 'T':
		    	case 'H':
		    	case 'X':
		    	case 'D':
		    	case 'F':
		    		dm2010_SendInfraRedCode.Set(new Object[][] { new Object[] {(Integer)v.getTag(v.getId()),(short)0} });
		    		break;
		    	case 'L':
		    	case 'P':
		    	case 'S':
		    	case 'E':
		    		dm19_RemoteOther.Set(new Object[][] { new Object[] {(Integer)v.getTag(v.getId()),NextState} });
		    		break;
		    }
			break;
		}
			
		case R.id.xstate_icon_main:
			
			// The wizard list rows use the same icon id. When amzListView2 is visible, the tag is
			// a device id and the device dispatch repeats; otherwise it is a template id and a
			// wizard run is requested.
			if(amzListView2.getVisibility()==View.VISIBLE){
				
				int NextState=clsMgrDevice_s.GetNextState((Integer)v.getTag(v.getId()), clsGlobal.dtDevice);
				
			    switch (clsMgrDevice_s.GetType((Integer)v.getTag(v.getId())).charAt(0)){
			    	case 'A':
			    		dm2031_SendInfraRedAc.Set(new Object[][] { new Object[] {(Integer)v.getTag(v.getId()),0,999,0,0,0,0} });
			    		break;
			    	case 'C':
			    	case 'V':
			    	case 'W':
			    		ShowCurtainPopUp(v);
			    		break;
			    	case 'T':	
			    	case 'H':
			    	case 'X':
			    	case 'D':
			    	case 'F':
			    		dm2010_SendInfraRedCode.Set(new Object[][] { new Object[] {(Integer)v.getTag(v.getId()),(short)0} });
			    		break;
			    	case 'L':
			    	case 'P':
			    	case 'S':
			    	case 'E':
			    		dm19_RemoteOther.Set(new Object[][] { new Object[] {(Integer)v.getTag(v.getId()),NextState} });
			    		break;
			    }
			}else {
				
				 // Yes reads the template row from the button's plain tag and runs its TemplateId.
				 // Any button then dismisses the shared confirmation dialog.
				 View.OnClickListener onConfirmationClick = new View.OnClickListener(){
				    	
				    	@Override
						public void onClick(View v) {
				    		
			        	  switch (v.getId()){
				             
				             case R.id.pop_up_confirmation_yes:
				            	 
				            	 clsDataTable.DataRow dr=(clsDataTable.DataRow)v.getTag();
			            	  
				            	 dm25_ExecuteSpecificWizard.UnsetAll();
				            	 dm25_ExecuteSpecificWizard.Set(new Object[][] { new Object[] { dr.GetData("TemplateId") } });
				            	 
				            	 break;
		            	 }
			          
			        	clsGlobal.dlgConfirmation.dismiss();
			        	
			        }
			    	
			    };
			    
			    // The confirmation text is filled with the template's name, and the row found in
			    // clsGlobal.dtTemplate is handed to the dialog for the Yes button to use.
			    if(clsGlobal.IsWizardNeedConfirmation){
					
					clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00016"),clsMgrWizard_s.GetName((Integer)v.getTag(v.getId()))),onConfirmationClick ,clsGlobal.dtTemplate.Find(v.getTag(v.getId())));
				
				}else{

			    	dm25_ExecuteSpecificWizard.UnsetAll();
			    	dm25_ExecuteSpecificWizard.Set(new Object[][] { new Object[] { (Integer)v.getTag(v.getId()) } });
			    		
				}
				
			}

			break;
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	/**
	 * Switches to frg_menu_device with DeviceType "M" and keeps landscape. After the first call,
	 * the flag makes every later call do nothing, whether it comes from another failure message or
	 * from the back button.
	 */
	void GoBack(){
		if(!IsAlreadyBack){
			clsMyFragment f=new frg_menu_device();
			f.bunArgs.putString("DeviceType", "M");
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
			clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			IsAlreadyBack=true;
		}
	}
	
	@Override
	public void OnAutoUpdateDeviceState(){
		// Redraws the overlay device list so device icons follow state changes. amzAdapter2 exists
		// only once InitBubun has run.
		if(amzAdapter2!=null){
			amzAdapter2.notifyDataSetChanged();
		}
	}
	
	/**
	 * Pages the selection dialog's devices in room sections. all holds one pair per section, its
	 * section key and its row items, and every position method walks these pairs while summing
	 * their sizes. setAll replaces all with the data built by clsAmazingData.getAllData.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {
    	
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }
        
        public void setAll(clsDataTable dt,int ItemCount){
            setAll(dt,ItemCount,false);
        }

        public void setAll(clsDataTable dt,int ItemCount,boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt,ItemCount,IncludeSubNull);
        }

        @Override
        public int getCount() {
            // Adds up the rows of all sections: sizes 3 and 2 give 5.
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
            // Maps a flat position to its section. With sizes 3 and 2, position 4 is past 0 to 2,
            // so c becomes 3 and the item is index 1 of the second section. A position past the
            // end gives null.
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return getAll().get(i).second.get(position - c);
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
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            ImageView img = (ImageView) view.findViewById(R.id.amazing_header_device_chk2_img_room_icon);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_device_chk2_txt_room_name);
            // The section key is split on "'_'/", and its first part is parsed as an integer for
            // clsMgrRoom_s's icon and name. Both views are hidden when this row does not start a
            // section.
            String[] s= getSections()[getSectionForPosition(position)].split("'_'/", -1);
            if (displaySectionHeader) {
            	img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
            	img.setVisibility(View.VISIBLE);
            	lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            	lSectionTitle.setVisibility(View.VISIBLE);
            } else {
            	lSectionTitle.setVisibility(View.GONE);
            	img.setVisibility(View.GONE);
            }
           
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            
            final clsDevice device = getItem(position);
            LinearLayout ll;
            TextView tvName;
            ImageView imgIcon;
            View vw;
            
            // A new row gets one weighted child per id, so the cells share the width equally, and
            // each checkbox is wired to onClick. The code below then fills the existing children
            // from device.liId by index, so a reused row must not have more children than the new
            // item has ids.
            if (res == null) {
            		res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk2, null);
            		ll=(LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items_chk2);
            		for(int i=0;i<device.liId.size();i++){
            			
            			View v=clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk2, null);
            			v.findViewById(R.id.amazing_row_child_device_chk2_chk_on).setOnClickListener(onClick);
            			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            			p.weight=1;
            			v.setLayoutParams(p);
            			ll.addView(v);
            		}
            }

            ll=(LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items_chk2);
            
        	if(device.liId.size()==0){
        		ll.setVisibility(View.GONE);
        	}else{
        		if(ll.getChildCount()==0){
        			for(int i=0;i<device.liId.size();i++){
        				View v=clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk2, null);
        				FrameLayout flIcon=(FrameLayout)v.findViewById(R.id.xstate_fl_icon);
        				tvName=(TextView)v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
        				vw=(View)v.findViewById(R.id.amazing_row_child_device_chk2_chk_on);
        				vw.setTag(vw.getId(),device.liId.get(i));
        				((CheckBox)vw).setChecked(clsMgrDevice_s.GetState((Integer)device.liId.get(i),clsGlobal.dtDeviceWizard)==1);

        				flIcon.setTag(flIcon.getId(), device.liId.get(i));
        				tvName.setTag(tvName.getId(), device.liId.get(i));

        				clsMgrDevice_s.DrawIcon((Integer)device.liId.get(i),v);
        				tvName.setText(clsMgrDevice_s.GetName((Integer)device.liId.get(i)));
        				LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	        				p.weight=1;
	        				v.setLayoutParams(p);
	        				ll.addView(v);
	        			}
        		}else{
        			for(int i=0;i<ll.getChildCount();i++){
        				View v=ll.getChildAt(i);
        				imgIcon=(ImageView)v.findViewById(R.id.amazing_row_child_device_chk2_img_icon);
        				tvName=(TextView)v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
        				vw=(View)v.findViewById(R.id.amazing_row_child_device_chk2_chk_on);
        				// Each checkbox carries its device id under its own id for OnViewClick,
        				// and is ticked when that device's state in dtDeviceWizard is 1.
        				vw.setTag(vw.getId(),device.liId.get(i));
        				((CheckBox)vw).setChecked(clsMgrDevice_s.GetState((Integer)device.liId.get(i),clsGlobal.dtDeviceWizard)==1);

    					imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
    					tvName.setTag(tvName.getId(), device.liId.get(i));

    					imgIcon.setImageResource(clsMgrDevice_s.GetIcon(clsMgrDevice_s.GetType((Integer)device.liId.get(i))));
        				tvName.setText(clsMgrDevice_s.GetName((Integer)device.liId.get(i)));
    				}
        		}
            	ll.setVisibility(View.VISIBLE);
        	}
            

            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            String[] s= getSections()[getSectionForPosition(position)].split("'_'/", -1);
            clsGlobal.TranslateView(header);
            ImageView img = (ImageView) header.findViewById(R.id.amazing_header_device_chk2_img_room_icon);
            TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_device_chk2_txt_room_name);
            img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            
            // alpha is shifted into the top byte and ORed with the header colour. alpha 128 sets
            // 0x80000000, and any bits already set in the colour's own top byte stay set.
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped: -1 becomes 0, and a section past the end becomes
            // the last. With sizes 3 and 2, section 1 starts at position 3.
            if (section < 0) section = 0;
            if (section >= getAll().size()) section = getAll().size() - 1;
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (section == i) {
                    return c;
                }
                c += getAll().get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns -1 for a position past every section.
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return i;
                }
                c += getAll().get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }

        public CustomAmazingAdapter() {
            super();
        }

    }
	

	/**
	 * Pages the overlay device list the same way as CustomAmazingAdapter. Its cells show device
	 * icons that send clicks to onClick through xstate_fl_icon, instead of checkboxes.
	 */
	class CustomAmazingAdapter2 extends AmazingAdapter {
    	
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }
        
        public void setAll(clsDataTable dt,int ItemCount){
            setAll(dt,ItemCount,false);
        }

        public void setAll(clsDataTable dt,int ItemCount,boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt,ItemCount,IncludeSubNull);
        }

        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return getAll().get(i).second.get(position - c);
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
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            ImageView img = (ImageView) view.findViewById(R.id.amazing_header_camera_img_room_icon);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_camera_txt_room_name);
            String[] s= getSections()[getSectionForPosition(position)].split("'_'/", -1);
            if (displaySectionHeader) {
            	img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
            	img.setVisibility(View.VISIBLE);
            	lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            	lSectionTitle.setVisibility(View.VISIBLE);
            } else {
            	lSectionTitle.setVisibility(View.GONE);
            	img.setVisibility(View.GONE);
            }
           
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            
            final clsDevice device = getItem(position);
            LinearLayout ll;
            
            if (res == null) {
            		res = clsGlobal.Inflate(R.layout.vw_amazing_row_camera, null);
            		ll=(LinearLayout)res.findViewById(R.id.ll_amazing_row_camera_items);
            		// New rows get one weighted cell per id, each icon frame wired to onClick; the
            		// code below only fills them in.
            		for(int i=0;i<device.liId.size();i++){
            			
            			View v=clsGlobal.Inflate(R.layout.vw_amazing_row_child_camera, null);
            			FrameLayout flIcon=(FrameLayout)v.findViewById(R.id.xstate_fl_icon);
            			TextView view=(TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
            			flIcon.setOnClickListener(onClick);
            			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            			p.weight=1;
            			v.setLayoutParams(p);
            			ll.addView(v);
            		}

            }

            ll=(LinearLayout)res.findViewById(R.id.ll_amazing_row_camera_items);
            
        	if(device.liId.size()==0){
        		ll.setVisibility(View.GONE);
        	}else{
        		if(ll.getChildCount()==0){
        			for(int i=0;i<device.liId.size();i++){
        				View v=clsGlobal.Inflate(R.layout.vw_amazing_row_child_camera, null);
        				FrameLayout flIcon=(FrameLayout)v.findViewById(R.id.xstate_fl_icon);
            			TextView tvName=(TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
            			flIcon.setOnClickListener(onClick);
            			tvName.setTag(tvName.getId(), device.liId.get(i));

        				clsMgrDevice_s.DrawIcon((Integer)device.liId.get(i),v);
        				tvName.setText(clsMgrDevice_s.GetName((Integer)device.liId.get(i)));

            			flIcon.setOnClickListener(onClick);
        				
        				LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	        				p.weight=1;
	        				v.setLayoutParams(p);
	        				ll.addView(v);
	        			}
        		}else{
                	for(int i=0;i<ll.getChildCount();i++){
                		
                		View v=ll.getChildAt(i);
                		
                		// An id of -1 hides the cell with INVISIBLE, so it keeps its share of the
                		// width and the other cells stay aligned.
                		if(device.liId.get(i).equals(-1)){
                			v.setVisibility(View.INVISIBLE);
                		}else{
                			v.setVisibility(View.VISIBLE);
                			
            				FrameLayout flIcon=(FrameLayout)v.findViewById(R.id.xstate_fl_icon);
                			TextView tvName=(TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
            				
            				// The icon frame's tag under its own id is the device id that
            				// OnViewClick dispatches on.
            				flIcon.setTag(flIcon.getId(), device.liId.get(i));
            				tvName.setTag(tvName.getId(), device.liId.get(i));

            				clsMgrDevice_s.DrawIcon((Integer)device.liId.get(i),v);
            				tvName.setText(clsMgrDevice_s.GetName((Integer)device.liId.get(i)));
                		}
        			}
        		}
            	ll.setVisibility(View.VISIBLE);
        	}
            

            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            String[] s= getSections()[getSectionForPosition(position)].split("'_'/", -1);
            clsGlobal.TranslateView(header);
            ImageView img = (ImageView) header.findViewById(R.id.amazing_header_camera_img_room_icon);
            TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_camera_txt_room_name);
            img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
        }

        @Override
        public int getPositionForSection(int section) {
            if (section < 0) section = 0;
            if (section >= getAll().size()) section = getAll().size() - 1;
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (section == i) {
                    return c;
                }
                c += getAll().get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return i;
                }
                c += getAll().get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }

        public CustomAmazingAdapter2() {
            super();
        }

    }
	
	/**
	 * Pages the wizard templates the same way. Here the ids in device.liId are template ids, all
	 * headers are hidden, and taps reach OnViewClick through xstate_icon_main.
	 */
	class CustomAmazingAdapter3 extends AmazingAdapter {
    	
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }
        
        public void setAll(clsDataTable dt,int ItemCount){
            setAll(dt,ItemCount,false);
        }

        public void setAll(clsDataTable dt,int ItemCount,boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt,ItemCount,IncludeSubNull);
        }

        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return getAll().get(i).second.get(position - c);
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
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            // The section header is hidden whatever displaySectionHeader says.
            view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
          
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            
            final clsDevice device = getItem(position);
            LinearLayout ll;
            TextView tvName;
            ImageView imgIcon;
            
            if (res == null) {
            		res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
            		ll=(LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
            		for(int i=0;i<device.liId.size();i++){
            			
            			View v=clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
            			imgIcon=(ImageView)v.findViewById(R.id.xstate_icon_main);
            			tvName=(TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
            			imgIcon.setOnClickListener(onClick);
            			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            			p.weight=1;
            			v.setLayoutParams(p);
            			ll.addView(v);
            		}
            }

            ll=(LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
            
        	if(device.liId.size()==0){
        		ll.setVisibility(View.GONE);
        	}else{
        		ll.setVisibility(View.VISIBLE);
                	for(int i=0;i<ll.getChildCount();i++){
                		
                		View v=ll.getChildAt(i);
                		
                		// As in CustomAmazingAdapter2, -1 marks an empty cell that keeps its
                		// space.
                		if(device.liId.get(i).equals(-1)){
                			v.setVisibility(View.INVISIBLE);
                		}else{
                			v.setVisibility(View.VISIBLE);
                			imgIcon=(ImageView)v.findViewById(R.id.xstate_icon_main);
                			tvName=(TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
            				
                			imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
            				tvName.setTag(tvName.getId(), device.liId.get(i));
            				
            				imgIcon.setImageResource(clsMgrWizard_s.GetIcon((Integer)device.liId.get(i)));
                			// The name comes from looking up the id in clsGlobal.dtTemplate, so
                			// every listed id must still exist there.
                			tvName.setText(clsGlobal.dtTemplate.Find((Integer)device.liId.get(i)).GetData("TemplateName").toString());
                			
                		}
        			}
        	}

            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // The wizard list has no pinned header; hiding it on every call keeps it from showing
            // while the list scrolls.
            header.setVisibility(View.GONE);
        }

        @Override
        public int getPositionForSection(int section) {
            if (section < 0) section = 0;
            if (section >= getAll().size()) section = getAll().size() - 1;
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (section == i) {
                    return c;
                }
                c += getAll().get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return i;
                }
                c += getAll().get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }

        public CustomAmazingAdapter3() {
            super();
        }

    }

}
