package cn.kingnode.androidpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's push client, which the main screen runs while the user is logged in.
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
