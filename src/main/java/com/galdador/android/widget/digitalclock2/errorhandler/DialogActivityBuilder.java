/*
 * Checks whether a widget's weather update is blocked by missing internet or a disabled network
 * location provider, and reports the error as a status-bar notification that opens the matching
 * settings screen. hasError runs the checks and calls buildDialog with an error code. buildDialog
 * posts only when the stored screen state is on and the static DigitalAppWidgetProvider.actionType
 * holds one of four triggering actions, then resets that field to null. Both buildDialog and
 * clearNotification read the notification id from the "notification_id" preference, so
 * clearNotification cancels what buildDialog posted. DialogActivity also reads the code constants
 * and the extra key.
 */
package com.galdador.android.widget.digitalclock2.errorhandler;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.NotificationCompat;

import com.galdador.android.widget.digitalclock2.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.net.JudgeNetwork;
import com.galdador.android.widget.digitalclock2.net.WeatherInfoUpdater;

public class DialogActivityBuilder {
	/**
	 * Extra key whose int value, one of the three codes below, picks the error shown in
	 * DialogActivity.
	 */
	public final static String EXTRA_ERROR_FROM = "com.drarevan.extra.ERROR_FROM";
	public final static int SERVICE_ERROR = 0;
	public final static int NETWORK_ERROR = 1;
	public final static int LOCATION_ERROR = 2;
	
	public enum CheckType {
		NET_WORK,
		LOCATION_SERVICE,
		ALL
	}

	public static void clearNotification(Context c) {
		// Uses the same preference key as buildDialog, so it cancels the error notification posted
		// under that id; with no stored id it cancels id -1.
		int notifyId = ClockPreference.getInstance().getPreferenceInt(c, "notification_id", -1);
		LLog.record("oooooooooooooooooooooooooooooooooooooooooooo", 
				"nm: " + (DigitalAppWidgetProvider.getNotificationManager(c)==null?"null":"not null") + ", notificationID: " + notifyId);
		if (DigitalAppWidgetProvider.getNotificationManager(c) != null) {
			DigitalAppWidgetProvider.getNotificationManager(c).cancel(notifyId);
		}
	}
	
	public static void buildDialog(Context context, int errorType) {
		// The provider states are only logged here; the message choice depends only on errorType.
		final LocationManager mgtLocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LLog.record("DialogActivityBuilder", "errorType: " + errorType +
				"(0: Service error, 1: Network, 2: Location service)");

		LLog.record("DialogActivityBuilder", "GPS: "
				+ mgtLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		LLog.record("DialogActivityBuilder", "Network: "
				+ mgtLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		
		ClockPreference cp = ClockPreference.getInstance();
        Boolean isScreenOn = cp.getPreferenceBoolean(context, "SCREEN_STATE", true);

        // Nothing is posted if actionType is null or holds any other action, or if the stored
        // screen state is off; the screen state defaults to on when absent.
        if (isScreenOn && (DigitalAppWidgetProvider.actionType != null && 
	        	(DigitalAppWidgetProvider.actionType.equals("com.drarevan.weatherwidget.action.MANUAL_UPDATE_WEATHER") ||
	        	 DigitalAppWidgetProvider.actionType.equals(Intent.ACTION_TIME_CHANGED) ||
	        	 DigitalAppWidgetProvider.actionType.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
	        	 DigitalAppWidgetProvider.actionType.equals(Intent.ACTION_CONFIGURATION_CHANGED)))) {
	        
	        String message;
	        String title;
	        String action;
			if (errorType == DialogActivityBuilder.SERVICE_ERROR) {
				message = context.getResources().getString(
						R.string.weather_service_is_not_available_message);
				title = context.getResources().getString(
						R.string.weather_service_is_not_available_title);
				action = "";
			} else if (errorType == DialogActivityBuilder.NETWORK_ERROR) {
				message = context.getResources().getString(
						R.string.weather_no_network_connection_message);
				title = context.getResources().getString(
						R.string.weather_no_network_connection_title);
				action = android.provider.Settings.ACTION_WIFI_SETTINGS;
			} else {
				message = context.getResources().getString(
						R.string.weather_no_location_provider_message);
				title = context.getResources().getString(
						R.string.weather_no_location_provider_title);
				action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
			}		

			Intent resultIntent = new Intent(action);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent
			// and replaces its extras rather than creating a new one.
			PendingIntent p = PendingIntent.getActivity(context, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification noti;
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(R.drawable.ic_update_error)
			.setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			.setContentTitle(title).setContentIntent(p);
			noti = builder.build();
			
			// Posting under one fixed id replaces any earlier error notification instead of
			// stacking them. When no id is stored, the notification is still posted under -1 after
			// logging.
			final int notifyId = cp.getPreferenceInt(context, "notification_id", -1);
			if (notifyId == -1) {
				LLog.record("oooooooooooooooooooooooooooooooooooooooooooo",
						"notification id is not set yet");
			}
			DigitalAppWidgetProvider.getNotificationManager(context).notify(notifyId, noti);
			
			// Later calls post nothing until the widget provider sets actionType to a triggering
			// action again.
			DigitalAppWidgetProvider.actionType = null;
        }
	}
	
	public static boolean hasError(Context ctx, int appWidgetId, CheckType type) {
		boolean isError = false;
		
		JudgeNetwork jn = JudgeNetwork.getInstance();
        
        final boolean hasInternet = jn.checkNetwork(ctx);
        
		// With no internet, the network notification is posted and the method returns true; with
		// internet, isError stays false.
		if (CheckType.NET_WORK == type || CheckType.ALL == type) {
			if (hasInternet) {
				isError = false;
			} else {
				isError = true;
				DialogActivityBuilder.buildDialog(
						ctx, DialogActivityBuilder.NETWORK_ERROR);
			}
		}

		// the location service is only checked when there is no network error
		if (!isError && (CheckType.LOCATION_SERVICE == type || CheckType.ALL == type)) {
			ClockPreference mp = ClockPreference.getInstance();
			// Widgets with no stored city default to the dynamic location and so get the location
			// check; widgets with a fixed city skip it.
			String cityId = mp.getPreferenceString(ctx, appWidgetId,
					ClockPreference.DISPLAY_CITY_ID, WeatherInfoUpdater.DYNAMIC_LOCATION);
			if (WeatherInfoUpdater.isDynamicCityId(cityId)) { // current location
				final LocationManager mgtLocManager = (LocationManager) ctx
						.getSystemService(Context.LOCATION_SERVICE);
				// Only the network location provider is tested, so GPS being on does not prevent a
				// location error. For example, with type ALL, internet up, a dynamic city and the
				// network provider off, a LOCATION_ERROR notification is posted and the method
				// returns true.
				final boolean isNetworkEnabled = mgtLocManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if (!isNetworkEnabled) {
					isError = true;
					DialogActivityBuilder.buildDialog(
							ctx, DialogActivityBuilder.LOCATION_ERROR);
				} else {
					isError = false;
				}				
			}
		}

		return isError;
	}
}
