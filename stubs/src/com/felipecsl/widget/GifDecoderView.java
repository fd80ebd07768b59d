/*
 * Stand-in for the com.felipecsl GIF library (not served): a small working replacement written from
 * the app's callers (frg_setting_add_device). An ImageView that plays an animated GIF given as
 * bytes: setBytes reads it and shows its first frame, startAnimation steps through the frames on the
 * main thread at the delays the file gives, looping, stopAnimation stops on the frame shown.
 */
package com.felipecsl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifDecoderView extends ImageView
{
	/** Frames that give no delay (or under 20 ms) stay this long, as browsers do. */
	private static final int DEFAULT_DELAY = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GifDecoder decoder;
	private Bitmap bmpFrame;
	private boolean isAnimating;

	private final Runnable runNext = new Runnable()
	{
		@Override
		public void run()
		{
			if (!isAnimating || decoder == null)
				return;
			showNextFrame();
			int iDelay = decoder.getDelay();
			handler.postDelayed(this, iDelay < 20 ? DEFAULT_DELAY : iDelay);
		}
	};

	public GifDecoderView(Context context)
	{
		super(context);
	}

	public GifDecoderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setBytes(byte[] bytes)
	{
		handler.removeCallbacks(runNext);
		GifDecoder d = new GifDecoder();
		if (!d.read(bytes))
		{
			decoder = null;
			bmpFrame = null;
			setImageDrawable(null);
			return;
		}
		decoder = d;
		bmpFrame = Bitmap.createBitmap(d.iWidth, d.iHeight, Bitmap.Config.ARGB_8888);
		showNextFrame();
		setImageBitmap(bmpFrame);
		if (isAnimating && decoder.getFrameCount() > 1)
		{
			int iDelay = decoder.getDelay();
			handler.postDelayed(runNext, iDelay < 20 ? DEFAULT_DELAY : iDelay);
		}
	}

	public void startAnimation()
	{
		if (isAnimating)
			return;
		isAnimating = true;
		if (decoder != null && decoder.getFrameCount() > 1)
		{
			int iDelay = decoder.getDelay();
			handler.postDelayed(runNext, iDelay < 20 ? DEFAULT_DELAY : iDelay);
		}
	}

	public void stopAnimation()
	{
		isAnimating = false;
		handler.removeCallbacks(runNext);
	}

	private void showNextFrame()
	{
		int[] pixels = decoder.nextFrame();
		bmpFrame.setPixels(pixels, 0, decoder.iWidth, 0, 0, decoder.iWidth, decoder.iHeight);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		handler.removeCallbacks(runNext);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (isAnimating && decoder != null && decoder.getFrameCount() > 1)
		{
			handler.removeCallbacks(runNext);
			handler.postDelayed(runNext, DEFAULT_DELAY);
		}
	}
}
