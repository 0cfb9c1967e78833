/*
 * Browses the company's department tree one level at a time, each level fetched from the server by
 * department id and shown as sub-departments followed by employees. Tapping a department pushes
 * the current level, with its scroll position, onto a history stack and loads the child. The
 * title-bar exit and a BACK_COMPANY broadcast both pop that stack. At the root they either finish
 * the activity or, in people-selection mode, broadcast to switch fragments. In selection mode,
 * tapping an employee toggles them in the shared AddPeopleFragActivity.mPeoples map; otherwise it
 * opens that employee's detail screen.
 */
package com.selvono.hrsanjiu.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.activity.AddPeopleFragActivity;
import com.selvono.hrsanjiu.activity.EmpInfoActivity;
import com.selvono.hrsanjiu.adapter.CompanySectionAdapter;
import com.selvono.hrsanjiu.adapter.CompanySectionAdapter.CompanyItem;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.entity.Department;
import com.selvono.hrsanjiu.entity.People;
import com.selvono.hrsanjiu.entity.UserInfo;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;
import com.evterio.network.manager.RequestTask.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySectionFragment extends Fragment implements OnClickListener {

	private ListView lvDept;
	private List<CompanyItem> listData;
	private CompanySectionAdapter adapter;
	/**
	 * Id of the logged-in user, used to leave that user out of the employee rows.
	 */
	private String mId;
	// 当前部门
	private ItemPos curPos = new ItemPos();
	// 历史部门记录
	private List<ItemPos> listHisPos;
	private TextView mTitleTxt;
	/**
	 * Static, so every instance shares it; onClick reads it to choose between finishing the
	 * activity and going up a level.
	 */
	public static boolean isFinish = false;
	/**
	 * Read from the "single" argument; when true, at most one person stays selected.
	 */
	private boolean isSingle = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_company_section_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		// initView must run before initData, because initData uses lvDept and getNetDepartment
		// writes to mTitleTxt.
		initReceiver();
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PubConstant.BACK_COMPANY);
		// Registered on the activity and unregistered in onDestroy; both calls must stay paired.
		getActivity().registerReceiver(receiver, filter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			goBack();
		}
	};
	
	private void initView() {
		Bundle bundle = getArguments();
		if(bundle != null){
			isSingle = bundle.getBoolean("single");
		}
		// Views are looked up through the activity, so these ids must exist in the activity's view
		// hierarchy by the time onActivityCreated runs.
		lvDept = (ListView) getActivity().findViewById(R.id.section_listview);
		getActivity().findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
		mTitleTxt = (TextView)getActivity().findViewById(R.id.actionbar_title_name);
		
		if(AddPeopleFragActivity.isSelectPeople){
			getActivity().findViewById(R.id.company_title_layout).setVisibility(View.GONE);
			lvDept.setCacheColorHint(android.R.color.transparent);
		}
	}

	/***
	 * 初始化数据
	 */
	private void initData() {
		// Requires a UserInfo cached under "user_info_object"; without one, reading .id fails
		// here.
		mId = ((UserInfo) DataCache.getInstance().get("user_info_object")).id;
		// Id "0" marks the root level; goBack checks it to know it is at the top.
		curPos.id = "0";
		curPos.name = "公司部门";
		listHisPos = new ArrayList<ItemPos>();
		listData = new ArrayList<CompanyItem>();
		
		if(AddPeopleFragActivity.isSelectPeople){
			Intent intent = new Intent(PubConstant.REFRESH_TITLE_TXT);
			intent.putExtra("title", curPos.name);
			getActivity().sendBroadcast(intent);
		}
		
		adapter = new CompanySectionAdapter(getActivity(), listData, lvDept);
		lvDept.setAdapter(adapter);
		lvDept.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				CompanyItem section = (CompanyItem) parent
						.getItemAtPosition(position);
				// Type 0 rows are departments and type 1 rows are people, as built in
				// responseResult.
				if (section.type == 0) {
					// The clicked row's position and top offset are kept on the level being left so
					// that, when it is reloaded from history, setSelectionFromTop scrolls back to
					// the same row.
					curPos.pos = position;
					curPos.y = view.getY();
					// History is a stack with the newest level at index 0.
					listHisPos.add(0, curPos);
					Department dept = (Department) section.obj;
					// A fresh ItemPos has pos 0 and y 0, so the child level opens scrolled to the
					// top.
					curPos = new ItemPos();
					// Below the root, exit goes up a level again.
					isFinish = false;
					curPos.id = dept.getId();
					curPos.name = dept.getName();
					getNetDepartment();
				} else {
					People people = (People)section.obj;
					if(AddPeopleFragActivity.isSelectPeople){
						if(isSingle){
							// The map is cleared before the toggle below. Tapping an already
							// selected person in single mode therefore leaves them selected:
							// clear, then containsKey is false, then put.
							AddPeopleFragActivity.mPeoples.clear();
						}
						// The key is loginName + id, as set when the rows are built.
						String mapKey = people.getMapKey();
						if(AddPeopleFragActivity.mPeoples.containsKey(mapKey)){
							AddPeopleFragActivity.mPeoples.remove(mapKey);
						}else{
							AddPeopleFragActivity.mPeoples.put(mapKey, people);
						}
						adapter.notifyDataSetChanged();
						getActivity().sendBroadcast(new Intent(PubConstant.CHOOSE_PEOPLE));
					}else{
						Intent intent = new Intent(getActivity(),EmpInfoActivity.class);						
						Bundle bundle = new Bundle();
						bundle.putSerializable("Obj", people);
						intent.putExtras(bundle);
						AppManager.getAppManager().startActivity(getActivity(), intent);
					}
				}
			}
		});
		getNetDepartment();
	}

	/**
	 * 获取当前部门子部门列表
	 */
	private void getNetDepartment() {
		// The title changes before the request is sent, and the rows change only when the response
		// arrives.
		mTitleTxt.setText(curPos.name);
		PubURL params = new PubURL();
		// The URL ends with the department id; the root level requests id "0".
		params.setUrl(RequestConfig.CompanySectionFragment_getNetDepartment.url.getValue() + curPos.id);
		params.setRequestType(RequestConfig.CompanySectionFragment_getNetDepartment.requestType.getValue());
		new RequestTask(getActivity(), new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				// The previous level's rows stay visible until the response arrives.
				listData.clear();
				try {
					JSONArray dempArray = jsonObject.optJSONArray("org");
					if (dempArray != null) {
						int len = dempArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = dempArray.getJSONObject(i);
							// Missing fields default to empty strings rather than failing the row.
							String id = "", code = "", name = "";
							if (object.has("id")) {
								id = object.getString("id");
							}
							if (object.has("code")) {
								code = object.getString("code");
							}
							if (object.has("name")) {
								name = object.getString("name");
							}
							Department dept =new Department(id, code, name);
							listData.add(new CompanyItem(0, null,name,dept));
						}
					}
					
					JSONArray empArray = jsonObject.optJSONArray("emp");
					if (empArray != null) {
						int len = empArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = empArray.getJSONObject(i);
							String id = "", loginName = "", userName = "", email = "";
							if (object.has("id")) {
								id = object.getString("id");
							}
							// The current user and excluded ids are skipped before any other field
							// is read.
							if(id.equals(mId) || AddPeopleFragActivity.isExcluded(id)){
								continue;
							}
							
							if (object.has("loginName")) {
								loginName = object.getString("loginName");
							}
							if (object.has("userName")) {
								userName = object.getString("userName");
							}
							if (object.has("email")) {
								email = object.getString("email");
							}
							People people = new People();
							people.setMapKey(loginName + id);
							people.setId(id);
							people.setLoginName(loginName);
							people.setUserName(userName);
							people.setEmail(email);
							people.setAddress("");
							people.setSex("");
							people.setPhone("");
							people.setTelephone("");
							people.setImageAddress("");
							people.setCatalog("");
							listData.add(new CompanyItem(1, null,userName,people));
						}
					}
					
					adapter.notifyDataSetChanged();
					// For a level restored from history, this scrolls back to the clicked row; for
					// a newly entered level, pos and y are 0.
					lvDept.setSelectionFromTop(curPos.pos, (int) curPos.y);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// An error leaves the list and the history stack as they were.
			@Override
			public void responseException(String errorMessage) {

			}
		}, true, "请稍候", "获取部门列表").execute(params);
	}

	/**
	 * One level of the drill-down: its department id, its title, and the row position and top
	 * offset to restore when it is shown again.
	 */
	class ItemPos {
		int pos;
		float y;
		String id;
		String name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_title_exit:
			if(isFinish){
				getActivity().finish();
			}else{
				goBack();
			}
			break;
		}
	}
	/**
	 * At the root, ends navigation; otherwise restores the newest history entry and reloads it,
	 * which also restores its title and scroll position.
	 */
	private void goBack(){
		if("0".equals(curPos.id)){
			// Once this flag is set, the next title-bar exit finishes the activity instead of
			// navigating; entering a department clears it.
			isFinish = true;
			if(AddPeopleFragActivity.isSelectPeople){
				getActivity().sendBroadcast(new Intent(PubConstant.COMMUNICATE_SHOW_FRAGMENT_1));
			}else{
				getActivity().finish();
			}
		}else{
			// The stack is non-empty here, because entering any non-root level pushes the level
			// being left.
			curPos = listHisPos.remove(0);
			getNetDepartment(); 
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

}
