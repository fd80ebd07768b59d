/*
 * Shows the sensors grouped by room in a sectioned list with a pinned room header, and lets an
 * admin user rename, delete, reset, identify or manage sensors and rename rooms. onCreateView sets
 * up the action bar, creates four clsDataManager request objects, builds the list through
 * SearchDevice and prepares two QuickAction menus. SearchDevice runs again on sensor updates and
 * push requests. A tap or long press on a sensor icon stores that icon in QuickViewClick; its tag,
 * keyed by its own view id, holds the sensor id that the menu handlers read. All popups share the
 * dlg field, so only one is open at a time, and messages 2053, 2056 and 2058 drive the delete
 * popup, icon toggling and list refresh.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_menu_sensor extends clsMyFragment
{
 /**
  * The single open popup. Each popup method only builds a dialog while this is null, and each
  * dialog's dismiss listener sets it back to null.
  */
 Dialog dlg;
 Spinner spRoom;
 /**
  * Sensor icon (FrameLayout) last tapped or long-pressed by an admin. The quick-action handlers
  * and DeleteConfirmation read the sensor id from its tag, so it must be set before a menu is
  * shown.
  */
 View QuickViewClick;
 AmazingListView amzListView;
 EditText etDeviceName;
 /**
  * Request objects keyed by short codes. They are created in onCreateView, all report to
  * onUpdateData, and onDestroyView destroys them.
  */
 clsDataManager dm4_EditRoom, dm2053_DelConfBySensor,dm2072_Identify,dm2073_Reset;
 CustomAmazingAdapter amzAdapter;
 clsDataTable dtAmazing;
 
 /**
  * Action ids matched in the quick-action click listener. The values only need to differ from one
  * another.
  */
 private final static int ID_RENAME = 1, ID_DELETE = 2,ID_MANAGE=8,ID_RESET=9,ID_IDENTIFY=10;
 /**
  * Full five-item menu for ordinary sensors. The second menu has only Rename and Delete and is
  * shown for sensor type 36.
  */
 private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);
 private final QuickAction mQuickAction2 = new QuickAction(clsGlobal.actMain, 0);
 /**
  * IsAdd selects add or modify behaviour for the add/rename popup's Yes button. FirstEntry lets
  * the first tap on the name field clear its text.
  */
 boolean IsAdd = true, FirstEntry = true;
 /**
  * Room ids offered in the room spinner, rebuilt in onCreateView without room -999. MyAdapter3
  * indexes this list by spinner position.
  */
 List<Integer> listRoom = new ArrayList<Integer>();
 
 // Fragment Controller ================================================================================================

 @Override
 public void onDestroyView()
 {
  // Releases the popup and every data manager before the view goes away and nulls each field. Any
  // later callback then sees null instead of a destroyed object.
  if (dlg != null) { dlg.dismiss(); dlg = null; }
  if (dm4_EditRoom != null) { dm4_EditRoom.Destroy(); dm4_EditRoom = null; }
  if (dm2053_DelConfBySensor != null) { dm2053_DelConfBySensor.Destroy(); dm2053_DelConfBySensor = null; }
  if (dm2072_Identify != null) { dm2072_Identify.Destroy(); dm2072_Identify = null; }
  if (dm2073_Reset != null) { dm2073_Reset.Destroy(); dm2073_Reset = null; }
  super.onDestroyView();
 }

 /**
  * Builds the screen in a fixed order: action bar, data managers, sensor flags, list and adapter,
  * first data load, quick-action menus, then the room list.
  */
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
 {
  super.onCreateView(inflater, container, savedInstanceState);
  View Parent = clsGlobal.Inflate(R.layout.frg_menu_sensor, container, false);

  // SET ACTION BAR
  clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
  // The custom action bar view is translated before use. Both the back arrow and the back text
  // lead to GoBack through OnViewClick.
  View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
  clsGlobal.TranslateView(ActBarView);
  clsGlobal.actMain.getActionBar().show();
  ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
  ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
  TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title); 
  tv.setOnClickListener(onClick);  
  tv.setText(clsGlobal.Kamus("Sensor"));

  // DATA MANAGER
  dm4_EditRoom = new clsDataManager((short)4);
  // All four managers share the onUpdateData listener, so their responses arrive through the same
  // path.
  dm4_EditRoom.SetOnUpdateDataListener(onUpdateData);
  dm2053_DelConfBySensor = new clsDataManager ( (short) 2053 );
  dm2053_DelConfBySensor .SetOnUpdateDataListener(onUpdateData);
  dm2072_Identify = new clsDataManager ( (short) 2072 );
  dm2072_Identify .SetOnUpdateDataListener(onUpdateData);
  dm2073_Reset =new clsDataManager ( (short) 2073 );
  dm2073_Reset .SetOnUpdateDataListener(onUpdateData);
  // SET LIST VIEW ============================================================================================
  // Start : Set Sensor data
  for (int i = 0; i < clsMgrSensor.GetInstance().dtSensor.Count(); i++)
  {
   // Every sensor row starts with Recognize set to 0. RedrawIcon later toggles this value when
   // message 2056 arrives.
   clsDataTable.DataRow dr = clsMgrSensor.GetInstance().dtSensor.GetDataRows(i);
   dr.SetData("Recognize", 0);
  }
  // Finish : Set Sensor data
  amzListView = (AmazingListView)Parent.findViewById(R.id.lv_menu_device);
  LayoutInflater inflater2 = clsGlobal.Inflater; 
  // The pinned header reuses the room header layout. Its add button is always hidden, so only the
  // edit button can appear for admins.
  View vwPin = LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device, amzListView,false);
  vwPin.findViewById(R.id.amazing_header_device_btni_add).setVisibility(View.GONE);
  amzListView.setPinnedHeaderView(vwPin);
  // Column names the adapter passes to clsAmazingData.getAllData: the section id and name, the
  // item id, and the column that holds each room's nested sensor table.
  amzAdapter=new CustomAmazingAdapter ("SectionId", "SectionName", "SensorId", "Item");
  dtAmazing = clsGlobal.CreateSpecificDataSchema(992);
  // The admin flag goes in as IncludeSubNull, so the grouping depends on whether the user is
  // admin.
  amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
  amzListView.setAdapter(amzAdapter);
  amzListView.requestFocus();
  // SearchDevice needs amzAdapter and dtAmazing set first. Otherwise it does nothing (null
  // adapter) or fails on dtAmazing.
  SearchDevice();
  
  // SET QUICK ACTION VIEW =====================================================================================
  final ActionItem mRenamItem = new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
  final ActionItem mDeleteItem = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
  final ActionItem mManageItem = new ActionItem(ID_MANAGE, clsGlobal.Kamus("Manage"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_man)));
  final ActionItem mResetItem = new ActionItem(ID_RESET, clsGlobal.Kamus("Reset"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_reset)));
  final ActionItem mIdentifyItem = new ActionItem(ID_IDENTIFY, clsGlobal.Kamus("Identify"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_identify)));
  // The same ActionItem objects are added to both menus. The click listener therefore sees the
  // same action ids whichever menu was used.
  mQuickAction.addActionItem(mRenamItem);
  mQuickAction.addActionItem(mDeleteItem);
  mQuickAction.addActionItem(mManageItem);
  mQuickAction.addActionItem(mResetItem);
  mQuickAction.addActionItem(mIdentifyItem);
  mQuickAction2.addActionItem(mRenamItem);
  mQuickAction2.addActionItem(mDeleteItem);
  //setup the action item click listener
  net.londatiga.android.QuickAction.OnActionItemClickListener qclick = new net.londatiga.android.QuickAction.OnActionItemClickListener()
  {
   @Override public void onItemClick(net.londatiga.android.QuickAction source,int pos, int actionId) 
   {
    ActionItem actionItem = source.getActionItem(pos);
    // Every branch reads the sensor id from QuickViewClick's tag, which is set just before either
    // menu is shown.
    if (actionId == ID_RENAME)
     AddOrRename(QuickViewClick,false);
    else if (actionId == ID_DELETE) 
     Delete(QuickViewClick);
    else if(actionId==ID_MANAGE)
    {
      // Manage opens the temperature screen for sensor type 36 and the generic edit screen for
      // every other type. In both cases the sensor id is passed as the SensorId argument.
      switch (clsMgrSensor.GetInstance().GetSensorType((Long) QuickViewClick.getTag(QuickViewClick.getId())))
      {
       case 36:
	    clsMyFragment f = new frg_sensor_temperature();
	    f.bunArgs.putLong("SensorId", (Long) QuickViewClick.getTag(QuickViewClick.getId()));
	    clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
        break;        
       default:
        clsMyFragment g = new frg_menu_sensor_edit2();
        g.bunArgs.putLong("SensorId", (Long) QuickViewClick.getTag(QuickViewClick.getId()));
        clsGlobal.ChangeFragment(R.id.frame_1_main, g, 2);
        break;  
     }
    }
    else if(actionId==ID_RESET)
    {
     
     // Reset asks first. Only the Yes button sends the 2073 request, and the global confirmation
     // dialog is dismissed whichever button was pressed.
     View.OnClickListener onConfirmationClick = new View.OnClickListener()
     {
      @Override public void onClick(View v) 
      {
       switch (v.getId())
       {
        // The sensor id is wrapped in two Object arrays. The Identify request uses the same shape.
        case R.id.pop_up_confirmation_yes: dm2073_Reset .Set(new Object []{new Object[]{QuickViewClick.getTag(QuickViewClick.getId())}});
        default: break;
       }
       clsGlobal.dlgConfirmation.dismiss();
      }
     };
     clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00073"), onConfirmationClick);
    }
    else if(actionId==ID_IDENTIFY)
    {
      // Identify sends its request at once, with no confirmation.
      dm2072_Identify.Set(new Object []{new Object[]{QuickViewClick.getTag(QuickViewClick.getId())}});
    }
    
   }
  };
  mQuickAction.setOnDismissListener(new net.londatiga.android.QuickAction.OnDismissListener() {
   @Override public void onDismiss() {}
  });
  // Both menus share one listener, because the dispatch depends only on the action id.
  mQuickAction.setOnActionItemClickListener(qclick);
  mQuickAction2.setOnActionItemClickListener(qclick);
  // INIT LIST ROOM
  listRoom.clear();
  // Room -999 is left out of the spinner list, so a sensor cannot be assigned to it from the
  // rename popup.
  for (int i =0;i<clsGlobal.dtRoom.Count();i++){
      if((Integer)(clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId"))!=-999)
       listRoom.add((Integer)(clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId")));
  }
  return Parent;
 }

 /**
  * Routes every click wired with onClick here by view id. Buttons inside popups carry their target
  * id as a tag keyed by their own view id. The first tap on the add/rename name field clears its
  * text once per popup, because FirstEntry is flipped to false.
  */
 @Override public void OnViewClick(View v) 
 {
  switch (v.getId()) 
  {
//  header
   case R.id.action_bar_back_title_txt_back: case R.id.action_bar_back_title_btni_back:     
    GoBack();
    break;   
   case R.id.amazing_header_device_btni_edit: 
    RenameRoom(v); 
    break;
    
//   Popup Add Device
   case R.id.pop_up_add_new_device_et_name: if(FirstEntry){FirstEntry = !FirstEntry;((EditText)v).setText("");} break;
   case R.id.pop_up_add_new_device_btnt_yes:     
    if (CekValid())
    {
     // In add mode a valid name only closes the popup; the sensor is updated only in modify mode.
     // The spinner item is an Integer room id taken from listRoom.
     if (!IsAdd)
      clsMgrSensor.GetInstance().EditSensor((Long) v.getTag(v.getId()), etDeviceName.getText().toString(),(Integer)spRoom.getSelectedItem());
     if (dlg != null) dlg.dismiss(); 
    }
    break;  
   case R.id.pop_up_add_new_device_btnt_no: if (dlg != null) dlg.dismiss(); break;
   
//  Popup Rename Room
   case R.id.pop_up_rename_room_btnt_no: if (dlg != null) dlg.dismiss();        break;
   case R.id.pop_up_rename_room_btnt_yes:     
    if (CekValidRoom())
    {
     dm4_EditRoom.UnsetAll();
     // The request holds the room id from the Yes button's tag and the new name. The old contents
     // are cleared first so only this edit is sent.
     dm4_EditRoom.Set(new Object[]{(Integer)v.getTag(v.getId()),new Object[]{"O",etDeviceName.getText().toString()}});
     if (dlg != null) dlg.dismiss(); 
    }
    break;
  
//  Sensor icon
   case R.id.xstate_fl_icon:
    // A tap on a type-36 icon opens the temperature screen for any user. For other types only an
    // admin gets the full menu, and the icon is remembered first for the action handlers.
    switch (clsMgrSensor.GetInstance().GetSensorType((Long)v.getTag(v.getId()))){
     case 36:
      clsMyFragment f = new frg_sensor_temperature();
      f.bunArgs.putLong("SensorId", (Long) v.getTag(v.getId()));
      clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
      break;
     default:
      if(clsGlobal.UserId.toUpperCase().equals("ADMIN")){
       QuickViewClick = v;
       mQuickAction.show(v);
      }
     break;
    }
    break;
//Popup Delete Device 2  
   case R.id.pop_up_delete_device2_btnt_yes: 
    // The sensor id comes from the Yes button's tag, which DeleteConfirmation copied from
    // QuickViewClick.
    clsMgrSensor.GetInstance().DeleteSensor((Long) v.getTag(v.getId()));
    if (dlg != null) dlg.dismiss();
    break;
   case R.id.pop_up_delete_device2_btnt_no: if (dlg != null) dlg.dismiss(); break;
   
  }
 }
// MESSAGE ================================================================================================================
 @Override public void HandleMsg(Message msg)
 {
  // Message 2053 opens the delete popup unless arg1 is 20003. 2058 redraws the whole list, and
  // 2056 toggles the icon for the DeviceId in the first row of the message's table.
  switch (msg.what) 
  {
   case 2053:
              if (msg.arg1 != 20003)
               DeleteConfirmation((clsDataTable)msg.obj); 
    break;
 
   case 2058: amzAdapter.notifyDataSetChanged(); break;
   case 2056: RedrawIcon((Long)((clsDataTable)msg.obj).GetDataRows(0).GetData("DeviceId")); break;
  }
  // The base class handles each message after the local cases.
  super.HandleMsg(msg);
 }
 
// CRUD DEVICE ================================================================================================================
 void Delete(View v)
 {       
  // Delete does not remove anything yet. It only asks for the related configuration rows; the
  // popup built from the 2053 reply is where the user confirms.
  dm2053_DelConfBySensor.UnsetAll();
  dm2053_DelConfBySensor.Set(new Object[]{v.getTag(v.getId())});
 }
 
 /**
  * Lists each row of dtDel with an icon and a "name in room" text, then offers Yes and No. Nothing
  * is shown if another popup is already open.
  */
 void DeleteConfirmation(clsDataTable dtDel)
 { 
  // POP UP CONFIRMATION 1
  if (dlg == null)
  {
   FirstEntry = true;
   View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device2);
   TextView tv = (TextView)vw.findViewById(R.id.pop_up_delete_device2_txt_title);
   tv.setText(clsGlobal.Kamus("Delete"));
   LinearLayout ll = (LinearLayout)vw.findViewById(R.id.pop_up_delete_device2_ll_content);
   
   for (int i = 0; i < dtDel.Count(); i++)
   {
    clsDataTable.DataRow drDel = dtDel.GetDataRows(i);
    View vwRow = clsGlobal.Inflate(R.layout.vw_row_pop_up_delete_device2);
    // Icon choice: type "I" gets the infrared icon. A type unknown to clsMgrDevice_s (empty
    // description) is drawn as a sensor icon picked by the first byte of the type string. Any
    // other type uses the device icon.
    if (drDel.GetData("DeviceType").equals("I"))
     ((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
    else if(clsMgrDevice_s.GetTypeDesc(drDel.GetData("DeviceType").toString()).equals(""))
     ((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrSensor.GetInstance().GetSensorIcon(drDel.GetData("DeviceType").toString().getBytes()[0]));
    else
     ((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrDevice_s.GetIcon(drDel.GetData("DeviceType").toString()));
    ((TextView)vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).setText(String.format(clsGlobal.Kamus("DeviceRoom"),drDel.GetData("DeviceName").toString(), clsMgrRoom_s.GetName((Integer) drDel.GetData("RoomId"))));
    ll.addView(vwRow);
   }
   
   View vChild = vw.findViewById(R.id.pop_up_delete_device2_btnt_yes);
   vChild.setOnClickListener(onClick);
   // The sensor id is copied from QuickViewClick now, so the Yes handler does not depend on
   // QuickViewClick staying unchanged.
   vChild.setTag(vChild.getId(), QuickViewClick.getTag(QuickViewClick.getId()));
   vw.findViewById(R.id.pop_up_delete_device2_btnt_no).setOnClickListener(onClick);
   dlg = clsGlobal.ShowCancelableDialog("", vw);
   // Clearing dlg on dismiss lets the next popup open. This happens whether the dialog closes
   // through a button or by cancelling.
   dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {@Override public void onDismiss(DialogInterface dialog) {dlg = null;}});
  }
  
 }
 
 /**
  * Opens the shared add/rename popup for the sensor whose id is tagged on v. IsAdd is stored in
  * the field so the Yes handler in OnViewClick knows which mode it is in.
  */
 void AddOrRename(View v, boolean IsAdd)
 {     
  if (dlg == null)
  {
   // The tag is unboxed straight to long, so v must carry a non-null Long under its own id.
   long SensorId = (Long) v.getTag(v.getId());
   
   this.IsAdd = IsAdd;
   FirstEntry = true;
   
   View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);
   etDeviceName = (EditText)vw.findViewById(R.id.pop_up_add_new_device_et_name);
   etDeviceName.setOnClickListener(onClick);
   
   spRoom = (Spinner)vw.findViewById(R.id.pop_up_add_new_device_spn_room);
   // The spinner shows room names and icons for the ids in listRoom, and its selected item is the
   // Integer room id.
   spRoom .setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, listRoom));
   // Hide infra-red options
   ((LinearLayout)vw.findViewById(R.id.pop_up_add_new_device_ll_infra_red)).setVisibility(View.GONE);
   
   TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_add_new_device_txt_title);
   ImageView img = (ImageView)vw.findViewById(R.id.pop_up_add_new_device_img_icon); img.setImageResource(clsMgrSensor.GetInstance().GetSensorIcon(SensorId));
   TextView btnt = (TextView)vw.findViewById(R.id.pop_up_add_new_device_btnt_yes);
   btnt.setOnClickListener(onClick);
   btnt.setTag(btnt.getId(), SensorId);
   vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);   
   
   if (IsAdd)
   {
    tvTitle.setText(clsGlobal.Kamus("Add"));
    etDeviceName.setText(clsGlobal.Kamus("Sensor") + 0);
    spRoom .setSelection(listRoom.indexOf(SensorId));
   }
   else
   {
    tvTitle.setText(clsGlobal.Kamus("Modify"));
    etDeviceName.setText(clsMgrSensor.GetInstance().GetSensorName(SensorId));
    // The current room is preselected by its position in listRoom. indexOf returns -1 when the
    // room is not in the list.
    spRoom .setSelection(listRoom.indexOf(clsMgrSensor.GetInstance().GetRoomId(SensorId)));
   } 
   
   // The Yes button carries the sensor id so OnViewClick can pass it to EditSensor.
   dlg = clsGlobal.ShowCancelableDialog("", vw);
   dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {@Override public void onDismiss(DialogInterface dialog) {dlg = null;}});
  }
 }
 
 /**
  * Opens a rename popup for the room whose Integer id is tagged on v, filled with that room's
  * current name and icon. It reuses etDeviceName, so CekValidRoom checks this popup's field.
  */
 void RenameRoom(View v)
 {    
  if (dlg == null)
  {   
   FirstEntry = true;
   View vw = clsGlobal.Inflate(R.layout.vw_pop_up_rename_room);
   etDeviceName = (EditText)vw.findViewById(R.id.pop_up_rename_room_et_name);
   etDeviceName.setOnClickListener(onClick);

   clsGlobal.dtRoom.ColumnsCount();
   TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_rename_room_txt_title); tvTitle.setText(clsGlobal.Kamus("Rename Room"));
   etDeviceName.setText(clsMgrRoom_s.GetName((Integer)v.getTag(v.getId())));
   ImageView img = (ImageView)vw.findViewById(R.id.pop_up_rename_room_img_icon);  img.setImageResource(clsMgrRoom_s.GetIcon((Integer)v.getTag(v.getId())));
   View btnYes = vw.findViewById(R.id.pop_up_rename_room_btnt_yes);
   btnYes.setOnClickListener(onClick);
   // The room id moves from the header button to this Yes button, where OnViewClick reads it for
   // the dm4 request.
   btnYes.setTag(btnYes.getId(), v.getTag(v.getId()));
   vw.findViewById(R.id.pop_up_rename_room_btnt_no).setOnClickListener(onClick);
   
   dlg = clsGlobal.ShowCancelableDialog("", vw);
   dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {@Override public void onDismiss(DialogInterface dialog) {dlg = null;}});
  }
 }
 
 // LOCAL CONTROLLER ================================================================================================
 boolean CekValid()
 {
  // Accepts a non-empty name of at most 128 characters. For example, 129 characters show Err00050
  // with 128 and reopen the keyboard on the field.
  boolean res = false;
  if (etDeviceName.getText() == null || etDeviceName.getText().toString().equals("")) {clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015"))); clsGlobal.ShowKeyboard(etDeviceName);}
  else
  {
   
   if (etDeviceName.getText().toString().length() > 128) {clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 128)); clsGlobal.ShowKeyboard(etDeviceName);}
   else res = true;
  } 
  return res;
 } 

 boolean CekValidRoom()
 {
  boolean res = false;
  if (etDeviceName.getText() == null || etDeviceName.getText().toString().equals("")) {clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015"))); clsGlobal.ShowKeyboard(etDeviceName);}
  else
  {   
   // Room names have a lower limit: 41 characters fail with Err00050 formatted with 40.
   if (etDeviceName.getText().toString().length() > 40) {clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40)); clsGlobal.ShowKeyboard(etDeviceName);}
   else res = true;
  } 
  return res;
 } 

 // ADAPTERS ================================================================================================

 class CustomAmazingAdapter extends AmazingAdapter 
 {
  /**
   * Column names given to the constructor and forwarded to clsAmazingData.getAllData on every
   * setAll.
   */
  private String SectionId = "", SectionName = "", ItemId = "", ItemFieldName = "";
  /**
   * One pair per section. The first value is the section string, whose part before "'_'/" is the
   * room id; the second is that section's rows, each a clsDevice holding up to a row's worth of
   * sensor ids.
   */
  private List<Pair<String, List<clsDevice>>> all;
  public CustomAmazingAdapter(String sectionId, String sectionName, String itemId, String itemFieldName) {SectionId = sectionId;SectionName = sectionName;ItemId = itemId;ItemFieldName = itemFieldName;}
  public List<Pair<String, java.util.List<clsDevice>>> getAll() {return all;}
  
  public void setAll(clsDataTable dt, int ItemCount) { setAll(dt, ItemCount, false); }

  public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull)
  {
   // Replaces the whole data set. The caller must call notifyDataSetChanged afterwards, as
   // SearchDevice does.
   all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull, SectionId, SectionName, ItemId, ItemFieldName); 
  }
  /**
   * The list length is the sum of all section sizes. For example, sections of 2 and 3 rows give 5.
   */
  @Override public int getCount() 
  {
   int res = 0;
   for(int i =0; i < getAll().size(); i++)
    res +=getAll().get(i).second.size();
   return res;
  }
 
  /**
   * Walks the sections, keeping in c the position where the current one starts. With sizes 2 and
   * 3, position 3 misses [0,2), then falls in [2,5) and returns item 1 of the second section.
   * Positions past the end return null.
   */
  @Override public clsDevice getItem(int position) 
  {
   for(int i =0,c=0; i < getAll().size(); i++)
   {
    if (position >= c && position < c + getAll().get(i).second.size())
    {
     return getAll().get(i).second.get(position - c); 
    }
    else
     c+=getAll().get(i).second.size();
   }
   return null;
  }

  /**
   * Rows have no stable ids; the position itself is used.
   */
  @Override public long getItemId(int position) { return position; }
  
  @Override protected void onNextPageRequested(int page) {   }

  @Override public View getAmazingView(final int position, View convertView, ViewGroup parent) 
  {
	     // The row holds one child cell per sensor id in device.liId, and the cells are reused
	     // when the list recycles the row.
	     View res = convertView;
	
	     clsDevice device = getItem(position);
	     
	     LinearLayout ll;
	     // For a new row the cells are only created here. Tags, icons and names are set below by
	     // the reuse branch, because the children now exist.
	     if(res== null) {
	        
	      res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
	      ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
	      
	      // This loop gives cells no tags, so their listeners rely on the reuse branch below
	      // running before any tap.
	      for (int i = 0; i < device.liId.size(); i++) 
	      {
	       View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
	       FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
	       TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
	       flIcon.setOnClickListener(onClick);
	       flIcon.setOnLongClickListener(new View.OnLongClickListener()
	       {
	        @Override public boolean onLongClick(View v) 
	        {
	         if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
	         {
	          QuickViewClick = v;
	          switch(clsMgrSensor.GetInstance().GetSensorType((Long)v.getTag(v.getId()))){
	           case 36:
	            mQuickAction2.show(v);
	            return true;
	           default:
	            mQuickAction.show(v);
	            break;
	          }
	         }
	         
	         // Type 36 consumes the long press above, so its tap (the temperature screen) does not
	         // follow. Other types return false; the tap on release shows the same menu again.
	         return false;
	        }
	       });
	       // Width 0 with weight 1 gives each cell an equal share of the row.
	       LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
	       p.weight = (float) 1;
	       v.setLayoutParams(p);
	       ll.addView(v);
	      }
	     }
	        
	     ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
	
	     // A row with no sensor ids hides its cell strip.
	     if(device.liId.size() == 0)
	     {
	      ll.setVisibility(View.GONE);
	     }
	     else
	     {
	    	 
	      // Reached only when a recycled row has no cells. The cells are then built and filled in
	      // one pass.
	      if (ll.getChildCount() == 0) 
	      {
	       for (int i = 0; i < device.liId.size(); i++) 
	       {
	        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
	        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
	        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
	        flIcon.setTag(flIcon.getId(), device.liId.get(i));
	        tvName.setTag(tvName.getId(), device.liId.get(i));
	        clsMgrSensor.GetInstance().DrawIcon(device.liId.get(i), v);
	        tvName.setText(clsMgrSensor.GetInstance().GetSensorName(device.liId.get(i)));
	        flIcon.setOnClickListener(onClick);
	        flIcon.setOnLongClickListener(new View.OnLongClickListener()
	        {
	         @Override public boolean onLongClick(View v) 
	         {
	          if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
	          {
	           QuickViewClick = v;
	     	      switch(clsMgrSensor.GetInstance().GetSensorType((Long)v.getTag(v.getId()))){
	     	       case 36:
	     	        mQuickAction2.show(v);
	     	        return true;
	     	       default:
	     	        mQuickAction.show(v);
	     	        break;
	     	      }
	          }
	          return false;
	         }
	        });
	        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
	        p.weight = (float) 1;
	        v.setLayoutParams(p);
	        ll.addView(v);
	        
	        // An id of -1 marks an empty slot. INVISIBLE keeps its space so the other cells stay
	        // aligned.
	        if(device.liId.get(i).equals(-1L)) 
	         v.setVisibility(View.INVISIBLE);
	       }
	      } 
	      else 
	      {
	       // Reuse path: the cell count of the recycled row drives the loop. device.liId must have
	       // at least that many ids, which holds while every row is built with the same count.
	       for (int i = 0; i < ll.getChildCount(); i++) 
	       {
	        View v = (View) ll.getChildAt(i);
	        if (device.liId.get(i).equals(-1L))
	        {
	         v.setVisibility(View.INVISIBLE);
	        }
	        else 
	        {
	         v.setVisibility(View.VISIBLE);
	         FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
	         TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
	         flIcon.setTag(flIcon.getId(), device.liId.get(i));
	         tvName.setTag(tvName.getId(), device.liId.get(i));
	         clsMgrSensor.GetInstance().DrawIcon(device.liId.get(i), v);
	         tvName.setText(clsMgrSensor.GetInstance().GetSensorName(device.liId.get(i)));
	        }
	       }
	      }
	      // Shown again in case this recycled row was hidden earlier for having no ids.
	      ll.setVisibility(View.VISIBLE);
	     }
    return res;
  }
  
  /**
   * Fills the in-list header for the section of this position. Only the first row of a section
   * shows it; other rows hide its icon, title and buttons.
   */
  @Override protected void bindSectionHeader(View view, int position,boolean displaySectionHeader) 
  {
   ImageView img = (ImageView)view.findViewById(R.id.amazing_header_device_img_room_icon);
   TextView lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_device_txt_room_name);
   ImageView btniEdit = (ImageView)view.findViewById(R.id.amazing_header_device_btni_edit);
   ImageView btniAdd = (ImageView)view.findViewById(R.id.amazing_header_device_btni_add);
   // Limit -1 keeps trailing empty parts. Only s[0], parsed as the room id, is used.
   final String[] s = ((String) getSections()[getSectionForPosition(position)]).split("'_'/", -1);
   
   if (displaySectionHeader) 
   {
    img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
    img.setVisibility(View.VISIBLE);
    lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
    lSectionTitle.setVisibility(View.VISIBLE);
    if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
    {
     btniAdd.setTag(btniAdd.getId(),Integer.valueOf(s[0]));
     btniEdit.setTag(btniEdit.getId(),Integer.valueOf(s[0]));
     btniAdd.setOnClickListener(onClick);
     btniEdit.setOnClickListener(onClick);
     // Room -999 never shows header buttons. Other rooms show only the edit button to admins, and
     // that button leads to RenameRoom.
     if(Integer.valueOf(s[0])==-999)
     {
      btniAdd.setVisibility(View.GONE);
      btniEdit.setVisibility(View.GONE);
     }
     else
     {
      btniAdd.setVisibility(View.GONE);
      btniEdit.setVisibility(View.VISIBLE);
     }
    }
    else
    {
     btniAdd.setVisibility(View.GONE);
     btniEdit.setVisibility(View.GONE);
    }
   } 
   else 
   {
    lSectionTitle.setVisibility(View.GONE);
    img.setVisibility(View.GONE);
    btniAdd.setVisibility(View.GONE);
    btniEdit.setVisibility(View.GONE);
   }
   
   
  }

  /**
   * Same header content as bindSectionHeader, but for the floating pinned header and always
   * visible. alpha fades only the title colour.
   */
  @Override public void configurePinnedHeader(View header, int position, int alpha) 
  {
   clsGlobal.TranslateView(header);
   String[] s = ((String) getSections()[getSectionForPosition(position)]).split("'_'/", -1);
   
   ImageView img = (ImageView)header.findViewById(R.id.amazing_header_device_img_room_icon);
   TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_device_txt_room_name);
   ImageView btniEdit = (ImageView)header.findViewById(R.id.amazing_header_device_btni_edit);
   ImageView btniAdd = (ImageView)header.findViewById(R.id.amazing_header_device_btni_add);
   
   img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
   lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
   
   // Puts alpha in the top byte of the colour. For example, alpha 128 ORs in 0x80000000, so the
   // title is half transparent when the colour's own alpha byte was 0.
   lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
   
   if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
   {
    btniAdd.setTag(btniAdd.getId(),Integer.valueOf(s[0]));
    btniEdit.setTag(btniEdit.getId(),Integer.valueOf(s[0]));
    
    btniAdd.setOnClickListener(onClick);
    btniEdit.setOnClickListener(onClick);
    if(Integer.valueOf(s[0])==-999)
    {
     btniAdd.setVisibility(View.GONE);
     btniEdit.setVisibility(View.GONE);
    }
    else
    {
     btniAdd.setVisibility(View.GONE);
     btniEdit.setVisibility(View.VISIBLE);
    }
   }
   else
   {
    btniAdd.setVisibility(View.GONE);
    btniEdit.setVisibility(View.GONE);
   }
  }

  /**
   * Returns the first list position of a section by summing the sizes before it. With sizes 2 and
   * 3, section 1 returns 2.
   */
  @Override public int getPositionForSection(int section) 
  {
   if (section < 0) section = 0;
   // Out-of-range sections are clamped. For example, section 5 with two sections becomes 1. With
   // no sections it becomes -1, the loop never runs, and 0 is returned.
   if (section >= getAll().size()) section = getAll().size() - 1;
   for(int i =0,c=0; i < getAll().size(); i++)
   {
    if (section == i) 
     return c;
    else
     c+=getAll().get(i).second.size();
   }
   return 0;
  }
  
  /**
   * Inverse of getPositionForSection. With sizes 2 and 3, position 4 returns 1; positions past the
   * end return -1.
   */
  @Override public int getSectionForPosition(int position) 
  {
   for(int i =0,c=0; i < getAll().size(); i++)
   {
    if (position >= c && position < c + getAll().get(i).second.size()) 
     return i;
    else
     c+=getAll().get(i).second.size();
   }
   return -1;
  }

  /**
   * Section strings in the same order as getAll. The header methods index this array with
   * getSectionForPosition.
   */
  @Override public String[] getSections() 
  {
   String[] res = new String[getAll().size()];
   for (int i=0; i < getAll().size(); i++) res[i] = (String) getAll().get(i).first;
   return res;
  }
 }
 
 // CALLBACK HANDLERS ================================================================================================

 @Override public void OnActionBarBack() { GoBack(); }
 
 /**
  * Back always replaces this screen with the main screen in the same frame.
  */
 void GoBack()
 {
  clsMyFragment f = new frg_main();
  clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
 }
 
 /**
  * A sensor update rebuilds the whole list from clsMgrSensor's table.
  */
 @Override public void OnUpdateSensor() { SearchDevice(); }
 
 void RedrawIcon(long SensorId)
 {
	 // Flips Recognize between 0 and 1 on the matching sensor row, treating a missing value as
	 // 0. Nothing happens if the id is not found.
	 clsDataTable.DataRow dr = clsMgrSensor.GetInstance().dtSensor.Find(SensorId);
	 if (dr != null){
		 if (dr.GetData("Recognize")==null)
			 dr.SetData("Recognize",1);  
		 else if (dr.GetData("Recognize").equals(0))
			 dr.SetData("Recognize",1);
		 else
			 dr.SetData("Recognize",0);
		 // The flag may change before the list exists; the redraw is skipped until the adapter is
		 // created.
		 if (amzAdapter!=null)
			 amzAdapter.notifyDataSetChanged();
	 }
 }
 
 /**
  * Rebuilds dtAmazing with one row per room in dtRoom. Each row holds, under "Item", copies of the
  * sensors with that RoomId, so the list is not tied to the live sensor rows. It does nothing
  * until onCreateView has created the adapter.
  */
 void SearchDevice()
 {
  if (amzAdapter!=null){
   clsDataTable dt = clsMgrSensor.GetInstance().dtSensor;
   // Cleared first so repeated calls do not stack duplicate rooms.
   dtAmazing.Clear();
   for(int i =0; i < clsGlobal.dtRoom.Count(); i++) 
   {
    clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);
    clsDataTable.DataRow drNew = dtAmazing.NewRow();
    drNew.SetData("PrimaryKey", dr.GetData("RoomId"));
    drNew.SetData("SectionId", dr.GetData("RoomId"));
    drNew.SetData("SectionType", dr.GetData("RoomType"));
    drNew.SetData("SectionName", dr.GetData("RoomName"));
    
    clsDataTable dtSelect = clsGlobal.CreateSpecificDataSchema(2016);
    drNew.SetData("Item", dtSelect);
    
    // A sensor appears only under a room whose RoomId matches its own.
    List<clsDataTable.DataRow> liSelect = dt.Select("RoomId", dr.GetData("RoomId"));
    
    if(liSelect.size() >0) 
    {
     for (clsDataTable.DataRow drSelect : liSelect) { dtSelect.AddRows(drSelect.Copy()); }
    } 
    else 
     if(drNew.GetData("SectionId").equals(-999))
     {	    		 
      // Room -999 is dropped when it has no sensors. Every other room is kept even when it is
      // empty.
      continue;
     }
    dtAmazing.AddRows(drNew);
   }
   // The admin flag is passed again on every rebuild, as in onCreateView.
   amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
   amzAdapter.notifyDataSetChanged();
  }
 }
 
 /**
  * A push request rebuilds the list in the same way as a sensor update.
  */
 @Override public void OnPushRequestViewId1() { SearchDevice(); }

 /**
  * Spinner adapter that draws each room id in listRoom as its name and icon. It uses one layout
  * for both the closed spinner and the drop-down.
  */
 public class MyAdapter3 extends ArrayAdapter
 {
     public MyAdapter3(Context ctx, int txtViewResourceId, List<Integer> objects) {
         super(ctx, txtViewResourceId, objects);     
     }
     @Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) { return getCustomView(position, cnvtView, prnt); }
     @Override public View getView(int pos, View cnvtView, ViewGroup prnt)              { return getCustomView(pos, cnvtView, prnt); }
     public View getCustomView(int position, View convertView, ViewGroup parent)
     {
         // A new view is inflated on every call and convertView is ignored. Entries come from the
         // outer listRoom field by position, not from the list passed to the constructor.
         View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
         TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main); 
         main_text.setText(clsMgrRoom_s.GetName(listRoom.get(position)));
         
         ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
         left_icon.setImageResource(clsMgrRoom_s.GetIcon(listRoom.get(position)));
         return mySpinner;
     }
 }
 
}
