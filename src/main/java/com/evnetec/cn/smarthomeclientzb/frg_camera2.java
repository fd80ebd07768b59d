/*
 * Shows one IP camera live in landscape, with press-and-hold pan/tilt buttons, mute and talk
 * toggles, snapshot saving, and slide-in panels for home devices, wizard templates and camera
 * position slots. onCreateView builds the overlay, initializes the camera library and calls
 * InitBubun, which creates the request managers and asks for the camera's details. HandleMsg code
 * 40 receives those details and opens a LAN or P2P connection; cameraMsg reports the result,
 * retries over P2P after a LAN failure, and on success posts code 7616, which starts video. Device
 * choices live in the global clsGlobal.dtDeviceWizard working copy, which InitBubun seeds from a
 * per-user preference and onDestroyView writes back. The dlg field is shared by the curtain pop-up
 * and the device-selection dialog, and each opens only while dlg is null, so only one of them can
 * be open at a time.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.thinker.camlib.CamLib;
import com.thinker.camlib.CamMsgListener;
import com.thinker.camlib.Ipcamera;
import com.thinker.camlib.MySurfaceView3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment registers itself with the surface holder only to satisfy SurfaceHolder.Callback;
 * all three surface callbacks are empty. As a CamMsgListener it receives connection status in
 * cameraMsg once InitCameraLAN or InitCameraP2P attaches it to an Ipcamera.
 */
public class frg_camera2 extends clsMyFragment implements SurfaceHolder.Callback, CamMsgListener {
    /**
     * These four constants have two jobs. They are the view ids given to the programmatic PTZ
     * buttons, and btnTouch sends view.getId() straight to cam.ptzControl, so the value is also
     * the direction command. llDeviceContainer's layout rules also anchor to these ids, so
     * changing one value moves the panel as well as changing the command sent.
     */
    private static final int bottom = 2;
    private static final int left = 4;
    private static final int right = 5;
    private static final int top = 1;
    /**
     * Each manager is built in InitBubun with a numeric request code and the shared onUpdateData
     * listener, and each is destroyed in onDestroyView. Calling Set on a manager sends a request,
     * and some codes come back through HandleMsg: 40, 2050 and 2061 match the codes dm40, dm25 and
     * dm2061 are built with.
     */
    clsDataManager dm16_RemoteAc, dm17_RemoteTv, dm18_RemoteCurtain, dm19_RemoteOther, dm1020_SendInfraRedCode, dm2031_SendInfraRedAc, dm2061_SendCameraControl, dm2010_SendInfraRedCode, dm25_ExecuteSpecificWizard, dm40_DetailIpCamera;
    clsDataTable dtOriginalDeviceState, dtSlot;
    View Parent;
    CustomAmazingAdapter amzAdapter;
    CustomAmazingAdapter2 amzAdapter2;
    CustomAmazingAdapter3 amzAdapter3;
    CustomAmazingAdapter4 amzAdapter4;
    Button btnTop, btnBottom, btnLeft, btnRight;
    /**
     * These are the three display states accepted by ShowOrHideHolder. prevstate keeps the last
     * state applied, and the holder button toggles between the two camera states based on it.
     */
    private final int VIEW_CAM_WITH_HOLDER = 1;
    private final int VIEW_CAM_NO_HOLDER = 2;
    private final int VIEW_MEDIA = 3;
    private int prevstate = VIEW_CAM_WITH_HOLDER;
    /**
     * While false, the device, wizard, save-slot and load-slot panel toggles in OnViewClick and
     * the device menu items do nothing, so hiding the PTZ holder also locks those panels.
     */
    boolean bHolderSHow = true;
    boolean isSnap = false;
    boolean bvideo1 = false;
    boolean bvideo2 = false;
    FrameLayout framelayout;
    Ipcamera cam;
    public MySurfaceView3 surface;
    public SurfaceHolder holder;
    SurfaceHolder shCamera;
    boolean isSurfaceReady = false;
    boolean isFlip = false;
    /**
     * Set from the camera details in HandleMsg case 40 and read in case 7616. The flip flag is
     * true when IpCamPosition is 2. The resolution code picks the argument for playVideo there.
     */
    int IpCamResolution = 0;
    /**
     * Selects the mode of the slot panel. When true, SearchDevice4 lists every slot and a tap
     * saves the current position to it. When false, it lists only occupied slots and a tap loads
     * one.
     */
    boolean IsSaveSlot = true;
    boolean isLastfromMediaLibrary = false;
    boolean isToMediaLibrary = false;
    boolean bFirst = true;
    CheckBox chkMute, chkSpeak;
    Dialog dlg;
    /**
     * The device type currently shown in panel 2. A second tap on the same type's menu item closes
     * the panel instead of reloading it, and confirming the device-selection dialog refreshes
     * panel 2 with this type.
     */
    String szTypeBefore = "";
    clsMyAdapter adapterDevice;
    AmazingListView amzListView, amzListView2, amzListView3, amzListView4;
    clsDataTable dtAmazing, dtAmazing2, dtAmazing3, dtAmazing4, dtItem4;
    ImageView btniCurtainOpen, btniCurtainClose, btniCurtainPause;
    LinearLayout llHolder, llDeviceContainer, llOptionMenu, llSnapShot, llMediaLibrary;
    SurfaceView svCamera;
    RelativeLayout rlCamera;
    /**
     * Kept by InitCameraLAN and InitCameraP2P so that cameraMsg can rebuild the connection over
     * P2P with the same credentials after a LAN attempt fails.
     */
    String Uid, User, Password;
    /**
     * Click variant of the PTZ control. It sends the clicked view's id as the direction with a
     * second argument of 0 and never sends a stop.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (cam != null) {
                cam.ptzControl(view.getId(), 0);
            }
        }
    };
    /**
     * Press-and-hold PTZ: ACTION_DOWN starts moving in the direction given by the button id.
     * ACTION_UP sends ptzControl(0, 0) then ptzControl(3, 0), so the camera moves only while the
     * finger is down. Returning false leaves the event unconsumed, so the Button still handles it
     * and its pressed-state selector background still changes.
     */
    View.OnTouchListener btnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (cam != null) {
                        cam.ptzControl(v.getId(), 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (cam != null) {
                        cam.ptzControl(0, 0);
                        cam.ptzControl(3, 0);
                    }
                    break;
            }
            return false;
        }
    };

    public frg_camera2() {

    }

    /**
     * Teardown order matters. Video, audio and talk streams stop and the listener and surface are
     * detached before stopConnect, and the camera is nulled before the library is deinitialized,
     * so no callback reaches a half-released fragment. After that the chosen devices are saved,
     * every request manager and table is released, any open dialog is dismissed, and the activity
     * goes back to portrait.
     */
    @Override
    public void onDestroyView() {
        if (cam != null) {
            cam.stopVideo();
            cam.stopAudio();
            cam.stopSpeak();
            cam.detachListener();
            cam.detachSurfaceView();
            cam.stopConnect();
        }
        cam = null;
        CamLib.deinitIpcamLib();
        // Builds the preference value from devices whose wizard state is 1, writing each as
        // "id,id" followed by the "'_'/" separator. With devices 3 and 7 selected this gives
        // "3,3'_'/7,7'_'/". InitBubun splits on the separator, and String.split drops the trailing
        // empty piece, then reads the part before the comma.
        String s = "";
        for (int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++) {
            clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
            if ((Integer) dr.GetData("DeviceState") == 1) {
                s += dr.GetData("DeviceId").toString() + "," + dr.GetData("DeviceId").toString() + "'_'/";
            }
        }
        clsGlobal.SavePrefPerUser("CameraSetDevice", s);
        if (dm16_RemoteAc != null) {
            dm16_RemoteAc.Destroy();
        }
        if (dm17_RemoteTv != null) {
            dm17_RemoteTv.Destroy();
        }
        if (dm18_RemoteCurtain != null) {
            dm18_RemoteCurtain.Destroy();
        }
        if (dm19_RemoteOther != null) {
            dm19_RemoteOther.Destroy();
        }
        if (dm40_DetailIpCamera != null) {
            dm40_DetailIpCamera.Destroy();
        }
        if (adapterDevice != null) {
            adapterDevice.Destroy();
        }
        if (dm25_ExecuteSpecificWizard != null) {
            dm25_ExecuteSpecificWizard.Destroy();
        }
        if (dm1020_SendInfraRedCode != null) {
            dm1020_SendInfraRedCode.Destroy();
        }
        if (dtAmazing != null) {
            dtAmazing.Destroy();
        }
        if (dtAmazing2 != null) {
            dtAmazing2.Destroy();
        }
        if (dtAmazing3 != null) {
            dtAmazing3.Destroy();
        }
        if (dtAmazing4 != null) {
            dtAmazing4.Destroy();
        }
        if (dtOriginalDeviceState != null) {
            dtOriginalDeviceState.Destroy();
        }
        if (dm2061_SendCameraControl != null) {
            dm2061_SendCameraControl.Destroy();
        }
        if (dm2010_SendInfraRedCode != null) {
            dm2010_SendInfraRedCode.Destroy();
        }
        if (dm2031_SendInfraRedAc != null) {
            dm2031_SendInfraRedAc.Destroy();
        }
        if (dlg != null) {
            dlg.dismiss();
        }
        dlg = null;
        // Undoes the landscape lock set in onCreateView, so the screen that comes next opens in
        // portrait.
        clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroyView();
    }

    /**
     * Landscape is requested before inflating, and isToMediaLibrary is reset on each view
     * creation. The four PTZ buttons and the panel container are built in code rather than in the
     * layout so their ids (1, 2, 4, 5) can be used as RelativeLayout anchors. The container fills
     * the area between them through the ABOVE, BELOW, LEFT_OF and RIGHT_OF rules.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isToMediaLibrary = false;
        clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreateView(inflater, container, savedInstanceState);
        Parent = clsGlobal.Inflate(R.layout.frg_camera2, container, false);
        surface = (MySurfaceView3) Parent.findViewById(R.id.svCamera);
        holder = surface.getHolder();
        holder.addCallback(this);
        rlCamera = (RelativeLayout) Parent.findViewById(R.id.rlCamera);
        btnTop = new Button(getActivity());
        btnTop.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP));
        rlCamera.addView(btnTop);
        // bringToFront keeps each button drawn above the camera surface, which sits in the same
        // RelativeLayout.
        btnTop.bringToFront();
        btnTop.setId(top);
        btnBottom = new Button(getActivity());
        btnBottom.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM));
        rlCamera.addView(btnBottom);
        btnBottom.bringToFront();
        btnBottom.setId(bottom);
        btnRight = new Button(getActivity());
        btnRight.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT));
        rlCamera.addView(btnRight);
        btnRight.bringToFront();
        btnRight.setId(right);
        btnLeft = new Button(getActivity());
        btnLeft.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT));
        rlCamera.addView(btnLeft);
        btnLeft.bringToFront();
        btnLeft.setId(left);
        llDeviceContainer = new LinearLayout(getActivity());
        llDeviceContainer.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT combined with the four relative rules sizes the container to the rectangle
        // bounded by the PTZ buttons rather than to the whole camera area. The rules resolve by id
        // at layout time, so setting the ids after addView still works.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, bottom);
        layoutParams.addRule(RelativeLayout.BELOW, top);
        layoutParams.addRule(RelativeLayout.LEFT_OF, right);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, left);
        llDeviceContainer.setLayoutParams(layoutParams);
        rlCamera.addView(llDeviceContainer);
        llDeviceContainer.setId(99);
        // FindView must run before SetListener, because SetListener attaches listeners to
        // llHolder, llSnapShot and llMediaLibrary, which FindView looks up.
        FindView(Parent);
        SetListener();
        framelayout = (FrameLayout) Parent.findViewById(R.id.camera_frame);
        chkMute = (CheckBox) Parent.findViewById(R.id.camera_chk_mute);
        // Checked means muted here, which matches the initial isMute value of true, so audio stays
        // off until the user unchecks it.
        chkMute.setChecked(true);//mute
        chkSpeak = (CheckBox) Parent.findViewById(R.id.camera_chk_speak);
        // For the talk box the meaning is inverted: Speak() starts talking only when the box is
        // unchecked, so starting checked means the microphone is off.
        chkSpeak.setChecked(true);//speak
        // The library is initialized before InitBubun, because InitBubun sends the camera-detail
        // request whose reply, in HandleMsg case 40, creates the Ipcamera.
        InitCamLib();
        InitBubun(Parent);
        return Parent;
    }

    /**
     * Initializes the camera library with fixed arguments. On a negative return code it
     * deinitializes the library right away. Nothing else is skipped, so camera creation in
     * HandleMsg case 40 still goes ahead.
     */
    void InitCamLib() {
        int re;
        Integer x = new Integer(-2);
        Integer y = new Integer(-1);
        re = CamLib.initIpcamLib(x, y, "", "",
                18118, 30000);
        if (re < 0) {
            CamLib.deinitIpcamLib();
        }
    }

    /**
     * Handles request replies and internal status codes. For codes 2050, 40 and 2061, an arg1 of
     * 20003 skips the reply entirely. Codes 7616 and 7620 are the ones cameraMsg posts. The other
     * 76xx codes either hide the progress indicator or return to the device menu with a localized
     * toast.
     */
    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            // Reply to the wizard run sent through dm25_ExecuteSpecificWizard, which is built with
            // code 2050. Based on the first row's SuccessFlag it shows a localized toast.
            case 2050:
                if (msg.arg1 != 20003) {
                    clsDataTable dtResult = (clsDataTable) msg.obj;
                    if (dtResult.GetDataRows(0).GetData("SuccessFlag").equals("")) {
                        clsGlobal.Toast(clsGlobal.Kamus("Info00002"));
                    }
                }
                break;
            // Camera detail reply, requested at the end of InitBubun. It records the flip and
            // resolution settings and opens the stream: over P2P when the app is connected to the
            // cloud, otherwise over the LAN. The LAN path can still fall back to P2P from
            // cameraMsg.
            case 40:
                if (msg.arg1 != 20003) {
                    clsDataTable dtResult = (clsDataTable) msg.obj;
                    clsDataTable.DataRow dr = dtResult.GetDataRows(0);
                    isFlip = (Integer) dr.GetData("IpCamPosition") == 2;
                    IpCamResolution = (Integer) dr.GetData("IpCamResolution");
                    if (clsGlobal.IsConnectedToCloud) {
                        InitCameraP2P(dr.GetData("UID").toString(), dr.GetData("").toString(), dr.GetData("IpCamPassword").toString());
                    } else {
                        InitCameraLAN(dr.GetData("UID").toString(), dr.GetData("").toString(), dr.GetData("IpCamPassword").toString());
                    }
                    // Replaces the 32 placeholder slots from InitBubun with one row per
                    // pipe-separated status. "0|1|0" yields slots 1, 2 and 3 with statuses 0, 1
                    // and 0, so the slot count follows the device, and a non-numeric piece throws
                    // NumberFormatException from Integer.valueOf.
                    dtSlot.Clear();
                    String[] s = dr.GetData("SlotStatus").toString().split("\\|");
                    for (int i = 0; i < s.length; i++) {
                        clsDataTable.DataRow drNew = dtSlot.NewRow();
                        drNew.SetData("PrimaryKey", i + 1);
                        drNew.SetData("SlotId", i + 1);
                        drNew.SetData("SlotStatus", Integer.valueOf(s[i]));
                        dtSlot.AddRows(drNew);
                    }
                }
                break;
            // Reply to a camera-control request. Only action 4, saving a position, changes local
            // state: the slot id comes back in the Duration field, and that slot is marked
            // occupied so panel 4 redraws it in red. Any other SuccessFlag value shows a generic
            // failure toast.
            case 2061:
                if (msg.arg1 != 20003) {
                    clsDataTable dtResult = (clsDataTable) msg.obj;
                    clsDataTable.DataRow dr = dtResult.GetDataRows(0);
                    if (dr.GetData("SuccessFlag").equals("")) {
                        if (dr.GetData("Action").equals(4)) { //4.Set SlotId
                            int SlotId = (Integer) dr.GetData("Duration");
                            clsDataTable.DataRow drFind = dtSlot.Find(SlotId);
                            if (drFind != null) {
                                drFind.SetData("SlotStatus", 1);
                            }
                            amzAdapter4.notifyDataSetChanged();
                        }
                    } else {
                        clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                    }
                }
                break;
            // Posted by cameraMsg once the connection reports arg1 3. It pushes parameters and the
            // flip setting, then maps the resolution code to a stream index: 12 to 0, 13 to 1, 15
            // to 2 and 11 to 3. Any other code leaves re at -1, so nothing plays and the progress
            // indicator stays visible.
            case 7616:
                if (cam != null) {
                    if (isFlip) {
                        String para = String.format("", String.valueOf(IpCamResolution));
                        cam.setParams(para.getBytes(), para.length());
                        cam.SetFlip(true, false);
                    } else {
                        String para = String.format("", String.valueOf(IpCamResolution));
                        cam.setParams(para.getBytes(), para.length());
                        cam.SetFlip(false, false);
                    }
                    int re = -1;
                    switch (IpCamResolution) {
                        case 13:
                            re = cam.playVideo(1);
                            break;
                        case 15:
                            re = cam.playVideo(2);
                            break;
                        case 12:
                            re = cam.playVideo(0);
                            break;
                        case 11:
                            re = cam.playVideo(3);
                            break;
                        default:
                            break;
                    }
                    // The progress indicator hides only when playVideo succeeds. The media-library
                    // button checks that visibility, so the gallery opens only after video has
                    // started.
                    if (re >= 0) {
                        Parent.findViewById(R.id.camera_progress).setVisibility(View.GONE);
                    }
                }
                break;
            case 7645:
                Parent.findViewById(R.id.camera_progress).setVisibility(View.GONE);
                break;
            // Each of these three codes leaves the screen. GoBack's IsAlreadyBack guard stops
            // repeated failure messages from stacking several fragment changes.
            case 7644:
                GoBack();
                clsGlobal.Toast(clsGlobal.Kamus("Info00055"));
                break;
            case 7620:
                clsGlobal.Toast(clsGlobal.Kamus("Info00055"));
                GoBack();
                break;
            case 7646:
                GoBack();
                clsGlobal.Toast(clsGlobal.Kamus("Info00057"));
                break;


            default:
                break;
        }
    }

    void InitCamera(String Uid, String UserId, String Password) {
        cam = new Ipcamera(0,
                2, "", "", "",
                0, 0, "admin", "", null);
        cam.internet_mode = 2;
        cam.lan_status = 1;
        cam.attachListener(this);
        cam.attachSurfaceView(surface);
        surface.setCamera(cam);
        cam.startConnect(false, 0);
    }

    /**
     * Stores the credentials for a possible P2P retry. lan_status is set to 1 to mark this as a
     * LAN attempt, and cameraMsg checks that value to decide whether to retry or give up. The
     * listener and surface are attached before startConnect so the first status message and frame
     * have somewhere to go.
     */
    void InitCameraLAN(String Uid, String UserId, String Password) {
        this.Uid = Uid;
        this.User = UserId;
        this.Password = Password;
        cam = new Ipcamera(0,
                2, Uid, "", "",
                0, 0, UserId, Password, null);
        cam.internet_mode = 2;
        cam.lan_status = 1;
        cam.attachListener(this);
        cam.attachSurfaceView(surface);
        surface.setCamera(cam);
        cam.startConnect(false, 0);
    }

    /**
     * Same setup as the LAN path, but lan_status is 0, so a failure reported for this connection
     * ends in code 7620 and GoBack instead of another retry. It connects with startConnect(true,
     * 10). The new Ipcamera replaces the one held in cam.
     */
    void InitCameraP2P(String Uid, String UserId, String Password) {
        this.Uid = Uid;
        this.User = UserId;
        this.Password = Password;
        cam = new Ipcamera(0,
                2, Uid, "", "",
                0, 0, UserId, Password, null);
        cam.internet_mode = 2;
        cam.lan_status = 0;
        cam.attachListener(this);
        cam.attachSurfaceView(surface);
        surface.setCamera(cam);
        cam.startConnect(true, 10);
    }

    /**
     * Caches the layout views that SetListener and ShowOrHideHolder use. svCamera is the same view
     * as surface, looked up as a plain SurfaceView.
     */
    public void FindView(View Parent) {
        llHolder = (LinearLayout) Parent.findViewById(R.id.camera_ll_holder);
        llOptionMenu = (LinearLayout) Parent.findViewById(R.id.llOptionMenu);
        svCamera = (SurfaceView) Parent.findViewById(R.id.svCamera);
        llSnapShot = (LinearLayout) Parent.findViewById(R.id.camera_ll_capture);
        llMediaLibrary = (LinearLayout) Parent.findViewById(R.id.camera_ll_media);
    }

    /**
     * The PTZ buttons get touch listeners rather than click listeners, so movement lasts while the
     * button is held. Every other control shares the inherited onClick listener, and OnViewClick
     * sorts them out by view id.
     */
    public void SetListener() {
        btnTop.setOnTouchListener(btnTouch);
        btnBottom.setOnTouchListener(btnTouch);
        btnLeft.setOnTouchListener(btnTouch);
        btnRight.setOnTouchListener(btnTouch);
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
        Parent.findViewById(R.id.camera_ll_media).setOnClickListener(onClick);//Mediabutton
        Parent.findViewById(R.id.camera_btni_media).setOnClickListener(onClick);

        Parent.findViewById(R.id.camera_ll_set_device).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_btni_set_device).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_ll_wizard).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_btni_wizard).setOnClickListener(onClick);
        Parent.findViewById(R.id.btnBack).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_chk_mute).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_ll_mute).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_txt_mute).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_chk_speak).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_ll_speak).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_txt_speak).setOnClickListener(onClick);
        Parent.findViewById(R.id.camera_ll_rotate).setOnClickListener(onClick);
        // Position save and load appear only for a user id equal to "ADMIN", ignoring case. For
        // other users both rows are hidden and get no listener, so their cases in OnViewClick can
        // only be reached by an admin.
        if (clsGlobal.UserId.equalsIgnoreCase("ADMIN")) {
            Parent.findViewById(R.id.camera_ll_save_pos).setOnClickListener(onClick);
            Parent.findViewById(R.id.camera_ll_load).setOnClickListener(onClick);
        } else {
            Parent.findViewById(R.id.camera_ll_save_pos).setVisibility(View.GONE);
            Parent.findViewById(R.id.camera_ll_load).setVisibility(View.GONE);
        }
    }

    /**
     * A one-column table keyed on DeviceType. Find on it works as a set lookup, which is how
     * InitBubun and InsertDeviceMenu collect each device type only once.
     */
    public clsDataTable CreateSchemaData() {
        clsDataTable dtData = new clsDataTable();
        dtData.AddColumns("DeviceType");
        dtData.SetPrimaryKey("DeviceType");
        return dtData;
    }

    /**
     * Adds one menu entry per device type. An empty table hides the panel container. Each entry
     * goes in at index i + 5, so llOptionMenu must already hold at least five children before the
     * first insert, or addView throws IndexOutOfBoundsException. The type string is stored as the
     * tag, which both the click handler and ClearDeviceMenu read.
     */
    public void AddDeviceMenu(clsDataTable dtData) {
        if (dtData.Count() == 0) {
            llDeviceContainer.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < dtData.Count(); i++) {
            String szType = (String) dtData.GetDataRows(i).GetData("DeviceType");
            View vDeviceMenu = clsGlobal.Inflate(R.layout.vw_camera_device_menu, null, false);
            ImageView iv = (ImageView) vDeviceMenu.findViewById(R.id.imageview);
            TextView tv = (TextView) vDeviceMenu.findViewById(R.id.textview);
            iv.setImageResource(clsMgrDevice_s.GetIcon(szType + ""));
            tv.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(szType)));
            vDeviceMenu.setTag(szType);
            llOptionMenu.addView(vDeviceMenu, i + 5);
            vDeviceMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the type already shown in panel 2 closes the container. Any other
                    // tap filters panel 2 to that type, shows it and hides panels 3 and 4, so only
                    // one list is visible at a time.
                    if (bHolderSHow) {
                        String szType = (String) view.getTag();
                        if (llDeviceContainer.getVisibility() == View.VISIBLE && amzListView2.getVisibility() == View.VISIBLE && szType.equals(szTypeBefore)) {
                            llDeviceContainer.setVisibility(View.INVISIBLE);
                        } else {
                            szTypeBefore = szType;
                            SearchDevice2(szType);
                            amzAdapter2.notifyDataSetChanged();
                            llDeviceContainer.setVisibility(View.VISIBLE);
                            amzListView2.setVisibility(View.VISIBLE);
                            amzListView3.setVisibility(View.GONE);
                            amzListView4.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks the children backwards so each removeView shifts only indices already visited. The
     * loop stops at index 1, so child 0 is never removed. A child is removed only if it has a tag
     * whose first letter is one of the listed device-type letters, which leaves the fixed menu
     * rows in place.
     */
    public void ClearDeviceMenu() {
        for (int i = llOptionMenu.getChildCount() - 1; i > 0; i--) {
            View v = llOptionMenu.getChildAt(i);
            Object objTag = v.getTag();
            if (objTag != null) {
                switch (((String) v.getTag()).charAt(0)) {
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
                        break;
                }
            }
        }
    }

    /**
     * Opens the curtain controls for the device id stored under the view's own id key, and only
     * when no other dialog is open. If the device's state is 3, it first sends command 0. Each
     * control button is tagged with the device id, so the OnViewClick curtain cases know which
     * device to command.
     */
    void ShowCurtainPopUp(View v) {
        if (dlg == null) {
            int DeviceId = (Integer) v.getTag(v.getId());
            if (clsMgrDevice_s.GetState(DeviceId, clsGlobal.dtDevice) == 3) {
                dm18_RemoteCurtain.Set(new Object[][]{{DeviceId, 0}});
            }
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_curtain);
            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_curtain_txt_title);
            tvTitle.setText(clsMgrDevice_s.GetName(DeviceId));
            btniCurtainOpen = (ImageView) vw.findViewById(R.id.pop_up_curtain_open);
            btniCurtainOpen.setOnClickListener(onClick);
            btniCurtainOpen.setTag(btniCurtainOpen.getId(), DeviceId);
            btniCurtainClose = (ImageView) vw.findViewById(R.id.pop_up_curtain_close);
            btniCurtainClose.setOnClickListener(onClick);
            btniCurtainClose.setTag(btniCurtainClose.getId(), DeviceId);
            btniCurtainPause = (ImageView) vw.findViewById(R.id.pop_up_curtain_pause);
            btniCurtainPause.setOnClickListener(onClick);
            btniCurtainPause.setTag(btniCurtainPause.getId(), DeviceId);
            dlg = clsGlobal.ShowCancelableDialog("", vw);
            // Clearing dlg on dismiss reopens the gate that both this pop-up and SelectDevice
            // check, whether the dialog was cancelled or closed in code.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Dispatches every control that shares the onClick listener, by view id. Panel toggles follow
     * one rule: if the container and the matching list are both visible, hide the container;
     * otherwise refill the list, show the container, and hide the other two lists.
     */
    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.camera_ll_holder:
            case R.id.camera_btni_holder:
                if (prevstate == VIEW_CAM_NO_HOLDER) {
                    ShowOrHideHolder(VIEW_CAM_WITH_HOLDER);
                } else {
                    ShowOrHideHolder(VIEW_CAM_NO_HOLDER);
                }
                break;
            // The row and label do not toggle the checkbox themselves, so they flip it here before
            // reading it. A tap on the checkbox itself has already toggled it, which is why its
            // case only reads the state.
            case R.id.camera_ll_mute:
            case R.id.camera_txt_mute:
                chkMute.setChecked(!chkMute.isChecked());
                isMute = chkMute.isChecked();
                PlayAudio();
                break;
            case R.id.camera_chk_mute:
                isMute = chkMute.isChecked();
                PlayAudio();
                break;
            // snapShot is called only when a camera exists. A null bitmap, from a missing camera
            // or a failed capture, saves nothing.
            case R.id.camera_ll_capture:
            case R.id.camera_btni_capture:
                isSnap = true;
                Bitmap bmp = cam != null ? cam.snapShot() : null;
                if (bmp != null) {
                    saveBitmap(bmp);
                }
                break;
            // The gallery opens only after the progress indicator is hidden, that is once video
            // playback has started. It gets a copy of this fragment's arguments plus a frg_camera2
            // flag set to true.
            case R.id.camera_ll_media:
            case R.id.camera_btni_media:
                if (Parent.findViewById(R.id.camera_progress).getVisibility() == View.GONE) {
                    isToMediaLibrary = true;
                    frg_gallery g = new frg_gallery();
                    g.bunArgs = new Bundle(bunArgs);
                    g.bunArgs.putBoolean("frg_camera2", true);
                    clsGlobal.ChangeFragment(R.id.frame_1_main, g);
                }
                break;
            case R.id.camera_ll_set_device:
            case R.id.camera_btni_set_device:
                SelectDevice();
                break;
            case R.id.camera_ll_wizard:
            case R.id.camera_btni_wizard:
                if (bHolderSHow) {
                    if (llDeviceContainer.getVisibility() == View.VISIBLE && amzListView3.getVisibility() == View.VISIBLE) {
                        llDeviceContainer.setVisibility(View.INVISIBLE);
                    } else {
                        amzAdapter3.notifyDataSetChanged();
                        llDeviceContainer.setVisibility(View.VISIBLE);
                        amzListView2.setVisibility(View.GONE);
                        amzListView3.setVisibility(View.VISIBLE);
                        amzListView4.setVisibility(View.GONE);
                    }
                }
                break;
            // Sends camera-control action 6 with value 0 for the device id from the fragment
            // arguments. Its reply is handled by HandleMsg case 2061, where only action 4 changes
            // local state.
            case R.id.camera_ll_rotate:
                dm2061_SendCameraControl.Set(new Object[][]{{bunArgs.getInt("DeviceId"), 6, 0}});
                break;
            case R.id.btnBack:
                GoBack();
                break;
            case R.id.camera_ll_speak:
            case R.id.camera_txt_speak:
                chkSpeak.setChecked(!chkSpeak.isChecked());
                Speak();
                break;
            case R.id.camera_chk_speak:
                Speak();
                break;
            // Save and load share panel 4 but differ in IsSaveSlot. Tapping save while the save
            // list is showing closes it. Tapping load at that moment switches the mode to false
            // and refills the list with occupied slots only, without closing the container.
            case R.id.camera_ll_save_pos:
                if (bHolderSHow) {
                    if (llDeviceContainer.getVisibility() == View.VISIBLE && amzListView4.getVisibility() == View.VISIBLE && IsSaveSlot) {
                        llDeviceContainer.setVisibility(View.INVISIBLE);
                    } else {
                        IsSaveSlot = true;
                        SearchDevice4();
                        llDeviceContainer.setVisibility(View.VISIBLE);
                        amzListView2.setVisibility(View.GONE);
                        amzListView3.setVisibility(View.GONE);
                        amzListView4.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.camera_ll_load:
                if (bHolderSHow) {
                    if (llDeviceContainer.getVisibility() == View.VISIBLE && amzListView4.getVisibility() == View.VISIBLE && !IsSaveSlot) {
                        llDeviceContainer.setVisibility(View.INVISIBLE);
                    } else {
                        IsSaveSlot = false;
                        SearchDevice4();
                        llDeviceContainer.setVisibility(View.VISIBLE);
                        amzListView2.setVisibility(View.GONE);
                        amzListView3.setVisibility(View.GONE);
                        amzListView4.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Checking a device in the selection dialog sets its wizard state to 1 and unchecking
            // sets 2, in the global working copy only. The change becomes final when Yes is
            // pressed; No restores the copy taken in SelectDevice.
            case R.id.amazing_row_child_device_chk2_chk_on:
                if (((CheckBox) v).isChecked()) {
                    clsMgrDevice_s.SetState((Integer) v.getTag(v.getId()), 1, clsGlobal.dtDeviceWizard);
                } else {
                    clsMgrDevice_s.SetState((Integer) v.getTag(v.getId()), 2, clsGlobal.dtDeviceWizard);
                }
                amzAdapter.notifyDataSetChanged();
                break;
            // In save mode an empty slot (status 0) is saved at once with action 4. An occupied
            // slot asks for confirmation first, and the slot id travels as the dialog tag, which
            // the Yes button reads back. In load mode the tap sends action 5 for that slot at
            // once.
            case R.id.amazing_row_child_slot_camera_txt_slot:
                int SlotId = (Integer) v.getTag(v.getId());
                clsDataTable.DataRow dr = dtSlot.Find(SlotId);
                if (dr != null) {
                    if (IsSaveSlot) {
                        if (dr.GetData("SlotStatus").equals(0)) {
                            dm2061_SendCameraControl.Set(new Object[][]{{bunArgs.getInt("DeviceId"), 4, SlotId}});
                        } else { //CONFIRM
                            View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.pop_up_confirmation_yes:
                                            dm2061_SendCameraControl.Set(new Object[][]{{bunArgs.getInt("DeviceId"), 4, v.getTag()}});
                                            break;
                                    }
                                    clsGlobal.dlgConfirmation.dismiss();
                                }
                            };
                            clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00090"), onConfirmationClick, (Object) SlotId);
                        }
                    } else {
                        dm2061_SendCameraControl.Set(new Object[][]{{bunArgs.getInt("DeviceId"), 5, SlotId}});
                    }
                }
                break;
            // The three curtain buttons act as a radio group. The chosen icon switches to its "on"
            // drawable, the other two reset, and the device command is 1 for open, 2 for pause and
            // 0 for close.
            case R.id.pop_up_curtain_open:
                btniCurtainOpen.setImageResource(R.drawable.cc_open_on);
                btniCurtainPause.setImageResource(R.drawable.cc_stop);
                btniCurtainClose.setImageResource(R.drawable.cc_close);
                dm18_RemoteCurtain.Set(new Object[][]{{v.getTag(v.getId()), 1}});
                break;
            case R.id.pop_up_curtain_pause:
                btniCurtainOpen.setImageResource(R.drawable.cc_open);
                btniCurtainPause.setImageResource(R.drawable.cc_stop_on);
                btniCurtainClose.setImageResource(R.drawable.cc_close);
                dm18_RemoteCurtain.Set(new Object[][]{{v.getTag(v.getId()), 2}});
                break;
            case R.id.pop_up_curtain_close:
                btniCurtainOpen.setImageResource(R.drawable.cc_open);
                btniCurtainPause.setImageResource(R.drawable.cc_stop);
                btniCurtainClose.setImageResource(R.drawable.cc_close_on);
                dm18_RemoteCurtain.Set(new Object[][]{{v.getTag(v.getId()), 0}});
                break;

            //Select device wizard
            case R.id.pop_up_select_device_wizard_btnt_no:
                clsGlobal.dtDeviceWizard = dtOriginalDeviceState.Copy();
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;
            // Yes keeps the edits. It rebuilds the type menu from the new states, then refilters
            // panel 2 with the last shown type so its contents match the new selection.
            case R.id.pop_up_select_device_wizard_btnt_yes:
                InsertDeviceMenu();
                SearchDevice2(szTypeBefore);
                amzAdapter2.notifyDataSetChanged();
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;
            //Device Icon
            case R.id.xstate_fl_icon:
                int NextState = clsMgrDevice_s.GetNextState((Integer) v.getTag(v.getId()), clsGlobal.dtDevice);
                switch (clsMgrDevice_s.GetType((Integer) v.getTag(v.getId())).charAt(0)) {
                    case 'A':
                        dm2031_SendInfraRedAc.Set(new Object[][]{{v.getTag(v.getId()), 0, 999, 0, 0, 0, 0}});
                        break;
                    case 'C':
                    case 'V':
                    case 'W':
                        ShowCurtainPopUp(v);
                        break;
                    case 'F':
                    case 'T':
                    case 'H':
                    case 'D':
                    case 'X':
                        dm2010_SendInfraRedCode.Set(new Object[][]{{v.getTag(v.getId()), (short) 0}});
                        break;
                    case 'S':
                    case 'P':
                    case 'L':
                    case 'E':
                        dm19_RemoteOther.Set(new Object[][]{{v.getTag(v.getId()), NextState}});
                        break;
                }
                break;
            //Device or Template Icon
            case R.id.xstate_icon_main:
                if (amzListView2.getVisibility() == View.VISIBLE) {
                    NextState = clsMgrDevice_s.GetNextState((Integer) v.getTag(v.getId()), clsGlobal.dtDevice);
                    switch (clsMgrDevice_s.GetType((Integer) v.getTag(v.getId())).charAt(0)) {
                        case 'A':
                            dm2031_SendInfraRedAc.Set(new Object[][]{{v.getTag(v.getId()), 0, 999, 0, 0, 0, 0}});
                            break;
                        case 'C':
                        case 'V':
                        case 'W':
                            dm18_RemoteCurtain.Set(new Object[][]{{v.getTag(v.getId()), NextState}});
                            break;
                        case 'F':
                        case 'T':
                        case 'H':
                        case 'D':
                        case 'X':
                            dm2010_SendInfraRedCode.Set(new Object[][]{{v.getTag(v.getId()), (short) 0}});
                            break;
                        case 'S':
                        case 'P':
                        case 'L':
                        case 'E':
                            dm19_RemoteOther.Set(new Object[][]{{v.getTag(v.getId()), NextState}});
                            break;
                    }
                } else {
                    View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.pop_up_confirmation_yes:
                                    clsDataTable.DataRow dr = (clsDataTable.DataRow) v.getTag();
                                    dm25_ExecuteSpecificWizard.UnsetAll();
                                    dm25_ExecuteSpecificWizard.Set(new Object[][]{{dr.GetData("TemplateId")}});
                                    break;
                            }
                            clsGlobal.dlgConfirmation.dismiss();
                        }
                    };
                    // When the global setting asks for confirmation, the template's dtTemplate row
                    // travels as the dialog tag and the Yes handler reads TemplateId from it.
                    // Without that setting the id from the icon tag is sent straight away.
                    if (clsGlobal.IsWizardNeedConfirmation) {
                        clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00016"), clsMgrWizard_s.GetName((int) v.getTag(v.getId()))), onConfirmationClick, clsGlobal.dtTemplate.Find(v.getTag(v.getId())));
                    } else {
                        dm25_ExecuteSpecificWizard.UnsetAll();
                        dm25_ExecuteSpecificWizard.Set(new Object[][]{{(Integer) v.getTag(v.getId())}});
                    }
                }
                break;

        }
    }

    /**
     * Reversed on purpose: an unchecked talk box starts sending microphone audio with argument 10,
     * and a checked box stops it. Both branches do nothing if no camera exists yet.
     */
    void Speak() {
        if (!chkSpeak.isChecked()) {
            if (cam != null) {
                cam.startSpeak(10);
            }
        } else {
            if (cam != null) {
                cam.stopSpeak();
            }
        }
    }

    /**
     * Starts true to match the mute checkbox being checked in onCreateView. OnViewClick updates it
     * before each PlayAudio call.
     */
    private boolean isMute = true;

    /**
     * Plays camera audio with argument 10 when not muted, otherwise stops it. Like Speak, it does
     * nothing before a camera exists.
     */
    void PlayAudio() {
        if (!isMute) {
            if (cam != null) {
                cam.playAudio(10);
            }
        } else {
            if (cam != null) {
                cam.stopAudio();
            }
        }
    }

    /**
     * Builds the device-selection dialog. The left list shows device types, and tapping a type
     * icon refilters the right list through SearchDevice. SearchDevice("") first fills the right
     * list with the unfiltered E, P and S devices. The wizard table is copied before the dialog
     * appears so No can restore it. The dialog opens only when dlg is null.
     */
    void SelectDevice() {
        if (dlg == null) {
            View vwPopupDevice = clsGlobal.Inflate(R.layout.vw_pop_up_select_device_wizard);
            TextView tvTitle = (TextView) vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Wizard Device State"));
            vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_yes).setOnClickListener(onClick);
            vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_no).setOnClickListener(onClick);
            List<Integer> ViewIdHolder = new ArrayList<Integer>();
            ViewIdHolder.add(R.id.pop_up_select_device_wizard_list1_row_img_icon);
            ListView lv = (ListView) vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list1);
            adapterDevice = new clsMyAdapter(lv, clsGlobal.dtDeviceTypeList, 20001, R.layout.vw_pop_up_select_device_wizard_list_room_row, ViewIdHolder);
            adapterDevice.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
                @Override
                public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
                    switch (SubItemView.getId()) {
                        case R.id.pop_up_select_device_wizard_list1_row_img_icon:
                            SearchDevice(drSelected.GetData("DeviceType").toString());
                            break;
                    }
                }
            });
            this.amzListView = ((AmazingListView) vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list2));
            amzListView.setPinnedHeaderView(clsGlobal.Inflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk2, this.amzListView, false));
            amzAdapter = new CustomAmazingAdapter();
            dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
            amzAdapter.setAll(dtAmazing, 1);
            this.amzListView.setAdapter(amzAdapter);
            this.amzListView.requestFocus();
            // amzAdapter must exist before this call, because SearchDevice returns early while it
            // is null.
            SearchDevice("");
            dtOriginalDeviceState = clsGlobal.dtDeviceWizard.Copy();//Save to Play original state
            dlg = clsGlobal.ShowCancelableDialog("", vwPopupDevice, false);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Rebuilds the type menu from scratch: the old type entries are removed, then one entry is
     * added for each distinct DeviceType that has at least one device in state 1. If no device is
     * selected, AddDeviceMenu hides the panel container.
     */
    void InsertDeviceMenu() {
        ClearDeviceMenu();
        clsDataTable dtData = CreateSchemaData();
        for (int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++) {
            clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
            if ((dtData.Find(dr.GetData("DeviceType")) == null) && (dr.GetData("DeviceState").equals(1))) {
                clsDataTable.DataRow drData = dtData.NewRow();
                drData.SetData("DeviceType", dr.GetData("DeviceType"));
                dtData.AddRows(drData);
            }
        }
        AddDeviceMenu(dtData);
    }

    /**
     * Filters a copy of the room table for the selection dialog. Device rows are walked backwards
     * so DeleteRows does not skip the next row. An empty query keeps E, P and S devices not in
     * state 3. Otherwise it keeps devices whose type contains the query, ignoring case, so "p"
     * matches a type "P1". A room with nothing left gets a null Device entry.
     */
    void SearchDevice(String query) {
        if (amzAdapter == null) {
            return;
        }
        dtAmazing = clsGlobal.dtRoom.Copy();
        for (int i = dtAmazing.Count() - 1; i >= 0; i--) {
            clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
            Object obj = drAmazing.GetData("Device");
            if (obj != null) {
                boolean IsFound = false;
                clsDataTable dt = (clsDataTable) obj;
                for (int j = dt.Count() - 1; j >= 0; j--) {
                    clsDataTable.DataRow dr = dt.GetDataRows(j);
                    if (query.equals("")) { // All
                        switch (dr.GetData("DeviceType").toString().charAt(0)) {
                            case 'E':
                            case 'P':
                            case 'S':
                                if (!dr.GetData("DeviceState").equals(3)) {
                                    IsFound = true;
                                } else {
                                    dt.DeleteRows(j);
                                }
                                break;

                            default:
                                dt.DeleteRows(j);
                                break;
                        }
                    } else { // Search
                        if ((dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())) && !dr.GetData("DeviceState").equals(3)) {
                            IsFound = true;
                        } else {
                            dt.DeleteRows(j);
                        }
                    }
                }
                if (!IsFound) {
                    drAmazing.SetData("Device", null);
                }
            }
        }
        // Passing IncludeSubNull as false with one item per row hands the adapter rooms whose
        // Device entry was nulled above under that flag.
        amzAdapter.setAll(dtAmazing, 1, false);
        amzAdapter.notifyDataSetChanged();
    }

    /**
     * Same filtering as SearchDevice, but selection state comes from the global wizard table
     * rather than the room rows. A device is kept only if it exists there with state 1, and with
     * an empty query only E, P and S types stay. So panel 2 shows exactly the devices chosen in
     * the selection dialog.
     */
    void SearchDevice2(String query) {
        if (amzAdapter2 == null) {
            return;
        }
        dtAmazing2 = clsGlobal.dtRoom.Copy();
        for (int i = dtAmazing2.Count() - 1; i >= 0; i--) {
            clsDataTable.DataRow drAmazing = dtAmazing2.GetDataRows(i);
            Object obj = drAmazing.GetData("Device");
            if (obj != null) {
                boolean IsFound = false;
                clsDataTable dt = (clsDataTable) obj;
                for (int j = dt.Count() - 1; j >= 0; j--) {
                    clsDataTable.DataRow dr = dt.GetDataRows(j);
                    clsDataTable.DataRow drWizard = clsGlobal.dtDeviceWizard.Find(dr.GetData("DeviceId"));
                    if (drWizard != null) {
                        if (query.equals("")) { // All state On
                            switch (drWizard.GetData("DeviceType").toString().charAt(0)) {
                                case 'E':
                                case 'P':
                                case 'S':
                                    if (drWizard.GetData("DeviceState").equals(1)) {
                                        IsFound = true;
                                    } else {
                                        dt.DeleteRows(j);
                                    }
                                    break;

                                default:
                                    dt.DeleteRows(j);
                                    break;
                            }
                        } else { // Search
                            if ((drWizard.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())) && (drWizard.GetData("DeviceState").equals(1))) {
                                IsFound = true;
                            } else {
                                dt.DeleteRows(j);
                            }
                        }
                    } else {
                        dt.DeleteRows(j);
                    }
                }
                if (!IsFound) {
                    drAmazing.SetData("Device", null);
                }
            }
        }
        // Rows hold clsGlobal.AmazingItemPerRow devices, unlike the one per row used in the
        // selection dialog.
        amzAdapter2.setAll(dtAmazing2, clsGlobal.AmazingItemPerRow, false);
        amzAdapter2.notifyDataSetChanged();
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    boolean IsAlreadyBack = false;

    /**
     * Runs at most once per fragment instance. Failure codes and the back button can arrive
     * together, and without the flag each would trigger its own fragment change to the device
     * menu.
     */
    void GoBack() {
        if (!IsAlreadyBack) {
            IsAlreadyBack = true;
            clsMyFragment f = new frg_menu_device();
            f.bunArgs.putString("DeviceType", "M");
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        }
    }

    /**
     * Redraws panel 2 so its device icons show updated states. Panel 2's rows are redrawn from
     * live state on every bind.
     */
    @Override
    public void OnAutoUpdateDeviceState() {
        if (amzAdapter2 != null) {
            amzAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Connection status from the camera library. For message 0, arg1 of 5, 6 or 0 means the
     * attempt failed: while lan_status is still 1 from the LAN path, it reconnects once over P2P
     * with the stored credentials, and otherwise posts 7620, which leaves the screen. An arg1 of 3
     * posts 7616 so video starts in HandleMsg.
     */
    @Override
    public void cameraMsg(Message content) {
        switch (content.what) { // 0x00
            case 0:
                if ((content.arg1 == 5) || (content.arg1 == 6) || (content.arg1 == 0)) {
                    // LAN connection failed: retry over P2P before giving up
                    if (cam.lan_status == 1) {
                        InitCameraP2P(Uid, User, Password);
                    } else {
                        PutHandleMessage(clsGlobal.CreateHandleMsg(7620));
                    }
                } else if (content.arg1 == 3) {
                    PutHandleMessage(clsGlobal.CreateHandleMsg(7616));
                }
                break;
        }
    }

    /**
     * The holder callbacks are empty; frames reach the screen through attachSurfaceView and
     * surface.setCamera, both set when the camera is created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Writes the bitmap as a PNG under a fixed SmartHomeSnapshot folder. The name joins the
     * converted date with hour, minute and millisecond, with no separators or padding: 9:05 and 7
     * ms give "957". Seconds are left out. mkdir creates only the last folder level. An existing
     * file is reused, and FileOutputStream truncates it before writing.
     */
    public void saveBitmap(Bitmap bitmap) {
        Calendar cal = Calendar.getInstance();
        String szDateTime = clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)) + " " + cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.MILLISECOND);
        File theDir = new File("sdcard/SmartHomeSnapshot");
        if (!theDir.exists()) {
            theDir.mkdir();
        }
        File imagePath = new File("sdcard/SmartHomeSnapshot/" + "Snap" + szDateTime + ".png");
        if (!imagePath.exists()) {
            try {
                imagePath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos;
        try {
            // The inner try/finally closes the stream even if compress or flush throws. Failures
            // to open or write are logged and swallowed, so the caller gets no sign that the
            // snapshot failed. The quality value is ignored for PNG, which is lossless.
            fos = new FileOutputStream(imagePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    /**
     * Applies a display state. The two camera states show or hide the PTZ buttons and set
     * bHolderSHow to match, and coming from the media state they restore the surface and hide the
     * frame layout. The media state hides buttons, panel and surface and shows the frame layout.
     * prevstate is set last so the checks above still see the old state.
     */
    public void ShowOrHideHolder(int show) {
        switch (show) {
            case VIEW_CAM_WITH_HOLDER:
                bHolderSHow = true;
                btnTop.setVisibility(View.VISIBLE);
                btnBottom.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);

                if (prevstate == VIEW_MEDIA) {
                    svCamera.setVisibility(View.VISIBLE);
                    framelayout.setVisibility(View.GONE);
                }

                break;
            case VIEW_CAM_NO_HOLDER:
                bHolderSHow = false;
                btnTop.setVisibility(View.INVISIBLE);
                btnBottom.setVisibility(View.INVISIBLE);
                btnLeft.setVisibility(View.INVISIBLE);
                btnRight.setVisibility(View.INVISIBLE);

                if (prevstate == VIEW_MEDIA) {
                    svCamera.setVisibility(View.VISIBLE);
                    framelayout.setVisibility(View.GONE);
                }

                break;
            case VIEW_MEDIA:
                bHolderSHow = false;
                if (prevstate == VIEW_CAM_NO_HOLDER || prevstate == VIEW_CAM_WITH_HOLDER) { //CAM -> Gallery
                    btnTop.setVisibility(View.INVISIBLE);
                    btnBottom.setVisibility(View.INVISIBLE);
                    btnLeft.setVisibility(View.INVISIBLE);
                    btnRight.setVisibility(View.INVISIBLE);
                    llDeviceContainer.setVisibility(View.INVISIBLE);
                    svCamera.setVisibility(View.INVISIBLE);
                    framelayout.setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }
        prevstate = show;
    }

    /**
     * Builds WRAP_CONTENT params with one centering rule and one edge rule. For example,
     * CENTER_HORIZONTAL with ALIGN_PARENT_TOP puts the button at the top centre of rlCamera.
     */
    private RelativeLayout.LayoutParams getLayoutParams(int Position, int Align) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(Position);
        layoutParams.addRule(Align);
        return layoutParams;
    }

    /**
     * Builds the non-camera state in dependency order: request managers, then the wizard working
     * table and type menu, then the three panel lists, and finally the camera-detail request. The
     * request comes last because its reply, HandleMsg case 40, clears and refills dtSlot and
     * connects the camera, so dtSlot and the panels must already exist.
     */
    void InitBubun(View Parent) {
        dm16_RemoteAc = new clsDataManager((short) 16);
        dm16_RemoteAc.SetOnUpdateDataListener(onUpdateData);
        dm17_RemoteTv = new clsDataManager((short) 17);
        dm17_RemoteTv.SetOnUpdateDataListener(onUpdateData);
        dm18_RemoteCurtain = new clsDataManager((short) 18);
        dm18_RemoteCurtain.SetOnUpdateDataListener(onUpdateData);
        dm19_RemoteOther = new clsDataManager((short) 19);
        dm19_RemoteOther.SetOnUpdateDataListener(onUpdateData);
        dm40_DetailIpCamera = new clsDataManager((short) 40);
        dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);
        // This manager is built with code 2050, not 25, so its replies arrive under HandleMsg case
        // 2050.
        dm25_ExecuteSpecificWizard = new clsDataManager((short) 2050);
        dm25_ExecuteSpecificWizard.SetOnUpdateDataListener(onUpdateData);
        dm1020_SendInfraRedCode = new clsDataManager((short) 1020);
        dm1020_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
        dm2061_SendCameraControl = new clsDataManager((short) 2061);
        dm2061_SendCameraControl.SetOnUpdateDataListener(onUpdateData);
        dm2010_SendInfraRedCode = new clsDataManager((short) 2010);
        dm2010_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
        dm2031_SendInfraRedAc = new clsDataManager((short) 2031);
        dm2031_SendInfraRedAc.SetOnUpdateDataListener(onUpdateData);

        Parent.findViewById(R.id.camera_btni_set_device).setOnClickListener(onClick);
        //Initial Devicestate to device wizard
        clsGlobal.dtDeviceWizard = clsGlobal.dtDevice.Copy();
        clsMgrDevice_s.ResetState(clsGlobal.dtDeviceWizard, 2); //All Off
        clsDataTable dtData = CreateSchemaData();
        // Restores the previous selection from the preference written in onDestroyView.
        // "3,3'_'/7,7'_'/" splits into "3,3" and "7,7"; the part before each comma is the device
        // id. Each id found in the wizard table is set to state 1, and its type is added once to
        // the menu table. Ids no longer present are skipped, and a non-numeric id throws
        // NumberFormatException.
        String sR = (String) clsGlobal.GetPrefPerUser("CameraSetDevice", "");
        if (!sR.equals("")) { // Compatible with device from previous set device
            String[] s = sR.split("'_'/");
            for (String s1 : s) {
                int DeviceId = Integer.valueOf(s1.split(",")[0]);
                clsDataTable.DataRow drSetDevice = clsGlobal.dtDeviceWizard.Find(DeviceId);
                if (drSetDevice != null) {
                    drSetDevice.SetData("DeviceState", 1); // All has been chosen
                    if (dtData.Find(drSetDevice.GetData("DeviceType")) == null) {
                        clsDataTable.DataRow drData = dtData.NewRow();
                        drData.SetData("DeviceType", drSetDevice.GetData("DeviceType"));
                        dtData.AddRows(drData);
                    }
                }
            }
        }
        AddDeviceMenu(dtData);
        //amz 2   treecheck  Device
        this.amzListView2 = ((AmazingListView) new AmazingListView(clsGlobal.actMain));
        amzListView2.setPinnedHeaderView(clsGlobal.Inflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_camera, this.amzListView2, false));
        amzAdapter2 = new CustomAmazingAdapter2();
        dtAmazing2 = clsGlobal.CreateSpecificDataSchema(1);
        amzAdapter2.setAll(dtAmazing2, clsGlobal.AmazingItemPerRow, false);
        this.amzListView2.setAdapter(amzAdapter2);
        this.amzListView2.requestFocus();
        SearchDevice2("");
        //amz 3    Wizard
        amzListView3 = new AmazingListView(clsGlobal.actMain);
        amzAdapter3 = new CustomAmazingAdapter3();
        dtAmazing3 = clsGlobal.CreateSpecificDataSchema(994);
        clsDataTable.DataRow drNew = dtAmazing3.NewRow();
        drNew.SetData("PrimaryKey", 1);
        drNew.SetData("WizardGroupId", 1);
        drNew.SetData("WizardGroupType", "");
        drNew.SetData("WizardGroupName", "Wizard");
        drNew.SetData("Wizard", clsGlobal.dtTemplate);
        dtAmazing3.AddRows(drNew);
        amzAdapter3.setAll(dtAmazing3, clsGlobal.AmazingItemPerRow);
        amzListView3.setAdapter(amzAdapter3);
        amzListView3.requestFocus();
        //amz 4   treecheck slot
        dtSlot = clsGlobal.CreateSpecificDataSchema(990);
        for (int i = 0; i < 32; i++) {
            clsDataTable.DataRow drNew1 = dtSlot.NewRow();
            drNew1.SetData("PrimaryKey", i + 1);
            drNew1.SetData("SlotId", i + 1);
            drNew1.SetData("SlotStatus", 0);
            dtSlot.AddRows(drNew1);
        }
        // The adapter is given the custom column names used by the slot tables. setAll runs here
        // while dtAmazing4 is still empty, so the list stays empty until SearchDevice4 rebinds it
        // after the section row below has been added.
        amzListView4 = new AmazingListView(clsGlobal.actMain);
        amzAdapter4 = new CustomAmazingAdapter4("SectionId", "SectionName", "ItemId", "Item");
        dtAmazing4 = clsGlobal.CreateSpecificDataSchema(992);
        amzAdapter4.setAll(dtAmazing4, 4);
        amzListView4.setAdapter(amzAdapter4);
        amzListView4.requestFocus();
        dtItem4 = clsGlobal.CreateSpecificDataSchema(991);
        drNew = dtAmazing4.NewRow();
        drNew.SetData("PrimaryKey", 1);
        drNew.SetData("SectionId", 1);
        drNew.SetData("SectionType", "");
        drNew.SetData("SectionName", " ");
        drNew.SetData("Item", dtItem4);
        dtAmazing4.AddRows(drNew);
        // One LayoutParams instance is shared by the three lists. They are all children of the
        // same vertical LinearLayout and fill it. Visibility decides which one is on screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.amzListView2.setLayoutParams(layoutParams);
        llDeviceContainer.addView(amzListView2);
        amzListView3.setLayoutParams(layoutParams);
        llDeviceContainer.addView(amzListView3);
        amzListView4.setLayoutParams(layoutParams);
        llDeviceContainer.addView(amzListView4);
        llDeviceContainer.setVisibility(View.INVISIBLE);

        dm40_DetailIpCamera.Set(new Object[][]{{bunArgs.getInt("DeviceId")}});
    }

    /**
     * Adapter for the device list in the selection dialog. It keeps a list of sections, each
     * pairing a header key with its rows, and the list's flat positions run across the sections in
     * order. getItem, getSectionForPosition and getPositionForSection all turn between flat
     * positions and sections by summing section sizes.
     */
    class CustomAmazingAdapter extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
        }

        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        /**
         * Finds the section whose range covers the position. With section sizes 2 and 3, position
         * 3 misses [0,2), then falls in [2,5), giving row 1 of section 1. A position past the
         * total returns null.
         */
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

        /**
         * A new row gets one child per device id, with the checkbox wired to onClick. Since the
         * container is then no longer empty, binding goes to the refresh branch. That branch reads
         * device.liId.get(i) for every existing child, so a recycled row must not have more
         * children than the new row has ids.
         */
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = getItem(position);
            LinearLayout ll;
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk2, null);
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk2);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk2, null);
                    v.findViewById(R.id.amazing_row_child_device_chk2_chk_on).setOnClickListener(onClick);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.weight = 1;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk2);
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk2, null);
                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
                        View vw = v.findViewById(R.id.amazing_row_child_device_chk2_chk_on);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState((Integer) device.liId.get(i), clsGlobal.dtDeviceWizard) == 1);
                        flIcon.setTag(flIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        clsMgrDevice_s.DrawIcon((Integer) device.liId.get(i), v);
                        tvName.setText(clsMgrDevice_s.GetName((Integer) device.liId.get(i)));
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.weight = 1;
                        v.setLayoutParams(p);
                        ll.addView(v);
                    }
                } else {
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);
                        ImageView imgIcon = (ImageView) v.findViewById(R.id.amazing_row_child_device_chk2_img_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
                        View vw = v.findViewById(R.id.amazing_row_child_device_chk2_chk_on);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState((Integer) device.liId.get(i), clsGlobal.dtDeviceWizard) == 1);
                        imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        imgIcon.setImageResource(clsMgrDevice_s.GetIcon(clsMgrDevice_s.GetType((Integer) device.liId.get(i))));
                        tvName.setText(clsMgrDevice_s.GetName((Integer) device.liId.get(i)));
                    }
                }
                ll.setVisibility(View.VISIBLE);
            }
            return res;
        }

        /**
         * The section key is split on "'_'/" with limit -1, which keeps trailing empty pieces. Its
         * first piece is parsed as the room id for the icon and name. The position must fall
         * inside the list, or getSectionForPosition returns -1 and the array lookup throws.
         */
        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            ImageView img = (ImageView) view.findViewById(R.id.amazing_header_device_chk2_img_room_icon);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_device_chk2_txt_room_name);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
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

        /**
         * Fades the pinned header by putting alpha into the colour's top byte. With a header
         * colour of 0x333333 and alpha 128 the text colour becomes 0x80333333, which assumes the
         * configured colour has an empty alpha byte.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            clsGlobal.TranslateView(header);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            ImageView img = (ImageView) header.findViewById(R.id.amazing_header_device_chk2_img_room_icon);
            TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_device_chk2_txt_room_name);
            img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | alpha << 24);
        }

        /**
         * Clamps the section into range, then returns the number of rows before it. With sizes 2
         * and 3, section 1 or any larger section gives 2. An empty list clamps to -1, finds no
         * match and returns 0.
         */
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
    }

    /**
     * Adapter for panel 2, the selected devices by room. It has the same section arithmetic as the
     * dialog adapter, but rows use the camera layouts, and the icon frame carries the device id
     * for the xstate_fl_icon case in OnViewClick.
     */
    class CustomAmazingAdapter2 extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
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
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = getItem(position);
            LinearLayout ll;
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_camera, null);

                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_camera_items);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_camera, null);
                    FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                    TextView view = (TextView) v.findViewById(R.id.amazing_row_child_camera_txt_name);
                    flIcon.setOnClickListener(onClick);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.weight = 1;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_camera_items);
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_camera, null);
                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_camera_txt_name);
                        flIcon.setTag(flIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        clsMgrDevice_s.DrawIcon((Integer) device.liId.get(i), v);
                        tvName.setText(clsMgrDevice_s.GetName((Integer) device.liId.get(i)));
                        flIcon.setOnClickListener(onClick);
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.weight = 1;
                        v.setLayoutParams(p);
                        ll.addView(v);
                    }
                } else {
                    // An id of -1 marks an empty cell: the child is hidden but keeps its weighted
                    // width, so the other cells do not stretch. Real ids get a fresh tag, icon and
                    // name on every bind, which is how OnAutoUpdateDeviceState shows new states.
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);
                        if (device.liId.get(i).equals(-1)) {
                            v.setVisibility(View.INVISIBLE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                            FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                            TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_camera_txt_name);
                            flIcon.setTag(flIcon.getId(), device.liId.get(i));
                            tvName.setTag(tvName.getId(), device.liId.get(i));
                            clsMgrDevice_s.DrawIcon((Integer) device.liId.get(i), v);
                            tvName.setText(clsMgrDevice_s.GetName((Integer) device.liId.get(i)));
                        }
                    }
                }
                ll.setVisibility(View.VISIBLE);
            }
            return res;
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            ImageView img = (ImageView) view.findViewById(R.id.amazing_header_camera_img_room_icon);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_camera_txt_room_name);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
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
        public void configurePinnedHeader(View header, int position, int alpha) {
            clsGlobal.TranslateView(header);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            ImageView img = (ImageView) header.findViewById(R.id.amazing_header_camera_img_room_icon);
            TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_camera_txt_room_name);
            img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | alpha << 24);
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
    }

    /**
     * Adapter for panel 3, the wizard templates. Each cell's icon carries a template id, which
     * OnViewClick reads under xstate_icon_main while panel 2 is hidden. Section headers and the
     * pinned header are hidden, since there is only the single Wizard section.
     */
    class CustomAmazingAdapter3 extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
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
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = getItem(position);
            LinearLayout ll;
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
                    ImageView imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
                    TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                    imgIcon.setOnClickListener(onClick);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.weight = 1;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }
            // Children are created when the row is first made, so this loop binds every cell. Each
            // template id must exist in clsGlobal.dtTemplate, or the Find result is null and
            // reading its name throws.
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                ll.setVisibility(View.VISIBLE);
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View v = ll.getChildAt(i);
                    if (device.liId.get(i).equals(-1)) {
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        v.setVisibility(View.VISIBLE);
                        ImageView imgIcon = (ImageView) v.findViewById(R.id.xstate_icon_main);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                        imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        imgIcon.setImageResource(clsMgrWizard_s.GetIcon((int) device.liId.get(i)));
                        tvName.setText(clsGlobal.dtTemplate.Find(device.liId.get(i)).GetData("TemplateName").toString());
                    }
                }
            }
            return res;
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            View v = view.findViewById(R.id.ll_amazing_header_device);
            v.setVisibility(View.GONE);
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
    }

    /**
     * Adapter for panel 4, the slot grid. It passes its own column names to
     * clsAmazingData.getAllData so the section and item columns of the slot tables are read
     * instead of the default ones.
     */
    class CustomAmazingAdapter4 extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;
        private String SectionId = "", SectionName = "", ItemId = "", ItemFieldName = "";

        public CustomAmazingAdapter4(String sectionId, String sectionName, String itemId, String itemFieldName) {
            SectionId = sectionId;
            SectionName = sectionName;
            ItemId = itemId;
            ItemFieldName = itemFieldName;
        }

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull, SectionId, SectionName, ItemId, ItemFieldName);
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
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = getItem(position);
            LinearLayout ll;
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_slot_camera, null);
                    TextView tv = (TextView) v.findViewById(R.id.amazing_row_child_slot_camera_txt_slot);
                    tv.setOnClickListener(onClick);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.weight = 1;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_slot_camera, null);
                        TextView tv = (TextView) v.findViewById(R.id.amazing_row_child_slot_camera_txt_slot);
                        // Cell text is the slot number, and the cell is tagged with it for the
                        // slot case in OnViewClick. The background comes from dtSlot: red when
                        // status is 1 (occupied), grayStart otherwise, and unchanged if the slot
                        // is missing.
                        int SlotId = (int) device.liId.get(i);
                        tv.setTag(tv.getId(), SlotId);
                        tv.setText(String.valueOf(SlotId));
                        clsDataTable.DataRow dr = dtSlot.Find(SlotId);
                        if (dr != null) {
                            if (dr.GetData("SlotStatus").equals(1)) {
                                tv.setBackgroundColor(clsGlobal.GetThemeColorId(R.color.red));
                            } else {
                                tv.setBackgroundColor(clsGlobal.GetThemeColorId(R.color.grayStart));
                            }
                        }
                        tv.setOnClickListener(onClick);
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.weight = 1;
                        v.setLayoutParams(p);
                        ll.addView(v);
                        if (device.liId.get(i).equals(-1)) {
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);
                        if (device.liId.get(i).equals(-1)) {
                            v.setVisibility(View.INVISIBLE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                            TextView tv = (TextView) v.findViewById(R.id.amazing_row_child_slot_camera_txt_slot);
                            int SlotId = (int) device.liId.get(i);
                            tv.setTag(tv.getId(), SlotId);
                            tv.setText(String.valueOf(SlotId));
                            clsDataTable.DataRow dr = dtSlot.Find(SlotId);
                            if (dr != null) {
                                if (dr.GetData("SlotStatus").equals(1)) {
                                    tv.setBackgroundColor(clsGlobal.GetThemeColorId(R.color.red));
                                } else {
                                    tv.setBackgroundColor(clsGlobal.GetThemeColorId(R.color.grayStart));
                                }
                            }
                        }
                    }
                }
                ll.setVisibility(View.VISIBLE);
            }
            return res;
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            View v = view.findViewById(R.id.ll_amazing_header_device);
            v.setVisibility(View.GONE);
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
    }

    /**
     * Refills the single section's item table from dtSlot. Save mode lists every slot; load mode
     * lists only slots with status 1, so statuses 0,1,0,1 show slots 2 and 4. The adapter is
     * rebound afterwards so the flattened rows are rebuilt, four slots per row.
     */
    void SearchDevice4() {
        if (amzAdapter4 == null) {
            return;
        }
        dtItem4.Clear();
        if (IsSaveSlot) {
            for (int i = 0; i < dtSlot.Count(); i++) {
                clsDataTable.DataRow dr = dtSlot.GetDataRows(i);
                clsDataTable.DataRow drNew = dtItem4.NewRow();
                drNew.SetData("PrimaryKey", dr.GetData("SlotId"));
                drNew.SetData("ItemId", dr.GetData("SlotId"));
                drNew.SetData("ItemName", dr.GetData("SlotId").toString());
                dtItem4.AddRows(drNew);
            }
        } else {
            for (int i = 0; i < dtSlot.Count(); i++) {
                clsDataTable.DataRow dr = dtSlot.GetDataRows(i);
                if (dr.GetData("SlotStatus").equals(1)) {
                    clsDataTable.DataRow drNew = dtItem4.NewRow();
                    drNew.SetData("PrimaryKey", dr.GetData("SlotId"));
                    drNew.SetData("ItemId", dr.GetData("SlotId"));
                    drNew.SetData("ItemName", dr.GetData("SlotId").toString());
                    dtItem4.AddRows(drNew);
                }
            }
        }
        amzAdapter4.setAll(dtAmazing4, 4);
        amzAdapter4.notifyDataSetChanged();
    }
}
