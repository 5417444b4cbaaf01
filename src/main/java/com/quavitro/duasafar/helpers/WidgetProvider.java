/*
 * Redraws each widget id it is given from the saved playing flag: the stop layout while the
 * recitation plays, the play layout otherwise, each with new click intents from its own
 * WidgetSetter.
 */
package com.quavitro.duasafar.helpers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.quavitro.duasafar.R;

/**
 * The home-screen widget: a play/stop button and a button that opens the reader.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		boolean isPlaying = new DuaPreferenceManager(context).getPref_isPlaying();
		// Read once for all ids; it picks both the layout and the flag that btnMore hands the
		// reader.
		String showWhat = context.getString(isPlaying ? R.string.showStopButton : R.string.showPlayButton);

		for (int appWidgetId : appWidgetIds) {
			WidgetSetter setter = new WidgetSetter(context, appWidgetId);
			RemoteViews views = setter.setPlayPausePI(setter.getRemoteView(showWhat));
			setter.updateRemoteView(setter.setMoreBtnPI(views, isPlaying));
		}
	}
}
