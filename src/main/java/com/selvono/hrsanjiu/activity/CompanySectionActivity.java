/*
 * Hosts a single CompanySectionFragment and passes the back key to it as a BACK_COMPANY broadcast.
 */
package com.selvono.hrsanjiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.activity.fragment.CompanySectionFragment;
import com.selvono.hrsanjiu.utils.PubConstant;

/**
 * 公司部门: the company's department tree, from the root down; back goes up a level.
 */
public class CompanySectionActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_section);
		// The static flag is reset before the fragment is added, so a value left by an earlier
		// screen does not carry over.
		CompanySectionFragment.isFinish = false;
		getSupportFragmentManager().beginTransaction().add(R.id.comoany_container, new CompanySectionFragment()).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed here, so the activity does not finish on back by itself.
			sendBroadcast(new Intent(PubConstant.BACK_COMPANY));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
