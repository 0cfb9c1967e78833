/*
 * Runs a two-step sign-in screen. The entered name and password go to a cookie request, and its
 * success triggers a second request that reports device state and returns user, module and
 * permission data. A device-state reply can wipe local data, clear saved passwords or exit the
 * app. Otherwise the reply is stored in DataCache and the module tables are updated on a worker
 * thread. That thread signals a main-thread Handler, which opens the main screen. A broadcast
 * receiver lets other screens clear or refresh the saved password while this screen lives. A
 * dropdown of saved accounts and a host chooser write their picks into the form fields and
 * preferences.
 */
package com.selvono.hrsanjiu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.adapter.SelAdapter;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.data.db.AccountDao;
import com.selvono.hrsanjiu.data.db.DbOpenHelper;
import com.selvono.hrsanjiu.data.db.UserDao;
import com.selvono.hrsanjiu.entity.UASel;
import com.selvono.hrsanjiu.entity.UserInfo;
import com.selvono.hrsanjiu.utils.AndroidUtil;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.CommonUtils;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.NetUtils;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.Util;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;
import com.evterio.network.widget.MessageDialog;
import com.evterio.network.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen that owns the form state, one progress dialog reused across both requests, and the
 * DAOs used for saved accounts and modules.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mNameLayout;
    private EditText mNameEt, mPwdEt;
    private Button mLoginBT;
    private ImageView mSavePwdBox; /* 用来保存密码的checkBox */

    /**
     * Filled from the trimmed form fields in getCookie and reused by getUserInfo, the success
     * handler, the account save and the password-clearing broadcast.
     */
    private String mUserName, mUserPwd;
    private Context mContext;
    /**
     * Remember-password state; read from preferences with a default of true, toggled by the
     * checkbox row, overwritten by a picked account, and persisted only after a successful login.
     */
    private boolean isSavePwd;
    /**
     * Points to whichever request is in flight; getUserInfo replaces the cookie task with its own.
     */
    private RequestTask mRequestTask = null;
    /**
     * Created in getCookie and reused by getUserInfo through replaceTask, so it must exist before
     * the second step runs.
     */
    private ProgressDialog mProgressDialog = null;
    private UserDao mUserDao = null;
    private AccountDao mAccountDao = null;
    /** 用户选择pop窗口对象 */
    private PopupWindow mPopupWindow = null;
    /** 账号选择适配器 */
    private SelAdapter mSelAdapter = null;
    /** 账号列表 */
    private List<UASel> mUASels = new ArrayList<UASel>();
    /** Android对象新线程 */
    private Thread mThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);
        // initView must run first because it assigns mContext, which initData passes to both DAOs.
        initView();
        initPopuWindow();
        initData();
        // The receiver is registered here and unregistered in onDestroy, so it is active for the
        // whole life of the activity.
        initReceiver();
    }

    /**
     * 初始化监听器
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Clears the remembered password; sent by getUserInfo's device-state dialogs and possibly
        // from elsewhere.
        filter.addAction(PubConstant.CLEAR_LOGIN_PWD);
        // Carries a replacement password in the "newPwd" extra.
        filter.addAction(PubConstant.REFRESH_LOGIN_PWD);
        registerReceiver(receiver, filter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Relies on mContext having been set in initView.
        mUserDao = new UserDao(mContext);
        mAccountDao = new AccountDao(mContext);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Must be set before anything below or initData uses mContext.
        mContext = this;
        // Registers with AppManager, which AppExit and startActivity later act on.
        AppManager.getAppManager().addActivity(this);
        mNameLayout = (RelativeLayout) findViewById(R.id.login_parent);
        mNameEt = (EditText) findViewById(R.id.login_username_et);
        mPwdEt = (EditText) findViewById(R.id.login_pwd_et);
        mSavePwdBox = (ImageView) findViewById(R.id.iv_save_pwd);
        findViewById(R.id.llayout_save_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap flips the flag and swaps the icon: circular1 means remember, circular2
                // means don't.
                isSavePwd = !isSavePwd;
                if (isSavePwd) {
                    mSavePwdBox.setImageResource(R.drawable.circular1);
                } else {
                    mSavePwdBox.setImageResource(R.drawable.circular2);
                }
            }
        });

        mNameEt.addTextChangedListener(new TextWatcher() {
            // Holds the latest text, because onTextChanged fires before afterTextChanged for the
            // same edit.
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the user name also empties the password, so a stale password is never
                // sent for a different account.
                if (temp.length() == 0) {
                    mPwdEt.setText("");
                }
            }
        });

        findViewById(R.id.login_lay_top).setOnClickListener(this);
        findViewById(R.id.login_username_select).setOnClickListener(this);
        mLoginBT = (Button) findViewById(R.id.login_bt);
        mLoginBT.setOnClickListener(this);

        // The flag is set after a "device" state reply wipes local data. On the next launch this
        // dialog shows, and OK closes the screen.
        if (PreferenceUtils.getInstance().getBoolean("clear_client", false)) {
            showDeviceStateDialog(getString(R.string.clearDevice_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        // Defaults to true when the key has never been written, so first-time users start with
        // remember on.
        isSavePwd = PreferenceUtils.getInstance().getBoolean("is_save_account", true);
        if (isSavePwd) {
            mSavePwdBox.setImageResource(R.drawable.circular1);
        } else {
            mSavePwdBox.setImageResource(R.drawable.circular2);
        }

        // Prefills the last used name and, if it was saved, the password. Both default to empty.
        mNameEt.setText(PreferenceUtils.getInstance().getString("save_name", ""));
        mPwdEt.setText(PreferenceUtils.getInstance().getString("save_pwd", ""));
    }

    private void initPopuWindow() {
        View view = View.inflate(this, R.layout.activity_select_account, null);
        ListView listView = (ListView) view.findViewById(R.id.login_account_list);
        // When the adapter removes a saved account that matches the name being typed, the name
        // field is cleared. The TextWatcher above then clears the password too.
        mSelAdapter = new SelAdapter(this, mUASels, new SelAdapter.SelectUserCallback() {
            @Override
            public void removeUser(String loginName) {
                if (loginName.equals(mNameEt.getText().toString().trim())) {
                    mNameEt.setText("");
                }
            }
        });
        listView.setAdapter(mSelAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Picking an account copies its name, password and remember flag into the form,
                // then closes the dropdown.
                UASel us = mUASels.get(position);
                mNameEt.setText(us.getLoginName());
                mPwdEt.setText(us.getLoginPwd());
                isSavePwd = us.isSavePwd();
                mSavePwdBox.setImageResource(isSavePwd ? R.drawable.circular1 : R.drawable.circular2);
                mPopupWindow.dismiss();
            }
        });
        // Full width and focusable. Outside-touchable with a background set, so touches outside it
        // can dismiss it.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public void onClick(View v) {
        // Routes the top bar to the host chooser, the arrow to the account dropdown, and the
        // button to login.
        switch (v.getId()) {
            case R.id.login_lay_top:
                showSelectHost();
                break;
            case R.id.login_username_select:
                selectAccount();
                break;
            case R.id.login_bt:
                startLogin();
                break;
        }
    }

    private void selectAccount() {
        // Ignores rapid repeat taps, so a second tap does not start another loader thread.
        if (!CommonUtils.isFastDoubleClick()) {
            // Loads saved accounts off the main thread, then refreshes the adapter and shows the
            // popup on the UI thread.
            mThread = new Thread() {
                public void run() {
                    try {
                        // If the DAO throws after clear, the list stays empty and the popup still
                        // opens with no rows.
                        mUASels.clear();
                        mUASels.addAll(mUserDao.findAllUA());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSelAdapter.notifyDataSetChanged();
                            // Shown as a dropdown anchored under the name row.
                            mPopupWindow.update();
                            mPopupWindow.showAsDropDown(mNameLayout, 0, 0);
                        }
                    });
                }
            };
            mThread.start();
        }
    }

    private void startLogin() {
        if (!CommonUtils.isFastDoubleClick()) {
            // With no connection, offers a dialog whose OK opens Wi-Fi settings and whose cancel
            // does nothing. No request is sent.
            if (!NetUtils.isConnected(mContext)) {
                showTitleDialog(getString(R.string.net_unavailable_prompt), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        AppManager.getAppManager().startActivity(mContext, intent);
                    }
                }, null);
            } else {
                getCookie();
            }
        }
    }

    private void getCookie() {
        // Trimmed values are what get sent and later saved.
        mUserName = mNameEt.getText().toString().trim();
        mUserPwd = mPwdEt.getText().toString().trim();
        // Both fields must be non-empty, otherwise only a prompt dialog is shown.
        if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserPwd)) {
            PubURL pubUrl = new PubURL();
            pubUrl.setUrl(RequestConfig.LoginActivity_getCookie.url.getValue());
            Map<String, String> postData = new HashMap<String, String>();
            postData.put(RequestConfig.LoginActivity_getCookie.user.toString(), mUserName);
            postData.put(RequestConfig.LoginActivity_getCookie.password.toString(), mUserPwd);
            postData.put(RequestConfig.LoginActivity_getCookie.remember.toString(), RequestConfig.LoginActivity_getCookie.remember.getValue());
            pubUrl.setPostData(postData);
            // Step one. The response body is ignored, and any success moves on to getUserInfo.
            mRequestTask = new RequestTask(mContext, new RequestTask.RequestListener() {
                @Override
                public void responseResult(JSONObject jsonObject) {
                    getUserInfo();
                }

                @Override
                public void responseException(String errorMsg) {
                    // The error text may be a JSON object. checkLanguage pulls out its message and
                    // may replace it for Chinese locales.
                    String errorMessage = checkLanguage(errorMsg);
                    new MessageDialog(mContext).show(errorMessage, 2);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }, false, "", "login");
            // The progress dialog is created after execute and bound to this task. The false
            // argument is passed through to ProgressDialog.createDialog.
            mRequestTask.execute(pubUrl);

            mProgressDialog = ProgressDialog.createDialog(mContext, mRequestTask, false);
            mProgressDialog.setMessage(getString(R.string.txt_is_login));
            mProgressDialog.show();
        } else {
            showTitleDialog(getString(R.string.txt_username_not_null), false, null, null);
        }
    }

    /**
     * Step two of login. It runs only from the cookie success callback, so mProgressDialog is
     * already set.
     */
    private void getUserInfo() {
        PubURL pubUrl = new PubURL();
        pubUrl.setUrl(RequestConfig.LoginActivity_getUserInfo.url.getValue());
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(RequestConfig.LoginActivity_getUserInfo.key.toString(), RequestConfig.LoginActivity_getUserInfo.key.getValue());
        // The device id is sent as the token field.
        postData.put(RequestConfig.LoginActivity_getUserInfo.token.toString(), AndroidUtil.getDevId(mContext));
        postData.put(RequestConfig.LoginActivity_getUserInfo.plat.toString(), RequestConfig.LoginActivity_getUserInfo.plat.getValue());
        postData.put(RequestConfig.LoginActivity_getUserInfo.ver.toString(), RequestConfig.LoginActivity_getUserInfo.ver.getValue());
        postData.put(RequestConfig.LoginActivity_getUserInfo.tname.toString(), RequestConfig.LoginActivity_getUserInfo.tname.getValue());
        postData.put(RequestConfig.LoginActivity_getUserInfo.vtype.toString(), RequestConfig.LoginActivity_getUserInfo.vtype.getValue());
        postData.put(RequestConfig.LoginActivity_getUserInfo.phone.toString(), Util.getPhone(mContext));
        postData.put(RequestConfig.LoginActivity_getUserInfo.from.toString(), RequestConfig.LoginActivity_getUserInfo.from.getValue());
        postData.put(RequestConfig.LoginActivity_getUserInfo.login.toString(), mUserName);
        // The string form of the stored module data is sent with JSON-escaped slashes undone. For
        // example, a\/b becomes a/b.
        String listValue = mAccountDao.findOldData().toString().replaceAll("\\\\/", "/");
        postData.put(RequestConfig.LoginActivity_getUserInfo.modules.toString(), listValue);
        pubUrl.setPostData(postData);
        mRequestTask = new RequestTask(mContext, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // The dialog is dismissed before branching, so each device-state dialog appears on
                // its own.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    // optString returns an empty string when the key is absent, so no branch
                    // matches and the flow continues as a normal login.
                    String deviceType = jsonObject.optString("deviceType");
                    if (deviceType.equals("device")) {
                        // Wipes the database, preferences and cached files off the main thread,
                        // then sets clear_client. The flag must be written after the clear, or the
                        // clear would erase it.
                        new Thread() {
                            public void run() {
                                DbOpenHelper.getInstance(mContext).removeDB();
                                PreferenceUtils.getInstance().clear();
                                FilePathUtils.deleteAllCacel();
                                PreferenceUtils.getInstance().putBoolen("clear_client", true);

                            }
                        }.start();
                        // The dialog is not cancelable. OK exits the app with true, and cancel
                        // only closes the dialog.
                        showDeviceStateDialog(mContext.getString(R.string.clearDevice_message), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppManager.getAppManager().AppExit(mContext, true);
                            }
                        });
                        // Each device-state branch returns, so none of the success steps below
                        // run.
                        return;
                    } else if (deviceType.equals("dodelete") || deviceType.equals("account") || deviceType.equals("isdelete")) {
                        showDeviceStateDialog(mContext.getString(R.string.clearDevice_message), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 登陆失败清空记住密码信息
                                mContext.sendBroadcast(new Intent(PubConstant.CLEAR_LOGIN_PWD));
                                AppManager.getAppManager().AppExit(mContext, false);

                            }
                        });
                        return;
                    } else if (deviceType.equals("OFFLINE")) {

                        // Formats time and dName into the offline message. If either key is
                        // missing, getString throws, the catch below logs it, and execution
                        // continues into the success steps.
                        String msg = mContext.getResources().getString(R.string.txt_mdm_offline, jsonObject.getString("time"), jsonObject.getString("dName"));
                        showDeviceStateDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 登陆失败清空记住密码信息
                                mContext.sendBroadcast(new Intent(PubConstant.CLEAR_LOGIN_PWD));
                                AppManager.getAppManager().AppExit(mContext, false);

                            }
                        });
                        return;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Reached for any reply whose deviceType matched no branch above.
                Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();

                // Upgrade URL and type are kept in static AppContext fields, empty when absent.
                AppContext.UpgradeUrl = jsonObject.optString("url");
                AppContext.UpgradeType = jsonObject.optString("vf");

                // 保存用户信息
                setUserInfo(jsonObject);

                String kimDomain = jsonObject.optString("kimDomain");
                String kimHost = jsonObject.optString("kimHost");
                String kndCloudUrl = jsonObject.optString("kndCloudUrl");
                JSONArray moduleList = jsonObject.optJSONArray(RequestConfig.LoginActivity_getUserInfo.modules.toString());
                JSONArray sortList = jsonObject.optJSONArray("smodules");

                // Starts the module update thread. Navigation happens later, when that thread
                // messages mHandler.
                initFunctionAndGoMain(moduleList, sortList);

                // 存储模块功能权限
                JSONObject appFuns = jsonObject.optJSONObject("appFuns");
                // Runs on the main thread right after the module thread starts, so ordering
                // against that thread is not fixed.
                initAppFuns(appFuns);

                // The name is always saved. The password is saved only when remember is on,
                // otherwise it is removed from preferences and from the field.
                PreferenceUtils.getInstance().putBoolen("is_save_account", isSavePwd);
                PreferenceUtils.getInstance().putString("save_name", mUserName);
                if (isSavePwd) {
                    PreferenceUtils.getInstance().putString("save_pwd", mUserPwd);
                } else {
                    PreferenceUtils.getInstance().remove("save_pwd");
                    mPwdEt.setText("");
                }
            }

            @Override
            public void responseException(String errorMessage) {
                // Uses the errorMessage field when the reply is JSON. Otherwise the raw text is
                // shown.
                try {
                    JSONObject jsonObject = new JSONObject(errorMessage);
                    errorMessage = jsonObject.getString("errorMessage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new MessageDialog(mContext).show(errorMessage, 2);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }, false, getResources().getString(R.string.txt_is_login), "获取用户信息功能模块");
        // Runs the second request and hands the existing progress dialog to it, so the same dialog
        // stays up for both steps.
        mRequestTask.execute(pubUrl);
        mProgressDialog.replaceTask(mRequestTask);
        mProgressDialog.setMessage(getString(R.string.txt_is_login));
    }

    /**
     * 给appFuns赋值
     *
     * @param appFuns
     */
    protected void initAppFuns(JSONObject appFuns) {
        // A null object stores nothing. Each key is stored in DataCache with its nested object, or
        // null when the value is not an object.
        if (appFuns != null) {
            Iterator<?> itKeys = appFuns.keys();
            while (itKeys.hasNext()) {
                String key = (String) itKeys.next();
                JSONObject valueObj = appFuns.optJSONObject(key);
                DataCache.getInstance().put(key, valueObj);
            }
        }
    }

    /**
     * 保存操作员信息
     *
     * @param jsonObject
     */
    protected void setUserInfo(JSONObject jsonObject) {
        // 保存用户登录名
        DataCache.getInstance().put("login_name_key", mUserName);
        // If "emp" is missing, optJSONObject returns null and the next access throws. The catch
        // logs it, and only login_name_key is left stored.
        try {
            JSONObject infoObject = jsonObject.optJSONObject("emp");
            UserInfo userInfo = new UserInfo();
            userInfo.id = infoObject.optString("id");
            userInfo.loginName = infoObject.optString("loginName");
            userInfo.userName = infoObject.optString("userName");
            userInfo.email = infoObject.optString("email");
            userInfo.address = infoObject.optString("address");

            userInfo.sex = infoObject.optString("sex");
            userInfo.phone = infoObject.optString("phone");
            userInfo.telephone = infoObject.optString("telephone");
            userInfo.imageAddress = infoObject.optString("imageAddress");
            userInfo.signature = infoObject.optString("signature");

            userInfo.orgName = infoObject.optString("orgName");
            userInfo.post = infoObject.optString("post");
            userInfo.userId = infoObject.optString("userId");
            userInfo.parentOrgName = infoObject.optString("parentOrgName");
            userInfo.userSystem = infoObject.optString("userSystem");
            userInfo.userType = infoObject.optString("userType");

            // Only the first role is read. An absent or empty roles array leaves the role fields
            // unset.
            JSONArray roleArray = jsonObject.optJSONArray("roles");
            if (null != roleArray && roleArray.length() > 0) {
                JSONObject roleObject = roleArray.getJSONObject(0);
                userInfo.roleId = roleObject.optString("roleId");
                userInfo.roleName = roleObject.optString("roleName");
                userInfo.code = roleObject.optString("code");

                // Copies the role fields into the emp object, so the cached JSON string carries
                // them too.
                infoObject.put("roleId", userInfo.roleId);
                infoObject.put("roleName", userInfo.roleName);
                infoObject.put("code", userInfo.code);
            }

            // Cached twice: as JSON text and as a UserInfo object.
            DataCache.getInstance().put("user_info", infoObject.toString());
            DataCache.getInstance().put("user_info_object", userInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化功能模块并进入主界面
     *
     * @param moduleInfos
     * @param moduleSorts
     */
    protected void initFunctionAndGoMain(final JSONArray moduleInfos, final JSONArray moduleSorts) {
        // Applies module changes from the reply to the local DB off the main thread.
        mThread = new Thread() {
            public void run() {
                int len = moduleInfos.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = moduleInfos.optJSONObject(i);
                    // k1 selects the operation, case-insensitively: add, update or del. Any other
                    // value is skipped.
                    String mk = object.optString("k1");
                    if ("add".equalsIgnoreCase(mk)) {
                        mAccountDao.addModule(object);
                    } else if ("update".equalsIgnoreCase(mk)) {
                        mAccountDao.updateModule(object);
                    } else if ("del".equalsIgnoreCase(mk)) {
                        mAccountDao.deleteModule(object);
                    }
                }
                // Sorting is applied after all changes, then work modules are queried.
                mAccountDao.initSort(moduleSorts);
                mAccountDao.findWorkModule();

                // The navigation message is sent before the account row is written, so the main
                // screen may open before insertOrUpdateUA finishes.
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
                // Stores the account for the dropdown. The password is an empty string when
                // remember is off.
                mUserDao.insertOrUpdateUA(new UASel(mUserName, isSavePwd ? mUserPwd : "", isSavePwd));
            }
        };
        mThread.start();

    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there. It
     * disables the login button to block a repeat login, and onResume turns it back on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            mLoginBT.setEnabled(false);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            AppManager.getAppManager().startActivity(mContext, new Intent(mContext, MainFragmentActivity.class));
        }
    };

    /**
     * Reacts to the two actions registered in initReceiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PubConstant.CLEAR_LOGIN_PWD.equals(action)) {
                mPwdEt.setText("");
                mSavePwdBox.setImageResource(R.drawable.circular2);
                PreferenceUtils.getInstance().putBoolen("is_save_account", false);
                PreferenceUtils.getInstance().remove("save_pwd");
                // Uses the name from the last login attempt, which is still null if none was made
                // in this screen.
                mUserDao.clearPwd(mUserName);
            } else if (PubConstant.REFRESH_LOGIN_PWD.equals(action)) {
                // Replaces the password field with the newPwd extra.
                mPwdEt.setText(intent.getStringExtra("newPwd"));
            }
        }
    };

    /**
     * Static host choices shown in the chooser. The last entry is a localized label that opens
     * manual input. It is built when the class loads, through AppContext.getInstance().
     */
    private static final String[] LOGIN_HOSTS = new String[]{
            "test.server.example:8230",
            "app.server.example:30000",
            AppContext.getInstance().getResources().getString(R.string.txt_manual_input)};

    /**
     * 检测账号或应用服务
     *
     * @param errorMessage
     * @return errorMessage
     */
    private String checkLanguage(String errorMessage) {
        // Only the language code matters, for example "zh" for any Chinese region.
        String loc = mContext.getResources().getConfiguration().locale.getLanguage();
        try {
            // If parsing fails, the catch leaves the original string as the return value.
            JSONObject jsonObject = new JSONObject(errorMessage);
            errorMessage = jsonObject.getString("errorMessage");
            String errorType = jsonObject.getString("errorCode");

            // For Chinese locales, the server text is replaced by errorCode. "unknown" means user
            // not found, "disabled" means user disabled, and any other code means wrong user or
            // password. Other locales keep the server's errorMessage.
            if ("zh".equals(loc)) {
                if ("unknown".equals(errorType)) {
                    errorMessage = "用户不存在";
                } else if ("disabled".equals(errorType)) {
                    errorMessage = "用户已被禁用";
                } else {
                    errorMessage = "用户或密码错误";
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errorMessage;
    }

    /**
     * The cancel button appears only when isCancel is true. A null listener just closes the
     * dialog.
     */
    private void showTitleDialog(String msg, boolean isCancel, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, ok);
        if (isCancel) {
            builder.setNegativeButton(android.R.string.cancel, cancel);
        }
        builder.create().show();
    }

    /**
     * Cannot be dismissed by back or an outside tap. Only OK runs the listener, and cancel just
     * closes it.
     */
    private void showDeviceStateDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.clear_title));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showSelectHost() {
        if (!CommonUtils.isFastDoubleClick()) {
            String message = AppContext.getInstance().getAppHost();
            View titleView = View.inflate(this, R.layout.view_switch_account, null);
            TextView mTitleTv = (TextView) titleView.findViewById(R.id.about_dalog_title);
            mTitleTv.setText(getResources().getString(R.string.txt_the_address) + message.replace("http://", ""));
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCustomTitle(titleView).setItems(LOGIN_HOSTS,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The last index is the manual-input label, which opens a text-entry
                            // dialog instead of saving a host.
                            if (which == LOGIN_HOSTS.length - 1) {
                                final EditText editText = new EditText(LoginActivity.this);
                                new AlertDialog.Builder(LoginActivity.this).setTitle(getResources().getString(R.string.txt_please_input))
                                        .setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String host = editText.getText().toString();
                                                // Empty input saves nothing, shows a toast, and
                                                // leaves the previous host_key in place.
                                                if (!TextUtils.isEmpty(host)) {
                                                    PreferenceUtils.getInstance().putString("host_key", host);
                                                } else {
                                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_address_not_null), Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        }).setNegativeButton(android.R.string.cancel, null).create().show();
                            } else {
                                // Preset entries are stored as-is under host_key.
                                String host = LOGIN_HOSTS[which];
                                PreferenceUtils.getInstance().putString("host_key", host);
                            }

                            // The list dialog closes in both paths, while the manual-entry dialog
                            // stays open on its own.
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns the button back on after returning from the main screen, undoing mHandler's
        // disable.
        mLoginBT.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver field is always assigned at construction, so this unregisters what
        // initReceiver registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    /**
     * 在Activity内点击空白区域收起输入法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity rather than a child view hides the keyboard.
        hindInput();
        return super.onTouchEvent(event);
    }

    /**
     * 收起输入法面板
     */
    public void hindInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // When nothing has focus, getCurrentFocus returns null, and the resulting exception is
            // caught and logged.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
