/*
 * Runs manual checks of AccessInstance from an Activity: each test method gets the singleton with
 * this Activity and hands it fixed file paths or a callback. On creation, only the image-chooser
 * test runs, and it prints each chosen path.
 */
package com.evterio.access;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.e("aaa", "asdasdsa");
		Log.e("aaa", "asdasdsa");
		
		// Swapping this call for testZip, testLookImage or testOpenTxt runs that check instead.
		testChooseImage();
	}
	/**
	 * 测试打开zip文件
	 */
	private void testZip(){
		String filePath = "/storage/sdcard0/8888.zip";
		AccessInstance.getInstance(this).openFile(filePath);
	}	
	/**
	 * 测试图片列表浏览
	 */
	private void testLookImage(){
		List<String> filePaths = new ArrayList<String>();
		filePaths.add("/storage/sdcard0/CamCardDemo/small_20141203_140114.jpg");
		filePaths.add("/storage/sdcard0/DCIM/Camera/1418719907160.jpg");
		filePaths.add("/storage/sdcard0/Pictures/Screenshots/Screenshot_2014-10-13-18-14-03-686.png");
		AccessInstance.getInstance(this).openImage(filePaths);
	}
	
	private void testChooseImage(){
		// The chooser gives back no value; its results arrive asynchronously through resultImgCall
		// or error.
		AccessInstance.getInstance(this).startChooseImage(false,new AccessInstance.NativeImgCallBack() {
			
			@Override
			public void resultImgCall(List<String> imgs, boolean isCamera) {
				
				// Writes each returned path to standard output, whatever the isCamera flag says.
				for (String img : imgs) {
					System.out.println(img);
				}
			}

			@Override
			public void error(String des) {
			} 
		});
	}
	/**
	 * 测试打开文本文件
	 */
	private void testOpenTxt(){
		// Unlike the zip and image tests, this path starts at the device's external storage root,
		// not a fixed /storage/sdcard0 prefix.
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sast.txt";
		AccessInstance.getInstance(this).openFile(filePath);
	}
}
