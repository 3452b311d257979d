/*
 * Full-screen hint screen with no title bar that slides an arrow image down and closes through a
 * Done button or Back. Either way it writes false to FirstRunPreference.
 */
package com.solnonix.selfie.ui.hint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solnonix.selfie.data.preferences.FirstRunPreference;
import com.solnonix.selfie.utils.LogUtils;

import mobileinfo.selfie.R;

public class HintActivity extends Activity {
	private static final String LOG_TAG = LogUtils.makeLogTag(HintActivity.class);
	private ImageView mImageHint;
	private ImageButton mBtnDone;
	FirstRunPreference mFirstRunPreference;

	/**
	 * Launches the hint for a result; no result is set, so the caller receives RESULT_CANCELED
	 * with this requestCode.
	 */
	public static void startActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, HintActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags come before super.onCreate and setContentView, because
		// requestWindowFeature fails once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint);
		mBtnDone = (ImageButton) findViewById(R.id.btn_done);
		mImageHint = (ImageView) findViewById(R.id.image_hint_arrow);

		mFirstRunPreference = new FirstRunPreference(this);

		Animation animSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_down);
		mImageHint.setAnimation(animSlide);

		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFirstRunPreference.setFirstRunPreference(false);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back is handled like Done, so the preference is cleared on both exit paths.
		mFirstRunPreference.setFirstRunPreference(false);
	}

}
