/*
 * Shows one page of the dua: the Arabic text, the English translation or the transliteration,
 * chosen by the 1-based page number in its arguments. It also has a checkbox for extended or short
 * text, play/stop and "more" buttons, and a volume seek bar. The extended flag and the volume are
 * stored in DuaPreferenceManager, and changes are sent as local broadcasts so that every
 * registered page can refresh. onCreateView inflates the view and wires it up, onResume re-syncs
 * the checkbox and registers the receivers, and onPause detaches both. broadcastedViewValue stops
 * a page from re-broadcasting a value that it received.
 */
package com.quavitro.duasafar.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.activities.ShareActivity;
import com.quavitro.duasafar.helpers.DuaPreferenceManager;
import com.quavitro.duasafar.helpers.Farsi;
import com.quavitro.duasafar.helpers.LogManager;
import com.quavitro.duasafar.services.PlayService;

public class TranslationFragment extends Fragment{

	private static final String TAG = "Fragment Fr";
	Context context;
	View rootView = null;
	/**
	 * Expected to be 1 to 3. If the argument is missing it becomes 0, and onCreateView then sets
	 * no text and no listeners.
	 */
	int currentPage;
	/**
	 * Set to true while a broadcast-driven refresh changes the checkbox, and cleared at the end of
	 * setExtendOrShort.
	 */
	protected boolean broadcastedViewValue = false;
	protected boolean broadcastedVol = false;

	DuaPreferenceManager prefManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The application context is used for strings, assets, broadcasts and starting components.
		// That is why openMoreActivity needs FLAG_ACTIVITY_NEW_TASK.
		context = getActivity().getApplicationContext();
		prefManager = new DuaPreferenceManager(context);
		Bundle data = getArguments();
		// getArguments is used without a null check, so the fragment relies on its creator having
		// called setArguments.
		currentPage = data.getInt(getString(R.string.key_current_page), 0);
		
	}
	
	//register receivers
	@Override
	public void onResume() {
		//set checkbox listener
		CheckBox chkboxExtended = rootView.findViewById(R.id.chkExtended);
		// The checked state is set before the listener is attached. This lets a page pick up a
		// change made on another page while it was paused, without firing a broadcast.
		chkboxExtended.setChecked(prefManager.getPref_isDuaExtendded());
		chkboxExtended.setOnCheckedChangeListener(checkListener);

		//for button receiver
		if (btnReciever!=null){
			IntentFilter intentFilter = new IntentFilter(context.getString(R.string.action_to_activity));
			// Registered only while resumed and unregistered in onPause, so paused pages receive
			// no button or view updates.
			LocalBroadcastManager.getInstance(context).registerReceiver(btnReciever, intentFilter);
		}
		
		//for checkbox receiver
		if (viewReciever!=null){
			IntentFilter intentFilter = new IntentFilter(context.getString(R.string.action_change_txtview));
			LocalBroadcastManager.getInstance(context).registerReceiver(viewReciever, intentFilter);
		}
		super.onResume();
	}
	

	@Override
	public void onPause() {
		LogManager.i(TAG, "on pause: " + currentPage);
		
		CheckBox chkboxExtended = rootView.findViewById(R.id.chkExtended);
		chkboxExtended.setOnCheckedChangeListener(null);
		
		// Each unregister pairs with a registration in onResume.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(btnReciever);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(viewReciever);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LogManager.i(TAG, "OnCreateView " + currentPage);
		
	    rootView = inflater.inflate(R.layout.fragment_translation, container, false);
		
		// All three pages share the same setup. setExtendOrShort then chooses the text by
		// currentPage.
		switch(currentPage){
		case 1: 
			setViewAccordingly(rootView);
			break;

		case 2: 
			setViewAccordingly(rootView);
			
			break;

		case 3: 
			setViewAccordingly(rootView);
			break;
		}
		
		return rootView;
	}

	public void setViewAccordingly(View view){
			setCheckboxValue(view);
			setExtendOrShort(view);
			// setButtonsListener looks up views through the rootView field, so rootView must
			// already be assigned, as it is in onCreateView.
			setButtonsListener();
		}
	
		private void setCheckboxValue(View view) {
		CheckBox chkboxExtended = view.findViewById(R.id.chkExtended);
		
		chkboxExtended.setChecked(prefManager.getPref_isDuaExtendded());
	}
	
	public void setExtendOrShort(View view){
		boolean isExtended = prefManager.getPref_isDuaExtendded();

		TextView txt = view.findViewById(R.id.boxTranslation);
		txt.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Each content swap resets the scroll to the top, so switching between short and extended
		// text never leaves it scrolled past the end.
		txt.scrollTo(0, 0);
		
		switch(currentPage){
		case 1:
			String dua;
			txt.setTextSize(22);
			// On Jelly Bean and later the stored strings are shown as they are. Older versions use
			// the bundled Arabic font and the "without_di" strings passed through Farsi.Convert.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){

				if(!isExtended){
					dua = getString(R.string.arabic);
				}
				else{
					String arabicTakbeer = getString(R.string.arabic_takbeer);
					String arabicHeading = getString(R.string.arabic);
					String arabicExtended = getString(R.string.arabic_extended);
					// The extended Arabic text is the takbeer, the heading and the extended part,
					// joined by blank lines.
					dua=arabicTakbeer+"\n\n"+arabicHeading+"\n\n"+arabicExtended;
				}
				txt.setText(dua);
			}
			else{
					txt.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/KacstOffice.ttf"));
					if(!isExtended){
						dua = getString(R.string.arabic_without_di);
					}
					else{
						dua = getString(R.string.arabic_takbeer_without_di)+"\n\n"+
								getString(R.string.arabic_without_di)+"\n\n"+
								getString(R.string.arabic_extended_without_di);
					}
					
					txt.setText(Farsi.Convert(dua));
			}
			break;
		case 2: 
			txt.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Sansation_Regular.ttf"));
			if(isExtended){
				txt.setText(getString(R.string.english_translation_extended));
			}
			else if(!isExtended){
				txt.setText(getString(R.string.english_translation));
			}
			break;
			
		case 3: 
			txt.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Sansation_Regular.ttf"));
			if(isExtended){
				txt.setText(getString(R.string.transliteration_extended));
			}
			else if(!isExtended){
				txt.setText(getString(R.string.transliteration));
			}
			break;
		default:		
		}
		
		
		// Cleared here so that later user taps on the checkbox are broadcast again.
		broadcastedViewValue = false;
		
	}
	

	
	private void setButtonsListener() {
		
		Button btnMore = rootView.findViewById(R.id.btnMoreTranslation);
		Button btnPlay = rootView.findViewById(R.id.btnPlayStopTranslation);
		btnMore.setOnClickListener(btnListener);
		btnPlay.setOnClickListener(btnListener);
		
		// The seek bar is taken as the first child of the llVol layout.
		SeekBar seekVol = (SeekBar)((ViewGroup)rootView.findViewById(R.id.llVol)).getChildAt(0);
		seekVol.setProgress(prefManager.getPref_vol());
		seekVol.setOnSeekBarChangeListener(seekListener);
		
		// Only the stop image is set here. When the preference says not playing, the layout's
		// default button background stays.
		if(prefManager!=null && prefManager.getPref_isPlaying()){
			changeBtn(context.getString(R.string.showStopButton));
		}
		
	}
	
	/***
	 * send broadcast whenever vol. seekbar is changed
	 */
	private void sendVolBroadcast(int value){
		LogManager.i(TAG, "sending broadcast: " + currentPage);
		Intent intent = new Intent();
		intent.setAction(context.getString(R.string.action_set_volume));
		intent.putExtra(getString(R.string.key_volume), value);
		// Tags the volume with the sender's page number.
		intent.putExtra(context.getString(R.string.key_my_page), currentPage);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	private void sendBroadcast(boolean value){
		Intent intent = new Intent();
		intent.setAction(context.getString(R.string.action_change_txtview));
		// LocalBroadcastManager delivers this to every registered viewReciever, including this
		// page's own.
		intent.putExtra(getString(R.string.key_extended), value);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/*************
	 * Opens more Activity
	 */
	private void openMoreActivity() {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/*************
	 * Sends a play/stop request to the PlayService
	 */
	protected void playByService(){
		Intent intent = new Intent(context, PlayService.class);
		intent.putExtra(context.getString(R.string.key_from_activity), true);
		// Each tap sends the same from-activity request, whatever the current button image shows.
		context.startService(intent);
	}
	
	
	/**
	 * Changes the play/stop button image
	 */
	public void changeBtn(String showWhat){
		
		Button btnPlay = rootView.findViewById(R.id.btnPlayStopTranslation);
		
		// The extra is compared with the two resource strings. Any other value leaves the button
		// unchanged.
		if(context.getString(R.string.showPlayButton).equals(showWhat)){
			//change image to play
			btnPlay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.widget_play_button));		
		}
		else if(context.getString(R.string.showStopButton).equals(showWhat)){
			//change image to stop
			btnPlay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.widget_stop_button));
		}
	}

	//=========================================================================================================================
	//Broadcast receiver for button change on UI
	BroadcastReceiver btnReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The fragment's context is used for the key lookup, not the receiver's context
			// parameter. A broadcast without the extra is ignored.
			String changeWhat = intent.getStringExtra(TranslationFragment.this.context.getString(R.string.showWhat));
			if(changeWhat != null){
					changeBtn(changeWhat);
			}
		}
	};
	
	//=========================================================================================================================
	//Broadcast receiver for check box change on UI
	BroadcastReceiver viewReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			boolean received = intent.getBooleanExtra(getString(R.string.key_extended), false);
			//refresh only if the broadcast value matches the stored preference
			if(received == prefManager.getPref_isDuaExtendded()){
				// Set before setCheckboxValue, so the checkbox listener fired by that change
				// stores the value but does not broadcast it again.
				broadcastedViewValue = true;
				setCheckboxValue(rootView);
				setExtendOrShort(rootView);
			}
		}
		
	};
	
	
	//========================================================================================================================
	//Listeners
	View.OnClickListener btnListener = new View.OnClickListener(){
		
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btnMoreTranslation:
					openMoreActivity();
					break;
				case R.id.btnPlayStopTranslation:
					playByService();
					break;
				default:
					
				}
			}
	};
	//--------------------------------------------------------
	
	CompoundButton.OnCheckedChangeListener  checkListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			case R.id.chkExtended:
				// The preference is written before broadcasting so that receivers' comparison
				// against it succeeds.
				prefManager.setPref_isDuaExtended(isChecked);
				//if the value came from a broadcast then don't broadcast it again
				if(!broadcastedViewValue){
					sendBroadcast(isChecked);
				}
				break;
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			LogManager.i(TAG, "on progress change : "+progress +"  "+ currentPage);
			// Each progress change is saved at once. At creation, setProgress runs before this
			// listener is attached, so restoring the saved volume does not come through here.
			prefManager.setPref_vol(progress);
			
			//if the value came from a broadcast then don't broadcast it again
			if(broadcastedVol==false){
				sendVolBroadcast(progress);
			}
		}
	};
}
