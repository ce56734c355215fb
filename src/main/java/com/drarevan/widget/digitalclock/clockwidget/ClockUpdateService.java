/*
 * Long-running started service that keeps widgets current by registering a runtime receiver for
 * minute ticks, clock, timezone and configuration changes, screen on and off, and alarm changes.
 * The receiver is registered in onCreate and unregistered in onDestroy. Every redraw goes through
 * the ClockWeatherWidgetInfo singleton. Screen state is written to SysInfoProvider.SCREEN_ON,
 * which the widget provider reads to defer weather updates while the screen is off.
 */
package com.drarevan.widget.digitalclock.clockwidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;

import com.galdador.android.widget.digitalclock2.clockwidget.ClockWeatherWidgetInfo;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.net.JudgeNetwork;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;

import java.util.Calendar;

public class ClockUpdateService extends Service {
	private static ClockWeatherWidgetInfo info = ClockWeatherWidgetInfo.getInstance();
	/**
	 * The alarm-change action has no Intent constant, so its action string is declared here.
	 */
	private static final String ALARM_CHANGED = "android.intent.action.ALARM_CHANGED"; 
	private static JudgeNetwork networkStatus = JudgeNetwork.getInstance();
	/**
	 * UNDEFINED makes the first configuration change that carries a real orientation trigger a
	 * refresh.
	 */
	private int preOrientation = Configuration.ORIENTATION_UNDEFINED;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The country code is cached at creation and refreshed only on a timezone change.
		SysInfoProvider.CURRENT_COUNTRY_CODE = SysInfoProvider.getLocalCountryCode();
		registerActionFilter();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mIntentReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LLog.log("onStartCommand Received start id " + startId + ": " + intent);
		// START_STICKY has the system recreate the service after it is killed, in which case the
		// logged intent may be null.
		return START_STICKY;
	}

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

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LLog.log("in service get action:" + action);
			if (Intent.ACTION_TIME_CHANGED.equals(action)) {
				info.updateAll(context);
			} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				SysInfoProvider.CURRENT_COUNTRY_CODE = SysInfoProvider.getLocalCountryCode();
				info.updateAll(context);
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				// The tick arrives once a minute; the current Calendar is passed so all widgets
				// draw the same time.
				Calendar cal = Calendar.getInstance();
				info.updateAll(context,cal);
			}else if (ALARM_CHANGED.equals(action)) {
				info.updateAlarmIcon(context);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				ClockPreference cp = ClockPreference.getInstance();
				// The state is kept both in preferences and in the static flag that the provider
				// checks.
				cp.putPreferenceBoolean(context, "SCREEN_STATE", false);
				SysInfoProvider.SCREEN_ON =false;
			} else if(Intent.ACTION_SCREEN_ON.equals(action)){
				ClockPreference cp = ClockPreference.getInstance();
				cp.putPreferenceBoolean(context, "SCREEN_STATE", true);
				SysInfoProvider.SCREEN_ON =true;
				// Deferred widgets are flushed only when the network is available; otherwise they
				// stay queued until a later screen-on.
				boolean netAvailable = networkStatus.checkNetwork(context);
				if(netAvailable == true){
					info.updateAllPedding(context);
				}
			}else if(Intent.ACTION_CONFIGURATION_CHANGED.equals(action)){
				// Configuration broadcasts also cover changes other than rotation, so widgets are
				// redrawn only when the orientation actually differs.
				int currentOrientation = getResources().getConfiguration().orientation;
				if(preOrientation != currentOrientation){
					preOrientation = currentOrientation;
					Calendar cal = Calendar.getInstance();
					info.updateAll(context,cal);
				}
				
			}
		}
	};
}
