/*
 * Shows a remote-control screen for one RGB bulb, chosen by the long "RGBLEDId" argument, using
 * the same layout and flow as the group remote but with request codes 2102, 2103 and 2104.
 * onCreateView requests the bulb detail, and the 2103 reply in HandleMsg builds the remote view
 * and loads its settings. Listener callbacks from that view build colour or brightness-and-speed
 * payloads and send them through the matching managers. Replies come back to HandleMsg by code. A
 * 200 ms gate, reopened by a delayed 7616 message, limits how often drag events send.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class frg_remote_rgb_bulb_for_single_rgb extends clsMyFragment {
  /**
   * Although named after the group codes, these channels use 2102 (colour command), 2103 (detail
   * fetch) and 2104 (brightness and speed); HandleMsg matches those codes.
   */
  clsDataManager dm2032_SendGroupRGBCommand,dm2070_GetGroupRGBDetail,dm2074_SendBrightnessSpeed;
  int DeviceId = 0,BulbState=0;
  /**
   * Bulb id read from the fragment arguments; it is the first field of every request payload.
   */
  long RGBLEDId;
  clsMyViewRemoteRGB myRemoteRGB;
  LinearLayout llRemote;
  /**
   * IsFirst skips one initial colour-change or send-type event; AllowSendColor is the drag
   * throttle gate.
   */
  boolean IsFirst = true,AllowSendColor = true;

  @Override
  public void onDestroyView() {
    // Each manager may still be null if the view is destroyed before onCreateView finished
    // creating it.
    if(dm2032_SendGroupRGBCommand != null){
      dm2032_SendGroupRGBCommand.Destroy();
    }
    if(dm2070_GetGroupRGBDetail != null){
      dm2070_GetGroupRGBDetail.Destroy();
    }
    if(dm2074_SendBrightnessSpeed != null){
      dm2074_SendBrightnessSpeed.Destroy();
    }
    super.onDestroyView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View Parent = clsGlobal.Inflate(R.layout.frg_remote_rgb_bulb, container, false);
    RGBLEDId = bunArgs.getLong("RGBLEDId");
    clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
    View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
    clsGlobal.TranslateView(ActBarView);
    clsGlobal.actMain.getActionBar().show();
    ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
    ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
    TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
    tv.setText(clsMgrRGBBulb.GetInstance().GetRGBBulbName(RGBLEDId));

    dm2032_SendGroupRGBCommand = new clsDataManager((short)2102);
    dm2032_SendGroupRGBCommand.SetOnUpdateDataListener(onUpdateData);

    dm2070_GetGroupRGBDetail = new clsDataManager((short)2103);
    dm2070_GetGroupRGBDetail.SetOnUpdateDataListener(onUpdateData);

    dm2074_SendBrightnessSpeed = new clsDataManager((short)2104);
    dm2074_SendBrightnessSpeed.SetOnUpdateDataListener(onUpdateData);


    Parent.findViewById(R.id.remote_rgb_bulb_btn_up_down).setOnClickListener(onClick);
    Parent.findViewById(R.id.remote_rgb_bulb_btni_power).setOnClickListener(onClick);
    llRemote = (LinearLayout)Parent.findViewById(R.id.remote_rgb_bulb_ll_remote);

    // The remote view does not exist until the 2103 reply, so SendColor does nothing before then.
    dm2070_GetGroupRGBDetail.Set(new Object[]{new Object[]{RGBLEDId}});

    ImageView img = (ImageView)Parent.findViewById(R.id.remote_rgb_bulb_img_logo);
    // Swaps the shared layout's logo for the single-bulb image.
    img.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb));
    return Parent;
  }
  void SendColor(){
    // Always sends with state on (1); only the power button sends off.
    SendColor(1);
  }
  void SendColor(int DeviceState){
    if(myRemoteRGB != null){
      // Stored before sending, so the next power press toggles from the requested state whether or
      // not the bulb accepted it.
      BulbState = DeviceState;
      Vector<Object[]> vec = new Vector<>();
      switch(myRemoteRGB.GetSendType()){
        // The packed colour int is cut into bytes, e.g. 0xFF00FF80 gives r=0, g=255, b=128; the
        // top byte is not sent.
        case 1:
          int argb = myRemoteRGB.GetSingleColor();
          int i = ( argb >>24) &0xff;
          int r = ( argb >> 16) &0xff;
          int g = ( argb >>8) &0xff;
          int b =  argb &0xff;
          Object[] obLoop={r,g,b};
          vec.add(obLoop);
          break;
        case 2:
        case 3:
          // Each non-empty "RGB" row must hold three comma-separated integers, e.g. "10,20,30"
          // gives {10,20,30}; a send type outside 1 to 3 sends an empty list with count 0.
          clsDataTable dtColor = myRemoteRGB.GetColors();
          for(int loop=0;loop<dtColor.Count();loop++){
            String rgb = dtColor.GetDataRows(loop).GetData("RGB").toString();
            if(!rgb.equals("")){
              String[] ARGB = rgb.split(",");
              r = Integer.parseInt(ARGB[0]);
              g = Integer.parseInt(ARGB[1]);
              b = Integer.parseInt(ARGB[2]);
              Object[] obLoop2={r,g,b};
              vec.add(obLoop2);
            }
          }
          break;
      }
      // Payload: bulb id, state, send type, brightness, speed, number of colours, then the triple
      // list.
      Object[] obj = {RGBLEDId,BulbState,myRemoteRGB.GetSendType(),myRemoteRGB.GetBrightness(),myRemoteRGB.GetSpeed(),vec.size(),vec};
      dm2032_SendGroupRGBCommand.Set(new Object[]{obj});
    }
  }
  void SendBrightnessSpeed(){
    // Reached only from listeners set in InitRGBRemote, so myRemoteRGB is already set here.
    Object[] obj = {RGBLEDId,myRemoteRGB.GetBrightness(),myRemoteRGB.GetSpeed()};
    dm2074_SendBrightnessSpeed.Set(new Object[]{obj});
  }
  @Override
  public void OnViewClick(View v) {
    switch(v.getId()){
      case R.id.remote_rgb_bulb_btni_power:
        // Power toggle: from 0 it sends on (1), from any other value it sends off (0), with the
        // current colour settings.
        if(BulbState == 0) {
          SendColor(1);
        }
        else{
          SendColor(0);
        }
        break;
      case R.id.remote_rgb_bulb_btn_up_down:
        if(llRemote.getVisibility() == View.VISIBLE ) {
          llRemote.setVisibility(View.GONE);
        }
        else{
          llRemote.setVisibility(View.VISIBLE);
        }

        break;
      case R.id.action_bar_back_title_txt_back:
      case R.id.action_bar_back_title_btni_back:
        GoBack();
        break;
      // This Send button belongs to the remote view, wired through SetOnBtnSendClick.
      case R.id.remote_rgb_bulb_btnt_send:
        SendColor();
        break;
    }
  }

  @Override
  public void HandleMsg(Message msg) {
    switch(msg.what){
      case 44:
        // Replies with arg1 20003 are skipped by every branch.
        if(msg.arg1 != 20003) {
          clsDataTable dt = (clsDataTable) msg.obj;
          // Anything but "Y" shows a notice and returns to the bulb menu.
          if(!dt.GetDataRows(0).GetData("SuccessFlag").equals("Y") ){
            clsGlobal.Toast(clsGlobal.Kamus("Info00063"));
            GoBack();
          }
        }
        break;
      case 2102:
      case 2104:
        if(msg.arg1 != 20003) {
          clsDataTable dt = (clsDataTable) msg.obj;
          // Silent unless the flag is exactly "N".
          if (dt.GetDataRows(0).GetData("SuccessFlag").equals("N")) {
            clsGlobal.Toast(clsGlobal.Kamus("Failed"));
          }
        }
        break;
      case 2103:
        if(msg.arg1 != 20003) {
          // Builds and attaches the view first, then takes BulbState from the first row's Integer
          // "State" and passes the table to SetDetail.
          InitRGBRemote();
          clsDataTable dt = (clsDataTable)msg.obj;
          BulbState = (Integer)dt.GetDataRows(0).GetData("State");
          myRemoteRGB.SetDetail(dt);
        }
        break;
      case 7616:
        // throttle delay elapsed, sending is allowed again
        AllowSendColor = true;
        break;
    }
  }

  void InitRGBRemote() {
    myRemoteRGB = new clsMyViewRemoteRGB(clsGlobal.actMain);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    myRemoteRGB.setLayoutParams(params);
    llRemote.addView(myRemoteRGB);
    myRemoteRGB.SetOnSingleColorSelected(new clsMyViewRemoteRGB.OnSingleColorSelected() {
      @Override
      public void OnSingleColorSelected(int color) {
        // Reopens the gate and sends the final color, so a release inside the 200 ms window is not
        // lost.
        AllowSendColor = true;
        SendColor();
      }
    });
    myRemoteRGB.SetOnOnSingleColorChange(new clsMyViewRemoteRGB.OnSingleColorChange() {
      @Override
      public void OnSingleColorChange(int color) {
        // Swallows one event right after the view is built; the send-type listener clears the same
        // flag, so just one of the two is skipped in total.
        if( IsFirst){
          IsFirst = false;
          return ;
        }
        // Throttle: the first event sends and closes the gate, a 7616 message scheduled 200 ms
        // later reopens it, and events in between are dropped.
        if(AllowSendColor) {
          AllowSendColor = false;
          PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 200L);
          SendColor();
        }
      }
    });

    myRemoteRGB.SetOnSendTypeChange(new clsMyViewRemoteRGB.OnSendTypeChange() {
      @Override
      public void OnSendTypeChange(int sendType) {
        if(IsFirst){
          IsFirst = false;
          return ;
        }
        // Types 0 and 1 send immediately; for 2 and 3 the user must press Send.
        switch(sendType){
          case 0:
          case 1:
            SendColor();
            break;
        }
      }
    });
    myRemoteRGB.SetOnBrightnessChange(new clsMyViewRemoteRGB.OnBrightnessChange() {
      @Override
      public void OnBrightnessChange(int brightness) {
        // Uses the same gate as the colour drag, so any gated send blocks the others for 200 ms.
        if(AllowSendColor) {
          AllowSendColor = false;
          PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 200L);
          SendBrightnessSpeed();
        }
      }
    });
    myRemoteRGB.SetOnBrightnessSelected(new clsMyViewRemoteRGB.OnBrightnessSelected() {
      @Override
      public void OnBrightnessSelected(int brightness) {
        // On release the gate reopens and the final brightness is always sent.
        AllowSendColor = true;
        SendBrightnessSpeed();
      }
    });
    myRemoteRGB.SetOnSpeedChange(new clsMyViewRemoteRGB.OnSpeedChange() {
      @Override
      public void OnSpeedChange(int speed) {
        if(AllowSendColor) {
          AllowSendColor = false;
          PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 200L);
          SendBrightnessSpeed();
        }
      }
    });
    myRemoteRGB.SetOnSpeedSelected(new clsMyViewRemoteRGB.OnSpeedSelected() {
      @Override
      public void OnSpeedSelected(int speed) {
        // On release the gate reopens and the final speed is always sent.
        AllowSendColor = true;
        SendBrightnessSpeed();
      }
    });

    myRemoteRGB.SetOnBtnSendClick(onClick);
  }

  @Override
  public void OnActionBarBack() {
    GoBack();
  }
  void GoBack(){
    // Returns to the RGB bulb main menu in the main frame.
    clsMyFragment f = new frg_menu_rgb_bulb_main();
    clsGlobal.ChangeFragment(R.id.frame_1_main, f);
  }
}
