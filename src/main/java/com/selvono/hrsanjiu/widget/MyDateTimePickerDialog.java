/*
 * A modal wheel picker that lets the user choose a date, a time or part of one, and reports the
 * choice through OnDateTimeSetListener. The constructor first calls checkFromatDate, which turns
 * the format string into a mode code 0–5 and fills the initial values, the optional min and max
 * bounds and the year range. Only after that does it build the five wheels, so their ranges and
 * starting positions depend on that call. Every wheel change runs checkIsMaxOrMinTime, which snaps
 * the wheels back and shows a toast when the selection crosses a bound. The year and month
 * listeners also resize the day wheel. onClick reads the wheels only when no scroll is running and
 * the selection is in range.
 */
package com.selvono.hrsanjiu.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.utils.DensityUtils;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.selvono.hrsanjiu.widget.calendar.NumericWheelAdapter;
import com.selvono.hrsanjiu.widget.calendar.OnWheelChangedListener;
import com.selvono.hrsanjiu.widget.calendar.OnWheelScrollListener;
import com.selvono.hrsanjiu.widget.calendar.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyDateTimePickerDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * May be null; onClick then only dismisses the dialog.
	 */
	private final OnDateTimeSetListener mCallBack;
	final WheelView wv_year;
	final WheelView wv_month;
	final WheelView wv_day;
	final WheelView wv_hours;
	final WheelView wv_mins;

	/**
	 * These bound the year wheel's adapter. The constructor resets both to the current year ±50.
	 * checkFromatDate then replaces END_YEAR with a parsed max's year and START_YEAR with a parsed
	 * min's year.
	 */
	private int START_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 50, END_YEAR = Calendar
			.getInstance().get(Calendar.YEAR) + 50;

	/**
	 * Months with 31 days, 1-based and stored as strings so that String.valueOf(month) can be
	 * looked up in list_big. A month in neither list is treated as February.
	 */
	private static final String months_big[] = { "1", "3", "5", "7", "8", "10",
			"12" };
	private static final String months_little[] = { "4", "6", "9", "11" };

	final List<String> list_big;
	final List<String> list_little;

	/**
	 * Filled by checkFromatDate. initMonth is 0-based like Calendar.MONTH, so it is also the month
	 * wheel index, while initDay is 1-based.
	 */
	private int initYear;
	private int initMonth;
	private int initDay;
	private int initHour;
	private int initMin;
	private int curr_year;
	private int curr_month;
	private int curr_day;
	private int curr_hour;
	private int curr_minute;

	/**
	 * Snap targets used when a bound is crossed. Months are 0-based wheel indexes, days are
	 * 1-based, and minutes are real minutes before step rounding. Only the fields that match the
	 * format get filled; the others stay 0.
	 */
	private int minMonth;
	private int maxMonth;
	private int minDay;
	private int maxDay;
	private int minHour;
	private int maxHour;
	private int minMin;
	private int maxMin;

	/**
	 * Parsed with the same pattern that checkIsMaxOrMinTime uses for the wheel string. Each stays
	 * null when its input is empty or fails to parse, and a null bound is not checked.
	 */
	private Date minDate;
	private Date maxDate;

	private View mContenView;
	private ImageView mYearView;
	private ImageView mMonthView;
	private ImageView mDayView;

	private RelativeLayout mYearLayout;
	private RelativeLayout mMonthLayout;
	private RelativeLayout mDayLayout;

	/**
	 * Mode code from checkFromatDate: 0 date and time, 1 date, 2 year-month, 3 month-day, 4 time,
	 * 5 year. It selects the title, the visible wheels and the string compared to the bounds.
	 */
	private int mFormatTime;
	/**
	 * False while any wheel is scrolling, so OK is ignored until the wheel settles.
	 */
	private boolean isScrollEnd = true;

	/**
	 * Minute step, where 0 means one wheel item per minute. It ends up non-zero only in mode 4,
	 * and only when it divides 60.
	 */
	private int mMinInterval;

	public MyDateTimePickerDialog(Context context, String format,
			String initTime, String maxTime, String minTime, int minTimeInterval,
			OnDateTimeSetListener callBack) {
		super(context);
		START_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 50;
		END_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 50;
		try {
			// A zero interval makes 60 % 0 throw ArithmeticException, and the catch leaves
			// mMinInterval at 0. A step such as 7 fails the divisibility test and also becomes 0.
			mMinInterval = minTimeInterval;
			if(60 % mMinInterval != 0){
				mMinInterval = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This must run before any adapter is built, because it sets the init fields and may
		// narrow START_YEAR and END_YEAR.
		mFormatTime = checkFromatDate(format, initTime, maxTime, minTime);
		mCallBack = callBack;
		list_big = Arrays.asList(months_big);
		list_little = Arrays.asList(months_little);
		switch (mFormatTime) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
			setTitle("日期时间选择");
			break;
		case 4:
			setTitle("时间选择");
			break;
		default:
			break;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContenView = inflater.inflate(R.layout.view_calendar_layout, null);

		mYearView = (ImageView) mContenView.findViewById(R.id.year_view);
		mMonthView = (ImageView) mContenView.findViewById(R.id.month_view);
		mDayView = (ImageView) mContenView.findViewById(R.id.day_view);
		mYearLayout = (RelativeLayout) mContenView
				.findViewById(R.id.year_layout);
		mMonthLayout = (RelativeLayout) mContenView
				.findViewById(R.id.month_layout);
		mDayLayout = (RelativeLayout) mContenView.findViewById(R.id.day_layout);

		mContenView.findViewById(R.id.view_calendar_ok).setOnClickListener(
				this);
		mContenView.findViewById(R.id.view_calendar_cancel)
				.setOnClickListener(this);
		int textSize;

		//夹在日期默认字体大小
		if (0 == mFormatTime) {
			textSize = (int) DensityUtils.dp2px(context, 16);
		}else {
			textSize = (int) DensityUtils.dp2px(context, 20);
		}
		wv_year = (WheelView) mContenView.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		// For example, a min year and a max year 3 apart give 4 items, so the year wheel does not
		// wrap.
		if (END_YEAR - START_YEAR <= 5) {
			wv_year.setCyclic(false);
		} else {
			wv_year.setCyclic(true);
		}
		wv_year.setLabel("年");// 添加文字
		// The index is the offset from START_YEAR: initYear three years after START_YEAR gives
		// index 3.
		wv_year.setCurrentItem(initYear - START_YEAR);// 初始化时显示的数据

		wv_month = (WheelView) mContenView.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(initMonth);

		wv_day = (WheelView) mContenView.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(initMonth + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(initMonth + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((initYear % 4 == 0 && initYear % 100 != 0)
					|| initYear % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		wv_day.setCurrentItem(initDay - 1);

		wv_hours = (WheelView) mContenView.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(initHour );

		wv_mins = (WheelView) mContenView.findViewById(R.id.mins);
		NumericWheelAdapter numericWheelAdapter = null;
		// Only mode 4 with a valid step uses a stepped adapter. With step 15, index i means i*15
		// minutes, giving 4 items; 60/15 = 4 ≤ 5, so the wheel does not wrap. With step 5 there
		// are 12 items, so it wraps.
		if (mFormatTime == 4&&mMinInterval != 0) {
			numericWheelAdapter = new NumericWheelAdapter(0,59,mMinInterval, "%02d");
			if(60 / mMinInterval <= 5){
				wv_mins.setCyclic(false);
			}else{
				wv_mins.setCyclic(true);
			}
		}else{
			numericWheelAdapter = new NumericWheelAdapter(0, 59,"%02d");
			wv_mins.setCyclic(true);
			// 不分步的分钟轮：下面和确定时都按分钟本身取值
			mMinInterval = 0;
		}
		wv_mins.setAdapter(numericWheelAdapter);
		if(mMinInterval == 0){
			wv_mins.setCurrentItem(initMin);
		}else{
			// Rounds initMin up to the next step. With step 15, initMin 20 has remainder 5, so the
			// index is 20/15+1 = 2, which is 30 minutes. When rounding reaches 60 (initMin 50
			// gives index 4), the hour wheel moves on by one.
			wv_mins.setCurrentItem(initMin % mMinInterval == 0?(initMin / mMinInterval):(initMin / mMinInterval + 1));
			if(initMin % mMinInterval != 0 && (initMin / mMinInterval + 1) * mMinInterval == 60){
				initHour += 1;
				wv_hours.setCurrentItem(initHour);
			}
		}

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The bound check runs first. The day count is then recomputed because February's
				// length depends on the chosen year.
				MyDateTimePickerDialog.this.checkIsMaxOrMinTime(context);
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else {
						// As for the month wheel: a day past the 28th goes back to the first.
						if (wv_day.getCurrentItem() + 1 > 28)
							wv_day.setCurrentItem(0);
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				MyDateTimePickerDialog.this.checkIsMaxOrMinTime(context);
				// month_num is 1-based. The day is read before the adapter is swapped. If the day
				// is past the new month's length, it resets to the first: day 31 followed by a
				// switch to April gives day 1.
				int month_num = newValue + 1;
				int day = wv_day.getCurrentItem() + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					if (day > 30)
						wv_day.setCurrentItem(0);
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// 闰年
					if (((wv_year.getCurrentItem()+START_YEAR) % 4 == 0 && (wv_year.getCurrentItem()+START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem()+START_YEAR) % 400 == 0) {
						if (day > 29)
							wv_day.setCurrentItem(0);
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						if (day > 28)
							wv_day.setCurrentItem(0);
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};

		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			// The day, hour and minute wheels affect no other wheel, so they only re-check the
			// bounds.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				MyDateTimePickerDialog.this.checkIsMaxOrMinTime(context);
			}
		};
		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				MyDateTimePickerDialog.this.checkIsMaxOrMinTime(context);
			}
		};
		OnWheelChangedListener wheelListener_min = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				MyDateTimePickerDialog.this.checkIsMaxOrMinTime(context);
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		wv_day.addChangingListener(wheelListener_day);
		wv_hours.addChangingListener(wheelListener_hour);
		wv_mins.addChangingListener(wheelListener_min);

		// One listener is shared by all five wheels through the single flag, so the end of any
		// wheel's scroll sets it true again.
		OnWheelScrollListener listener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				isScrollEnd = false;

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				isScrollEnd = true;

			}
		};

		wv_year.addScrollingListener(listener);
		wv_month.addScrollingListener(listener);
		wv_day.addScrollingListener(listener);
		wv_hours.addScrollingListener(listener);
		wv_mins.addScrollingListener(listener);

		// Mode 0 shows five wheels, so it gets the smaller 16dp size; every other mode uses 20dp.
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		// Chooses the visible wheels per mode. The date modes hide hours and minutes, and mode 4
		// hides the year, month and day layouts.
		switch (mFormatTime) {
		case 0:
		default:
			break;
		case 1:
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
			break;
		case 2:
			mDayView.setVisibility(View.VISIBLE);
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
			break;
		case 3:
			mYearView.setVisibility(View.VISIBLE);
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
			break;
		// 显示时间
		case 4:
			wv_hours.setLabel("时");
			wv_mins.setLabel("分");

			mYearLayout.setVisibility(View.GONE);
			mMonthLayout.setVisibility(View.GONE);
			mDayLayout.setVisibility(View.GONE);
			break;
		case 5:
			mMonthView.setVisibility(View.VISIBLE);
			mDayView.setVisibility(View.VISIBLE);
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
			break;
		}

		// Checks the initial position. If the init value lies outside the bounds, the wheels snap
		// and a toast appears while the dialog is still being built.
		checkIsMaxOrMinTime(context);
	}

	/**
	 * Passes no init value, and bare year strings (now ±50) as max and min. These parse only under
	 * the "yyyy" pattern. With other patterns the ParseException is caught in checkFromatDate, the
	 * bounds stay null and the default year range remains.
	 */
	public MyDateTimePickerDialog(Context context, String format,
			OnDateTimeSetListener callBack) {
		this(context, format, "", (Calendar.getInstance().get(Calendar.YEAR) + 50) + "",
				(Calendar.getInstance().get(Calendar.YEAR) - 50) + "", 0, callBack);
	}

	public void onClick(View v) {
		// When out of range, checkIsMaxOrMinTime has already snapped the wheels and shown a toast,
		// and the dialog stays open. The callback receives a 1-based month and minutes equal to
		// index × step.
		if (v.getId() == R.id.view_calendar_ok) {
			if (isScrollEnd && !checkIsMaxOrMinTime(getContext())) {
				curr_year = wv_year.getCurrentItem() + START_YEAR;
				curr_month = wv_month.getCurrentItem() + 1;
				curr_day = wv_day.getCurrentItem() + 1;
				curr_hour = wv_hours.getCurrentItem();
				if(mMinInterval != 0){
					curr_minute = wv_mins.getCurrentItem() * mMinInterval;
				}else{
					curr_minute = wv_mins.getCurrentItem();
				}

				if (mCallBack != null) {
					mCallBack.onDateTimeSet(curr_year, curr_month, curr_day,
							curr_hour, curr_minute);
				}

				if (isShowing()) {
					dismiss();
				}
			}
		} else if (v.getId() == R.id.view_calendar_cancel) {
			// Cancel closes the dialog without calling the callback.
			if (isShowing())
				dismiss();
		}
	}

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int month, int day, int hour, int min);
	}

	@Override
	public void show() {
		// AlertDialog installs its own layout while show() runs, so the wheel view must be set
		// afterwards to take its place.
		super.show();
		setContentView(mContenView);
	}
	
	/** 
     * 获取字体大小 
     */  
    public static int adjustFontSize(WindowManager windowmanager) {        
        // Picks a size by screen width in pixels: width 720 passes 540 but not 800 and gives 30,
        // and anything wider than 800 gives 32.
        int screenWidth = windowmanager.getDefaultDisplay().getWidth();  
        windowmanager.getDefaultDisplay().getHeight();          
        if (screenWidth <= 240) { // 低分辨率 如 240*240、240*320  
               return 10;  
        }  
        if (screenWidth <= 320) { // 中小分辨率 如 320*240、320*320、320*480  
           return 14;  
        }  
        if (screenWidth <= 480) { // 中分辨 如 480*320   
            return 24;  
        }  
        if (screenWidth <= 540) { // 中大分辨 如 540*960，480*854(870)  
            return 26;  
        }  
        if (screenWidth <= 800) { // 大分辨 如 800*480  
            return 30;  
        }  
        return 32;  
    }  

	@SuppressLint("SimpleDateFormat")
	private boolean checkIsMaxOrMinTime(Context context) {
		try {
			String time;
			Date timeDate = null;
			// These locals shadow the curr_* fields, so checking never changes the values that
			// onClick reports.
			int curr_year = wv_year.getCurrentItem() + START_YEAR;
			int curr_month = wv_month.getCurrentItem() + 1;
			int curr_day = wv_day.getCurrentItem() + 1;

			// Builds a string from only the mode's fields and parses it with the same pattern as
			// the bounds. In mode 3, for example, both sides share that pattern's default year and
			// so compare by month and day. Single digits are zero-padded, so month 3 becomes "03".
			switch (mFormatTime) {
			case 0:
				time = curr_year
						+ "-"
						+ (curr_month < 10 ? ("0" + curr_month)
								: curr_month)
						+ "-" + (curr_day < 10 ? ("0" + curr_day) : curr_day);
				timeDate = new SimpleDateFormat("yyyy-MM-dd").parse(time);
				break;
			case 1:
				time = curr_year
						+ "-"
						+ (curr_month < 10 ? ("0" + curr_month)
								: curr_month)
						+ "-" + (curr_day < 10 ? ("0" + curr_day) : curr_day);
				timeDate = new SimpleDateFormat("yyyy-MM-dd").parse(time);
				break;
			case 2:
				time = curr_year
						+ "-"
						+ (curr_month < 10 ? ("0" + curr_month)
								: curr_month);
				timeDate = new SimpleDateFormat("yyyy-MM").parse(time);
				break;
			case 3:
				time = (curr_month < 10 ? ("0" + curr_month) : curr_month)
						+ "-" + (curr_day < 10 ? ("0" + curr_day) : curr_day);
				timeDate = new SimpleDateFormat("MM-dd").parse(time);
				break;
			case 4:
				int hour = wv_hours.getCurrentItem();
				int min;
				if(mMinInterval != 0){
					min = wv_mins.getCurrentItem() * mMinInterval;
				}else{
					min = wv_mins.getCurrentItem();
				}
				// Hour index 8 and minute index 2 with step 15 give "08:30".
				time = String.format("%02d", hour) + ":"
						+ String.format("%02d", min);
				timeDate = new SimpleDateFormat("HH:mm").parse(time);
				break;
			case 5:
				time = curr_year + "";
				timeDate = new SimpleDateFormat("yyyy").parse(time);
				break;
			default:
				break;
			}

			// True only when strictly after maxDate; a selection equal to the bound is accepted.
			// The month and day wheels move to the max fields, and in mode 4 the hour and minute
			// wheels do too.
			if ((maxDate != null)
					&& (!timeDate.before(maxDate) && (timeDate.getTime() != maxDate
							.getTime()))) {
				ToastUtil.showToast(context, "超过最大设定时间值!");
				wv_month.setCurrentItem(maxMonth, true);
				wv_day.setCurrentItem(maxDay - 1, true);
				if (mFormatTime == 4) {
					if(mMinInterval == 0){
						wv_mins.setCurrentItem(maxMin);
					}else{
						// Uses the same round-up as the initial minute: maxMin 20 with step 15
						// gives index 2.
						wv_mins.setCurrentItem(maxMin % mMinInterval == 0?(maxMin / mMinInterval):(maxMin / mMinInterval + 1));
					}
					wv_hours.setCurrentItem(maxHour, true);
				}
				return true;
			} else if ((minDate != null)
					&& (timeDate.before(minDate) && (timeDate.getTime() != minDate
							.getTime()))) {
				Toast.makeText(context, "小于最小设定时间值!", Toast.LENGTH_SHORT).show();
				wv_month.setCurrentItem(minMonth, true);
				wv_day.setCurrentItem(minDay - 1, true);
				if (mFormatTime == 4) {
					if(mMinInterval == 0){
						wv_mins.setCurrentItem(minMin);
					}else{
						wv_mins.setCurrentItem(minMin % mMinInterval == 0?(minMin / mMinInterval):(minMin / mMinInterval + 1));
					}
					wv_hours.setCurrentItem(minHour, true);
				}
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

	@SuppressLint("SimpleDateFormat")
	private int checkFromatDate(String format, String init, String max,
			String min) {
		// 0.年月日时分，1.年月日，2.年月，3.月日，4.时间，5.年
		int reValue = 1;
		Date initDate = null;
		initYear = Calendar.getInstance().get(Calendar.YEAR);
		initMonth = Calendar.getInstance().get(Calendar.MONTH);
		initDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		initHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		initMin = Calendar.getInstance().get(Calendar.MINUTE);

		// Formats match ignoring case. init, max and min are each parsed in their own try, so one
		// bad string does not stop the others. Null or empty strings are skipped.
		if("yyyy-MM-dd".equalsIgnoreCase(format)){
			try {
				if (!TextUtils.isEmpty(init)) {
					initDate = new SimpleDateFormat("yyyy-MM-dd").parse(init);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(initDate);
					initYear = calendar.get(Calendar.YEAR);
					initMonth = calendar.get(Calendar.MONTH);
					initDay = calendar.get(Calendar.DAY_OF_MONTH);

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(max)) {
					maxDate = new SimpleDateFormat("yyyy-MM-dd").parse(max);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(maxDate);
					// The max's year becomes END_YEAR, so the year wheel ends there. Month fields
					// keep Calendar's 0-based value.
					END_YEAR = calendar.get(Calendar.YEAR);
					maxMonth = calendar.get(Calendar.MONTH);
					maxDay = calendar.get(Calendar.DAY_OF_MONTH);

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(min)) {
					minDate = new SimpleDateFormat("yyyy-MM-dd").parse(min);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(minDate);
					START_YEAR = calendar.get(Calendar.YEAR);
					minMonth = calendar.get(Calendar.MONTH);
					minDay = calendar.get(Calendar.DAY_OF_MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if("yyyy-MM".equalsIgnoreCase(format)){
			reValue = 2;
			try {
				if (!TextUtils.isEmpty(init)) {
					initDate = new SimpleDateFormat("yyyy-MM").parse(init);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(initDate);
					initYear = calendar.get(Calendar.YEAR);
					initMonth = calendar.get(Calendar.MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(max)) {
					maxDate = new SimpleDateFormat("yyyy-MM").parse(max);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(maxDate);
					END_YEAR = calendar.get(Calendar.YEAR);
					maxMonth = calendar.get(Calendar.MONTH);

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(min)) {
					minDate = new SimpleDateFormat("yyyy-MM").parse(min);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(minDate);
					START_YEAR = calendar.get(Calendar.YEAR);
					minMonth = calendar.get(Calendar.MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		} else if("MM-dd".equalsIgnoreCase(format)){
			// Month-day leaves the year range at ±50 and sets only month and day fields.
			reValue = 3;
			try {
				if (!TextUtils.isEmpty(init)) {
					initDate = new SimpleDateFormat("MM-dd").parse(init);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(initDate);
					initMonth = calendar.get(Calendar.MONTH);
					initDay = calendar.get(Calendar.DAY_OF_MONTH);

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(max)) {
					maxDate = new SimpleDateFormat("MM-dd").parse(max);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(maxDate);
					maxMonth = calendar.get(Calendar.MONTH);
					maxDay = calendar.get(Calendar.DAY_OF_MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(min)) {
					minDate = new SimpleDateFormat("MM-dd").parse(min);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(minDate);
					minMonth = calendar.get(Calendar.MONTH);
					minDay = calendar.get(Calendar.DAY_OF_MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		} else if("HH:mm".equalsIgnoreCase(format)){
			// Time mode sets only hour and minute fields, which the snap code uses in mode 4.
			reValue = 4;
			try {
				if (!TextUtils.isEmpty(init)) {
					initDate = new SimpleDateFormat("HH:mm").parse(init);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(initDate);
					initHour = calendar.get(Calendar.HOUR_OF_DAY);
					initMin = calendar.get(Calendar.MINUTE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(max)) {
					maxDate = new SimpleDateFormat("HH:mm").parse(max);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(maxDate);
					maxHour = calendar.get(Calendar.HOUR_OF_DAY);
					maxMin = calendar.get(Calendar.MINUTE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(min)) {
					minDate = new SimpleDateFormat("HH:mm").parse(min);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(minDate);
					minHour = calendar.get(Calendar.HOUR_OF_DAY);
					minMin = calendar.get(Calendar.MINUTE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if("yyyy".equalsIgnoreCase(format)){
			reValue = 5;
			try {
				if (!TextUtils.isEmpty(init)) {
					initDate = new SimpleDateFormat("yyyy").parse(init);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(initDate);
					initYear = calendar.get(Calendar.YEAR);

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(max)) {
					maxDate = new SimpleDateFormat("yyyy").parse(max);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(maxDate);
					END_YEAR = calendar.get(Calendar.YEAR);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(min)) {
					minDate = new SimpleDateFormat("yyyy").parse(min);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(minDate);
					START_YEAR = calendar.get(Calendar.YEAR);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		} else{
			// Any other format, null included, gives mode 0. init and max here are read with
			// "yyyy-MM-dd HH:mm".
			reValue = 0;
			try {
				if(!TextUtils.isEmpty(init)){
					initDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(init);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(initDate);
					initYear = calendar.get(Calendar.YEAR);
					initMonth = calendar.get(Calendar.MONTH);
					initDay = calendar.get(Calendar.DAY_OF_MONTH);
					initHour = calendar.get(Calendar.HOUR_OF_DAY);
					initMin = calendar.get(Calendar.MINUTE);
				} 
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			try {
				if(!TextUtils.isEmpty(max)){
					maxDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(max);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(maxDate);
					END_YEAR = calendar.get(Calendar.YEAR);
					maxMonth = calendar.get(Calendar.MONTH);
					maxDay =calendar.get(Calendar.DAY_OF_MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			try {
				if(!TextUtils.isEmpty(min)){
					minDate = new SimpleDateFormat("yyyy-MM-dd").parse(min);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(minDate);
					START_YEAR = calendar.get(Calendar.YEAR);
					minMonth = calendar.get(Calendar.MONTH);
					minDay = calendar.get(Calendar.DAY_OF_MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		return reValue;
	}
}
