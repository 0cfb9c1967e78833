/*
 * Shows one employee, passed in the intent as a People under "Obj", by filling each text field
 * directly and loading the photo from the app host. The call, text and mail buttons act on the
 * shown numbers and address, and do nothing when those are empty.
 */
package com.selvono.hrsanjiu.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.network.manager.AsyImageLoader;
import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.entity.People;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.Util;

/**
 * 个人信息: an employee's card (extra "Obj"), with calling, texting and mailing.
 */
public class EmpInfoActivity extends BaseActivity implements View.OnClickListener {

	private People mPeople;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emp_info);
		// The extras must be present and hold a People, since every line below reads mPeople.
		mPeople = (People) getIntent().getExtras().getSerializable("Obj");
		((TextView) findViewById(R.id.actionbar_title_name)).setText(R.string.person_info);
		findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
		show(R.id.emp_tv_name, mPeople.getUserName());
		show(R.id.emp_tv_sex, mPeople.getSex());
		show(R.id.emp_tv_company, mPeople.getParentOrgName());
		show(R.id.emp_tv_dept0, mPeople.getOrgName());
		show(R.id.emp_tv_post, mPeople.getPost());
		show(R.id.emp_tv_phone, mPeople.getPhone());
		show(R.id.emp_tv_telphone, mPeople.getTelephone());
		show(R.id.emp_tv_mail, mPeople.getEmail());
		findViewById(R.id.emp_tv_phone_call).setOnClickListener(this);
		findViewById(R.id.emp_tv_phone_sms).setOnClickListener(this);
		findViewById(R.id.emp_tv_telphone_call).setOnClickListener(this);
		findViewById(R.id.emp_tv_mail_send).setOnClickListener(this);
		// Image addresses are treated as paths on the current host; an empty one passes null
		// instead of a bare host url.
		String image = TextUtils.isEmpty(mPeople.getImageAddress()) ? null
				: AppContext.getInstance().getAppHost() + mPeople.getImageAddress();
		AsyImageLoader.setImage((ImageView) findViewById(R.id.emp_info_icon), R.drawable.ic_people_default, image,
				new Point(150, 150), null);
	}

	/**
	 * Sets the text of one view; a null value shows as empty text.
	 */
	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_title_exit:
			finish();
			break;
		case R.id.emp_tv_phone_call:
			dial(mPeople.getPhone());
			break;
		case R.id.emp_tv_telphone_call:
			dial(mPeople.getTelephone());
			break;
		case R.id.emp_tv_phone_sms:
			if (!TextUtils.isEmpty(mPeople.getPhone())) {
				// Texting goes through AppManager, calling through Util.goCallPhone, and mail
				// through a system chooser.
				AppManager.getAppManager().startActivity(this,
						new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mPeople.getPhone())));
			}
			break;
		case R.id.emp_tv_mail_send:
			if (!TextUtils.isEmpty(mPeople.getEmail())) {
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mPeople.getEmail()));
				startActivity(Intent.createChooser(mail, getString(R.string.select_mail_app)));
			}
			break;
		}
	}

	/**
	 * Shared by both call buttons, so the mobile number and the desk number each dial only when
	 * not empty.
	 */
	private void dial(String number) {
		if (!TextUtils.isEmpty(number)) {
			Util.goCallPhone(this, number);
		}
	}
}
