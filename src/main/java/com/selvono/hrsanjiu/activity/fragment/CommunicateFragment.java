/*
 * Shows the company contact list with an A–Z side bar and a search box, either for browsing or,
 * when AddPeopleFragActivity.isSelectPeople is set, for picking people. onActivityCreated binds
 * the views, then initData puts a department entry first and loads cached contacts from ContactDao
 * on a worker thread; an empty cache triggers a server fetch whose results are also saved back
 * through ContactDao. Worker threads only post to mHandler, which appends loaded contacts to
 * peoples or swaps in search results. Clearing the search box swaps the full list back in.
 * Selections live in the static AddPeopleFragActivity.mPeoples map and are announced by broadcast.
 */
package com.selvono.hrsanjiu.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.activity.AddPeopleFragActivity;
import com.selvono.hrsanjiu.activity.CompanySectionActivity;
import com.selvono.hrsanjiu.activity.EmpInfoActivity;
import com.selvono.hrsanjiu.adapter.CoverPeopleAdapter;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.db.ContactDao;
import com.selvono.hrsanjiu.entity.People;
import com.selvono.hrsanjiu.entity.UserInfo;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.PingYinUtil;
import com.selvono.hrsanjiu.utils.PinyinComparator;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.widget.ClearEditText;
import com.selvono.hrsanjiu.widget.SideBar;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the search button registered in iniViewt.
 */
public class CommunicateFragment extends BaseFragment implements View.OnClickListener {
    
    private ClearEditText mClearEditText;
    private ListView mListView;
    private ImageView mProgressImage;
    private RelativeLayout mLoadingLayout;
    private WindowManager mWindowManager;
    private CoverPeopleAdapter mAdapter;
    private TextView viewShowLetter;
    private SideBar mSideBar;
    
    /**
     * Full list shown when no search is active; its first entry is the department placeholder
     * added in initData, and loaded contacts are appended after it.
     */
    private List<People> peoples = new ArrayList<People>();
    /**
     * Reused holder for the latest search results; handler case 2 replaces its contents.
     */
    private List<People> searchPeoples = new ArrayList<People>();
    private ContactDao mContactDao;
    /**
     * Signed-in user's id from the cached UserInfo; server rows carrying this id are dropped so
     * the user is not listed.
     */
    private String mId;
    
    private String mSearchValue;
    
    /**
     * Set from the "single" argument; when true a tap replaces the whole selection instead of
     * toggling one person.
     */
    private boolean isSingle = false;
    
    /**
     * Label of the placeholder row that opens the department view; taps recognise that row by its
     * userId "gsbm", not by this text.
     */
    public static final String DEMP_NAME = "公司部门";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_communicate, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views and data are set up before super because BaseFragment's onActivityCreated then
        // calls refreshFragment, so that call comes after setup.
        iniViewt();
        initData();
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Finds views through the hosting activity rather than the fragment's own view, so these ids
     * must be unique in the activity's hierarchy.
     */
    private void iniViewt() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            isSingle = bundle.getBoolean("single");
        }
        
        mProgressImage = (ImageView) getActivity().findViewById(R.id.loading_dialog_view);
        mLoadingLayout = (RelativeLayout) getActivity().findViewById(R.id.main_tab_comm_layout);
        mClearEditText = (ClearEditText) getActivity().findViewById(R.id.filter_edit);
        mSideBar = (SideBar) getActivity().findViewById(R.id.communicate_sideBar);
        mListView = (ListView) getActivity().findViewById(R.id.communicate_listview);
        getActivity().findViewById(R.id.communicate_tv_search).setOnClickListener(this);
        
        // Throws if DataCache holds no UserInfo under this key, so the user must be cached before
        // this fragment is shown.
        mId = ((UserInfo) DataCache.getInstance().get("user_info_object")).id;
        mClearEditText.addTextChangedListener(MyTextWatcher);
        // initSideBar needs mListView, so it runs only after the list view has been found above.
        initSideBar();
        
        mContactDao = new ContactDao(getActivity());
        if (AddPeopleFragActivity.isSelectPeople) {
            mListView.setCacheColorHint(android.R.color.transparent);
        }
    }
    
    private void initData() {
        // Placeholder row for browsing departments; its catalog "#" is its section letter and
        // userId "gsbm" is what the click handler checks.
        People depPeople = new People();
        depPeople.setUserName(DEMP_NAME);
        depPeople.setUserId("gsbm");
        depPeople.setCatalog("#");
        peoples.add(depPeople);
        // The adapter is built over peoples itself, so later additions to that list show up after
        // notifyDataSetChanged.
        mAdapter = new CoverPeopleAdapter(getActivity(), peoples, mListView);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                People people = (People) parent.getItemAtPosition(position);
                String userId = people.getUserId();
                // In select mode a tap either asks the host, by broadcast, to show the department
                // fragment, or toggles the person in the shared selection map.
                if (AddPeopleFragActivity.isSelectPeople) {//选择联系人
                    if ("gsbm".equals(userId)) {//点击了公司部门
                        Intent intent = new Intent(PubConstant.COMMUNICATE_SHOW_FRAGMENT_2);
                        intent.putExtra("depId", people.getDeptid());
                        intent.putExtra("depName", people.getUserName());
                        getActivity().sendBroadcast(intent);
                    } else {
                        // In single mode the map is emptied first, so the containsKey test below
                        // is false and the tapped person is always put. Example: with A chosen,
                        // tapping A clears the map then puts A again, leaving {A}; tapping B
                        // leaves {B}.
                        if (isSingle) {//如果是单选则清空数据添加一个
                            AddPeopleFragActivity.mPeoples.clear();
                        }
                        // Selection is keyed by mapKey, which parsing builds as loginName + id.
                        String mapKey = people.getMapKey();
                        if (AddPeopleFragActivity.mPeoples.containsKey(mapKey)) {//如果已经存在则移除掉
                            AddPeopleFragActivity.mPeoples.remove(mapKey);
                        } else {
                            AddPeopleFragActivity.mPeoples.put(mapKey, people);
                        }
                        // Redraws rows so their selection state matches the map, then broadcasts
                        // CHOOSE_PEOPLE so listeners can react to the new selection.
                        mAdapter.notifyDataSetChanged();
                        getActivity().sendBroadcast(new Intent(PubConstant.CHOOSE_PEOPLE));
                    }
                } else {
                    // Outside select mode a tap opens the department screen for the placeholder,
                    // or the person's detail screen with the whole People object passed as "Obj".
                    if ("gsbm".equals(userId)) {//点击了公司部门
                        Intent intent = new Intent(getActivity(), CompanySectionActivity.class);
                        intent.putExtra("depId", people.getDeptid());
                        intent.putExtra("depName", people.getUserName());
                        AppManager.getAppManager().startActivity(getActivity(), intent);
                    } else {
                        Intent intent = new Intent(getActivity(), EmpInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Obj", people);
                        intent.putExtras(bundle);
                        AppManager.getAppManager().startActivity(getActivity(), intent);
                    }
                }
            }
        });
        
        // Reads the cache off the main thread; a non-empty result is passed through exclude and
        // posted as 0, while an empty or null result posts 1, which fetches from the server.
        new Thread() {
            public void run() {
                List<People> tempList = mContactDao.getContacts();
                if (tempList != null && tempList.size() > 0) {
                    mHandler.obtainMessage(0, AddPeopleFragActivity.exclude(tempList)).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            };
        }.start();
    }
    
    /**
     * Fetches the full contact list from the server, showing the spinner until handler case 0
     * delivers the list or the request fails.
     */
    private void requestData() {
        startAnimation();
        PubURL pubUrl = new PubURL();
        pubUrl.setUrl(RequestConfig.CommunicateFragment_requestData.url.getValue());
        pubUrl.setRequestType(RequestConfig.CommunicateFragment_requestData.requestType.getValue());
        
        new RequestTask(getActivity(), new RequestTask.RequestListener() {
            
            @Override
            public void responseResult(JSONObject jsonObject) {
                // A missing "list" only hides the spinner, leaving just the placeholder; otherwise
                // parsing runs on a new thread, which is why the array is final.
                final JSONArray listArray = jsonObject.optJSONArray("list");
                if (listArray != null) {
                    new Thread() {
                        
                        @Override
                        public void run() {
                            List<People> tempPeoples = new ArrayList<People>();
                            int len = listArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = listArray.optJSONObject(i);
                                People people = new People();
                                String id = jsonObject.optString("id");
                                
                                // Skips the signed-in user's own row.
                                if (!id.equals(mId)) {
                                    String loginName = jsonObject.optString("loginName");
                                    // mapKey joins loginName and id with no separator: loginName
                                    // "li" with id "7" gives "li7".
                                    people.setMapKey(loginName + id);
                                    people.setId(id);
                                    people.setLoginName(loginName);
                                    String userName = jsonObject.optString("userName");
                                    people.setUserName(userName);
                                    people.setEmail(jsonObject.optString("email"));
                                    people.setImageAddress(jsonObject.optString("imageAddress"));
                                    people.setAddress(jsonObject.optString("address"));
                                    people.setSex(jsonObject.optString("sex"));
                                    people.setPhone(jsonObject.optString("phone"));
                                    people.setTelephone(jsonObject.optString("telephone"));
                                    people.setPost(jsonObject.optString("post"));
                                    String userId = jsonObject.optString("userId");
                                    people.setUserId(userId);
                                    people.setParentOrgName(jsonObject.optString("parentOrgName"));
                                    people.setOrgName(jsonObject.optString("orgName"));
                                    people.setUserSystem(jsonObject.optString("userSystem"));
                                    people.setUserType(jsonObject.optString("userType"));
                                    
                                    // Both values are derived from userName by PingYinUtil before
                                    // the list is sorted with PinyinComparator.
                                    people.setCatalog(PingYinUtil.converterToFirstSpell(userName));
                                    people.setPinyin(PingYinUtil.getPingYin(userName));
                                    tempPeoples.add(people);
                                }
                            }
                            Collections.sort(tempPeoples, new PinyinComparator());
                            // The exclude-filtered result is posted for display before the cache
                            // write, so the list appears without waiting for the database; the
                            // cache receives the unfiltered list, and later cache loads filter it
                            // again in initData.
                            mHandler.obtainMessage(0, AddPeopleFragActivity.exclude(tempPeoples)).sendToTarget();
                            
                            mContactDao.addContacts(tempPeoples);
                        };
                    }.start();
                    
                } else {
                    stopAnimation();
                }
            }
            
            @Override
            public void responseException(String errorMessage) {
                // A failed fetch is only logged and the spinner hidden; the list keeps just the
                // placeholder.
                Log.e("---获取联系人失败", "---------------->");
                stopAnimation();
            }
        }, false, "请稍候", "通讯录").execute(pubUrl);
    }
    
    private void initSideBar() {
        // Inflated with no parent because it is added straight to the window below rather than to
        // the layout.
        viewShowLetter = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_list_position, null);
        mSideBar.setListView(mListView);
        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Added as its own application window that ignores touch and focus, so the letter floats
        // over the list without catching taps; it must be removed in onDestroy or the window
        // leaks.
        mWindowManager.addView(viewShowLetter,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
        mSideBar.setTextView(viewShowLetter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWindowManager is assigned only when initSideBar runs, so this skips removal if the
        // overlay was never added.
        if (mWindowManager != null) {
            mWindowManager.removeView(viewShowLetter);
        }
    }
    
    private void startAnimation() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        LinearInterpolator lin = new LinearInterpolator();
        // Rotates about the image centre from 0 to 10000 degrees over 20000 ms; with the linear
        // interpolator that is a steady 0.5 degree per ms, about 1.4 turns per second, repeating
        // until stopAnimation clears it.
        Animation am = new RotateAnimation(0, 10000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        am.setDuration(20000);
        am.setRepeatCount(Animation.INFINITE);
        am.setInterpolator(lin);
        mProgressImage.startAnimation(am);
    }
    
    private void stopAnimation() {
        mLoadingLayout.setVisibility(View.GONE);
        mProgressImage.clearAnimation();
    }
    
    /**
     * Worker threads post here so adapter and view changes run on the main thread: 0 adds the
     * loaded contacts in msg.obj and shows the full list, 1 starts the server fetch, 2 shows the
     * search results in msg.obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    stopAnimation();
                    // Appends after the placeholder; nothing clears peoples, so each message 0
                    // adds its contacts to what is already there.
                    peoples.addAll((List<People>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Case 1 moves the server request back onto the handler's thread, since
                    // requestData starts the spinner on views.
                    requestData();
                    break;
                case 2:
                    // Cleared here, on the main thread, so a new search replaces earlier results.
                    searchPeoples.clear();
                    searchPeoples.addAll((List<People>) msg.obj);
                    // The adapter is pointed at the search results; afterTextChanged points it
                    // back at peoples when the box is emptied.
                    mAdapter.refreshList(searchPeoples);
                    break;
                default:
                    break;
            }
        };
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.communicate_tv_search:
                search();
                break;
            default:
                break;
        }
    }
    
    /**
     * Sends the box text to the server and shows matches; nothing happens while mSearchValue is
     * null or empty, and the check uses the raw text while the posted name is trimmed, so a box of
     * only spaces posts an empty name.
     */
    private void search() {
        if (!TextUtils.isEmpty(mSearchValue)) {
            PubURL pubURL = new PubURL();
            pubURL.setUrl(RequestConfig.CommunicateFragment_search.url.getValue());
            pubURL.setRequestType(RequestConfig.CommunicateFragment_search.requestType.getValue());
            Map<String, String> map = new HashMap<String, String>();
            map.put(RequestConfig.CommunicateFragment_search.name.toString(), mClearEditText.getText().toString().trim());
            pubURL.setPostData(map);
            
            new RequestTask(getActivity(), new RequestTask.RequestListener() {
                
                @Override
                public void responseResult(final JSONObject jsonObject) {
                    // Filled on a worker thread and handed to the handler; unlike requestData this
                    // also drops ids that AddPeopleFragActivity.isExcluded reports, and posts
                    // nothing when "list" is missing, so the current rows stay.
                    final List<People> found = new ArrayList<People>();
                    new Thread() {
                        
                        @Override
                        public void run() {
                            JSONArray listArray = jsonObject.optJSONArray("list");
                            if (listArray != null) {
                                int len = listArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject = listArray.optJSONObject(i);
                                    People people = new People();
                                    String id = jsonObject.optString("id");
                                    
                                    if (!id.equals(mId) && !AddPeopleFragActivity.isExcluded(id)) {
                                        String loginName = jsonObject.optString("loginName");
                                        people.setMapKey(loginName + id);
                                        people.setId(id);
                                        people.setLoginName(loginName);
                                        String userName = jsonObject.optString("userName");
                                        people.setUserName(userName);
                                        people.setEmail(jsonObject.optString("email"));
                                        people.setImageAddress(jsonObject.optString("imageAddress"));
                                        people.setAddress(jsonObject.optString("address"));
                                        people.setSex(jsonObject.optString("sex"));
                                        people.setPhone(jsonObject.optString("phone"));
                                        people.setTelephone(jsonObject.optString("telephone"));
                                        people.setPost(jsonObject.optString("post"));
                                        String userId = jsonObject.optString("userId");
                                        people.setUserId(userId);
                                        people.setParentOrgName(jsonObject.optString("parentOrgName"));
                                        people.setOrgName(jsonObject.optString("orgName"));
                                        people.setUserSystem(jsonObject.optString("userSystem"));
                                        people.setUserType(jsonObject.optString("userType"));
                                        
                                        people.setCatalog(PingYinUtil.converterToFirstSpell(userName));
                                        people.setPinyin(PingYinUtil.getPingYin(userName));
                                        found.add(people);
                                    }
                                }
                                Collections.sort(found, new PinyinComparator());
                                mHandler.obtainMessage(2, found).sendToTarget();
                                
                            }
                        }
                    }.start();
                    
                }
                
                @Override
                public void responseException(String errorMessage) {
                    // Search failures are shown to the user as a toast, unlike the contact fetch,
                    // which only logs.
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }, true, null, "searchEmp").execute(pubURL);
            
        }
    }
    
    /**
     * Tracks the box text for search(); matches come only when the search button is pressed, but
     * emptying the box at once restores the full list.
     */
    private TextWatcher MyTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mSearchValue = s.toString();
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        public void afterTextChanged(Editable s) {
            // onTextChanged has already stored the text, so mSearchValue is set here; length 0
            // means the box was fully cleared.
            if (mSearchValue.length() == 0) {//删除完了切换回来列表
                mAdapter.refreshList(peoples);
            }
        }
    };
    
    @Override
    public void refreshFragment() {
        System.out.println("Com----------------");
    }
}
