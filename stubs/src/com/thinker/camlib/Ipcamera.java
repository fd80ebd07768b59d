/*
 * Plain stand-in for the com.thinker.camlib camera SDK (not served; it drives real cameras). It lets
 * the camera screens run without a camera: a connection succeeds once the library is initialised and
 * reports so through the CamMsgListener, video is a blank frame drawn on the attached MySurfaceView3,
 * a search finds the cameras listed in the stand-in data file (stubs/data/cameras.txt, or the file
 * named by the JVM property standin.cameras), and commands are accepted (logged).
 * This class: one camera. internet_mode and lan_status are the caller's notes of how it reaches
 * the camera (lan_status 1 on the LAN). startConnect reports what 0 / arg1 3 (connected), or arg1 0
 * when the library is not initialised; playVideo draws a blank 640x480 frame five times a second on
 * the attached view, flipped as SetFlip says.
 */
package com.thinker.camlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Ipcamera
{
	private static final String TAG = "CamLib";
	private static final int MSG_STATE = 0;
	private static final int STATE_FAILED = 0;
	private static final int STATE_CONNECTED = 3;
	private static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 480, FRAME_RATE = 5;

	public int internet_mode;
	public int lan_status;

	private final String szUid, szUser;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile CamMsgListener listener;
	private volatile MySurfaceView3 surface;
	private volatile boolean isConnected;
	private volatile boolean isFlipH, isFlipV;
	private ScheduledExecutorService worker;
	private ScheduledFuture<?> sfVideo;
	private Bitmap bmpFrame;

	/**
	 * index and type number the camera for the caller; uid, ip and ddns say where it is, port and
	 * mediaPort on which ports, user and password how to log in; extra is unused (null).
	 */
	public Ipcamera(int index, int type, String uid, String ip, String ddns, int port, int mediaPort, String user, String password, Object extra)
	{
		szUid = uid;
		szUser = user;
	}

	public void attachListener(CamMsgListener listener)
	{
		this.listener = listener;
	}

	public void detachListener()
	{
		listener = null;
	}

	public void attachSurfaceView(MySurfaceView3 view)
	{
		surface = view;
	}

	public void detachSurfaceView()
	{
		surface = null;
	}

	/** p2p: through the relay rather than the LAN; timeout in seconds. Returns 0. */
	public int startConnect(boolean p2p, int timeout)
	{
		Log.i(TAG, "startConnect " + szUid + " as " + szUser + (p2p ? " (p2p)" : " (lan)"));
		isConnected = CamLib.isInitialised();
		report(isConnected ? STATE_CONNECTED : STATE_FAILED);
		return 0;
	}

	private void report(final int iState)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				CamMsgListener l = listener;
				if (l != null)
					l.cameraMsg(Message.obtain(null, MSG_STATE, iState, 0));
			}
		});
	}

	public void stopConnect()
	{
		stopVideo();
		isConnected = false;
		synchronized (this)
		{
			if (worker != null)
			{
				worker.shutdown();
				worker = null;
			}
		}
		Log.i(TAG, "stopConnect " + szUid);
	}

	public int setParams(byte[] params, int length)
	{
		Log.i(TAG, "setParams " + new String(params, 0, Math.min(length, params.length)));
		return isConnected ? 0 : -1;
	}

	public void SetFlip(boolean horizontal, boolean vertical)
	{
		isFlipH = horizontal;
		isFlipV = vertical;
	}

	/** Starts the video at a resolution (0..3); returns 0, or -1 when not connected. */
	public synchronized int playVideo(int resolution)
	{
		if (!isConnected)
			return -1;
		Log.i(TAG, "playVideo " + resolution);
		if (sfVideo == null)
		{
			if (worker == null)
			{
				worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
				{
					@Override
					public Thread newThread(Runnable r)
					{
						Thread t = new Thread(r, "CamLib stand-in video");
						t.setDaemon(true);
						return t;
					}
				});
			}
			sfVideo = worker.scheduleAtFixedRate(new Runnable()
			{
				@Override
				public void run()
				{
					MySurfaceView3 view = surface;
					if (view != null)
						view.drawFrame(frame(), isFlipH, isFlipV);
				}
			}, 0, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	public synchronized void stopVideo()
	{
		if (sfVideo != null)
		{
			sfVideo.cancel(false);
			sfVideo = null;
		}
	}

	private synchronized Bitmap frame()
	{
		if (bmpFrame == null)
		{
			bmpFrame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
			bmpFrame.eraseColor(Color.BLACK);
		}
		return bmpFrame;
	}

	public int playAudio(int volume)
	{
		Log.i(TAG, "playAudio " + volume);
		return isConnected ? 0 : -1;
	}

	public void stopAudio()
	{
		Log.i(TAG, "stopAudio");
	}

	public int startSpeak(int volume)
	{
		Log.i(TAG, "startSpeak " + volume);
		return isConnected ? 0 : -1;
	}

	public void stopSpeak()
	{
		Log.i(TAG, "stopSpeak");
	}

	/** A pan/tilt command (the caller's direction code, 0 and 3 to stop); returns 0, -1 when not connected. */
	public int ptzControl(int command, int param)
	{
		Log.i(TAG, "ptzControl " + command + " " + param);
		return isConnected ? 0 : -1;
	}

	/** A copy of the frame on show, or null when no video plays. */
	public synchronized Bitmap snapShot()
	{
		if (sfVideo == null)
			return null;
		return frame().copy(Bitmap.Config.ARGB_8888, false);
	}
}
