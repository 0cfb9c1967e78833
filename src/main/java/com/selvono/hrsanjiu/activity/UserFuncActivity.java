/*
 * Lets the user choose which functions count as their common functions. The list is built from
 * every module cached under "function_key". Each module's functions come one after another, and a
 * function is pre-checked when its fid is in the cached "userFuncs" list. Tapping a row toggles
 * its check. The right action-bar button posts the checked fids to the server. Only after the
 * server succeeds does the screen write the same ids back to the cache, broadcast
 * REFRESH_USER_FUNC and close.
 */
package com.selvono.hrsanjiu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.adapter.UserFuncAdapter;
import com.selvono.hrsanjiu.adapter.UserFuncAdapter.UserFuncItem;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.entity.Module;
import com.selvono.hrsanjiu.entity.ModuleFunc;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserFuncActivity
 * @Description: 自定义常用功能界面
 */
public class UserFuncActivity extends BaseActivity implements View.OnClickListener {

    private Context ct;

    private ListView lv;

    private UserFuncAdapter adapter;

    private List<UserFuncItem> datas;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_func);
        ct = this;
        initView();
    }

    private void initView() {
        findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
        findViewById(R.id.actionbar_title_right).setOnClickListener(this);
        lv = (ListView) findViewById(R.id.listview);
        datas = new ArrayList<>();
        // When "userFuncs" is not cached, ids is null and no row starts checked.
        ArrayList<String> ids = (ArrayList<String>) DataCache.getInstance().get("userFuncs");
        List<Module> modules = (List<Module>) DataCache.getInstance().get("function_key");
        // There is no null check, so "function_key" must already hold the module list before this
        // screen opens.
        for (Module m : modules) {
            for (ModuleFunc f : m.getModuleFuncs()) {
                // Rows are flattened in module order. For modules A(f1, f2) and B(f3), f1, f2 and
                // f3 land at positions 0, 1 and 2 of datas.
                UserFuncItem item = new UserFuncItem(m.getModuleTitle(), f.getFid(), f.getFtitle());
                if (ids != null && ids.contains(f.getFid())) {
                    item.check = true;
                }
                datas.add(item);
            }
        }
        adapter = new UserFuncAdapter(ct, datas);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The adapter is built over datas with no header rows, so the click position
                // indexes datas directly.
                datas.get(arg2).check = !datas.get(arg2).check;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_title_exit:
                finish();
                break;
            case R.id.actionbar_title_right:
                save();
                break;
        }
    }

    private void save() {
        PubURL pubUrl = new PubURL();
        pubUrl.setUrl(RequestConfig.SaveUserFuncs.url.getValue().toString());
        Map<String, String> postData = new HashMap<>();
        JSONObject json = new JSONObject();
        JSONArray arr = new JSONArray();
        // The posted array keeps the list order of the checked fids and is empty when nothing is
        // checked.
        for (UserFuncAdapter.UserFuncItem item : datas) {
            if (item.check) {
                arr.put(item.fid);
            }
        }
        try {
            // If the put fails, the error is only printed and the request is still sent without
            // "userFuncs".
            json.put("userFuncs", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postData.put(RequestConfig.SaveUserFuncs.jsonparm.toString(), json.toString());
        pubUrl.setPostData(postData);
        new RequestTask(ct, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // The cached list is rebuilt from the current checks, not read from the response.
                // The cache therefore changes only after the server accepts the save.
                ArrayList<String> result = new ArrayList<>();
                for (UserFuncItem item : datas) {
                    if (item.check) {
                        result.add(item.fid);
                    }
                }
                DataCache.getInstance().put("userFuncs", result);
                // Other screens listening for this action can reload their common-function
                // display.
                Intent it = new Intent(PubConstant.REFRESH_USER_FUNC);
                sendBroadcast(it);
                finish();
            }

            @Override
            public void responseException(String errorMessage) {
                // On failure the error is shown and the screen stays open with the user's checks
                // intact, so the save can be retried.
                ToastUtil.showToast(ct, errorMessage);
            }
        }, true, "", "").execute(pubUrl);
    }
}
