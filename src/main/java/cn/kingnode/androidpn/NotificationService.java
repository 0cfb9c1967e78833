package cn.kingnode.androidpn;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;
import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.activity.ReceiptMsgDialog;
import com.selvono.hrsanjiu.data.db.PushReceiptDao;
import com.selvono.hrsanjiu.entity.ReceiptMessage;
import com.selvono.hrsanjiu.utils.LogUtil;
import com.selvono.hrsanjiu.utils.PubConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's push client, which runs while the user is logged in: it asks the server for the user's
 * new receipt messages every half minute, keeps their ids, and shows them in ReceiptMsgDialog (or
 * adds them to it when it is open).
 */
public class NotificationService extends Service {

	private static final String TAG = "NotificationService";
	private static final long INTERVAL = 30 * 1000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private RequestTask mTask;
	private boolean mRunning;

	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			PubURL url = new PubURL();
			url.setUrl(RequestConfig.NotificationService_getReceipts.url.getValue());
			url.setRequestType("GET");
			mTask = new RequestTask(NotificationService.this, new RequestTask.RequestListener() {
				@Override
				public void responseResult(JSONObject json) {
					deliver(json.optJSONArray("list"));
				}

				@Override
				public void responseException(String message) {
					LogUtil.e(TAG, message);
				}
			}, false, "", "receipts");
			mTask.execute(url);
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!mRunning) {
			mRunning = true;
			mHandler.post(mPoll);
		}
		return START_NOT_STICKY;
	}

	private void deliver(JSONArray list) {
		if (list == null || list.length() == 0) {
			return;
		}
		ArrayList<ReceiptMessage> messages = new ArrayList<ReceiptMessage>();
		PushReceiptDao dao = new PushReceiptDao(this);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			ReceiptMessage message = new ReceiptMessage(item.optString("id"), item.optString("title"), item.optString("message"));
			dao.addMessage(message.getId());
			messages.add(message);
		}
		if (AppContext.isShowReceiptDialog) {
			sendBroadcast(new Intent(PubConstant.SEND_REFRESH_RECEIPT_DATA).putExtra("list", messages));
		} else {
			startActivity(new Intent(this, ReceiptMsgDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("list", messages));
		}
	}

	@Override
	public void onDestroy() {
		mRunning = false;
		mHandler.removeCallbacks(mPoll);
		if (mTask != null) {
			mTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
