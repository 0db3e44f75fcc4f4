/*
 * Hosts a single ImageGridFragment filling the activity's content area, which provides the image
 * grid.
 */
package com.jalrarex.brinenex.moudles.chat.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.jalrarex.brinenex.moudles.chat.fragment.ImageGridFragment;

/**
 * show all local images
 * 
 */

public class ImageGridActivity extends FragmentActivity {

	private static final String TAG = "ImageGridActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the tagged fragment itself, so adding only
		// when the tag is absent avoids stacking a second copy.
		if(null == getSupportFragmentManager().findFragmentByTag(TAG)) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			ImageGridFragment imageGridFragment = new ImageGridFragment();
			fragmentTransaction.add(android.R.id.content, imageGridFragment, TAG);
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Calling super lets FragmentActivity pass results on to the fragment that started the
	 * request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
