/*
 * Runs a people picker over the contacts and department fragments, which it hosts and switches
 * between on broadcasts. The picked people and the ids to leave out live in static fields that the
 * fragments read while isSelectPeople is set; onCreate resets and fills them, and onDestroy clears
 * them again. Each CHOOSE_PEOPLE broadcast refreshes the chosen strip from mPeoples, and confirm
 * sends a copy of them out and closes the screen.
 */
package com.selvono.hrsanjiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.activity.fragment.CommunicateFragment;
import com.selvono.hrsanjiu.activity.fragment.CompanySectionFragment;
import com.selvono.hrsanjiu.adapter.AddPeoleAdapter;
import com.selvono.hrsanjiu.entity.People;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择人员: a web page's people picker. The contacts and the department tree are shown with check
 * boxes, the people that the page has chosen already left out; the chosen ones show in a strip,
 * and confirm hands them to the page (ADD_PEOPLE_OK).
 */
public class AddPeopleFragActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** Whether the lists pick people rather than open them. */
	public static boolean isSelectPeople = false;
	/** The people picked, by loginName + id, in the order picked. */
	public static Map<String, People> mPeoples = new LinkedHashMap<String, People>();
	/** The ids of the people that the page has chosen already. */
	private static Set<String> excludeIds = new HashSet<String>();

	private boolean isSingle;
	private CommunicateFragment mContactsFragment;
	private CompanySectionFragment mSectionFragment;
	private TextView mTitleTxt;
	private GridView mGridView;
	/**
	 * The adapter's own list. It is refilled in place rather than replaced, so the adapter keeps
	 * seeing it.
	 */
	private List<People> mChosen = new ArrayList<People>();
	private AddPeoleAdapter mAdapter;

	/** Whether the picker leaves this person out. */
	public static boolean isExcluded(String id) {
		// Outside the picker, with isSelectPeople false, no id is left out.
		return isSelectPeople && excludeIds.contains(id);
	}

	/** The people of the list that the picker does not leave out. */
	public static List<People> exclude(List<People> peoples) {
		// Builds a new list and leaves the input as it was; an empty input gives an empty list.
		List<People> kept = new ArrayList<People>();
		for (People people : peoples) {
			if (!isExcluded(people.getId())) {
				kept.add(people);
			}
		}
		return kept;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_people_activity);
		isSelectPeople = true;
		// The statics outlive the screen, so picks and exclusions from an earlier picker are
		// cleared before this one fills them.
		mPeoples.clear();
		excludeIds.clear();
		Serializable excludeList = getIntent().getSerializableExtra("excludeList");
		if (excludeList != null) {
			// The extra is taken to be a list of People, and each one is kept only by its id.
			for (People people : (List<People>) excludeList) {
				excludeIds.add(people.getId());
			}
		}
		// Any other type, or none, picks many people; both fragments get this flag through
		// arguments().
		isSingle = "single".equals(getIntent().getStringExtra("type"));
		mTitleTxt = (TextView) findViewById(R.id.add_title_name);
		mTitleTxt.setText(R.string.main_contacts);
		findViewById(R.id.add_title_back).setOnClickListener(this);
		findViewById(R.id.add_people_confirm).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.add_people_gridview);
		mAdapter = new AddPeoleAdapter(this, mChosen, mGridView);
		mGridView.setAdapter(mAdapter);

		mContactsFragment = new CommunicateFragment();
		mContactsFragment.setArguments(arguments());
		// The contacts fragment is added once and only ever hidden or shown, so its list survives
		// a trip into the departments.
		getSupportFragmentManager().beginTransaction().add(R.id.add_people_container, mContactsFragment).commit();

		IntentFilter filter = new IntentFilter();
		filter.addAction(PubConstant.CHOOSE_PEOPLE);
		filter.addAction(PubConstant.COMMUNICATE_SHOW_FRAGMENT_1);
		filter.addAction(PubConstant.COMMUNICATE_SHOW_FRAGMENT_2);
		filter.addAction(PubConstant.REFRESH_TITLE_TXT);
		registerReceiver(receiver, filter);
	}

	private Bundle arguments() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("single", isSingle);
		return bundle;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (PubConstant.CHOOSE_PEOPLE.equals(action)) {
				// Copies the shared map's values in picking order; the map holds the picks, and
				// the strip only mirrors it.
				mChosen.clear();
				mChosen.addAll(mPeoples.values());
				mAdapter.notifyDataSetChanged();
			} else if (PubConstant.COMMUNICATE_SHOW_FRAGMENT_2.equals(action)) {
				mSectionFragment = new CompanySectionFragment();
				mSectionFragment.setArguments(arguments());
				// Each visit to the departments adds a fresh fragment over the hidden contacts.
				getSupportFragmentManager().beginTransaction().hide(mContactsFragment)
						.add(R.id.add_people_container, mSectionFragment).commit();
			} else if (PubConstant.COMMUNICATE_SHOW_FRAGMENT_1.equals(action)) {
				showContacts();
			} else if (PubConstant.REFRESH_TITLE_TXT.equals(action)) {
				mTitleTxt.setText(intent.getStringExtra("title"));
			}
		}
	};

	private void showContacts() {
		// Clearing the field first means back() finishes the screen from the contacts from now on.
		Fragment section = mSectionFragment;
		mSectionFragment = null;
		getSupportFragmentManager().beginTransaction().remove(section).show(mContactsFragment).commit();
		mTitleTxt.setText(R.string.main_contacts);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_title_back) {
			back();
		} else if (v.getId() == R.id.add_people_confirm) {
			if (mPeoples.isEmpty()) {
				ToastUtil.showToast(this, R.string.pealse_add_people_txt);
				return;
			}
			Bundle bundle = new Bundle();
			// Sends a serializable copy of the picks, in picking order, before onDestroy clears
			// the map.
			bundle.putSerializable("list", new ArrayList<People>(mPeoples.values()));
			sendBroadcast(new Intent(PubConstant.ADD_PEOPLE_OK).putExtras(bundle));
			finish();
		}
	}

	/** Up a level in the department tree, back to the contacts at its root; from the contacts, out. */
	private void back() {
		if (mSectionFragment != null) {
			// While the departments are shown, back is handed to them through BACK_COMPANY rather
			// than closing the screen.
			sendBroadcast(new Intent(PubConstant.BACK_COMPANY));
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// After this reset, isExcluded is false for every id once the picker is gone.
		isSelectPeople = false;
		mPeoples.clear();
		excludeIds.clear();
		super.onDestroy();
	}
}
