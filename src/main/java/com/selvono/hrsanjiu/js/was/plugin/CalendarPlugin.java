/*
 * Shows a native date and time picker for a web page field and returns the chosen value as text.
 * setKndTime passes the requested format, initial value, upper and lower bounds and minute
 * interval to MyDateTimePickerDialog. When the user confirms, each part is zero-padded to two
 * digits and getDateType chooses which parts are joined. The resulting string is sent back through
 * sendResult.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.selvono.hrsanjiu.widget.MyDateTimePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarPlugin extends Plugin {
	
	/**
	 * Format strings recognised by getDateType, compared without regard to case; any other value
	 * yields the full date and time.
	 */
	private final static String DATE = "yyyy-MM-dd";
	private final static String YEAR_MONTH = "yyyy-MM";
	private final static String MONTH_DAY = "MM-dd";
	private final static String HOUR_MINUTE = "HH:mm";
	private final static String YEAR = "yyyy";
	
	/**
	 * Codes returned by getDateType that select which parts the result string keeps.
	 */
	private final static int DATETIME = 0;
	private final static int YMD = 1;
	private final static int YM = 2;
	private final static int MD = 3;
	private final static int HM = 4;
	private final static int Y = 5;

	public CalendarPlugin() {
		name = "calendarPlugin";
	}

	@Override
	public void doMethod(String method, final JSONObject jsonObj, final WasWebview webview) {
		if ("setKndTime".equals(method)) {
			final String tagID = jsonObj.optString("tagID");
			final String format = jsonObj.optString("format");
			final String initDTime = jsonObj.optString("initDTime");
			final String kndMaxTime = jsonObj.optString("kndMaxTime");
			final String kndMinTime = jsonObj.optString("kndMinTime");
			// Defaults to 0 when minInterval is absent or not numeric.
			int minInterval = jsonObj.optInt("minInterval", 0);
			new MyDateTimePickerDialog(webview.getContext(), format, initDTime, kndMaxTime, kndMinTime, minInterval , new MyDateTimePickerDialog.OnDateTimeSetListener() {
				
				@Override
				public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
					//不足两位补零，是标准时间格式
					//key:中台唯一标识，value:用户选择时间的值
					String stringYear = year+"";
					String stringMonth = "";
					// Padding example: month 3 becomes "03" and month 11 stays "11"; the year is
					// never padded.
					if(month<10){
						stringMonth = "0"+month;
					}else{
						stringMonth = month+"";
					}
					String stringDay = "";
					if(day<10){
						stringDay = "0"+day;
					}else{
						stringDay = day+"";
					}
					String stringHour = "";
					if(hour<10){
						stringHour = "0"+hour;
					}else{
						stringHour = hour+"";
					}
					String stringMinute = "";
					if(minute<10){
						stringMinute = "0"+minute;
					}else{
						stringMinute = minute+"";
					}
					String result = "";
					// For format "HH:mm" with hour 9 and minute 5 the HM case gives "09:05";
					// DATETIME joins all five parts as year-month-day hour:minute.
					switch (getDateType(format)) {
					case DATETIME:
						result = stringYear+"-"+stringMonth+"-"+stringDay +" "+stringHour +":"+stringMinute;
						break;
					case YMD:
						result = stringYear+"-"+stringMonth+"-"+stringDay;
						break;
					case YM:
						result = stringYear+"-"+stringMonth;
						break;
					case MD:
						result = stringMonth +"-"+stringDay;
						break;
					case HM:
						result = stringHour+":"+stringMinute;
						break;
					case Y:
						result = stringYear;
						break;
					}
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("result", result);
						jsonObject.put("tagID", tagID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendResult(jsonObj, result, webview);
				}
			}).show();

		}

	}
	
	/**
	 * Maps a format to a type code by comparing without regard to case, returning DATETIME when
	 * nothing matches; so "YYYY-MM-DD" gives YMD, while "yyyy/MM/dd" gives DATETIME.
	 */
	private int getDateType(String formatTime) {
		int timeCode;
		if (DATE.equalsIgnoreCase(formatTime)) {
			timeCode = YMD;
		} else if (YEAR_MONTH.equalsIgnoreCase(formatTime)) {
			timeCode = YM;
		} else if (MONTH_DAY.equalsIgnoreCase(formatTime)) {
			timeCode = MD;
		} else if(HOUR_MINUTE.equalsIgnoreCase(formatTime)){
			timeCode = HM;
		}else if(YEAR.equalsIgnoreCase(formatTime)){
			timeCode = Y;
		} else {
			timeCode = DATETIME;
		}
		return timeCode;
	}
	
}
