package com.evnetec.cn.smarthomeclientzb;

import java.util.HashMap;

/**
 * Texts for the error codes of the controller and of the password checks. Get turns a code into
 * the dictionary key of its kind and returns the translated text (Kamus).
 */
public class clsDescription {

	public enum DType {
		Error_Login, Error_ChangePassword
	}

	static HashMap<DType, HashMap<String, String>> mapKey = new HashMap<DType, HashMap<String, String>>();

	public static void Init() {
		mapKey.clear();

		// login reply error codes (msg 2)
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("0", "Err00042");
		map.put("1", "Err00043");
		map.put("2", "Err00044");
		map.put("3", "Err00041");
		mapKey.put(DType.Error_Login, map);

		// password rules (clsGlobal.CheckPasswordComplexity) and change-password replies
		map = new HashMap<String, String>();
		map.put("1", "Err00001");
		map.put("2", "Err00002");
		map.put("3", "Err00003");
		map.put("4", "Err00004");
		map.put("5", "Err00005");
		map.put("6", "Err00006");
		map.put("7", "Err00007");
		map.put("8", "Err00008");
		map.put("9", "Err00009");
		mapKey.put(DType.Error_ChangePassword, map);
	}

	/** The text of the code (a number or a one-character flag); "Unknown reason" for others. */
	public static String Get(Object Code, DType Type) {
		if (mapKey.isEmpty())
			Init();
		String szKey = null;
		if (Code != null && mapKey.get(Type) != null)
			szKey = mapKey.get(Type).get(String.valueOf(Code).trim());
		return clsGlobal.Kamus(szKey == null ? "Err00041" : szKey);
	}
}
