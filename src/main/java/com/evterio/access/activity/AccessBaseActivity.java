package com.evterio.access.activity;

import android.app.Activity;

/**
 * Base of the library's screens.
 */
public class AccessBaseActivity extends Activity {
}
