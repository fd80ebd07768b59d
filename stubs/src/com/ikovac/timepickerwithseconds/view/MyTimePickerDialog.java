/*
 * Stand-in for the com.ikovac.timepickerwithseconds library (not served): a small working
 * replacement written from the app's callers (frg_setup). A dialog holding a TimePicker with
 * seconds, titled with the time it shows; OK reports hour, minute and second to the listener,
 * Cancel reports nothing.
 */
package com.ikovac.timepickerwithseconds.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;

public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
	public interface OnTimeSetListener
	{
		void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
	}

	private final TimePicker tpTime;
	private final OnTimeSetListener otsListener;

	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, int seconds, boolean is24HourView)
	{
		super(context);
		otsListener = callBack;
		tpTime = new TimePicker(context);
		tpTime.setIs24HourView(is24HourView);
		tpTime.setCurrentHour(hourOfDay);
		tpTime.setCurrentMinute(minute);
		tpTime.setCurrentSecond(seconds);
		tpTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view, int h, int m, int s)
			{
				updateTitle(h, m, s);
			}
		});
		setView(tpTime);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
		updateTitle(hourOfDay, minute, seconds);
	}

	private void updateTitle(int h, int m, int s)
	{
		if (tpTime.is24HourView())
			setTitle(String.format(Locale.US, "%02d:%02d:%02d", h, m, s));
		else
			setTitle(String.format(Locale.US, "%02d:%02d:%02d %s", h % 12 == 0 ? 12 : h % 12, m, s, h >= 12 ? "PM" : "AM"));
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (which == BUTTON_POSITIVE && otsListener != null)
		{
			tpTime.clearFocus();
			otsListener.onTimeSet(tpTime, tpTime.getCurrentHour(), tpTime.getCurrentMinute(), tpTime.getCurrentSeconds());
		}
	}
}
