/*
 * Builds the settings tab. Once the host activity exists, it points the entry rows at one click
 * handler, shows the version label and a new-version marker, and binds a switch to the easy-cam
 * flag held by AccessInstance. A click opens another activity through AppManager, shows the
 * log-out dialog, or posts an update check. When that check finds a newer version, it stores the
 * download URL in AppContext.UpgradeUrl, shows the marker and opens the update dialog. Because the
 * marker is driven by AppContext.UpgradeUrl, a URL found earlier keeps it visible when this tab is
 * built again.
 */
package com.selvono.hrsanjiu.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.activity.OpinionOneActivity;
import com.selvono.hrsanjiu.activity.SoftInfoActivity;
import com.selvono.hrsanjiu.activity.WebViewActivity;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.selvono.hrsanjiu.utils.Util;
import com.selvono.hrsanjiu.widget.SwitchButton;
import com.evterio.access.AccessInstance;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_tab_setting, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up from the activity rather than from the inflated root. This works
		// because by onActivityCreated the fragment's layout is attached to the activity's window.
		getActivity().findViewById(R.id.setting_func01).setOnClickListener(this);
		getActivity().findViewById(R.id.setting_func02).setOnClickListener(this);
		getActivity().findViewById(R.id.setting_func03).setOnClickListener(this);
		getActivity().findViewById(R.id.setting_help).setOnClickListener(this);
		getActivity().findViewById(R.id.base_exit).setOnClickListener(this);

		// If getSoftVersion returns "1.2", a test build shows "v 1.2_test" and any other build
		// type shows "v 1.2".
		String version = "v "+Util.getSoftVersion();
		if (PubConstant.BUILD_VERSION_TYPE.equals("test")) {
			version = version+"_test";
		}

		((TextView)getActivity().findViewById(R.id.soft_version)).setText(version);
		// A URL left in AppContext by an update check shows the marker. TextUtils.isEmpty treats
		// null and "" alike, so in both cases the layout's own visibility is kept.
		if (!TextUtils.isEmpty(AppContext.UpgradeUrl)) {
			getActivity().findViewById(R.id.new_iv).setVisibility(View.VISIBLE);
		}

		SwitchButton sb = (SwitchButton)getActivity().findViewById(R.id.switch_easy_cam);
		// The switch is shown inverted: checked means isUseEasyCam() is false, so the listener
		// stores the negation as well.
		sb.setChecked(!AccessInstance.getInstance(getActivity()).isUseEasyCam());
		sb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void checkedChange(boolean isChecked) {
				AccessInstance.getInstance(getActivity()).setUseEasyCam(!isChecked);
			}
		});

		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_func03:		//软件信息
			AppManager.getAppManager().startActivity(getActivity(),new Intent(getActivity(),SoftInfoActivity.class));
			break;
		case R.id.setting_func01:	//意见反馈
			Intent intent = new Intent(getActivity(), OpinionOneActivity.class);
			AppManager.getAppManager().startActivity(getActivity(), intent);
			break;
		case R.id.setting_help:		//软件帮助
	        Intent it = new Intent(getActivity(), WebViewActivity.class);
	        it.putExtra("htmlPath","file://"+ FilePathUtils.getDefaultUnzipFile()+"/helpfulTips/index.html");
	        AppManager.getAppManager().startActivity(getActivity(), it);
			break;
		case R.id.setting_func02:
			checkUodate();
			break;
		case R.id.base_exit:
			Util.showLogOutDialog(getActivity(), getActivity().getString(R.string.sign_in), false);
			break;
		}
	}
	
	/**
	 * 请求数据检查更新
	 */
	private void checkUodate(){
		// The request carries only the key, plat, ver and vtype pairs from RequestConfig, each
		// named by the constant's toString() with its configured value; nothing typed on this
		// screen is sent.
		PubURL params = new PubURL();
		params.setUrl(RequestConfig.SettingFragment_checkUodate.url.getValue());
		Map<String, String> postData = new HashMap<String, String>();
		postData.put(RequestConfig.SettingFragment_checkUodate.key.toString(), RequestConfig.SettingFragment_checkUodate.key.getValue());
		postData.put(RequestConfig.SettingFragment_checkUodate.plat.toString(), RequestConfig.SettingFragment_checkUodate.plat.getValue());
		postData.put(RequestConfig.SettingFragment_checkUodate.ver.toString(), RequestConfig.SettingFragment_checkUodate.ver.getValue());
		postData.put(RequestConfig.SettingFragment_checkUodate.vtype.toString(), RequestConfig.SettingFragment_checkUodate.vtype.getValue());
		params.setPostData(postData);
		new RequestTask(getActivity(), new RequestTask.RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				// An empty or missing "url" means there is no newer version, and the user only
				// gets a toast. Otherwise the URL goes into AppContext, so the marker survives a
				// rebuild of this tab.
				String newUrl = jsonObject.optString("url");
				if(TextUtils.isEmpty(newUrl)){
					ToastUtil.showToast(getActivity(), R.string.setting_the_new_version);
				} else {
					AppContext.UpgradeUrl = newUrl;
					getActivity().findViewById(R.id.new_iv).setVisibility(View.VISIBLE);
					try {
						// "vf" becomes the dialog type. If it is missing, optString gives "", and
						// parseInt("") throws NumberFormatException. The catch takes it, so the
						// marker stays shown but no dialog opens.
						int type = Integer.parseInt(jsonObject.optString("vf"));
						Util.showUpdateDialog(getActivity(), AppContext.UpgradeUrl,
								SettingFragment.this.getString(R.string.soft_update_prompt),
								SettingFragment.this.getString(R.string.exit_prompt_title), type, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// A failed check leaves the screen as it was; this class shows no message.
			@Override
			public void responseException(String errorMessage) {
				
			}
		}, true, "请稍候", "update").execute( params );
	}

	@Override
	public void refreshFragment() {
		System.out.println("Set----------------");
	}
}
