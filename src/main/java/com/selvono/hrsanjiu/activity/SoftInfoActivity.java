/*
 * Shows the software information text and version number. The last saved text is shown at once
 * from preferences under "strValue". When the device is online, LoadSoftInfo fetches fresh text,
 * saves it under the same key and replaces the shown text, so the next visit starts with the
 * newest copy even when offline.
 */
package com.selvono.hrsanjiu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.utils.LogUtil;
import com.selvono.hrsanjiu.utils.NetUtils;
import com.selvono.hrsanjiu.utils.Util;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: SoftInfoActivity
 * @Description: 软件信息页面
 */
public class SoftInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_info);
        mTextView = (TextView) findViewById(R.id.des_text);
        findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title_name)).setText(getString(R.string.setting_func_title03));
        // Before any fetch has succeeded, the default "" leaves the text view empty.
        String txt = PreferenceUtils.getInstance().getString("strValue", "");
        TextUtils.isEmpty(txt);
        mTextView.setText(txt);
        ((TextView) findViewById(R.id.soft_version)).setText("Version " + Util.getSoftVersion());
        if (NetUtils.isConnected(SoftInfoActivity.this)) {
            LoadSoftInfo();
        }
    }

    /**
     * 加载软件信息
     */
    private void LoadSoftInfo() {
        PubURL purl = new PubURL();
        purl.setUrl(RequestConfig.SoftInfoActivity_LoadSoftInfo.url.getValue());
        Map<String, String> map = new HashMap<String, String>();
        // The only post field is a fixed key and value, both taken from the config entry.
        map.put(RequestConfig.SoftInfoActivity_LoadSoftInfo.key.toString(), RequestConfig.SoftInfoActivity_LoadSoftInfo.key.getValue());
        purl.setPostData(map);
        new RequestTask(this, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // A missing "detail" gives "". Two-character backslash-n sequences become real
                // line breaks, so "a\\nb" shows as two lines.
                String strValue = jsonObject.optString("detail").replace("\\n", "\n");
                // The text is saved before it is shown, so the next onCreate displays this copy
                // even without a network.
                PreferenceUtils.getInstance().putString("strValue", strValue);//保存
                mTextView.setText(strValue);
            }
            @Override
            public void responseException(String errorMessage) {
                LogUtil.e("获取软件信息失败===","" + errorMessage.toString());
            }
        }, false, "", "获取软件信息").execute(purl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_title_exit:
                finish();
                break;
        }
    }
}
