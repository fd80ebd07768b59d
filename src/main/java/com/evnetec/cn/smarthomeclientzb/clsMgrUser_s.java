/*
 * Static helpers that add, remove, update and name rows of the shared clsGlobal.dtUser table,
 * keyed by user id.
 */
package com.evnetec.cn.smarthomeclientzb;

public class clsMgrUser_s {

	public clsMgrUser_s() {
	}
	
	/**
	 * New users start with Room# set to 0.
	 */
	static void Add(String UserId, String UserName, String Password ){
		clsDataTable.DataRow drNew = clsGlobal.dtUser.NewRow();
		drNew.SetData("PrimaryKey", UserId);
		drNew.SetData("UserId", UserId);
		drNew.SetData("UserName", UserName);
		drNew.SetData("Password", Password);
		drNew.SetData("Room#", 0);
		clsGlobal.dtUser.AddRows(drNew);
	}

	static void Remove(String UserId) {
		clsGlobal.dtUser.Remove(UserId);
	}

	static void Update(String UserId, String UserName, String Password) {
		clsDataTable.DataRow dr = clsGlobal.dtUser.Find(UserId);
		if (dr != null) {
			dr.SetData("UserName", UserName);
			dr.SetData("Password", Password);
		}
	}

	/**
	 * Saves the current user through clsGlobal before the lookup, so the save happens even when
	 * the id is not in the table.
	 */
	static void Update(String UserId, String Password) {
		clsGlobal.SaveCurrentUser(UserId, Password);
		clsDataTable.DataRow dr = clsGlobal.dtUser.Find(UserId);
		if (dr != null) {
			dr.SetData("Password", Password);
		}
	}

	/**
	 * Returns an empty string when the user is not found.
	 */
	public static String GetName(String UserId) {
		String result = "";
		clsDataTable.DataRow dr = clsGlobal.dtUser.Find(UserId);
		if (dr != null) {
			result = dr.GetData("UserName").toString();
		}
		return result;
	}

}
