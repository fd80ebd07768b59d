/*
 * Stand-in for the com.ikovac.timepickerwithseconds library (not served): a small working
 * replacement written from the app's callers (frg_setup through MyTimePickerDialog). A row of
 * wheels for hour, minute and second, with an AM/PM wheel when not in 24-hour mode; hours are
 * kept 0..23 either way.
 */
package com.ikovac.timepickerwithseconds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

public class TimePicker extends FrameLayout
{
	/** Told of every change of the time shown. */
	interface OnTimeChangedListener
	{
		void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
	}

	private final NumberPicker npHour, npMinute, npSecond, npAmPm;
	private boolean is24HourView = true;
	private OnTimeChangedListener otcListener;

	public TimePicker(Context context)
	{
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER);
		npHour = picker(context, 0, 23);
		npMinute = picker(context, 0, 59);
		npSecond = picker(context, 0, 59);
		npAmPm = new NumberPicker(context);
		npAmPm.setMinValue(0);
		npAmPm.setMaxValue(1);
		npAmPm.setDisplayedValues(new String[] { "AM", "PM" });
		ll.addView(npHour);
		ll.addView(separator(context));
		ll.addView(npMinute);
		ll.addView(separator(context));
		ll.addView(npSecond);
		ll.addView(npAmPm);
		addView(ll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		NumberPicker.OnValueChangeListener ovc = new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				if (otcListener != null)
					otcListener.onTimeChanged(TimePicker.this, getCurrentHour(), getCurrentMinute(), getCurrentSeconds());
			}
		};
		npHour.setOnValueChangedListener(ovc);
		npMinute.setOnValueChangedListener(ovc);
		npSecond.setOnValueChangedListener(ovc);
		npAmPm.setOnValueChangedListener(ovc);
		setIs24HourView(true);
	}

	private static NumberPicker picker(Context context, int min, int max)
	{
		NumberPicker np = new NumberPicker(context);
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setFormatter(new NumberPicker.Formatter()
		{
			@Override
			public String format(int value)
			{
				return String.format(Locale.US, "%02d", value);
			}
		});
		return np;
	}

	private static TextView separator(Context context)
	{
		TextView tv = new TextView(context);
		tv.setText(":");
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	void setOnTimeChangedListener(OnTimeChangedListener listener)
	{
		otcListener = listener;
	}

	void setIs24HourView(boolean is24)
	{
		int iHour = getCurrentHour();
		is24HourView = is24;
		if (is24)
		{
			npHour.setMinValue(0);
			npHour.setMaxValue(23);
		}
		else
		{
			npHour.setMinValue(1);
			npHour.setMaxValue(12);
		}
		npAmPm.setVisibility(is24 ? GONE : VISIBLE);
		setCurrentHour(iHour);
	}

	boolean is24HourView()
	{
		return is24HourView;
	}

	/** The hour, 0..23. */
	int getCurrentHour()
	{
		int v = npHour.getValue();
		if (is24HourView)
			return v;
		return v % 12 + (npAmPm.getValue() == 1 ? 12 : 0);
	}

	void setCurrentHour(int hourOfDay)
	{
		hourOfDay = ((hourOfDay % 24) + 24) % 24;
		if (is24HourView)
			npHour.setValue(hourOfDay);
		else
		{
			npAmPm.setValue(hourOfDay >= 12 ? 1 : 0);
			int h = hourOfDay % 12;
			npHour.setValue(h == 0 ? 12 : h);
		}
	}

	int getCurrentMinute()
	{
		return npMinute.getValue();
	}

	void setCurrentMinute(int minute)
	{
		npMinute.setValue(minute);
	}

	int getCurrentSeconds()
	{
		return npSecond.getValue();
	}

	void setCurrentSecond(int seconds)
	{
		npSecond.setValue(seconds);
	}
}
