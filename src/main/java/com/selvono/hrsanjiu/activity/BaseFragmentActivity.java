package com.selvono.hrsanjiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvono.hrsanjiu.utils.AppManager;

/**
 * Base of the app's screens that hold fragments: each is kept in AppManager while it is open.
 */
public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate and removed before super.onDestroy, so AppManager holds the
        // screen only between the two.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
