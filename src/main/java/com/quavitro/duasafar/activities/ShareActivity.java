package com.quavitro.duasafar.activities;

import android.app.Activity;
import android.os.Bundle;

import com.quavitro.duasafar.R;

/**
 * The "more" screen: rate, share and feedback rows, each a ShareItemLayout.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three rows and what they do come from this layout. The activity adds nothing to it.
		setContentView(R.layout.activity_share);
	}
}
