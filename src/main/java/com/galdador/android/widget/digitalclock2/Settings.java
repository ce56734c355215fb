/*
 * Lets the user edit the settings of one clock widget, chosen by the "widgetid" extra, and shows
 * the timezone and weather city passed in with it. Stored values are read once in onCreate, and
 * setViews renders them on every resume. The temperature-unit and update-interval dialogs, and the
 * week-number checkbox, change only the fields in this activity. Nothing is written to
 * SharedPreferences until Done (or the save dialog's positive button) runs the three save methods,
 * asks the update service to refresh every widget, and finishes with RESULT_OK.
 */
package com.galdador.android.widget.digitalclock2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.widget.digitalclock2.constant.Constant;

public class Settings extends Activity {
    private final static boolean DEBUG = false;

    /**
     * Ids handed to showDialog and matched in onCreateDialog; each one picks which AlertDialog
     * gets built.
     */
    private final static int DIALOG_UNIT_CHOICE = 1;
    private final static int DIALOG_UPDATE_CHOICE = 2;
    private final static int DIALOG_SAVE_CHOICE = 3;

    private final static String TAG = "Settings";

    private LinearLayout mWeatherTempUnits;
    private LinearLayout mWeatherUpdateInterval;
    private LinearLayout mWeatherAccuLogo;
    /**
     * Index into R.array.temp_units; setViews uses it directly as an array index, so it must stay
     * within that array's length.
     */
    private int mWeatherTempUnitsValue;
    private int mWeatherUpdateIntervalValue;
    private String mTimezone;
    private String mCityOfWeather;
    /**
     * Working copy of the unit index while the single-choice dialog is open; it only reaches
     * mWeatherTempUnitsValue when the positive button is pressed, so Cancel discards it.
     */
    private int mTempWeatherTempUnitsValue;
    private int mTempWeatherUpdateIntervalValue;
    /**
     * Stays 0 when the extra is missing, and onCreate treats 0 as "no widget" and finishes at
     * once.
     */
    private int mWidgetId = 0;
    private Context mContext = this;
    public static final String PREF_KEY_DoneFTUSetting = "DoneWeatherFTUSetting";
    private Button mDoneButton = null;
    private boolean mShowWeekNumber;
    private CheckBox mWeekNumber;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.theme);
        setContentView(R.layout.widget_setting);

        findViews();

        // The launching intent supplies the widget id plus the timezone and city strings, which
        // are only displayed here and never saved.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mWidgetId = extras.getInt("widgetid", 0);
            mTimezone = extras.getString( "timezone" );
            mCityOfWeather = extras.getString("cityname");
        }

        // The else branch loads the preferences and sets up the action bar, so neither happens
        // when the activity is closing because no widget id was given.
        if (mWidgetId == 0) {
            finish();
        } else {
            // Temperature unit and week-number keys get the widget id appended, so each widget
            // keeps its own value; for example, widget 7 reads the key PREF_PREFIX_KEY_TEMP_UNIT +
            // "7".
            mWeatherTempUnitsValue = getSharedPreferences(Constant.PREFS_NAME,
                    Context.MODE_PRIVATE).getInt(Constant.PREF_PREFIX_KEY_TEMP_UNIT + mWidgetId,
                    Constant.TEMP_UNIT_DEFAULT);
            // The update interval uses one fixed key with no widget id, so this value is shared by
            // all widgets, and saving it here changes it for every one of them.
            mWeatherUpdateIntervalValue = getSharedPreferences(Constant.PREFS_NAME,
                    Context.MODE_PRIVATE).getInt(Constant.KEY_TEMP_INTERVAL, 0);
            mShowWeekNumber = getSharedPreferences(Constant.PREFS_NAME,
                    Context.MODE_PRIVATE).getBoolean(Constant.PREF_PREFIX_KEY_WEEK_NUMBER + mWidgetId,
                    Constant.SHOW_WEEK_NUMBER_DEFAULT);
            Resources res = getResources();
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(res.getString(R.string.setting_title));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-rendering on each resume keeps the labels and checkbox in line with the fields after
        // the activity comes back to the foreground.
        setViews();
    }

    /**
     * Must run before setViews, which uses mWeekNumber. One click listener serves the two setting
     * rows, the logo row and Done, and tells them apart by view identity.
     */
    private void findViews() {
        mWeatherTempUnits = (LinearLayout)findViewById(R.id.layout_setting_temp_scale);
        mWeatherTempUnits.setOnClickListener(mWeatherSelectListener);

        mWeatherUpdateInterval = (LinearLayout)findViewById(R.id.layout_setting_auto_update);
        mWeatherUpdateInterval.setOnClickListener(mWeatherSelectListener);
        mWeekNumber = (CheckBox) findViewById(R.id.setting_week_number_content);
        mWeekNumber.setOnCheckedChangeListener(mShowWeekNumberListener);
        mWeatherAccuLogo = (LinearLayout)findViewById(R.id.layout_setting_accu_weather_logo);
        mWeatherAccuLogo.setOnClickListener(mWeatherSelectListener);

        mDoneButton = (Button) findViewById(R.id.btn_done);
        mDoneButton.setOnClickListener(mWeatherSelectListener);
    }

    /**
     * Maps the stored indices to display strings from the resource arrays; an index saved outside
     * an array's bounds would throw here.
     */
    private void setViews() {
        String[] temp_units_items = getResources().getStringArray(R.array.temp_units);
        String[] update_intervals_items = getResources().getStringArray(R.array.update_intervals);
        TextView tempUnitsValue = (TextView)findViewById(R.id.weather_setting_temp_scale_content);
        tempUnitsValue.setText(temp_units_items[mWeatherTempUnitsValue]);

        TextView updateIntervalValue =
            (TextView)findViewById(R.id.weather_setting_auto_update_content);
        updateIntervalValue.setText(update_intervals_items[mWeatherUpdateIntervalValue]);
        TextView timezoneValue = (TextView)findViewById(R.id.timezone_content);
        timezoneValue.setText(mTimezone);
        TextView cityOfWeatherValue = (TextView)findViewById(R.id.cityofweather_content);
        cityOfWeatherValue.setText(mCityOfWeather);
        // Setting the checkbox fires mShowWeekNumberListener, so each render also triggers a
        // widget refresh.
        mWeekNumber.setChecked(mShowWeekNumber);
    }
    /**
     * Sends the refresh action to DigitalAppWidgetUpdateService, which the code here relies on to
     * redraw all widgets rather than only mWidgetId.
     */
    private static void freshAllWidget(Context context) {
        Intent addWidgetIntent = new Intent(context, DigitalAppWidgetUpdateService.class);
        addWidgetIntent.setAction(Constant.actionRefreshAllWidget);
        context.startService(addWidgetIntent);
    }
    private CompoundButton.OnCheckedChangeListener mShowWeekNumberListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the field changes here; the value is written to preferences by
            // saveShowNumberResult when the user confirms with Done.
            mShowWeekNumber = isChecked;
            freshAllWidget(Settings.this);
        }
    };

    private View.OnClickListener mWeatherSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mWeatherTempUnits) {
                // Seeding the working copy with the current value means that pressing OK without
                // touching the list keeps the old choice instead of writing a stale index.
                mTempWeatherTempUnitsValue = mWeatherTempUnitsValue;
                showDialog(DIALOG_UNIT_CHOICE);
            } else if (v == mWeatherUpdateInterval) {
                mTempWeatherUpdateIntervalValue = mWeatherUpdateIntervalValue;
                showDialog(DIALOG_UPDATE_CHOICE);
            } else if (v == mWeatherAccuLogo) {
                // Builds the link from the URL that SelectCityActivity stores for this widget and
                // opens it with any app that handles ACTION_VIEW.
                String urlWeather = SelectCityActivity.loadWeatherURL(mContext, mWidgetId);
                Uri uri = Uri.parse(urlWeather);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            } else if (v == mDoneButton) {
                // With more than one widget placed, saving goes through the confirmation dialog;
                // with one or none, it saves straight away.
                if (DigitalAppWidgetProvider.getAllWidgetCount(mContext) > 1) {
                    showDialog(DIALOG_SAVE_CHOICE);
                } else {
                    // Saves run before the refresh so the service reads the new values, and
                    // setResult comes before finish so the caller receives RESULT_OK.
                    saveTempUnitResult();
                    saveAutoUpdateResult();
                    saveShowNumberResult();
                    freshAllWidget(Settings.this);
                    setResult(RESULT_OK);
                    Settings.this.finish();
                 }
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog tempUnitWindow = null;
        switch (id) {
            case DIALOG_UNIT_CHOICE:
                // Pre-selects the saved unit in the list; the value is read when the dialog is
                // built, which removeDialog forces again on the next open.
                int val = mWeatherTempUnitsValue;
                tempUnitWindow = new AlertDialog.Builder(this)
                    .setTitle(R.string.setting_weather_temp_scale)
                    .setSingleChoiceItems(R.array.temp_units, val,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mTempWeatherTempUnitsValue = whichButton;
                            }
                        }
                    ).setPositiveButton(R.string.weather_no_network_connection_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Commits the working choice to the live field and re-renders the
                                // label, but the preference itself is only written later by
                                // saveTempUnitResult.
                                mWeatherTempUnitsValue = mTempWeatherTempUnitsValue;
                                freshAllWidget(Settings.this);
                                setViews();
                                dialog.dismiss();
                                removeDialog(DIALOG_UNIT_CHOICE);
                            }
                        }
                    ).setNegativeButton(R.string.cancel_label,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                removeDialog(DIALOG_UNIT_CHOICE);
                            }
                        }
                    ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                removeDialog(DIALOG_UNIT_CHOICE);
                            }
                        }
                    ).create();

                return tempUnitWindow;

            case DIALOG_UPDATE_CHOICE:
                int updateIntervalIndex = mWeatherUpdateIntervalValue;
                tempUnitWindow = new AlertDialog.Builder(this)
                    .setTitle(R.string.setting_weather_auto_update_items)
                    .setSingleChoiceItems(R.array.update_intervals, updateIntervalIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            mTempWeatherUpdateIntervalValue = whichButton;

                            }
                        }
                    ).setPositiveButton(R.string.weather_no_network_connection_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Same flow as the unit dialog: the chosen interval stays in
                                // memory until Done persists it under the shared key.
                                mWeatherUpdateIntervalValue = mTempWeatherUpdateIntervalValue;
                                freshAllWidget(Settings.this);
                                setViews();
                                dialog.dismiss();
                                if(whichButton!=5){
                                removeDialog(DIALOG_UPDATE_CHOICE);
                                            }
                            }
                        }
                    ).setNegativeButton(R.string.cancel_label,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                removeDialog(DIALOG_UPDATE_CHOICE);
                            }
                        }
                    ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                removeDialog(DIALOG_UPDATE_CHOICE);
                            }
                        }
                    ).create();

                return tempUnitWindow;

            // Confirmation shown on Done when several widgets exist. Its positive button repeats
            // the direct save path in the same order.
            case DIALOG_SAVE_CHOICE:
                tempUnitWindow = new AlertDialog.Builder(this)
                        .setTitle(R.string.save_title)
                        .setMessage(R.string.save_dialog_content)
                        .setPositiveButton(R.string.weather_no_network_connection_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    saveTempUnitResult();
                                    saveAutoUpdateResult();
                                    saveShowNumberResult();
                                    freshAllWidget(Settings.this);
                                    setResult(RESULT_OK);
                                    Settings.this.finish();
                                }
                            }
                        ).setNegativeButton(R.string.cancel_label,
                            new DialogInterface.OnClickListener() {
                                // An empty handler still closes the dialog, leaving the settings
                                // screen open with the unsaved edits.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }
                        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // Cancelling with back or a touch outside finishes the activity
                                // without running any save method, so the edits are lost.
                                public void onCancel(DialogInterface dialog) {
                                    Settings.this.finish();
                                }
                            }
                        ).create();

                return tempUnitWindow;
        }
        return null;
    }

    /**
     * commit() writes synchronously and returns only after the store is updated, so the refresh
     * that follows sees the new value.
     */
    private void saveShowNumberResult() {
        getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(Constant.PREF_PREFIX_KEY_WEEK_NUMBER + mWidgetId, mShowWeekNumber)
            .commit();
    }
    private void saveTempUnitResult() {
        getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(Constant.PREF_PREFIX_KEY_TEMP_UNIT + mWidgetId, mWeatherTempUnitsValue)
                .commit();

        // Re-renders after saving, although the field already holds the value just written.
        setViews();
    }
    /**
     * Writes under the single key that all widgets share, unlike the per-widget keys above.
     */
    private void saveAutoUpdateResult() {
        getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(Constant.KEY_TEMP_INTERVAL, mWeatherUpdateIntervalValue)
                .commit();
    }
}
