/*
 * Static helpers over the shared clsGlobal.dtRoom table and the clsGlobal icon and description
 * maps: they add or update room rows keyed by room id, read names and icons, and set the
 * RoomPermission column.
 */
package com.evnetec.cn.smarthomeclientzb;

public class clsMgrRoom_s  {

	public clsMgrRoom_s() {
	}

	/**
	 * Adds a row keyed by RoomId without checking for an existing key.
	 */
	static void Add(int RoomId, String RoomType, String RoomName) {
		clsDataTable.DataRow drNew = clsGlobal.dtRoom.NewRow();
		drNew.SetData("PrimaryKey", RoomId);
		drNew.SetData("RoomId", RoomId);
		drNew.SetData("RoomType", RoomType);
		drNew.SetData("RoomName", RoomName);
		clsGlobal.dtRoom.AddRows(drNew);
	}

	/**
	 * Changes only an existing row; an unknown RoomId is ignored, not added.
	 */
	static void Update(int RoomId, String RoomType, String RoomName) {
		clsDataTable.DataRow drNew = clsGlobal.dtRoom.Find(RoomId);
		if (drNew != null) {
			drNew.SetData("PrimaryKey", RoomId);
			drNew.SetData("RoomId", RoomId);
			drNew.SetData("RoomType", RoomType);
			drNew.SetData("RoomName", RoomName);
		}
	}

	/**
	 * Maps the room type to an image key and then that key to a resource id; an unknown type falls
	 * back to ic_launcher.
	 */
	public static int GetIcon(String RoomType){
		int i = R.drawable.ic_launcher;
		if(clsGlobal.mapRoomIconByRoomType.containsKey(RoomType)){
			i = clsGlobal.mapImage.get(clsGlobal.mapRoomIconByRoomType.get(RoomType));
		}
		return i;
	}

	public static int GetIconRectangle(String RoomType){
		return R.drawable.r_room2; //one icon for all rectangle
	}

	public static String GetTypeDesc(int RoomId){
		String result = "";
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null) {
			// Map.get yields null when the type has no description.
			result = clsGlobal.mapRoomTypeDescByRoomType.get(dr.GetData("RoomType").toString());
		}
		return result;
	}

	public static String GetName(int RoomId) {
		String result = "";
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null) {
			// equals(-999) compares with a boxed Integer, so only an Integer -999 gets the fixed
			// label.
			if(dr.GetData("RoomId").equals(-999)){
				result = clsGlobal.Kamus("New Device(s)");
			}else{
				result = dr.GetData("RoomName").toString();
			}
		}
		return result;
	}

	/**
	 * Returns -1 when the room is not found, unlike the ic_launcher fallback for an unknown type.
	 */
	public static int GetIcon(int RoomId){
		int result = -1;
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null) {
			result = GetIcon(dr.GetData("RoomType").toString());
		}
		return result;
	}

	public static int GetIconRectangle(int RoomId){
		return R.drawable.r_room2; //one icon for all rectangle
	}

	public static int GetIconElipse(int RoomId){
		int result = -1;
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null) {
			// Looks up the room type with "e" appended and falls back to ic_launcher when that key
			// is missing.
			result = GetIcon(dr.GetData("RoomType").toString() + "e");
		}
		return result;
	}

	/**
	 * Gives every cached room the same permission; SetRoomPermission changes one room.
	 */
	public static void ResetRoomPermission(String Permission){
		for(int i=0; i<clsGlobal.dtRoom.Count(); i++){
			clsGlobal.dtRoom.GetDataRows(i).SetData("RoomPermission", Permission);
		}
	}

	public static void SetRoomPermission(int RoomId, String Permission){
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if(dr!=null){
			dr.SetData("RoomPermission", Permission);
		}
	}

}
