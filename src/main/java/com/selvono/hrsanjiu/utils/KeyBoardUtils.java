/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager, and
 * each method catches and prints any exception instead of passing it to the caller.
 */
package com.selvono.hrsanjiu.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @Description:软件盘管理类
 */
public class KeyBoardUtils {
	
	/* 打开软键盘 */  
    public static void openKeybord(View view, Context mContext) {
    	try {
    		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    		// Does nothing for a null view or when the input method is not active.
    		if (imm.isActive() && view != null) {
    			view.requestFocus();
    			imm.showSoftInput(view, InputMethodManager.RESULT_SHOWN);
    			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }  

    /* 关闭软键盘 */  
    public static void closeKeybord(View view, Context mContext) {
    	try {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Needs the view's window token; a view without one is left alone and nothing is
			// hidden.
			if (imm.isActive() && view != null && view.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    } 
    
}
