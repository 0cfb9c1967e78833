/*
 * Connects camera capture, gallery selection and image viewing to page JavaScript. goPhoto and
 * fromImgLibrary parse JSON options and start AccessInstance. On success, file work moves to a new
 * thread that builds a JSON description of each image, optionally with encoded image data. Results
 * reach the page through callBackHtml, which posts a javascript: call to mHandler. mWidth and
 * mHeight are shared by both calls and keep whatever the last parse left.
 */
package com.selvono.hrsanjiu.js;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.access.AccessInstance;
import com.evterio.access.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照
 * 
 *
 */
public class CaptureFunc
{

	private Handler mHandler = null;
	private WebView mWebView = null;
	private Context mContext;
	/**
	 * These defaults are the size arguments to BitmapUtil until a call supplies parsable wDivisor
	 * and hDivisor. mQuality is never changed by any call.
	 */
	private int mWidth = 150;
	private int mHeight = 150;
	private int mQuality = 90;

	public CaptureFunc(Context context, Handler handler, WebView webView)
	{
		this.mWebView = webView;
		this.mHandler = handler;
		this.mContext = context;
	}

	/**
	 * go拍照
	 * 
	 * @param json{"sCallback":"","fCallback":"","fileName":"","backType":"","wDivisor":"","hDivisor":""}
	 */
	@JavascriptInterface
	public void goPhoto(String json)
	{
		try
		{
			JSONObject param = new JSONObject(json);
			// Missing callbacks fall back to fixed page function names here, whereas
			// fromImgLibrary uses empty strings.
			final String sCallback = param.optString("sCallback", "KND.NativeCb.photoFinish");
			final String fCallback = param.optString("fCallback", "KND.NativeCb.failed");
			final String fileName = param.optString("fileName");
			final String backType = param.optString("backType");
			final String wDivisor = param.optString("wDivisor");
			final String hDivisor = param.optString("hDivisor");
			try
			{
				// If wDivisor fails to parse, neither size changes. If only hDivisor fails, the
				// width changes and the height keeps its earlier value.
				mWidth = Integer.parseInt(wDivisor);
				mHeight = Integer.parseInt(hDivisor);
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			AccessInstance.getInstance(mContext).goPicture(fileName, new AccessInstance.AccessCallBack()
			{
				@Override
				public void success(final String path)
				{
					// File reading and bitmap encoding run on a separate thread, and the result
					// still reaches the page through mHandler.
					final Thread th = new Thread()
					{
						@Override
						public void run()
						{
							final File file = new File(path);
							JSONObject json = new JSONObject();
							try
							{
								json.put("imgName", file.getName());
								json.put("size", file.length());
								json.put("imgPath", path);
								// Only backType 1 or 3 adds imgData. Any other value returns just
								// the name, size and path of the untouched file.
								if ("1".equals(backType) || "3".equals(backType))
								{
									// 压缩后的图片替换原文件，并附带图片数据
									String data = BitmapUtil.bitmapToString(path, mWidth, mHeight, mQuality);
									Bitmap bitmap = BitmapUtil.stringtoBitmap(data);
									if (bitmap == null)
										throw new IOException("cannot decode " + path); // 原文件保留
									// The original is deleted only after the encoded data decoded
									// into a bitmap. The bitmap is then written back at the same
									// path, and name, size and path are refreshed from the
									// rewritten file.
									file.delete();
									File file2 = new File(path);
									file2 = BitmapUtil.BitmapToSDCardCache(bitmap, file2);
									json.put("imgName", file2.getName());
									json.put("size", file2.length());
									json.put("imgPath", file2.getPath());
									json.put("imgData", data);
								}
								callBackHtml(sCallback, json.toString());
							} catch (Exception e)
							{
								e.printStackTrace();
								callBackHtml(fCallback, new JSONObject().toString());
							}
						}
					};
					th.start();
				}

				@Override
				public void error(String msg)
				{
					JSONObject json = new JSONObject();
					callBackHtml(fCallback, json.toString());
				}
			});
		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
		}
	}

	@JavascriptInterface
	public void openPhoto(String json)
	{
		try
		{
			JSONObject param = new JSONObject(json);
			String path = param.optString("imgPath");
			AccessInstance.getInstance(mContext).openImage(path);
		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
		}
	}

	/**
	 * go图片库
	 * 
	 * @param json {"sCallback":"","fCallback":"","backType":"","wDivisor":"","hDivisor":""}
	 */
	@JavascriptInterface
	public void fromImgLibrary(String json)
	{
		try
		{
			JSONObject param = new JSONObject(json);
			final String sCallback = param.optString("sCallback");
			final String fCallback = param.optString("fCallback");
			final String backType = param.optString("backType");
			final String wDivisor = param.optString("wDivisor");
			final String hDivisor = param.optString("hDivisor");
			try
			{
				mWidth = Integer.parseInt(wDivisor);
				mHeight = Integer.parseInt(hDivisor);
			} catch (NumberFormatException e)
			{
			}
			AccessInstance.getInstance(mContext).startChooseImage(false, new AccessInstance.NativeImgCallBack()
			{
				@Override
				public void error(String msg)
				{
					// The error message is passed to fCallback as is, not wrapped in a JSON object
					// as goPhoto does.
					callBackHtml(fCallback, msg);
				}

				@Override
				public void resultImgCall(final List<String> paths, boolean isok)
				{

					final Thread th = new Thread()
					{
						@Override
						public void run()
						{
							JSONArray js = new JSONArray();
							// Each returned path gives one object, in the same order, and the isok
							// flag is not consulted. An exception for one image still appends its
							// partly filled object, and an empty list yields [].
							for (String path : paths)
							{
								File file = new File(path);
								JSONObject json = new JSONObject();
								try
								{
									json.put("imgName", file.getName());
									json.put("size", file.length());
									json.put("imgPath", path);
									// Unlike goPhoto, the gallery file is never replaced here; the
									// encoded data is only added to the result.
									if ("1".equals(backType) || "3".equals(backType))
										json.put("imgData", BitmapUtil.bitmapToString(path, mWidth, mHeight,
												mQuality));
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								js.put(json);
							}

							callBackHtml(sCallback, js.toString());
						}
					};
					th.start();
				}
			});
		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastUtil.showToast(mContext, R.string.js_parameter_error_txt);
		}
	}

	/**
	 * Turns each \/ back into / and lets JSONObject.quote make the whole value one JavaScript
	 * string. For example, {"imgPath":"\/a.jpg"} arrives at the page function as the string
	 * {"imgPath":"/a.jpg"}.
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
}
