package com.RalveTra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.SolriVel.NumericWheelAdapter;
import com.SolriVel.OnWheelChangedListener;
import com.SolriVel.WheelView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/***
 * 日期时间选择PopView: wheels for year, month, day, hour and minute, starting at the given
 * "yyyy-MM-dd HH:mm". The result goes to the "DatePickerTime" preference: the chosen
 * "yyyy-MM-dd HH:mm" on OK, "" when the window is closed any other way.
 */
public class DatePicker_PopView extends PopupWindow {
	private Activity mContext;
	private View mMenuView;
	private WheelView Year_Wheel;
	private WheelView Month_Wheel;
	private WheelView Day_Wheel;
	private WheelView Hour_Wheel;
	private WheelView Minute_Wheel;
	private SharedPreferences globalVariablesp;
	/** Year of the first item of the year wheel. */
	private int startYear;

	public DatePicker_PopView(Activity context, String current) {
		this(context, current, true);
	}

	/**
	 * withTime false hides the hour and minute wheels and reads and writes "yyyy-MM-dd"
	 * (TimePicker_PopView).
	 */
	DatePicker_PopView(Activity context, String current, final boolean withTime) {
		super();
		mContext = context;
		// The same "globalvariable" file that other screens read "DatePickerTime" from.
		globalVariablesp = mContext.getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		// Cleared at once, so Cancel, a touch outside or Back all leave "" for the caller's
		// OnDismissListener; only OK writes a date.
		globalVariablesp.edit().putString("DatePickerTime", "").commit();

		// A value that does not parse starts the wheels at the current time.
		Calendar calendar = Calendar.getInstance();
		// Read before calendar is moved to the given date, so it is always the current year.
		int thisYear = calendar.get(Calendar.YEAR);
		try {
			// current must not be null, since only a ParseException is caught. Parsing uses the
			// default locale.
			calendar.setTime(new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm"
					: "yyyy-MM-dd").parse(current));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The last ten years, widened to take in the given year.
		startYear = Math.min(calendar.get(Calendar.YEAR), thisYear - 10);
		// For this year Y, a date three years back gives wheels from Y-10 to Y. A date fifteen
		// years back gives Y-15 to Y, and a date two years ahead gives Y-10 to Y+2.
		int endYear = Math.max(calendar.get(Calendar.YEAR), thisYear);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.datepicker_popview, null);

		Year_Wheel = (WheelView) mMenuView.findViewById(R.id.Year_Wheel);
		Year_Wheel.setViewAdapter(new NumericWheelAdapter(context, startYear, endYear));
		// Never negative, because startYear is at most the given year.
		Year_Wheel.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);

		Month_Wheel = (WheelView) mMenuView.findViewById(R.id.Month_Wheel);
		Month_Wheel.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
		Month_Wheel.setCyclic(true);
		// Calendar.MONTH counts from 0, like the item index of the 1..12 adapter.
		Month_Wheel.setCurrentItem(calendar.get(Calendar.MONTH));

		Day_Wheel = (WheelView) mMenuView.findViewById(R.id.Day_Wheel);
		Day_Wheel.setCyclic(true);
		// Must run after the year and month wheels are set, because it reads both. It must also
		// run before the day item is chosen, so the adapter already has the month's length.
		updateDays();
		// DAY_OF_MONTH counts from 1, while item 0 is day 1.
		Day_Wheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		Hour_Wheel = (WheelView) mMenuView.findViewById(R.id.Hour_Wheel);
		Hour_Wheel.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
		Hour_Wheel.setCyclic(true);
		Hour_Wheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

		Minute_Wheel = (WheelView) mMenuView.findViewById(R.id.Minute_Wheel);
		Minute_Wheel.setViewAdapter(new NumericWheelAdapter(context, 0, 59));
		Minute_Wheel.setCyclic(true);
		Minute_Wheel.setCurrentItem(calendar.get(Calendar.MINUTE));

		// The hour and minute wheels are still built when hidden. OK only reads them when withTime
		// is true.
		if (!withTime) {
			mMenuView.findViewById(R.id.Time_LinearLayout).setVisibility(View.GONE);
		}

		// 年或月改变时, 更新当月的天数
		OnWheelChangedListener monthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The day wheel has no listener, because a day change never alters the month length.
		Year_Wheel.addChangingListener(monthListener);
		Month_Wheel.addChangingListener(monthListener);

		Button Confirm = (Button) mMenuView.findViewById(R.id.Ok_Btn);
		Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locale.US keeps ASCII digits in any device language. The text matches the
				// pattern parsed above, so it can be passed back in as current.
				String time = String.format(Locale.US, "%04d-%02d-%02d",
						startYear + Year_Wheel.getCurrentItem(),
						Month_Wheel.getCurrentItem() + 1,
						Day_Wheel.getCurrentItem() + 1);
				if (withTime) {
					time += String.format(Locale.US, " %02d:%02d",
							Hour_Wheel.getCurrentItem(), Minute_Wheel.getCurrentItem());
				}
				// commit writes synchronously, so an OnDismissListener that runs during dismiss
				// reads the new value.
				globalVariablesp.edit().putString("DatePickerTime", time).commit();
				dismiss();
			}
		});

		Button Cancel = (Button) mMenuView.findViewById(R.id.Cancel_Btn);
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A background lets a touch outside this focusable window dismiss it.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * Gives the day wheel as many days as the chosen month has; a day past the new month's end
	 * becomes its last day.
	 */
	private void updateDays() {
		Calendar month = Calendar.getInstance();
		// clear drops today's day and time, so getActualMaximum sees only the chosen year and
		// month.
		month.clear();
		month.set(startYear + Year_Wheel.getCurrentItem(), Month_Wheel.getCurrentItem(), 1);
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Item index is day - 1. Day 31 (item 30) moving to a 30-day month becomes item 29, day
		// 30.
		int day = Math.min(Day_Wheel.getCurrentItem(), days - 1);
		Day_Wheel.setViewAdapter(new NumericWheelAdapter(mContext, 1, days));
		Day_Wheel.setCurrentItem(day);
	}
}
