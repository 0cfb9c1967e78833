/*
 * Gathers static values used by the JavaScript bridge classes: keys, request codes, file-type
 * names, page-function call strings and broadcast action names. Most are compile-time constants.
 * ACTION_PRE and the four actions built from it are computed when the class is first initialized.
 */
package com.selvono.hrsanjiu.js;

import com.selvono.hrsanjiu.AppContext;

public class Constant
{
	/**
	 * Read from AppContext during class initialization, so AppContext.getInstance() must already
	 * return a live instance the first time ACTION_PRE or a prefixed action is used. Reading only
	 * the literal constants does not trigger this, because Java treats them as constant variables
	 * that do not initialize the class.
	 */
	public static final String ACTION_PRE = AppContext.getInstance().getPackageName();

	public static final int PICTURE = 18;
	public static final int PICTURE_TWO = 4;
	/** 语音最长时间 */
	public static final int RECORD = 28;
	public static final int VIDEO = 3;

	/** 默认IP */
	public static final String DEFAULT_IP = "DEFAULT_IP";
	/** 默认IP值 */
	public static final String DEFAULT_IP_VALUE = "test.server.example";
	/** 默认密码 */
	public static final String DEFAULT_PWD = "YOUR_DEFAULT_PASSWORD";
	/** shareperference含预设IP值一些信息 */
	public static final String SHARED_PREFERENCES_FILE = "kingnodecrm_data";

	/** h5加载本地URL，传递的key值 */
	public static final String LOADWEB_URL_KEY = "LOADWEB_URI";
	/** 广播 Path 加入容器 */
	public static final String BROADCAST_PATH = "broadcast_path";
	/** 文件保存路径 */
	public static final String SAVE_IMAGE_PATH = "save_image_path";

	/** 媒体图片返回 回调 */
	public static final int MEDIA_PHOTO_CALLBACK_V5 = 501;
	/** 拍照 回调 */
	public static final int GRAPH_PHOTO_CALLSELF_V5 = 502;
	/** 媒体视频 拍照 回调 */
	public static final int MEDIA_VIDEO_CALLBACK_V5 = 503;
	/**
	 * These type names are plain lowercase words, independent of ACTION_PRE.
	 */
	public static final String TXT_V5 = "txt";
	public static final String WORD_V5 = "word";
	public static final String VIDEO_V5 = "video";
	public static final String IMAGE_V5 = "image";
	public static final String VOICE_V5 = "voice";
	public static final String PDF_V5 = "pdf";

	/** go拍照 */
	public static final String goPhoto = "goPhoto()";
	/** 跳转H5app */
	public static final String goNative = "goNative";
	/** 页面刷新标识 */
	public static final String operation = "operation";
	/** 页面标识值 */
	public static final String backToList = "backToList";
	/** 单张图片 */
	public static final String openPhoto = "openPhoto()";
	/** 拍照 */
	public static final String goPhotograph = "goPhotograph()";
	/** 录音操作 */
	public static final String goRecord = "goRecord()";
	/** 录音播放 */
	public static final String openRecord = "openRecord()";
	/** 视频播放 */
	public static final String openVideo = "openVideo()";
	/** 短信 */
	public static final String openMsg = "openMsg()";
	/** 邮件 */
	public static final String openEmail = "openEmail()";
	/** 本地dialer */
	public static final String openPhone = "openPhone()";
	public static final String goVideo = "goVideo()";
	/** 新功能下一页 */
	public static final String goNextPage = "goNextPage=1";

	/**
	 * The package name is joined with no separator, so ACTION_SHOW_VOICE is the package name
	 * directly followed by show.voice.
	 */
	public final static String CLOUNDVOL_JS_TITILE = ACTION_PRE + "CLOUNDVOL_JS_TITILE";
	public final static String CLOUNDVOL_JS_JSON_DATE = ACTION_PRE + "CLOUNDVOL_JS_JSON_DATE";
	/** 语音识别 */
	public final static String ACTION_SHOW_VOICE = ACTION_PRE + "show.voice";
	public final static String FINISH_CHOOSE_IMAGE = ACTION_PRE + "close.activity";

}
