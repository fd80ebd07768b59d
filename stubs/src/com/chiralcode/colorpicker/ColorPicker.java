/*
 * Stand-in for the com.chiralcode.colorpicker library (not served): a small working replacement
 * written from the app's callers (clsMyViewRemoteRGB). A View drawing a hue/saturation wheel (hue
 * around, saturation out from the centre) with a marker on the chosen colour. Touching the wheel
 * picks a colour at full brightness: each move reports it to the OnColorChangedListener2, lifting
 * the finger to the OnColorSelectedListener2. setColor shows a colour without reporting it.
 */
package com.chiralcode.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View
{
	public interface OnColorChangedListener2
	{
		void onColorChanged(int color);
	}

	public interface OnColorSelectedListener2
	{
		void onColorSelected(int color);
	}

	/** Hue, saturation, value of the colour shown. */
	private final float[] hsv = new float[] { 0f, 0f, 1f };
	private int iAlpha = 255;
	private final Paint paintWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCentre = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float fCx, fCy, fRadius;
	private OnColorChangedListener2 occListener;
	private OnColorSelectedListener2 ocsListener;

	public ColorPicker(Context context)
	{
		super(context);
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		float fDensity = getResources().getDisplayMetrics().density;
		paintMarker.setStyle(Paint.Style.STROKE);
		paintMarker.setStrokeWidth(2 * fDensity);
		paintCentre.setStyle(Paint.Style.FILL);
	}

	public void setOnColorChangedListener(OnColorChangedListener2 listener)
	{
		occListener = listener;
	}

	public void setOnColorSelectedListener(OnColorSelectedListener2 listener)
	{
		ocsListener = listener;
	}

	public int getColor()
	{
		return Color.HSVToColor(iAlpha, hsv);
	}

	public void setColor(int color)
	{
		iAlpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int iDefault = (int) (240 * getResources().getDisplayMetrics().density);
		int w = pick(widthMeasureSpec, iDefault);
		int h = pick(heightMeasureSpec, iDefault);
		int iSize = Math.min(w, h);
		setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? w : iSize,
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? h : iSize);
	}

	private static int pick(int spec, int iDefault)
	{
		switch (MeasureSpec.getMode(spec))
		{
		case MeasureSpec.EXACTLY:
			return MeasureSpec.getSize(spec);
		case MeasureSpec.AT_MOST:
			return Math.min(iDefault, MeasureSpec.getSize(spec));
		default:
			return iDefault;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		float fPad = 8 * getResources().getDisplayMetrics().density;
		fCx = w / 2f;
		fCy = h / 2f;
		fRadius = Math.max(1f, Math.min(w, h) / 2f - fPad);
		int[] hues = new int[13];
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] { (i * 30) % 360, 1f, 1f });
		Shader sweep = new SweepGradient(fCx, fCy, hues, null);
		Shader radial = new RadialGradient(fCx, fCy, fRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		paintWheel.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (fRadius <= 1f)
			return;
		canvas.drawCircle(fCx, fCy, fRadius, paintWheel);
		// The chosen colour: a marker at its hue and saturation, and its swatch in the middle.
		double dAngle = Math.toRadians(hsv[0]);
		float x = fCx + (float) (Math.cos(dAngle) * hsv[1] * fRadius);
		float y = fCy + (float) (Math.sin(dAngle) * hsv[1] * fRadius);
		float r = fRadius / 12;
		paintCentre.setColor(getColor());
		canvas.drawCircle(x, y, r, paintCentre);
		paintMarker.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(x, y, r, paintMarker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			pickAt(event.getX(), event.getY());
			if (occListener != null)
				occListener.onColorChanged(getColor());
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_UP:
			pickAt(event.getX(), event.getY());
			if (ocsListener != null)
				ocsListener.onColorSelected(getColor());
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Hue from the angle around the centre, saturation from the distance (the rim is 1). */
	private void pickAt(float x, float y)
	{
		float dx = x - fCx, dy = y - fCy;
		float fHue = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (fHue < 0)
			fHue += 360;
		hsv[0] = fHue;
		hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / fRadius);
		hsv[2] = 1f;
		iAlpha = 255;
		invalidate();
	}
}
