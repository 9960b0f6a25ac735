package com.RalveTra;

import android.app.Activity;

/***
 * 日期选择PopView: DatePicker_PopView without the hour and minute wheels. It starts at the given
 * "yyyy-MM-dd" and writes the chosen "yyyy-MM-dd" to the "DatePickerTime" preference on OK, or ""
 * when the window is closed any other way.
 */
public class TimePicker_PopView extends DatePicker_PopView {

	public TimePicker_PopView(Activity context, String today) {
		// today must be "yyyy-MM-dd". Other text starts the wheels at the current date.
		super(context, today, false);
	}
}
