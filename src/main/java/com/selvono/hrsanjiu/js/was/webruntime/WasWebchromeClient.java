package com.selvono.hrsanjiu.js.was.webruntime;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * The runtime's chrome client: pages may ask for the position.
 */
public class WasWebchromeClient extends WebChromeClient {

	public WasWebchromeClient(WasWebview webview) {
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Grants every origin at once without a prompt; the false means the grant is not
		// remembered.
		callback.invoke(origin, true, false);
	}
}
