/*
 * Shows a native date-time picker for page JavaScript and returns the chosen value to a named page
 * function. setKndTime parses the JSON options, checks the min/max bounds and posts dialog
 * creation to mHandler. When the user picks a value, the listener formats it by the type from
 * getDateType, and callBackHtml posts a javascript: URL back into the WebView. mTagID is shared
 * state that each call overwrites.
 */
package com.selvono.hrsanjiu.js;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.utils.CommonUtils;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.selvono.hrsanjiu.widget.MyDateTimePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历 时间等
 * 
 *
 */
public class CalendarFunc
{

	private Handler mHandler = null;
	private WebView mWebView = null;
	private Context mContext;
	/**
	 * Holds the tagID of the most recent setKndTime call. The listener reads this field only when
	 * a value is chosen, so a later call replaces it.
	 */
	private String mTagID;

	public CalendarFunc(Context context, WebView webView, Handler handler)
	{
		this.mContext = context;
		this.mHandler = handler;
		this.mWebView = webView;
	}

	/**
	 * 日历
	 * 
	 * @param json{"format":"yyyy-MM-dd HH:mm","initDTime":"","kndMinTime":"","kndMaxTime":"",
	 *            "minInterval":"","sCallback":"","fCallback":"","tagID":""}
	 */
	@JavascriptInterface
	public void setKndTime(String json)
	{
		// A rapid repeat call is dropped here, without opening a dialog or calling back.
		if (CommonUtils.isFastDoubleClick())
			return;
		try
		{
			JSONObject param = new JSONObject(json);
			mTagID = param.optString("tagID");
			final String sCallback = param.optString("sCallback");
			final String finalFormat = param.optString("format");
			final String finalOrgValue = param.optString("initDTime");// 初始时间
			String finalMaxValue = param.optString("kndMaxTime");// 最大时间
			String finalMinValue = param.optString("kndMinTime");// 最小时间
			// A missing or non-numeric minInterval gives 0.
			int finalMinNums = param.optInt("minInterval", 0);
			// The bounds are compared as numbers after dashes, spaces and colons are removed, so
			// both need the same layout. For example, a max of 10:30 becomes 1030 and a min of
			// 11:00 becomes 1100. The max is smaller, so both limits are cleared and the picker
			// opens unrestricted.
			if (!TextUtils.isEmpty(finalMaxValue) && !TextUtils.isEmpty(finalMinValue))
			{
				long maxTime = Long.valueOf(finalMaxValue.replaceAll("[-\\s:]", ""));
				long minTime = Long.valueOf(finalMinValue.replaceAll("[-\\s:]", ""));
				if (maxTime < minTime)
				{// 参数错误，最大值小于最小值，需要取消
					ToastUtil.showToast(mContext, "格式错误,时间最大值小于最小值,已取消最大最小限制!");
					finalMaxValue = null;
					finalMinValue = null;
				}
			}
			final String maxValue = finalMaxValue, minValue = finalMinValue;
			// The page calls on its own thread; the dialog opens on the main thread.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
			new MyDateTimePickerDialog(mContext, finalFormat, finalOrgValue, maxValue, minValue,
					finalMinNums, new MyDateTimePickerDialog.OnDateTimeSetListener()
					{
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int min)
						{
							String yearStr = year + "";
							// Month, day, hour and minute are zero-padded to two digits, so month
							// 3 with day 7 gives 03-07 for the MM-dd format.
							String monthStr = monthOfYear < 10 ? "0" + monthOfYear : monthOfYear + "";
							String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
							String hourStr = hour < 10 ? "0" + hour : hour + "";
							String minStr = min < 10 ? "0" + min : min + "";
							int type = getDateType(finalFormat);
							String result = "";
							switch (type)
							{
							case 0:
								result = yearStr + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minStr;
								break;
							case 1:
								result = yearStr + "-" + monthStr + "-" + dayStr;
								break;
							case 2:
								result = yearStr + "-" + monthStr;
								break;
							case 3:
								result = monthStr + "-" + dayStr;
								break;
							case 4:
								result = hourStr + ":" + minStr;
								break;
							case 5:
								result = yearStr;
								break;
							default:
								break;
							}
							String dateTime = result;
							JSONObject json = new JSONObject();
							try
							{
								json.put("result", dateTime);
								json.put("tagID", mTagID);
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
							callBackHtml(sCallback, dateTime);
						}
					}).show();
				}
			});
		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
		}
	}

	/**
	 * Calls the page function through a javascript: URL on mHandler's thread. Escaped \/ sequences
	 * are turned back into /, and the value is quoted as one JavaScript string argument. If the
	 * WebView passed in was null, nothing is sent.
	 */
	private void callBackHtml(final String callback, final String value)
	{

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mWebView != null)
				{
					String retValue = value.replaceAll("\\\\/", "/");
					mWebView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(retValue) + ")");
				}
			}
		});
	}

	/**
	 * 
	 * @param formatTime 时间显示格式
	 * @return 0:yyyy-MM-dd hh:mm 1:yyyy-mm-dd 2:yyyy-mm 3:mm-dd 4:hh:mm 5:yyyy
	 */
	private int getDateType(String formatTime)
	{
		// Matching ignores case, so yyyy-mm also selects type 2. An empty, missing or unknown
		// format falls back to 0, the full date and time.
		int type = 0;
		if ("yyyy-MM-dd".equalsIgnoreCase(formatTime))
		{
			type = 1;
		}
		else if ("yyyy-MM".equalsIgnoreCase(formatTime))
		{
			type = 2;
		}
		else if ("MM-dd".equalsIgnoreCase(formatTime))
		{
			type = 3;
		}
		else if ("HH:mm".equalsIgnoreCase(formatTime))
		{
			type = 4;
		}
		else if ("yyyy".equalsIgnoreCase(formatTime))
		{
			type = 5;
		}
		return type;
	}

}
