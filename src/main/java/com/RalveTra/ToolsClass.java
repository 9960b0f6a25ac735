package com.RalveTra;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: loading dialog, activity start, language and package, and time text. Server
 * times are UTC "yyyy-MM-dd HH:mm:ss"; local times use the device time zone.
 */
public class ToolsClass {

	/**
	 * The order matters. "yyyy-MM-dd HH:mm" would also accept text with seconds and ignore them,
	 * so the seconds pattern is tried first. [0] is also the output pattern.
	 */
	private static final String[] TimePatterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" };

	/** 启动Activity（无参数） **/
	public static void startNewAcyivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 加载对话框：a spinner above the message; returned unshown.
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		// 20dp padding.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView tipTextView = new TextView(context);
		tipTextView.setText(msg);
		tipTextView.setGravity(Gravity.CENTER);
		layout.addView(tipTextView);
		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(layout);
		return loadingDialog;
	}

	/** 语言，e.g. "en-US" or "zh-CN" **/
	public String GetLanguage() {
		return Locale.getDefault().toLanguageTag();
	}

	public String GetPackageName(Context context) {
		return context.getPackageName();
	}

	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 当前时间 "yyyy-MM-dd HH:mm:ss" **/
	public String getCurrentTime() {
		// Device time zone. Locale.US keeps ASCII digits.
		return new SimpleDateFormat(TimePatterns[0], Locale.US).format(new Date());
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" in the given zone. **/
	private Date parseTime(String text, TimeZone zone) throws ParseException {
		ParseException error = null;
		for (String pattern : TimePatterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(zone);
			try {
				// Lenient by default, so month 13 becomes January of the next year. Text after the
				// match is ignored.
				return format.parse(text.trim());
			} catch (ParseException e) {
				error = e;
			}
		}
		// Never null here, because each failed pattern sets it.
		throw error;
	}

	private String formatTime(Date date, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(TimePatterns[0], Locale.US);
		format.setTimeZone(zone);
		return format.format(date);
	}

	/** 本地时间转UTC; text that does not parse comes back unchanged. **/
	public String getStringToUTC(String localText) {
		try {
			// The output always has seconds, so "HH:mm" input gains ":00".
			return formatTime(parseTime(localText, TimeZone.getDefault()), TimeZone.getTimeZone("UTC"));
		} catch (Exception e) {
			return localText;
		}
	}

	/** UTC转本地时间; text that does not parse comes back unchanged (null as ""). **/
	public String getStringToCal(String serverTime) {
		try {
			return formatTime(parseTime(serverTime, TimeZone.getTimeZone("UTC")), TimeZone.getDefault());
		} catch (Exception e) {
			// A null text fails at trim and lands here.
			return serverTime == null ? "" : serverTime;
		}
	}

	/** The time of day "HH:mm:ss" of a date-time text; "--:--:--" when it has none. **/
	public String SplitGetTime(String time) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
			// Parsing and formatting in the same zone echo the clock time without a shift.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(parseTime(time, TimeZone.getTimeZone("UTC")));
		} catch (Exception e) {
			return "--:--:--";
		}
	}

	/** 秒转时长 "HH:mm:ss", e.g. "3723" gives "01:02:03". **/
	public String SecondToTime(String second) {
		// Fractions are dropped, so "3723.9" gives "01:02:03". Text that is not a number, or null,
		// throws. Hours above 99 print more digits.
		long seconds = (long) Double.parseDouble(second.trim());
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** 方向：a course in degrees (0 = north, clockwise) as one of eight compass directions. **/
	public String returnDirection(Context context, double course) {
		int[] directions = { R.string.Tools_Direction_North, R.string.Tools_Direction_NorthEast,
				R.string.Tools_Direction_East, R.string.Tools_Direction_SouthEast,
				R.string.Tools_Direction_South, R.string.Tools_Direction_SouthWest,
				R.string.Tools_Direction_West, R.string.Tools_Direction_NorthWest };
		// Brings any course into 0..360, e.g. -90 becomes 270.
		double degrees = (course % 360 + 360) % 360;
		// Rounds to the nearest 45 degrees. 22.4 gives north, 22.5 north-east, 350 gives 8 % 8 =
		// north.
		return context.getResources().getString(directions[(int) Math.round(degrees / 45) % 8]);
	}

	/** True when day ("yyyy-MM-dd...") is a later day than now; the same day is not later. **/
	public boolean DateCompare(String day, String now) throws ParseException {
		// Only the date part is read, since parsing stops after the day. Both texts use the device
		// time zone, and text that does not parse throws.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return format.parse(day).after(format.parse(now));
	}
}
