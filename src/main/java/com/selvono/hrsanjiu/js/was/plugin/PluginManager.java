package com.selvono.hrsanjiu.js.was.plugin;

import android.os.Handler;
import android.os.Looper;

import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.selvono.hrsanjiu.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds every plugin of this package under its own name and runs a page's call on the main thread.
 */
public class PluginManager {

	private static final String TAG = "WebRuntime";
	private static PluginManager instance;
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private PluginManager() {
		// A later plugin with the same name would replace the earlier one in the map.
		Plugin[] all = { new AttachPlugin(), new ImagePlugin(), new CalendarPlugin(), new SqlitePlugin(),
				new AppPlugin(), new VideoPlugin(), new DevicePlugin(), new AsrPlugin(), new UserPlugin(),
				new CardscanPlugin(), new LocalPlugin() };
		for (Plugin plugin : all) {
			plugins.put(plugin.getName(), plugin);
		}
	}

	/**
	 * Created on first use under the class lock; the handler always targets the main looper,
	 * whatever thread calls first.
	 */
	public static synchronized PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	/** Runs method of the named plugin with the json; an unknown plugin is only logged. */
	public void exec(final String pluginName, final String method, final String json, final WasWebview webview) {
		final Plugin plugin = plugins.get(pluginName);
		if (plugin == null) {
			LogUtil.e(TAG, "no plugin " + pluginName);
			return;
		}
		// exec may be called from any thread; posting makes every doMethod run on the main thread,
		// one at a time in call order.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Null or empty json becomes {}; malformed json throws here and, like any
					// plugin failure, is only logged, with no callback from the manager.
					plugin.doMethod(method, new JSONObject(json == null || json.isEmpty() ? "{}" : json), webview);
				} catch (Exception e) {
					LogUtil.e(TAG, pluginName + "." + method + " failed: " + e);
				}
			}
		});
	}
}
