/*
 * Shows a three-page swipeable pager with one TranslationFragment per page, plus a banner ad.
 * onCreate reads the playing flag from the launching intent before it builds the adapter. The
 * adapter copies that flag into each page's arguments, together with a 1-based page number. The ad
 * view's pause, resume and destroy follow the activity's own lifecycle callbacks.
 */
package com.quavitro.duasafar.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavitro.duasafar.R;
import com.quavitro.duasafar.fragments.TranslationFragment;

public class TranslationActivity extends FragmentActivity{

	private static final int COUNT_OF_PAGES = 3;
	protected static final String TAG = "TranslationFragment act";
	ViewPager viewPager;
	protected boolean isPlaying = false;
	private AdView mAdView;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translation);
		
		// This must run before setPagerAdapter, because getItem reads isPlaying when it creates
		// each page.
		isPlaying = getIntent().getBooleanExtra(getString(R.string.key_isplaying), false);
		
		setPagerAdapter();
		
		// Look up the AdView as a resource and load a request.
	    mAdView = findViewById(R.id.adView);
	    mAdView.loadAd(new AdRequest.Builder().build());
	
	}
	
	private void setPagerAdapter(){
		//Get view pager ref.
		viewPager = findViewById(R.id.myPanelPager);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		MyPagerAdaper pageAdapter = new MyPagerAdaper(fragmentManager);
		
		//set the adapter
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(0);
	}
	

	@Override
	protected void onPause() {
		 // The ad is paused before the activity pauses, and on resume it is resumed only after
		 // super.onResume.
		 mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		 mAdView.resume();
	}

	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

	private class MyPagerAdaper extends FragmentPagerAdapter{

		public MyPagerAdaper(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pageNumber) {

			// The pager calls this only for positions it has not yet created, so the arguments are
			// fixed when the page is first made.
			TranslationFragment myFragment = new TranslationFragment();
			
			Bundle data = new Bundle();
			//fragments number their pages from 1
			data.putInt(getString(R.string.key_current_page), pageNumber+1);
			data.putBoolean(getString(R.string.key_isplaying), isPlaying);
			
			myFragment.setArguments(data);
			
			return myFragment;
		}

		@Override
		public int getCount() {
			return COUNT_OF_PAGES;
		}
		
		/**
		 * With a count of 3 only positions 0 to 2 occur, so the "other" fallback is not reached by
		 * this pager.
		 */
		public CharSequence getPageTitle(int position){
			String title="other";
			switch(position){
			case 0:
				title = "Arabic"; 
				break;
			case 1:
				title = "English";
				break;
			case 2:
				title = "Transliteration";
				break;
			default:
			}
			
			return title;
		}
	}
	
	
}
