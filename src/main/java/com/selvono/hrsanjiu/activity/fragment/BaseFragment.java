/*
 * Base for fragments that reload their own content: after the host activity is created,
 * onActivityCreated calls the subclass's refreshFragment.
 */
package com.selvono.hrsanjiu.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshFragment();
    }
    
    public abstract void refreshFragment();
    
}
