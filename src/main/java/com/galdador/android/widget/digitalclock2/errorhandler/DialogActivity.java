/*
 * Shows an alert dialog for a weather-update error chosen by an int code in the starting Intent,
 * using the codes and extra key defined in DialogActivityBuilder. Both the OK button and
 * cancelling set RESULT_OK and finish. The network and location errors add a button that opens the
 * matching system settings screen, and the service error has no such button.
 */
package com.galdador.android.widget.digitalclock2.errorhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.galdador.android.widget.digitalclock2.R;

public class DialogActivity extends Activity {

	private AlertDialog.Builder dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any finish that doesn't go through the dialog's OK or cancel handlers reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);// Set the result code to RESULT_CANCELED by default
	}

	private int getErrorType() {
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// With no extras the type is 1, and with extras but no error key the default is
		// NETWORK_ERROR, so both missing cases give the network error.
		int type = 1;
		if (bundle != null) {
			type = bundle.getInt(
					DialogActivityBuilder.EXTRA_ERROR_FROM,
					DialogActivityBuilder.NETWORK_ERROR);
		}
		return type;
	}

	/** setting the dialog according to the error type **/
	private void makeDialog(int ErrorType) {

		dialog.setPositiveButton(android.R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
	  	});
		
		// Any code other than NETWORK_ERROR or LOCATION_ERROR, including SERVICE_ERROR, gets the
		// service-unavailable text and a null action.
		if (DialogActivityBuilder.NETWORK_ERROR == ErrorType) {
			setInfo(dialog, R.string.weather_no_network_connection_title,
					R.string.weather_no_network_connection_message,
					Settings.ACTION_WIFI_SETTINGS);
		} else if (DialogActivityBuilder.LOCATION_ERROR == ErrorType) {
			setInfo(dialog, R.string.weather_no_location_provider_title,
					R.string.weather_no_location_provider_message,
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		} else {
			setInfo(dialog, R.string.weather_service_is_not_available_title,
					R.string.weather_service_is_not_available_message, null);
		}

		dialog.show();
	}

	/*** Dialog text setting ***/
	private void setInfo(AlertDialog.Builder dialog, int titleID, int contentID,
			final String action) {

		dialog.setTitle(titleID);
		dialog.setMessage(contentID);
		// The settings button is added only for a non-empty action. It starts an Intent with that
		// settings action and finishes this activity without changing the result, which stays
		// RESULT_CANCELED.
		if (action != null && !"".equals(action))
			dialog.setNegativeButton(R.string.weather_no_network_connection_settings,
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							final Intent intent = new Intent(action);
							startActivity(intent);
							finish();
						}
					});

	}
}
