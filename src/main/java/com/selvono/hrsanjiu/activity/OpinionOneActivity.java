/*
 * Shows the service phone number and email fetched with a GET request and lets the user open the
 * dialer or a mail app with them. Both fields start as the placeholder "暂无" and keep it when the
 * reply has no value or the request fails. The click handler treats that placeholder as meaning no
 * contact is available. The static instance field exposes the activity once its views are being
 * set up.
 */
package com.selvono.hrsanjiu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.utils.AppManager;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import org.json.JSONObject;

public class OpinionOneActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout																		goPhone,goEmail;
	private Button																						backButton;
	private TextView																					servicePhone,serviceEmail;
	public static OpinionOneActivity 												instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_one);
		initViews();
		initListener();
		messageInterface();
	}
	/**
	 * 初始化组件
	 */
	private void initViews() {
		// Assigned before anything else in the view setup so other code can reach this activity;
		// nothing here clears it.
		instance=this;
		servicePhone=(TextView) findViewById(R.id.servicePhone);
		serviceEmail=(TextView) findViewById(R.id.serverEmail);
		servicePhone.setText("暂无");
		serviceEmail.setText("暂无");
		goPhone=(RelativeLayout) findViewById(R.id.goPhone);
		goEmail=(RelativeLayout) findViewById(R.id.goEmail);

		backButton=(Button) findViewById(R.id.backButton);
	}
	/**
	 * 添加监听
	 */
	private void initListener() {
		backButton.setOnClickListener(this);
		goPhone.setOnClickListener(this);
		goEmail.setOnClickListener(this);
	}

	/**
	 * 请求结果数据
	 */
	private void messageInterface() {
		PubURL pubUrl = new PubURL();
		pubUrl.setUrl(RequestConfig.getSystemSmg.url.getValue());
		pubUrl.setRequestType("GET");	
		new RequestTask(this, new RequestTask.RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				JSONObject 	detailJsonObject = jsonObject.optJSONObject("detail");
				if(detailJsonObject!=null){
					String email=detailJsonObject.optString("email", "");
					// An empty or absent value keeps the placeholder, which onClick checks before
					// launching anything.
					if(email.equals("")){
						serviceEmail.setText("暂无");
					}else{
						serviceEmail.setText(email);
					}
					String telNum=detailJsonObject.optString("telNum", "");
					if(telNum.equals("")){
						servicePhone.setText("暂无");
					}else{
						servicePhone.setText(telNum);
					}
				}
			}
			@Override
			public void responseException(String errorMessage) {
			}
		}, true, "", "getSystemMsg").execute(pubUrl);
	}
	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backButton:
				finish();
				break;
			case R.id.goPhone:
				String	tel = servicePhone.getText().toString().trim();
				// The placeholder text doubles as the "no number" marker, so it must match the
				// text set in initViews and in the reply handler.
				if(!tel.equals("暂无")){
					// The DIAL action opens the dialer with the number filled in; it does not
					// place the call.
					Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
					AppManager.getAppManager().startActivity(this,phoneIntent);
				}
				break;
			case R.id.goEmail:
				String	email	= serviceEmail.getText().toString().trim();
				if(!email.equals("暂无")){
				    Uri uri = Uri.parse("mailto:"+email);
				    Intent emai_Intent = new Intent(Intent.ACTION_SENDTO,uri);
				    emai_Intent.putExtra(Intent.EXTRA_SUBJECT, "");
				    emai_Intent.putExtra(Intent.EXTRA_TEXT, "");
				    // Wraps the mailto intent in a chooser titled from a string resource; the
				    // subject and body are empty.
				    startActivity(Intent.createChooser(emai_Intent, getResources().getString(R.string.select_mail_app)));
				}
				break;
		}
	}

}
