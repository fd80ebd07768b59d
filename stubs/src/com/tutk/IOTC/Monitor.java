/*
 * Plain stand-in for the com.tutk.IOTC camera SDK (not served; it drives real cameras). It lets the
 * camera screens run without a camera: a connection always succeeds and reports so through the
 * listeners, frames are a blank bitmap, a LAN search finds the cameras listed in the stand-in data
 * file (stubs/data/cameras.txt, or the file named by the JVM property standin.cameras), and commands
 * are accepted (logged, nothing answers them).
 * This class: the view showing the frames of one channel of an attached camera, stretched to the
 * view (setFixXY(true)) or fitted with its proportions kept.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View implements IRegisterIOTCListener
{
	private Camera camera;
	private int iChannel;
	private boolean isFixXY;
	private volatile Bitmap bmpFrame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect rDst = new Rect();

	public Monitor(Context context)
	{
		super(context);
	}

	public Monitor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void attachCamera(Camera camera, int avChannel)
	{
		deattachCamera();
		this.camera = camera;
		iChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	public void deattachCamera()
	{
		if (camera != null)
			camera.unregisterIOTCListener(this);
		camera = null;
		bmpFrame = null;
		postInvalidate();
	}

	public void setFixXY(boolean fixXY)
	{
		isFixXY = fixXY;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);
		Bitmap bmp = bmpFrame;
		if (bmp == null || getWidth() == 0 || getHeight() == 0)
			return;
		int w = getWidth(), h = getHeight();
		if (isFixXY)
			rDst.set(0, 0, w, h);
		else
		{
			float fScale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
			int dw = (int) (bmp.getWidth() * fScale), dh = (int) (bmp.getHeight() * fScale);
			rDst.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
		}
		canvas.drawBitmap(bmp, null, rDst, paint);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp)
	{
		if (camera == this.camera && avChannel == iChannel)
		{
			bmpFrame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
	{
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
	}
}
