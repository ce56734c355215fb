/*
 * Large clock widget provider. It forwards widget lifecycle events and system broadcasts to
 * DigitalAppWidgetUpdateService as intents with actions from Constant. When widgets are removed,
 * it clears their per-widget preferences through SelectCityActivity. getAllWidgetCount adds up the
 * ids of this provider and of DigitalAppWidgetProviderSmall. When that total is zero, the process
 * is ended with System.exit; in the disable path, shared city data is cleared and the service is
 * stopped first. getLargeWidgetIDS stores the last queried ids in a static field as it returns
 * them.
 */
package com.galdador.android.widget.digitalclock2;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdador.android.widget.digitalclock2.constant.Constant;

public class DigitalAppWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "DigitalAppWidgetProvider";
	private static final boolean DEBUG = BuildConfig.DEBUG && false;
	static final String DEFAULT_TIMEZONE = "GMT";
	
	/**
	 * Identifies this provider to AppWidgetManager, so getLargeWidgetIDS returns only ids of large
	 * widgets.
	 */
	static final ComponentName LARGE_APPWIDGET = new ComponentName("com.galdador.android.widget.digitalclock2", "com.galdador.android.widget.digitalclock2.DigitalAppWidgetProvider");
	private static int[] mAppWidgetIDS = null;
	/** The action of the broadcast being handled; DialogActivityBuilder posts a notification only for some. */
	public static String actionType = null;

	@Override
	public void onEnabled(Context context) {
	}; 
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The redraw request goes first; the second intent carries no action and just starts the
		// service.
		updateAllAppWidgetView(context);
		// Start the update service
		Intent intent = new Intent(context, DigitalAppWidgetUpdateService.class);
		context.startService(intent);		
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Each removed id has its weather and timezone preferences deleted;
		// DigitalAppWidgetProviderSmall does the same for small widgets.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			SelectCityActivity.deleteWeatherInfoPref(context, appWidgetIds[i]);
			SelectCityActivity.deleteTimezonePref(context, appWidgetIds[i]);
		}
	}
	
	public void commitSuicide(Context context) {
		
		// Counts both providers, so disabling the last large widget does nothing while a small one
		// remains: 0 large + 1 small gives 1.
		if( getAllWidgetCount(context) < 1 ){

			SelectCityActivity.deleteDynamicCityWeatherInfoPref(context);
			SelectCityActivity.deleteDynamicCityPref(context);

			Intent intent = new Intent(context, DigitalAppWidgetUpdateService.class);
			context.stopService( intent );

			// Ends the whole process, so it has to come after the preference deletes and
			// stopService.
			System.exit( 0 );			
		}
	}
	
	@Override
	public void onDisabled(Context context) {
		commitSuicide( context );
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches to onUpdate, onDeleted and the other callbacks before the
		// checks below run.
		super.onReceive(context, intent);

		// With no widgets of either size left, any broadcast ends the process before its action is
		// examined.
		if( getAllWidgetCount(context) < 1 ) {
			System.exit( 0 );
		}
		
		String action = intent.getAction();
		if( action != null ) {
			if( action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
				NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// Availability is passed to the service as the boolean extra
				// "connectivityisavailable", together with the connectivity-change action.
				boolean connectivityisavailable = info.isAvailable();
				// Trigger the connectivity change action for service
				Intent sendIntent = new Intent(context, DigitalAppWidgetUpdateService.class);
				sendIntent.setAction(Constant.actionConnectivityChange);
				sendIntent.putExtra("connectivityisavailable", connectivityisavailable);
				context.startService(sendIntent);
			} else if( action.equals("android.intent.action.ALARM_CHANGED")) {
				updateAllAppWidgetView(context);
			}
		}
	}
	
	private void updateAllAppWidgetView( Context context ) {		
		Intent intent = new Intent(context, DigitalAppWidgetUpdateService.class);
		intent.setAction(Constant.actionUpdateAllWidgetView);
		context.startService(intent);
	}

	static int[] getLargeWidgetIDS(Context context) {

		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		mAppWidgetIDS = gm.getAppWidgetIds(LARGE_APPWIDGET);
		return mAppWidgetIDS;
	}
	
	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Queries AppWidgetManager for both providers on every call, so the count reflects the ids at
	 * that moment: 2 large + 1 small gives 3.
	 */
	static int getAllWidgetCount(Context context) {
		return getLargeWidgetIDS(context).length + DigitalAppWidgetProviderSmall.getSmallWidgetIDS(context).length;
	}
}
