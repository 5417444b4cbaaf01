/*
 * Reads and writes three settings in one private SharedPreferences file whose name and keys are
 * string resources: the extended-dua flag, the playing flag and the volume. Each call looks its
 * key up through the held context.
 */
package com.quavitro.duasafar.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavitro.duasafar.R;

/**
 * The app's saved state: extended or short dua, whether the recitation is playing, and its volume.
 */
public class DuaPreferenceManager {

	Context context;
	SharedPreferences prefs;

	public DuaPreferenceManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(context.getString(R.string.key_pref), Context.MODE_PRIVATE);
	}

	public boolean getPref_isDuaExtendded() {
		return prefs.getBoolean(context.getString(R.string.key_extended), false);
	}

	public void setPref_isDuaExtended(boolean isExtended) {
		// commit() writes synchronously, so a manager built right after this, as WidgetProvider
		// builds one, reads the new value.
		prefs.edit().putBoolean(context.getString(R.string.key_extended), isExtended).commit();
	}

	public boolean getPref_isPlaying() {
		return prefs.getBoolean(context.getString(R.string.key_isplaying), false);
	}

	public void setPref_isPlaying(boolean isPlaying) {
		prefs.edit().putBoolean(context.getString(R.string.key_isplaying), isPlaying).commit();
	}

	public int getPref_vol() {
		// Until a volume is stored, 11 comes back.
		return prefs.getInt(context.getString(R.string.key_volume), 11);
	}

	public void setPref_vol(int volume) {
		prefs.edit().putInt(context.getString(R.string.key_volume), volume).commit();
	}
}
