/*
 * Plain stand-in for the com.tutk.IOTC camera SDK (not served; it drives real cameras). It lets the
 * camera screens run without a camera: a connection always succeeds and reports so through the
 * listeners, frames are a blank bitmap, a LAN search finds the cameras listed in the stand-in data
 * file (stubs/data/cameras.txt, or the file named by the JVM property standin.cameras), and commands
 * are accepted (logged, nothing answers them).
 * This class: one camera connection. Listener calls come from the connection's own thread, as
 * with the SDK: connect reports session states 1 then 2 (8 when init was not called), start reports
 * channel state 2, and while a channel is shown a blank 640x480 frame is reported five times a
 * second. Subclasses (MyCamera) keep their own name, UID and password; getUID and getPassword here
 * give the UID and password last used to connect and start.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Camera
{
	private static final String TAG = "IOTC";
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_CONNECT_FAILED = 8;
	private static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 480, FRAME_RATE = 5;

	private static volatile boolean isInitialised;

	private final List<IRegisterIOTCListener> listListener = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private ScheduledExecutorService worker;
	private volatile boolean isConnected;
	private final Set<Integer> setShown = new HashSet<Integer>();
	private ScheduledFuture<?> sfFrames;
	private int iFrameCount;
	private Bitmap bmpFrame;
	private String szUID, szPassword;

	public static int init()
	{
		isInitialised = true;
		Log.i(TAG, "init");
		return 0;
	}

	public static int uninit()
	{
		isInitialised = false;
		Log.i(TAG, "uninit");
		return 0;
	}

	/** The cameras of the stand-in data file; null when init was not called. */
	public static st_LanSearchInfo[] SearchLAN()
	{
		if (!isInitialised)
			return null;
		List<StandinCameras.Entry> list = StandinCameras.read();
		st_LanSearchInfo[] res = new st_LanSearchInfo[list.size()];
		for (int i = 0; i < res.length; i++)
		{
			StandinCameras.Entry e = list.get(i);
			res[i] = new st_LanSearchInfo();
			res[i].UID = e.szUid.getBytes();
			res[i].IP = e.szIp.getBytes();
			res[i].port = e.iPort;
		}
		Log.i(TAG, "SearchLAN found " + res.length);
		return res;
	}

	public Camera()
	{
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener)
	{
		if (listener == null || listListener.contains(listener))
			return false;
		return listListener.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener)
	{
		return listListener.remove(listener);
	}

	public String getUID()
	{
		return szUID;
	}

	public String getPassword()
	{
		return szPassword;
	}

	private synchronized ScheduledExecutorService worker()
	{
		if (worker == null)
		{
			worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
			{
				@Override
				public Thread newThread(Runnable r)
				{
					Thread t = new Thread(r, "IOTC stand-in camera");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return worker;
	}

	public void connect(String uid)
	{
		szUID = uid;
		Log.i(TAG, "connect " + uid);
		worker().execute(new Runnable()
		{
			@Override
			public void run()
			{
				for (IRegisterIOTCListener l : listListener)
					l.receiveSessionInfo(Camera.this, STATE_CONNECTING);
				isConnected = isInitialised;
				for (IRegisterIOTCListener l : listListener)
					l.receiveSessionInfo(Camera.this, isConnected ? STATE_CONNECTED : STATE_CONNECT_FAILED);
			}
		});
	}

	public void start(final int avChannel, String viewAccount, String viewPassword)
	{
		szPassword = viewPassword;
		Log.i(TAG, "start channel " + avChannel);
		worker().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isConnected)
					return;
				for (IRegisterIOTCListener l : listListener)
					l.receiveChannelInfo(Camera.this, avChannel, STATE_CONNECTED);
			}
		});
	}

	public void stop(int avChannel)
	{
		stopShow(avChannel);
		stopListening(avChannel);
		Log.i(TAG, "stop channel " + avChannel);
	}

	public synchronized void startShow(int avChannel, boolean keepBuffer)
	{
		setShown.add(avChannel);
		if (sfFrames == null)
		{
			sfFrames = worker().scheduleAtFixedRate(new Runnable()
			{
				@Override
				public void run()
				{
					sendFrames();
				}
			}, 0, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
		}
	}

	public synchronized void stopShow(int avChannel)
	{
		setShown.remove(avChannel);
		if (setShown.isEmpty() && sfFrames != null)
		{
			sfFrames.cancel(false);
			sfFrames = null;
		}
	}

	private void sendFrames()
	{
		Integer[] channels;
		Bitmap bmp;
		int iCount;
		synchronized (this)
		{
			if (!isConnected || setShown.isEmpty())
				return;
			channels = setShown.toArray(new Integer[0]);
			bmp = blankFrame();
			iCount = ++iFrameCount;
		}
		for (int ch : channels)
		{
			for (IRegisterIOTCListener l : listListener)
			{
				l.receiveFrameData(this, ch, bmp);
				l.receiveFrameInfo(this, ch, 0, FRAME_RATE, 1, iCount, 0);
			}
		}
	}

	private synchronized Bitmap blankFrame()
	{
		if (bmpFrame == null)
		{
			bmpFrame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
			bmpFrame.eraseColor(Color.BLACK);
		}
		return bmpFrame;
	}

	/** Audio from the camera: the stand-in has none to play. */
	public void startListening(int avChannel)
	{
		Log.i(TAG, "startListening channel " + avChannel);
	}

	public void stopListening(int avChannel)
	{
		Log.i(TAG, "stopListening channel " + avChannel);
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; data != null && i < data.length; i++)
			sb.append(String.format("%02x", data[i] & 0xFF));
		Log.i(TAG, "sendIOCtrl channel " + avChannel + " type " + type + " data " + sb + (isConnected ? "" : " (not connected, dropped)"));
	}

	/** A copy of the frame on show for avChannel, or null when the channel is not shown. */
	public synchronized Bitmap Snapshot(int avChannel)
	{
		if (!isConnected || !setShown.contains(avChannel))
			return null;
		return blankFrame().copy(Bitmap.Config.ARGB_8888, false);
	}

	public void disconnect()
	{
		synchronized (this)
		{
			setShown.clear();
			if (sfFrames != null)
			{
				sfFrames.cancel(false);
				sfFrames = null;
			}
			isConnected = false;
			if (worker != null)
			{
				worker.shutdown();
				worker = null;
			}
		}
		Log.i(TAG, "disconnect " + szUID);
	}
}
