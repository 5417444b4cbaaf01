/*
 * Builds one widget's RemoteViews and sends them to AppWidgetManager; callers chain getRemoteView,
 * setPlayPausePI and setMoreBtnPI on the same views, then updateRemoteView, as WidgetProvider
 * does.
 */
package com.quavitro.duasafar.helpers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.activities.TranslationActivity;
import com.quavitro.duasafar.services.PlayService;

/**
 * Builds and sends the views of one home-screen widget.
 */
public class WidgetSetter {

	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so btnMore's
	 * playing flag stays current; FLAG_IMMUTABLE bars others from filling in the intent.
	 */
	private static final int PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

	Context context;
	int appWidgetId;

	public WidgetSetter(Context context, int appWidgetId) {
		this.context = context;
		this.appWidgetId = appWidgetId;
	}

	public RemoteViews getRemoteView(String showWhat) {
		// Any other string, null included, gives the play layout.
		boolean stop = context.getString(R.string.showStopButton).equals(showWhat);
		return new RemoteViews(context.getPackageName(), stop ? R.layout.widget_stop : R.layout.widget_play);
	}

	public RemoteViews setPlayPausePI(RemoteViews views) {
		Intent intent = new Intent(context, PlayService.class);
		// The widget id is the request code, so each widget gets its own PendingIntent instead of
		// sharing one.
		views.setOnClickPendingIntent(R.id.btnPlayStop, PendingIntent.getService(context, appWidgetId, intent, PI_FLAGS));
		return views;
	}

	public RemoteViews setMoreBtnPI(RemoteViews views, boolean isPlaying) {
		Intent intent = new Intent(context, TranslationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(context.getString(R.string.key_isplaying), isPlaying);
		views.setOnClickPendingIntent(R.id.btnMore, PendingIntent.getActivity(context, appWidgetId, intent, PI_FLAGS));
		return views;
	}

	public void updateRemoteView(RemoteViews views) {
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}
}
