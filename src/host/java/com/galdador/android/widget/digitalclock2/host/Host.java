package com.galdador.android.widget.digitalclock2.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galdador.android.widget.digitalclock2.clockwidget.ClockWeatherWidgetInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The app's host in Robolectric, shared by the tests and the start: it stands for the Android
 * system and the home screen (HostApplication sets up the device and its other apps). It binds
 * widgets and runs their configure activities, delivers started services, started activities and
 * their results, and shows what a widget draws.
 */
public class Host {

	/**
	 * Namespace of the android: attributes read from the appwidget-provider XML.
	 */
	private static final String NS = "http://schemas.android.com/apk/res/android";

	public final Application app = RuntimeEnvironment.getApplication();
	public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	/** The activities of the front task, the top one last. */
	private final LinkedList<Running> mTask = new LinkedList<Running>();
	/**
	 * One running instance per service class, keyed by class name, as Android keeps one per
	 * service.
	 */
	private final Map<String, ServiceController<? extends Service>> mServices =
			new HashMap<String, ServiceController<? extends Service>>();
	/** Configure activities of widgets not placed yet, by widget id. */
	private final Map<Integer, Activity> mConfiguring = new HashMap<Integer, Activity>();
	/** The result each configure activity ended with, by widget id. */
	public final Map<Integer, Integer> configureResults = new HashMap<Integer, Integer>();
	/** Activities started that belong to other apps (browser, settings, calendar). */
	public final List<Intent> external = new ArrayList<Intent>();
	/**
	 * Widget ids start at 1 because 0 is AppWidgetManager.INVALID_APPWIDGET_ID.
	 */
	private int mNextWidgetId = 1;
	/**
	 * Start ids keep rising across all services and are never reused.
	 */
	private int mNextStartId = 1;

	/**
	 * An activity in the task. Its caller gets the result through onActivityResult; the caller is
	 * null when the activity was started without a request code.
	 */
	private static class Running {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final int requestCode;

		Running(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	public Host() {
		// A set-up device with no alarm set, with network location on; the app's location
		// permission is granted at install for its target SDK.
		android.provider.Settings.Global.putInt(app.getContentResolver(),
				android.provider.Settings.Global.DEVICE_PROVISIONED, 1);
		android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED, "");
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// The app's process starts in the zone the device has now.
		ReflectionHelpers.setStaticField(ClockWeatherWidgetInfo.class, "defTz", TimeZone.getDefault());
	}

	/**
	 * Turns the device's network on or off: what the connectivity service reports and whether the
	 * weather feed can be reached.
	 */
	public void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info is how the connectivity service reports that there is no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		HostApplication.reachFeed(connected);
	}

	/**
	 * Binds a new widget of the provider as the home screen does: APPWIDGET_ENABLED for the
	 * provider's first widget, then its configure activity, or APPWIDGET_UPDATE without one.
	 */
	public int placeWidget(Class<? extends AppWidgetProvider> provider) {
		int id = mNextWidgetId++;
		ComponentName component = new ComponentName(app, provider);
		AppWidgetProviderInfo info = providerInfo(component);
		// This must be read before addBoundWidget, or the new widget would be counted and
		// APPWIDGET_ENABLED would never be sent.
		boolean first = widgets.getAppWidgetIds(component).length == 0;
		shadowOf(widgets).addBoundWidget(id, info);
		if (first) {
			send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
		}
		if (info.configure != null) {
			Activity configure = launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
					.setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), null, -1);
			mConfiguring.put(id, configure);
		} else {
			send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		}
		drain();
		return id;
	}

	/** Removes a widget as the home screen does: APPWIDGET_DELETED, and APPWIDGET_DISABLED after the last one. */
	public void deleteWidget(int id) {
		// The provider is read before the widget is removed, because getAppWidgetInfo gives null
		// afterwards. The id must be bound.
		ComponentName component = widgets.getAppWidgetInfo(id).provider;
		// Removing the id from the shadow's map first means getAppWidgetIds no longer counts it
		// when the DISABLED check below runs.
		ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(widgets), "widgetInfos").remove(id);
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(component)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		if (widgets.getAppWidgetIds(component).length == 0) {
			send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(component));
		}
		drain();
	}

	private AppWidgetProviderInfo providerInfo(ComponentName component) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = component;
		try {
			ActivityInfo receiver = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
			XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt("android.appwidget.provider"));
			// Skips to the root element, whose attributes describe the provider.
			while (xml.next() != XmlPullParser.START_TAG) {
			}
			// 0 when the XML sets no initialLayout.
			info.initialLayout = xml.getAttributeResourceValue(NS, "initialLayout", 0);
			String configure = xml.getAttributeValue(NS, "configure");
			if (configure != null) {
				// The attribute is used as a full class name within the app's package.
				info.configure = new ComponentName(app.getPackageName(), configure);
			}
		} catch (Exception e) {
			// Any failure here ends up as this exception, such as a receiver without meta-data or
			// an unreadable resource.
			throw new IllegalStateException("no appwidget-provider for " + component, e);
		}
		return info;
	}

	public void send(Intent broadcast) {
		app.sendBroadcast(broadcast);
		drain();
	}

	/** The activity on top of the front task, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T top() {
		return mTask.isEmpty() ? null : (T) mTask.getLast().controller.get();
	}

	/**
	 * Runs the system until nothing is left to do: the main looper, started and stopped services,
	 * started activities, finished activities and their results, finished configure activities.
	 */
	public void drain() {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			// The non-short-circuit | runs all three steps every round. The loop ends only after a
			// round in which the idle looper left none of them anything to do.
			busy = deliverServices() | deliverActivities() | finishActivities();
		}
	}

	/** Drains until the condition holds, while the app's threads work; false on timeout. */
	public boolean await(BooleanSupplier condition, long timeoutMillis) {
		// The deadline uses wall time, not Robolectric's clock, because the app's threads run in
		// real time.
		long end = System.currentTimeMillis() + timeoutMillis;
		drain();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// Polls every 20 ms while the app's threads work.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt counts as a timeout.
				return false;
			}
			drain();
		}
		return true;
	}

	/** Drains until no thread of the app's own classes is alive; false on timeout. */
	public boolean settle(long timeoutMillis) {
		// Only matches threads whose own class is in the app's package, meaning Thread subclasses
		// the app declares. A plain Thread running app code does not match.
		return await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(app.getPackageName())), timeoutMillis);
	}

	private boolean deliverServices() {
		boolean busy = false;
		// Stops first: an app that restarts a service stops it, then starts it.
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
			busy = true;
			// Stopping a service that is not running only counts as work done.
			ServiceController<? extends Service> service = mServices.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			busy = true;
			// The service is created on its first start; each start, including later ones, gets
			// onStartCommand with a new start id.
			ServiceController<? extends Service> service = mServices.get(intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(serviceClass(intent), intent).create();
				mServices.put(intent.getComponent().getClassName(), service);
			}
			service.withIntent(intent).startCommand(0, mNextStartId++);
		}
		return busy;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean deliverActivities() {
		// The started activities of all contexts stand in one list, the latest last.
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		LinkedList<ShadowActivity.IntentForResult> started = new LinkedList<ShadowActivity.IntentForResult>();
		for (ShadowActivity.IntentForResult next; (next = ReflectionHelpers.callInstanceMethod(instrumentation,
				"getNextStartedActivityForResult")) != null;) {
			// The next started activity comes out newest first; adding each to the front puts them
			// back in the order they were started.
			started.addFirst(next);
		}
		// Every start in this round is treated as coming from the activity that was on top before
		// any of them launched.
		Activity caller = top();
		for (ShadowActivity.IntentForResult start : started) {
			// A negative request code means plain startActivity, so no result is delivered.
			launch(start.intent, start.requestCode >= 0 ? caller : null, start.requestCode);
		}
		return !started.isEmpty();
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent, Activity caller, int requestCode) {
		ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
		// An explicit component wins over resolution. If neither names a class loadable here (a
		// null name also throws), the intent goes to external and nothing launches.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: resolved != null ? resolved.activityInfo.name : null;
		Class<? extends Activity> activity;
		try {
			activity = (Class<? extends Activity>) Class.forName(name);
		} catch (Exception e) {
			external.add(intent);
			return null;
		}
		Activity below = top();
		if (below != null) {
			// Same order as Android: the old top pauses, the new one runs create to resume, and
			// only then does the old one stop.
			mTask.getLast().controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
		mTask.add(new Running(controller, caller, requestCode));
		if (below != null) {
			mTask.get(mTask.size() - 2).controller.stop();
		}
		return controller.get();
	}

	private boolean finishActivities() {
		boolean busy = false;
		// Pops every finishing activity off the top, possibly several in one call.
		while (!mTask.isEmpty() && mTask.getLast().controller.get().isFinishing()) {
			busy = true;
			Running done = mTask.removeLast();
			Activity activity = done.controller.get();
			done.controller.pause();
			// As Android does: the activity below starts again, gets the result, then resumes.
			Running below = mTask.isEmpty() || top().isFinishing() ? null : mTask.getLast();
			if (below != null) {
				below.controller.restart();
			}
			if (done.caller != null && !done.caller.isFinishing()) {
				shadowOf(done.caller).callOnActivityResult(done.requestCode, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			// The caller's onActivityResult may finish it, as ZoneList does; it is then left
			// paused and is not resumed.
			if (below != null && !top().isFinishing()) {
				below.controller.resume();
			}
			// Stopped and destroyed only after the one below has resumed, as Android orders it.
			done.controller.stop().destroy();
			placeConfigured(activity);
		}
		return busy;
	}

	/** A finished configure activity places its widget on RESULT_OK and removes it otherwise. */
	private void placeConfigured(Activity activity) {
		for (Map.Entry<Integer, Activity> configuring : mConfiguring.entrySet()) {
			if (configuring.getValue() == activity) {
				// Removing during iteration is only safe because the method returns right after.
				mConfiguring.remove(configuring.getKey());
				// Recorded for every result code, not only RESULT_OK.
				configureResults.put(configuring.getKey(), shadowOf(activity).getResultCode());
				// The app may already have removed the widget itself; only a still-bound widget is
				// deleted here.
				if (shadowOf(activity).getResultCode() != Activity.RESULT_OK
						&& widgets.getAppWidgetInfo(configuring.getKey()) != null) {
					deleteWidget(configuring.getKey());
				}
				return;
			}
		}
	}

	/** Closes the activity on top, as the back key does. */
	public void finishTop() {
		// Needs an activity on top; otherwise this throws a NullPointerException.
		top().finish();
		drain();
	}

	/** The running instance of a service, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> service) {
		ServiceController<? extends Service> running = mServices.get(service.getName());
		return running == null ? null : (T) running.get();
	}

	/** Clicks a view of an activity and lets the system run. */
	public void click(View view) {
		view.performClick();
		drain();
	}

	/** Clicks the first row of the list that shows the text, alone or before a comma, ignoring case. */
	public void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds each row fresh from the adapter.
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				drain();
				return;
			}
		}
		// Start relies on this exception to fall back when a city is not among the recent ones.
		throw new IllegalArgumentException(text + " is not listed");
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			String shown = ((TextView) view).getText().toString().toLowerCase();
			// For example, "paris" matches both "Paris" and "Paris, France". Case is folded in the
			// default locale.
			return shown.equals(text.toLowerCase()) || shown.startsWith(text.toLowerCase() + ",");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The view a widget shows now: its last RemoteViews applied afresh, as a home screen draws it,
	 * so that an update the app's threads are sending meanwhile does not show half done.
	 */
	public View view(int id) {
		// widgetInfos holds the shadow's widgets by id. The widget must have received at least one
		// update, or lastRemoteViews is null.
		Object widget = ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(widgets), "widgetInfos").get(id);
		RemoteViews last = ReflectionHelpers.getField(widget, "lastRemoteViews");
		// A fresh host view on each call, so the returned view never follows later updates.
		return last.apply(app, new AppWidgetHostView(app));
	}

	/** What a widget shows: each visible text view and image view by id, images by drawable name. */
	public String describe(int id) {
		StringBuilder out = new StringBuilder();
		describe(view(id), out, null);
		return out.toString();
	}

	private void describe(View view, StringBuilder out, String parent) {
		// Views that are GONE or INVISIBLE are skipped, together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without a positive id get no name of their own.
		String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : null;
		// A layer or line filled with addView shows under the name of the view that holds it.
		if (("display_image".equals(name) || "lbl_display_text".equals(name)) && parent != null) {
			name = parent;
		}
		if (name != null && view instanceof TextView) {
			out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
		} else if (name != null && view instanceof ImageView) {
			out.append(name).append(": ").append(drawableName((ImageView) view)).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Unnamed views pass on their nearest named ancestor's name.
				describe(((ViewGroup) view).getChildAt(i), out, name != null ? name : parent);
			}
		}
	}

	/** The name of the drawable resource an image view shows. */
	public String drawableName(ImageView view) {
		// mResource is only set by setImageResource. For other drawables the shadow's creation
		// resource id is used; "none" is returned when neither is known.
		int res = ReflectionHelpers.getField(view, "mResource");
		if (res == 0 && view.getDrawable() != null) {
			res = shadowOf(view.getDrawable()).getCreatedFromResId();
		}
		return res > 0 ? app.getResources().getResourceEntryName(res) : "none";
	}

	/** The text a text view of a widget shows. */
	public String text(int widgetId, int viewId) {
		return ((TextView) find(widgetId, viewId)).getText().toString();
	}

	/** The name of the drawable an image view of a widget shows. */
	public String image(int widgetId, int viewId) {
		return drawableName((ImageView) find(widgetId, viewId));
	}

	/** The view of a widget with that id. */
	@SuppressWarnings("unchecked")
	public <T extends View> T find(int widgetId, int viewId) {
		// Null when the widget's view has no view with that id.
		return (T) view(widgetId).findViewById(viewId);
	}
}
