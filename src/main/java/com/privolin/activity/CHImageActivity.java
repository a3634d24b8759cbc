/*
 * Base activity that gives each instance one image uploader and one image downloader, both created
 * in onCreate and exposed through final getters.
 */
package com.privolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privolin.helper.ImageDownloader;
import com.privolin.helper.ImageUploader;

public abstract class CHImageActivity extends CHBaseActivity {

	private ImageUploader imageUploader;
	private ImageDownloader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imageUploader = new ImageUploader(this);
		imageLoader = new ImageDownloader(this);
	}
	
	public final ImageUploader getImageUploader(){
		return imageUploader;
	}
	
	public final ImageDownloader getImageLoader(){
		return this.imageLoader;
	}
	
	/**
	 * Only RESULT_OK results are forwarded, whatever the request code. Subclasses such as CHHome
	 * call super first, so the uploader sees their results as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			Log.d("CHImageUploadEnabledActivity", "ImageUploader.onResult: requestCode=" + requestCode);
			imageUploader.onActivityResult(requestCode, data);
		}
	}
}
