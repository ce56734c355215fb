/*
 * Keeps the clock widgets current by holding a runtime-registered broadcast receiver for as long
 * as the service lives. onCreate reads the country code into SysInfoProvider and registers the
 * receiver, and onDestroy unregisters it, so the two must stay paired. Each broadcast is
 * dispatched by action to the shared ClockWeatherWidgetInfo and ServiceCheck singletons, which
 * redraw widgets, re-arm the alarm or run pending updates. The screen state and the last handled
 * action are left in static fields of other classes.
 */
package com.galdador.android.widget.digitalclock2.clockwidget;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.galdador.android.widget.digitalclock2.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.net.JudgeNetwork;
import com.galdador.android.widget.digitalclock2.utils.ServiceCheck;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;

import java.util.Calendar;

public class ClockUpdateService extends Service {

	/**
	 * Nothing binds to this service; it is only started, so onBind returns null.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static ClockWeatherWidgetInfo info = ClockWeatherWidgetInfo
			.getInstance();
	private static JudgeNetwork networkStatus = JudgeNetwork.getInstance();

	public void onCreate() {
		super.onCreate();
		SysInfoProvider.CURRENT_COUNTRY_CODE = SysInfoProvider
				.getLocalCountryCode();
		LLog.record("ClockUpdateService::onCreate", "onCtreate and register all the intents");
		registerActionFilter();
	}

	public void onDestroy() {
		LLog.record("ClockUpdateService::onDestroy", "onDestroy and unregister all the intnets");
		unregisterReceiver(mIntentReceiver);
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
	 * again and registers the receiver again.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		LLog.log("onStartCommand Received start id " + startId + ": " + intent);
		return START_STICKY;
	}

	/**
	 * The receiver is registered in code because ACTION_TIME_TICK, sent once a minute, reaches
	 * only receivers registered at runtime.
	 */
	private void registerActionFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ALARM_CHANGED);
		registerReceiver(mIntentReceiver, filter);
	}

	private static final String ALARM_CHANGED = "android.intent.action.ALARM_CHANGED";
	/**
	 * The last orientation seen; it starts undefined, so the first configuration change always
	 * counts as a rotation and redraws.
	 */
	private int preOrientation = Configuration.ORIENTATION_UNDEFINED;
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every action except the per-minute tick logs free memory and network state.
			if (!Intent.ACTION_TIME_TICK.equals(action)) {
				LLog.log("in service get action:" + action);
				// TODO: only for debug
				
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				// Bytes to megabytes, as 1048576 is 1024 * 1024.
				long availableMegs = mi.availMem / 1048576L;
				LLog.record("ClockUpdateService::onReceive", "availableMegs: " + availableMegs);

				LLog.record("ClockUpdateService::BroadcastReceiver::onReceive", "action: " + action);
				
				/*
				 * for debug
				 */
				ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo connInfo = conn.getActiveNetworkInfo();
				LLog.record("ClockUpdateService::BroadcastReceiver::onReceive", "is connect to network: " + 
											networkStatus.checkNetwork(context));
				LLog.record("ClockUpdateService::BroadcastReceiver::onReceive", connInfo == null ? "connect Info is null(no Internet)" :  
											"connect type is: " + connInfo.getType());
			}
			if (Intent.ACTION_TIME_CHANGED.equals(action)) {
				// The alarm is removed and then set again so that it is re-armed after the clock
				// change.
				ServiceCheck.getInstance().removeAlarm(context);
				ServiceCheck.getInstance().setAlarm(context);
				DigitalAppWidgetProvider.actionType = action;
				info.updateAll(context);
			} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				ServiceCheck.getInstance().removeAlarm(context);
				ServiceCheck.getInstance().setAlarm(context);
				DigitalAppWidgetProvider.actionType = action;
				// The country code is otherwise read only in onCreate, so it is read again here,
				// before the redraw.
				SysInfoProvider.CURRENT_COUNTRY_CODE = SysInfoProvider
						.getLocalCountryCode();
				info.updateAll(context);
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				// The tick passes the current time to updateAll, while the time and zone branches
				// call the overload without a Calendar.
				info.updateAll(context, Calendar.getInstance());
			} else if (ALARM_CHANGED.equals(action)) {
				info.updateAlarmIcon(context);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// The flag is cleared here and set again only when ACTION_SCREEN_ON arrives.
				SysInfoProvider.SCREEN_ON = false;
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				ServiceCheck serviceCheck = ServiceCheck.getInstance();
                serviceCheck.removeAlarm(context);
                serviceCheck.setAlarm(context);
                
                // get current time
                Calendar cal = Calendar.getInstance();
                info.updateAll(context, cal);
                
                // The flag is set only after the redraw above.
                SysInfoProvider.SCREEN_ON = true;
                
                // Pending updates run only when the network check reports a connection; otherwise
                // nothing more is done for this broadcast.
                boolean isConnected = networkStatus.checkNetwork(context);
                if(isConnected){
                	info.updateAllPedding(context);
                }
			} else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
				DigitalAppWidgetProvider.actionType = action;
				// The service's own resources are read; only a change of orientation redraws, so
				// any other configuration change just records the action.
				int currentOrientation = getResources().getConfiguration().orientation;
				if (preOrientation != currentOrientation){
					preOrientation = currentOrientation;
					// get current time
					Calendar cal = Calendar.getInstance();
					info.updateAll(context, cal);
				}
			} 
		}
	};
}
