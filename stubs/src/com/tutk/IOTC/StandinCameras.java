/*
 * Plain stand-in for the com.tutk.IOTC camera SDK (not served; it drives real cameras). It lets the
 * camera screens run without a camera: a connection always succeeds and reports so through the
 * listeners, frames are a blank bitmap, a LAN search finds the cameras listed in the stand-in data
 * file (stubs/data/cameras.txt, or the file named by the JVM property standin.cameras), and commands
 * are accepted (logged, nothing answers them). The com.thinker.camlib stand-in reads the same list.
 * This class: reads that data file.
 */
package com.tutk.IOTC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StandinCameras
{
	static final String PROPERTY = "standin.cameras";
	static final String DEFAULT_PATH = "stubs/data/cameras.txt";

	/** One line of the file: UID, IP, port, name. */
	static class Entry
	{
		String szUid, szIp, szName;
		int iPort;
	}

	public static List<Entry> read()
	{
		List<Entry> list = new ArrayList<Entry>();
		File f = new File(System.getProperty(PROPERTY, DEFAULT_PATH));
		if (!f.isFile())
			return list;
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			String szLine;
			while ((szLine = br.readLine()) != null)
			{
				szLine = szLine.trim();
				if (szLine.length() == 0 || szLine.startsWith("#"))
					continue;
				String[] s = szLine.split("/", 4);
				Entry e = new Entry();
				e.szUid = s[0].trim();
				e.szIp = s.length > 1 ? s[1].trim() : "";
				try
				{
					e.iPort = s.length > 2 ? Integer.parseInt(s[2].trim()) : 0;
				}
				catch (NumberFormatException ex)
				{
					e.iPort = 0;
				}
				e.szName = s.length > 3 ? s[3].trim() : "";
				list.add(e);
			}
		}
		catch (IOException e)
		{
			android.util.Log.w("IOTC", "stand-in camera list " + f + ": " + e);
		}
		finally
		{
			if (br != null)
				try
				{
					br.close();
				}
				catch (IOException e)
				{
				}
		}
		return list;
	}
}
