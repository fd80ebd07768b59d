/*
 * Keeps one shared snapshot of device states and offers lookups on the template table.
 * ReinsertdtDevice merges incoming device rows into row 0 of dtDeviceState, which holds three
 * nested tables: RGB LED groups, AC devices and all other devices. The GetRGBInEditing,
 * GetACInEditing and GetOtherInEditing methods flatten those nested tables into vectors of Object
 * arrays and skip entries whose state is 2. GetOnOffCount tallies on and off values across all
 * three tables. GetOnOffCount reads row 0 directly, so ReinsertdtDevice must have run first to
 * create it.
 */
package com.evnetec.cn.smarthomeclientzb;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class clsMgrWizard_s {	
	/**
	 * Static, so every caller shares it. It holds at most one row, created on the first
	 * ReinsertdtDevice call. That row's NoGroupRGBLED, NoACDevice and NoDevice columns each hold a
	 * nested clsDataTable.
	 */
	public static clsDataTable dtDeviceState = clsGlobal.CreateSpecificDataSchema(2037);
	/**
	 * Resolves the icon in two lookups: the template's icon number gives a key in mapWizardIcon,
	 * and that key gives a drawable id in mapImage. When TemplateScheduleStatus is "A", the number
	 * is offset by 10 first, so icon 3 uses entry 13. An unknown template id returns ic_launcher.
	 */
	public static int GetIcon(int TemplateId)
    {
		int result = R.drawable.ic_launcher;
        clsDataTable.DataRow dr = clsGlobal.dtTemplate.Find(TemplateId);
        
        if(dr != null)
        {
            if (dr.GetData("TemplateScheduleStatus").equals("A"))
            {
            	result = clsGlobal.mapImage.get(clsGlobal.mapWizardIcon.get(((Integer) dr.GetData("TemplateIcon")).intValue() + 10));
            }
            else
            {
            	result = clsGlobal.mapImage.get(clsGlobal.mapWizardIcon.get(dr.GetData("TemplateIcon")));
            }
        }
        return result;
    }

    /**
     * Returns an empty string when no template row matches the id.
     */
    public static String GetName(int TemplateId)
    {
    	String result = "";
        clsDataTable.DataRow dr = clsGlobal.dtTemplate.Find(TemplateId);
        	
        if (dr != null)
        {
        	result = dr.GetData("TemplateName").toString();
        }
    
        return result;
    }	
    /**
     * Collects every TemplateId in dtTemplate's row order. The list is empty when the table has no
     * rows.
     */
    public static List<Integer> GetWizardListForSpinner()
	{
		List<Integer> li = new ArrayList<Integer>();
		
		for (int i = 0; i < clsGlobal.dtTemplate.Count(); i++) 
		{
			li.add((Integer) clsGlobal.dtTemplate.GetDataRows(i).GetData("TemplateId"));
		}
	
		return li;
	}
	
	/**
	 * Returns {on, off}. RGB and AC rows are judged by State, other devices by Command, with 1
	 * counted as on and 0 as off. Any other value, such as 2, is counted in neither slot. The
	 * equals checks compare against boxed Integers.
	 */
	static int[] GetOnOffCount()
    {
		int iOn = 0;
		int iOff = 0;
        clsDataTable.DataRow drFind = dtDeviceState.GetDataRows(0);
        
        if (drFind != null)
        {
            clsDataTable dt;
            if(drFind.GetData("NoGroupRGBLED") != null)
            {
            	dt = (clsDataTable) drFind.GetData("NoGroupRGBLED");
            	for (int i = 0; i < dt.Count(); i++)
                {
            		clsDataTable.DataRow dr = dt.GetDataRows(i);
                    if (dr.GetData("State").equals(1))
                    {
                        iOn++;
                    }
                    if (dr.GetData("State").equals(0))
                    {
                        iOff++;
                    }
                }
            }
            
            if(drFind.GetData("NoACDevice") != null)
            {
                dt = (clsDataTable) drFind.GetData("NoACDevice");
                for (int i = 0; i < dt.Count(); i++)
                {
                	clsDataTable.DataRow dr = dt.GetDataRows(i);
                    if (dr.GetData("State").equals(1))
                    {
                        iOn++;
                    }
                    if (dr.GetData("State").equals(0))
                    {
                        iOff++;
                    }
                }
            }
            
            if(drFind.GetData("NoDevice") != null)
            {
                dt = (clsDataTable)drFind.GetData("NoDevice");
                for (int i = 0; i < dt.Count(); i++)
                {
                	clsDataTable.DataRow dr = dt.GetDataRows(i);
                    if (dr.GetData("Command").equals(1))
                    {
                        iOn++;
                    }
                    if (dr.GetData("Command").equals(0))
                    {
                        iOff++;
                    }
                }
            }
        }
        int[] arr = {iOn, iOff};
        return arr;
    }
	
	/**
	 * Upserts device data keyed by DeviceId. G-type rows come from dtDevRGB, while A-type rows and
	 * all remaining types come from dtDevState. New rows get PrimaryKey set to the DeviceId, the
	 * same value later passed to Find, so a repeated merge updates them in place instead of
	 * duplicating them.
	 */
	public static void ReinsertdtDevice(clsDataTable dtDevState, clsDataTable dtDevRGB)
    {
        // The first call builds the single container row with three empty nested tables. Later
        // calls reuse it, so entries accumulate across calls and are updated rather than cleared.
        if (dtDeviceState.Count() == 0)
        {
        	clsDataTable.DataRow drNew = dtDeviceState.NewRow();
            clsDataTable dtGroupRGBLED = clsGlobal.CreateSpecificDataSchema(20371);
            drNew.SetData("NoGroupRGBLED", dtGroupRGBLED);

            clsDataTable dtACDevice = clsGlobal.CreateSpecificDataSchema(20372);
            drNew.SetData("NoACDevice", dtACDevice);

            clsDataTable dtDevice = clsGlobal.CreateSpecificDataSchema(20373);
            drNew.SetData("NoDevice", dtDevice);

            dtDeviceState.AddRows(drNew);
        }

        clsDataTable dt = (clsDataTable) dtDeviceState.GetDataRows(0).GetData("NoGroupRGBLED");
        List<clsDataTable.DataRow> lidr = dtDevRGB.Select("DeviceType", "G");
        for (int i = 0; i < lidr.size(); i++)
        {
        	clsDataTable.DataRow dr = lidr.get(i);
        	clsDataTable.DataRow drFind = dt.Find(dr.GetData("DeviceId"));
            if (drFind != null)
            {
                drFind.SetData("GroupId", dr.GetData("DeviceId"));
                drFind.SetData("State", dr.GetData("DeviceState"));
                // Type 0, Brightness 16 and Speed 16 are defaults that stay only when the row has
                // no Command.
                drFind.SetData("Type", 0);
                drFind.SetData("Brightness", 16);
                drFind.SetData("Speed", 16);

                // A fresh color table replaces the previous one, so the colors always reflect only
                // the latest Command.
                clsDataTable dtColor = clsGlobal.CreateSpecificDataSchema(203711);
                drFind.SetData("NoColor", dtColor);

                if (dr.GetData("Command") != null)
                {
                	// Command: type|brightness|speed|colorCount|r|g|b|...
                	String[] s = dr.GetData("Command").toString().split("\\|");
                	drFind.SetData("Type", Integer.valueOf(s[0]));
                	drFind.SetData("Brightness", Integer.valueOf(s[1]));
                	drFind.SetData("Speed", Integer.valueOf(s[2]));
                	// Example: "1|10|5|2|255|0|0|0|0|255" gives Type 1, Brightness 10, Speed 5 and
                	// 2 colors. Color j starts at index j*3+4: j=0 reads fields 4 to 6 as
                	// (255,0,0), and j=1 reads fields 7 to 9 as (0,0,255). The string needs at
                	// least 4+3*count fields.
                	for (int j = 0; j < Integer.valueOf(s[3]).intValue(); j++)
                    {
                        int iStart = j * 3 + 4;
                        clsDataTable.DataRow drNew3 = dtColor.NewRow();
                        drNew3.SetData("Red", Integer.valueOf(s[iStart]));
                        drNew3.SetData("Green", Integer.valueOf(s[iStart + 1]));
                        drNew3.SetData("Blue", Integer.valueOf(s[iStart + 2]));
                        dtColor.AddRows(drNew3);
                    }
                }
            }
            else
            {
            	// Same parsing as the update branch; only this branch sets PrimaryKey, since
            	// existing rows already carry it.
            	clsDataTable.DataRow drNew = dt.NewRow();
                drNew.SetData("GroupId", dr.GetData("DeviceId"));
                drNew.SetData("State", dr.GetData("DeviceState"));
                drNew.SetData("Type", 0);
                drNew.SetData("Brightness", 16);
                drNew.SetData("Speed", 16);

                clsDataTable dtColor = clsGlobal.CreateSpecificDataSchema(203711);
                drNew.SetData("NoColor", dtColor);
                
                if (dr.GetData("Command") != null)
                {
                	String[] s = dr.GetData("Command").toString().split("\\|");

                    drNew.SetData("Type", Integer.valueOf(s[0]));
                    
                    drNew.SetData("Brightness", Integer.valueOf(s[1]));
                    drNew.SetData("Speed", Integer.valueOf(s[2]));
              
                    for (int j = 0; j < Integer.valueOf(s[3]).intValue(); j++)
                    {
                        int iStart = j * 3 + 4;
                        clsDataTable.DataRow drNew3 = dtColor.NewRow();
                        drNew3.SetData("Red", Integer.valueOf(s[iStart]));
                        drNew3.SetData("Green", Integer.valueOf(s[iStart + 1]));
                        drNew3.SetData("Blue", Integer.valueOf(s[iStart + 2]));
                        dtColor.AddRows(drNew3);
                    }
                }
                drNew.SetData("PrimaryKey", dr.GetData("DeviceId"));

                dt.AddRows(drNew);
            }
        }

        dt = (clsDataTable) dtDeviceState.GetDataRows(0).GetData("NoACDevice");
        // AC Command fields are Mode|Temperature|FanSpeed|Swing, for example "1|24|2|0", and at
        // least four fields are required. On update with a null Command, the previous Mode,
        // Temperature, FanSpeed and Swing are kept.
        lidr = dtDevState.Select("DeviceType", "A");
        for (int i = 0; i < lidr.size(); i++)
        {
        	clsDataTable.DataRow dr = lidr.get(i);
        	clsDataTable.DataRow drFind = dt.Find(dr.GetData("DeviceId"));
            if (drFind != null)
            {
                drFind.SetData("State", dr.GetData("DeviceState"));
                if (dr.GetData("Command") != null)
                {
                	String[] s = dr.GetData("Command").toString().split("\\|");
                    drFind.SetData("Mode", Integer.valueOf(s[0]));
                    drFind.SetData("Temperature", Integer.valueOf(s[1]));
                    drFind.SetData("FanSpeed", Integer.valueOf(s[2]));
                    drFind.SetData("Swing", Integer.valueOf(s[3]));
                }
            }
            else
            {
            	clsDataTable.DataRow drNew = dt.NewRow();
                drNew.SetData("DeviceId", dr.GetData("DeviceId"));
                drNew.SetData("State", dr.GetData("DeviceState"));

                if (dr.GetData("Command") != null)
                {
                	String[] s = dr.GetData("Command").toString().split("\\|");
                	drNew.SetData("Mode", Integer.valueOf(s[0]));
                    drNew.SetData("Temperature", Integer.valueOf(s[1]));
                    drNew.SetData("FanSpeed", Integer.valueOf(s[2]));
                    drNew.SetData("Swing", Integer.valueOf(s[3]));
                }
                drNew.SetData("PrimaryKey", dr.GetData("DeviceId"));

                dt.AddRows(drNew);
            }
        }

        dt = (clsDataTable) dtDeviceState.GetDataRows(0).GetData("NoDevice");
        // Every dtDevState row whose DeviceType is neither "A" nor "G" lands here, and DeviceType
        // must be non-null for the equals calls. The device's DeviceState is stored in the Command
        // column, which GetOnOffCount and GetOtherInEditing read.
        for (int i = 0; i < dtDevState.Count(); i++)
        {
        	clsDataTable.DataRow dr = dtDevState.GetDataRows(i);
            if (dr.GetData("DeviceType").equals("A") == false && dr.GetData("DeviceType").equals("G") == false)
            {
            	clsDataTable.DataRow drFind = dt.Find(dr.GetData("DeviceId"));
                if (drFind != null)
                {
                    drFind.SetData("Command", dr.GetData("DeviceState"));
                }
                else
                {
                	clsDataTable.DataRow drNew = dt.NewRow();
                    drNew.SetData("DeviceId", dr.GetData("DeviceId"));
                    drNew.SetData("Command", dr.GetData("DeviceState"));
                    drNew.SetData("PrimaryKey", dr.GetData("DeviceId"));
                    dt.AddRows(drNew);
                }
            }
        }
    }

	/**
	 * Each element is {GroupId, State, Type, Brightness, Speed, colorCount, colors}, where colors
	 * is a vector of {Red, Green, Blue} arrays. Rows with State 2 are omitted.
	 */
	public static Vector<Object[]> GetRGBInEditing()
	{
		Vector<Object[]> x = new Vector<Object[]>();
		// Before any merge the container row does not exist, so an empty vector is returned.
		if (dtDeviceState.Count() > 0)
		{
			clsDataTable dt = (clsDataTable) dtDeviceState.GetDataRows(0).GetData("NoGroupRGBLED");
	        for (int i = 0; i < dt.Count(); i++)
	        {
	        	clsDataTable.DataRow dr = dt.GetDataRows(i);
	            if (dr.GetData("State").equals(2) == false)
	            {
	                Vector<Object[]> vecRGBColor = new Vector<Object[]>();
	                clsDataTable dtColor = (clsDataTable) dr.GetData("NoColor");
	                for (int j = 0; j < dtColor.Count(); j++)
	                {
	                	clsDataTable.DataRow dr2 = dtColor.GetDataRows(j);
	                	Object[] obj3 = {dr2.GetData("Red"), dr2.GetData("Green"), dr2.GetData("Blue")};
	                	vecRGBColor.add(obj3);
	                }
	                // When State is 0, Type is reported as 0 whatever is stored, while Brightness
	                // and Speed are still passed through.
	                Object[] obj2 = {dr.GetData("GroupId"), dr.GetData("State"), dr.GetData("State").equals(Integer.valueOf(0)) ? Integer.valueOf(0) : dr.GetData("Type"), dr.GetData("Brightness"), dr.GetData("Speed"), vecRGBColor.size(), vecRGBColor};
	                x.add(obj2);
	            }
	        }
		}
        return x;
    }
	
/**
 * Each element is {DeviceId, State, Mode, Temperature, FanSpeed, Swing}. Rows with State 2 are
 * omitted, and an empty vector is returned before any merge.
 */
public static Vector<Object[]> GetACInEditing()
{
    Vector<Object[]> x = new Vector<Object[]>();
    if (dtDeviceState.Count() > 0)
    {
        clsDataTable dt = (clsDataTable) dtDeviceState.GetDataRows(0).GetData("NoACDevice");
        for (int i = 0; i < dt.Count(); i++)
        {
        	clsDataTable.DataRow dr = dt.GetDataRows(i);
            if (dr.GetData("State").equals(2) == false)
            {
            	Object[] obj2;
                // A device with State 0 reports zeros for all four settings instead of its stored
                // values.
                if (dr.GetData("State").equals(0))
                {
                	Object[] ob = {dr.GetData("DeviceId"), dr.GetData("State"), 0, 0, 0, 0};
                	obj2 = ob;
                }
                else
                {
                	Object[] ob = {dr.GetData("DeviceId"), dr.GetData("State"), dr.GetData("Mode"), dr.GetData("Temperature"), dr.GetData("FanSpeed"), dr.GetData("Swing")};
                	obj2 = ob;
                }
                x.add(obj2);
            }
        }
    }
    return x;
}

/**
 * Each element is {DeviceId, Command}, where Command holds the merged DeviceState. Entries whose
 * Command equals 2 are excluded, and an empty vector is returned before any merge.
 */
public static Vector<Object[]> GetOtherInEditing()
{
    Vector<Object[]> x = new Vector<Object[]>();
    if (dtDeviceState.Count() > 0)
    {
    	clsDataTable dt = (clsDataTable) dtDeviceState.GetDataRows(0).GetData("NoDevice");
        for (int i = 0; i < dt.Count(); i++)
        {
        	clsDataTable.DataRow dr = dt.GetDataRows(i);
            if (dr.GetData("Command").equals(2) == false)
            {
            	Object[] obj2 = {dr.GetData("DeviceId"), dr.GetData("Command")};
            	x.add(obj2);
            }
        }
    }
    return x;
}
}
