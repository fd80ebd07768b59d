/*
 * Plain stand-in for the com.thinker.camlib camera SDK (not served; it drives real cameras). It lets
 * the camera screens run without a camera: a connection succeeds once the library is initialised and
 * reports so through the CamMsgListener, video is a blank frame drawn on the attached MySurfaceView3,
 * a search finds the cameras listed in the stand-in data file (stubs/data/cameras.txt, or the file
 * named by the JVM property standin.cameras), and commands are accepted (logged).
 * This class: the SurfaceView an Ipcamera draws its video on, each frame scaled to the surface.
 */
package com.thinker.camlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView3 extends SurfaceView
{
	private Ipcamera camera;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MySurfaceView3(Context context)
	{
		super(context);
	}

	public MySurfaceView3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCamera(Ipcamera camera)
	{
		this.camera = camera;
	}

	/** Draws bmp over the whole surface, mirrored as asked; does nothing while there is no surface. */
	void drawFrame(Bitmap bmp, boolean flipH, boolean flipV)
	{
		SurfaceHolder holder = getHolder();
		if (camera == null || holder == null || holder.getSurface() == null || !holder.getSurface().isValid())
			return;
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		try
		{
			int w = canvas.getWidth(), h = canvas.getHeight();
			canvas.drawColor(Color.BLACK);
			Matrix m = new Matrix();
			m.setScale((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
			if (flipH)
				m.postScale(-1, 1, w / 2f, h / 2f);
			if (flipV)
				m.postScale(1, -1, w / 2f, h / 2f);
			canvas.drawBitmap(bmp, m, paint);
		}
		finally
		{
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
