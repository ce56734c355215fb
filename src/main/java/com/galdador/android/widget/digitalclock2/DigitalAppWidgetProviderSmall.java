/*
 * Small clock widget provider, the counterpart of DigitalAppWidgetProvider. When a small widget is
 * first placed, it asks DigitalAppWidgetUpdateService to refresh the data of all widgets. On
 * update it asks the service to redraw views, and on delete it clears per-widget preferences.
 * Disabling uses the combined count from DigitalAppWidgetProvider, so shared data is cleared and
 * the process exits only when neither size has widgets left. isSmall tells which provider owns a
 * given widget id.
 */
package com.galdador.android.widget.digitalclock2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galdador.android.widget.digitalclock2.constant.Constant;

public class DigitalAppWidgetProviderSmall extends AppWidgetProvider {

	private static final String TAG = "SmallDigitalAppWidgetProvider";
	private static final boolean DEBUG = BuildConfig.DEBUG && false;

	  /**
	   * Used both to list small widget ids and to match a widget's provider in isSmall.
	   */
	  static final ComponentName SMALL_APPWIDGET = new ComponentName("com.galdador.android.widget.digitalclock2", "com.galdador.android.widget.digitalclock2.DigitalAppWidgetProviderSmall");
	  private static int[] mAppWidgetIDS = null;
	  public static boolean reBoot = true;

	
	@Override
	public void onEnabled(Context context) {
		// The request asks for the data of all widgets, not only small ones.
		super.onEnabled( context );
		// Refresh the data of all widgets
		Intent intent = new Intent(context, DigitalAppWidgetUpdateService.class);
		intent.setAction(Constant.actionUpdateAllWidgetData);
		context.startService(intent);
	}; 
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Unlike the large provider, no plain service start follows the redraw request.
		updateAllAppWidgetView( context );
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			SelectCityActivity.deleteWeatherInfoPref(context, appWidgetIds[i]);
			SelectCityActivity.deleteTimezonePref(context, appWidgetIds[i]);
		}
	}
	
	public void commitSuicide(Context context) {
		
		// Same combined check as the large provider: 1 large + 0 small still gives 1, so nothing
		// is cleared and the process keeps running.
		if( DigitalAppWidgetProvider.getAllWidgetCount(context) < 1 ){

			SelectCityActivity.deleteDynamicCityWeatherInfoPref(context);
			SelectCityActivity.deleteDynamicCityPref(context);	

			Intent intent = new Intent(context, DigitalAppWidgetUpdateService.class);
			context.stopService( intent );

			System.exit( 0 );			
		}
	}
	
	@Override
	public void onDisabled(Context context) {
		commitSuicide( context );
	}

	private void updateAllAppWidgetView( Context context ) {		
		Intent intent = new Intent(context, DigitalAppWidgetUpdateService.class);
		intent.setAction(Constant.actionUpdateAllWidgetView);
		context.startService(intent);
	}
	
	static int[] getSmallWidgetIDS(Context context) {

		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		mAppWidgetIDS = gm.getAppWidgetIds(SMALL_APPWIDGET);
		return mAppWidgetIDS;
	}

	static boolean isSmall(int appWidgetId, Context context) {

		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		AppWidgetProviderInfo info = gm.getAppWidgetInfo(appWidgetId);

		// Compares the provider component registered for the id; an unknown id gives null info and
		// returns false, as does an id belonging to the large provider.
		return (info != null && info.provider != null && info.provider.compareTo(SMALL_APPWIDGET) == 0);
	}	
}
