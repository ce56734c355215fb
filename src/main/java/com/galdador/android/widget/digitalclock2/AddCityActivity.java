/*
 * Lets the user search for a city to add to a home-screen widget, then returns the chosen city's
 * name, code and local-language name as the activity result. Each keystroke goes through the
 * adapter's filter into runQuery, which merges rows kept in the shared
 * SelectCityActivity.bufferCursorElements list with eight ranked provider queries into one
 * MergeCursor. The search button runs SearchCity on a worker thread, which fetches location XML
 * over HTTP and appends each hit to that shared list through addNewCity. addNewCity then signals
 * the preference URI, and the registered Observer re-runs runQuery so the new rows appear.
 * Progress UI is driven by mHandler messages, and empty-list labels are driven by MergedReceiver
 * broadcasts sent from runQuery and SearchCity.
 */
package com.galdador.android.widget.digitalclock2;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.StaleDataException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.android.widget.digitalclock2.constant.Cities;
import com.galdador.android.widget.digitalclock2.constant.Constant;
import com.galdador.android.widget.digitalclock2.debug.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The activity is its own item-click listener, text watcher, filter query provider and button
 * click listener, so the list, the edit field and both image buttons all call back into this one
 * object.
 */
public class AddCityActivity extends ListActivity // R.layout.add_city
        implements AdapterView.OnItemClickListener, TextWatcher,
        FilterQueryProvider, View.OnClickListener {

    private static final String TAG = "AddCityActivity";
    private static final boolean DEBUG = false;
    /**
     * Read timeout, in milliseconds, used by both XML requests: 60000 ms is one minute.
     */
    private static final int ONE_MIUNTES = 60000;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launch intent carries a "widgetid" extra, and onCreate
     * finishes at once in that case.
     */
    private int mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private String mCityName;
    private String mCityCode;
    private String mLocalLanguageCityName;
    /**
     * Holds the MergeCursor built by the latest non-empty runQuery, or the plain full-table
     * cursor. addNewCity walks it to skip duplicates, so it must reflect the rows currently on
     * screen.
     */
    private Cursor mCityCursor = null;
    /**
     * The nine sub-cursors behind the latest merged result, in rank order. It stays null until the
     * first non-empty query, and MergedReceiver ignores every broadcast while it is null.
     */
    private Cursor[] mCursors = null;
    private SimpleCursorAdapter mAdapter;
    /**
     * Column order matters: index 1 is cityname, used as the string conversion column, and
     * buffered search rows are stored as arrays in this same order {_id, cityname, citycode,
     * cityname_local}.
     */
    private static String[] sProjection = new String[] {
            "_id", "cityname",
            "citycode", "cityname_local"
    };
    /**
     * Paired with mLoader: searchCity replaces both together and stops the old runnable before
     * interrupting its thread.
     */
    private SearchCity mCitysearch = null;
    private Thread mLoader = null;
    private ImageButton mSearchButton = null;
    private ImageButton mClearButton = null;
    private EditText mEditText = null;
    private TextView tvEmpty = null;
    private String mTimezone;
    private LinearLayout mSearchLayout = null;
    private static final int MSG_SEARCH_STOP = 0;
    private static final int MSG_SEARCH_START = 1;
    private ProgressBar mStatusProgressBar = null;
    /**
     * Same object as mContext. getView uses this field to build the blank placeholder view.
     */
    final Context context = this;
    private MergedReceiver mMergedReceiver;
    private Observer mObserver = new Observer(new Handler());
    /**
     * Last text passed to the filter. onTextChanged compares against it so that re-setting the
     * same text does not launch a second query.
     */
    private String mLastQueryString = "";
    private final Context mContext = this;
    /**
     * Written as the _id of every row added from an internet search, so all such rows share the id
     * "-1" in bufferCursor.
     */
    private static final String BUFFER_CITY_FROM_INTERNET_SEARCH = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the preference URI with descendants before the widget-id check, which is
        // why onDestroy unregisters it unconditionally. addNewCity's notifyChange on this URI is
        // what refreshes the list.
        mContext.getContentResolver().registerContentObserver(
                Cities.City.PREFERENCE_CONTENT_URI, true, mObserver);

        setTheme(R.style.theme);

        // Portrait is locked, so the activity is not recreated on rotation while a search thread
        // holds a reference to it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.add_city);

        // Get the widget id and timezone from the launch intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the "widgetid" extra decides whether the activity stays open; "timezone" is
            // read alongside it.
            mWidgetId = extras.getInt("widgetid",
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            mTimezone = extras.getString("timezone", Constant.SYSTEM_TIME_ZONE_VALUE);
        }

        // If the API is called without a widget id, just finish.
        if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {

            final EditText et = (EditText) findViewById(R.id.CityNameEditText);
            et.addTextChangedListener(this);
            getListView().setOnItemClickListener(this);
            // The list stays hidden until the user types; onTextChanged shows it for non-empty
            // text and hides it again when the text is cleared.
            getListView().setVisibility(View.INVISIBLE);

            mEditText = et;
            if (mCityCursor != null) {
                mCityCursor.close();
            }
            // The initial cursor holds every row of the city table, unfiltered. It is replaced as
            // soon as the filter runs.
            mCityCursor = getContentResolver().query(Cities.City.CONTENT_URI, sProjection,
                    null, null, null);

            // Binds cityname_local to text1 and cityname to text2 of each row, and both are
            // highlighted by ColorfulCursorAdapter.setViewText.
            mAdapter = new ColorfulCursorAdapter(
                    this,
                    R.layout.weather_customized_simple_list_item_2,
                    mCityCursor,
                    new String[] { "cityname_local",
                            "cityname" },
                    new int[] { R.id.text1, R.id.text2 });
            // Column 1 of sProjection is cityname, so convertToString returns the English-side
            // name unless a converter is set.
            mAdapter.setStringConversionColumn(1);
            // Routes every getFilter().filter(...) call into runQuery below instead of the
            // adapter's default query.
            mAdapter.setFilterQueryProvider(this);

            setListAdapter(mAdapter);
            mSearchButton = (ImageButton) this.findViewById(R.id.searchButton);
            mClearButton = (ImageButton) this.findViewById(R.id.clearButton);

            mSearchButton.setOnClickListener(this);
            mClearButton.setOnClickListener(this);

            mSearchLayout = (LinearLayout) this.findViewById(R.id.searchLayout);

            mStatusProgressBar = (ProgressBar) this
                    .findViewById(R.id.StatusProgressBar);

            // The field gets focus first so the user can type immediately.
            et.requestFocus();

            Resources res = mContext.getResources();
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(res.getString(R.string.add_city));

            tvEmpty = (TextView) this.findViewById(R.id.empty);

            // Create a intentFilter to specify which Intent you interested
            mMergedReceiver = new MergedReceiver();
            IntentFilter ift = new IntentFilter();
            ift.addAction(MergedReceiver.ACTION_NAME);
            // Registered the receiver
            this.registerReceiver(mMergedReceiver, ift);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // MSG_SHOW_LOADING reposts itself every 100 ms. Removing it here stops that loop while the
        // activity is not visible.
        mHandler.removeMessages(MSG_SHOW_LOADING);
    }

    @Override
    protected void onDestroy() {
        // Closes the merged cursor and then each sub-cursor individually. The array may hold null
        // entries if a provider query returned null.
        if (mCityCursor != null) {
            mCityCursor.close();
        }
        if (mCursors != null) {
            for (Cursor cursor : mCursors) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Unregistered whether or not a widget id was given, matching the unconditional
        // registration in onCreate.
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        // The receiver is only registered when a widget id was given.
        if (mMergedReceiver != null) {
            this.unregisterReceiver(mMergedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Setting the text to itself fires onTextChanged. When the text is empty this always
        // re-runs the filter and resets the list and button state, and otherwise the
        // mLastQueryString check skips the query.
        mEditText.setText(mEditText.getText().toString());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter item is the adapter's cursor moved to this position. The three columns read
        // from it become the result extras "cityname", "citycode" and "locallanguagecityname".
        Cursor cursor = (Cursor) mAdapter.getItem(position);

        mCityName = cursor.getString(cursor
                .getColumnIndex("cityname"));
        mCityCode = cursor.getString(cursor
                .getColumnIndex("citycode"));
        mLocalLanguageCityName = cursor.getString(cursor
                .getColumnIndex("cityname_local"));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("cityname", mCityName);
        bundle.putString("citycode", mCityCode);
        bundle.putString("locallanguagecityname",
                mLocalLanguageCityName);
        intent.putExtras(bundle);
        // After this close and finish(), the caller receives RESULT_OK with the bundle built
        // above.
        cursor.close();
        setResult(RESULT_OK, intent);
        finish();
    }

	/*
     *  TextWatcher
	 */
    public void afterTextChanged(Editable s) {
    }

    /**
     * Only onTextChanged does any work; the other two TextWatcher callbacks are empty.
     */
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Synchronized on the activity, like runQuery, addNewCity and getView, so closing mCityCursor
     * here cannot interleave with those methods reading it.
     */
    public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters when the text differs from the last query, or whenever it is empty. For example,
        // typing "P" after "" filters, and re-setting "P" again does nothing, but re-setting ""
        // always filters.
        if (!mLastQueryString.equals(s.toString()) || (s.length() == 0)) {
            mLastQueryString = s.toString();
            if (mCityCursor != null) {
                mCityCursor.close();
            }
            // Filter runs runQuery on its own worker thread and hands the resulting cursor back to
            // the adapter later on the UI thread.
            mAdapter.getFilter().filter(s);
            // Empty text hides the list and the clear button and disables search. Any other text
            // shows all three.
            if (s.length() == 0) {
                getListView().setVisibility(View.INVISIBLE);
                mClearButton.setVisibility(View.GONE);
                mSearchButton.setEnabled(false);
            } else {
                getListView().setVisibility(View.VISIBLE);
                mClearButton.setVisibility(View.VISIBLE);
                mSearchButton.setEnabled(true);
            }
        }
    }

	/*
     * FilterQueryProvider
	 */
    public synchronized Cursor runQuery(CharSequence constraint) {
        // Builds one ranked result from nine sources: the buffered internet hits first, then pairs
        // of preference-table and city-table queries for four match tiers. The tiers are prefix,
        // then substring, then as-typed prefix, then as-typed substring, each tier excluding rows
        // an earlier tier already matched. It returns null for the empty string, the full table
        // for null, and otherwise a MergeCursor over the nine cursors when it has rows or null
        // when it has none.
        Cursor cursor = null;
        // A null constraint falls through to the unfiltered query at the end of the method. An
        // empty string skips both branches and leaves the result null.
        if (constraint != null) {
            if (!constraint.equals("")) {
                // cityname glob ? OR cityname_local glob ?
                final String glob1 = constraint.toString().toUpperCase() + "*";
                // For constraint "par", glob1 is "PAR*", a prefix match, and glob2 is "*PAR*", a
                // match anywhere. Both are compared against UPPER(column), so the match ignores
                // case for letters SQLite can upper-case.
                final String glob2 = "*" + constraint.toString().toUpperCase()
                        + "*";
                // Tier 1 on the city table: cityname or cityname_local starts with the upper-cased
                // constraint.
                StringBuilder whereClause1 = new StringBuilder();
                whereClause1.append("UPPER(");
                whereClause1.append("cityname");
                whereClause1.append(") GLOB ?");
                whereClause1.append(" OR ");
                whereClause1.append("UPPER(");
                whereClause1.append("cityname_local");
                whereClause1.append(") GLOB ?");

                String[] selectionArgs1 = { glob1, glob1 };

                // SELECT * FROM (cityname glob ? OR cityname_local glob ?) AND
                // isinpreloaddatabase = 0 ORDER BY cityname_local ASC ,
                // cityname ASC
                StringBuilder whereClause2 = new StringBuilder();
                // Tier 1 on the preference table, limited to rows whose isinpreloaddatabase is 0.
                whereClause2.append("(");
                whereClause2.append("UPPER(");
                whereClause2.append("cityname");
                whereClause2.append(") GLOB ?");
                whereClause2.append(" OR ");
                whereClause2.append("UPPER(");
                whereClause2.append("cityname_local");
                whereClause2.append(") GLOB ?");
                whereClause2.append(")");
                whereClause2.append(" AND ");
                whereClause2.append("isinpreloaddatabase");
                whereClause2.append(" = ? ");

                String[] selectionArgs2 = { glob1, glob1, "0" };

                // Tier 2 on the city table: the constraint appears inside a name but is not its
                // prefix. With "PAR", "NEPAL PARK" matches while "PARIS" is left to tier 1, so no
                // row appears in both tiers.
                StringBuilder whereClause3 = new StringBuilder();
                whereClause3.append("(");
                whereClause3.append("UPPER(");
                whereClause3.append("cityname");
                whereClause3.append(") GLOB ?");
                whereClause3.append(" AND NOT ");
                whereClause3.append("UPPER(");
                whereClause3.append("cityname");
                whereClause3.append(") GLOB ?");
                whereClause3.append(")");
                whereClause3.append(" OR ");
                whereClause3.append("(");
                whereClause3.append("UPPER(");
                whereClause3.append("cityname_local");
                whereClause3.append(") GLOB ?");
                whereClause3.append(" AND NOT ");
                whereClause3.append("UPPER(");
                whereClause3.append("cityname_local");
                whereClause3.append(") GLOB ?");
                whereClause3.append(")");

                String[] selectionArgs3 = { glob2, glob1, glob2, glob1 };

                // Tier 2 on the preference table: the same contains-but-not-prefix test, plus
                // isinpreloaddatabase = 0.
                StringBuilder whereClause4 = new StringBuilder();
                whereClause4.append("(");
                whereClause4.append("(");
                whereClause4.append("UPPER(");
                whereClause4.append("cityname");
                whereClause4.append(") GLOB ?");
                whereClause4.append(" AND NOT ");
                whereClause4.append("UPPER(");
                whereClause4.append("cityname");
                whereClause4.append(") GLOB ?");
                whereClause4.append(")");
                whereClause4.append(" OR ");
                whereClause4.append("(");
                whereClause4.append("UPPER(");
                whereClause4.append("cityname_local");
                whereClause4.append(") GLOB ?");
                whereClause4.append(" AND NOT ");
                whereClause4.append("UPPER(");
                whereClause4.append("cityname_local");
                whereClause4.append(") GLOB ?");
                whereClause4.append(")");
                whereClause4.append(")");
                whereClause4.append(" AND ");
                whereClause4.append("isinpreloaddatabase");
                whereClause4.append(" = ? ");

                String[] selectionArgs4 = { glob2, glob1, glob2, glob1, "0" };

                // Patterns built from the constraint as typed
                final String glob3 = constraint.toString() + "*";
                // glob3 and glob4 keep the constraint's original case. For "par" they are "par*"
                // and "*par*". When the constraint is already upper case they equal glob1 and
                // glob2, and the tier-3 and tier-4 clauses below then match nothing.
                final String glob4 = "*" + constraint.toString() + "*";

                // SELECT * FROM (cityname glob ? OR cityname_local glob ?) AND
                // NOT (cityname glob ? OR cityname_local glob ?) ORDER BY
                // cityname_local ASC , cityname ASC
                StringBuilder prefixWhereClause = new StringBuilder();
                // Tier 3 on the city table: the upper-cased name matches the as-typed prefix glob3
                // but not the upper-cased prefix glob1, so it adds only rows tier 1 missed.
                prefixWhereClause.append("(");
                prefixWhereClause.append("UPPER(");
                prefixWhereClause.append("cityname");
                prefixWhereClause.append(") GLOB ?");
                prefixWhereClause.append(" OR ");
                prefixWhereClause.append("UPPER(");
                prefixWhereClause.append("cityname_local");
                prefixWhereClause.append(") GLOB ?");
                prefixWhereClause.append(")");
                prefixWhereClause.append(" AND NOT ");
                prefixWhereClause.append("(");
                prefixWhereClause.append("UPPER(");
                prefixWhereClause.append("cityname");
                prefixWhereClause.append(") GLOB ?");
                prefixWhereClause.append(" OR ");
                prefixWhereClause.append("UPPER(");
                prefixWhereClause.append("cityname_local");
                prefixWhereClause.append(") GLOB ?");
                prefixWhereClause.append(")");

                String[] prefixSelectionArgs = { glob3, glob3, glob1, glob1 };

                // Tier 3 on the preference table: as-typed prefix with isinpreloaddatabase = 0,
                // minus the tier-1 preference rows.
                StringBuilder whereClause5 = new StringBuilder();
                whereClause5.append("(");
                whereClause5.append("(");
                whereClause5.append("UPPER(");
                whereClause5.append("cityname");
                whereClause5.append(") GLOB ?");
                whereClause5.append(" OR ");
                whereClause5.append("UPPER(");
                whereClause5.append("cityname_local");
                whereClause5.append(") GLOB ?");
                whereClause5.append(")");
                whereClause5.append(" AND ");
                whereClause5.append("isinpreloaddatabase");
                whereClause5.append(" = ? ");
                whereClause5.append(")");
                whereClause5.append(" AND NOT ");
                whereClause5.append("(");
                whereClause5.append("(");
                whereClause5.append("UPPER(");
                whereClause5.append("cityname");
                whereClause5.append(") GLOB ?");
                whereClause5.append(" OR ");
                whereClause5.append("UPPER(");
                whereClause5.append("cityname_local");
                whereClause5.append(") GLOB ?");
                whereClause5.append(")");
                whereClause5.append(" AND ");
                whereClause5.append("isinpreloaddatabase");
                whereClause5.append(" = ? ");
                whereClause5.append(")");

                String[] selectionArgs5 = { glob3, glob3, "0", glob1, glob1, "0" };

                // Tier 4 on the city table: as-typed contains-but-not-prefix, minus the rows
                // already selected by the upper-cased tier-2 test. The first four arguments feed
                // the first group and the last four feed the excluded group.
                StringBuilder whereClause6 = new StringBuilder();
                whereClause6.append("(");
                whereClause6.append("(");
                whereClause6.append("UPPER(");
                whereClause6.append("cityname");
                whereClause6.append(") GLOB ?");
                whereClause6.append(" AND NOT ");
                whereClause6.append("UPPER(");
                whereClause6.append("cityname");
                whereClause6.append(") GLOB ?");
                whereClause6.append(")");
                whereClause6.append(" OR ");
                whereClause6.append("(");
                whereClause6.append("UPPER(");
                whereClause6.append("cityname_local");
                whereClause6.append(") GLOB ?");
                whereClause6.append(" AND NOT ");
                whereClause6.append("UPPER(");
                whereClause6.append("cityname_local");
                whereClause6.append(") GLOB ?");
                whereClause6.append(")");
                whereClause6.append(")");
                whereClause6.append(" AND NOT ");
                whereClause6.append("(");
                whereClause6.append("(");
                whereClause6.append("UPPER(");
                whereClause6.append("cityname");
                whereClause6.append(") GLOB ?");
                whereClause6.append(" AND NOT ");
                whereClause6.append("UPPER(");
                whereClause6.append("cityname");
                whereClause6.append(") GLOB ?");
                whereClause6.append(")");
                whereClause6.append(" OR ");
                whereClause6.append("(");
                whereClause6.append("UPPER(");
                whereClause6.append("cityname_local");
                whereClause6.append(") GLOB ?");
                whereClause6.append(" AND NOT ");
                whereClause6.append("UPPER(");
                whereClause6.append("cityname_local");
                whereClause6.append(") GLOB ?");
                whereClause6.append(")");
                whereClause6.append(")");

                String[] selectionArgs6 = { glob4, glob3, glob4, glob3, glob2,
                        glob1, glob2, glob1 };

                // Tier 4 on the preference table: the city-table tier-4 test with
                // isinpreloaddatabase = 0 added to both the included and the excluded group,
                // giving ten arguments in total.
                StringBuilder whereClause7 = new StringBuilder();
                whereClause7.append("(");
                whereClause7.append("(");
                whereClause7.append("(");
                whereClause7.append("UPPER(");
                whereClause7.append("cityname");
                whereClause7.append(") GLOB ?");
                whereClause7.append(" AND NOT ");
                whereClause7.append("UPPER(");
                whereClause7.append("cityname");
                whereClause7.append(") GLOB ?");
                whereClause7.append(")");
                whereClause7.append(" OR ");
                whereClause7.append("(");
                whereClause7.append("UPPER(");
                whereClause7.append("cityname_local");
                whereClause7.append(") GLOB ?");
                whereClause7.append(" AND NOT ");
                whereClause7.append("UPPER(");
                whereClause7.append("cityname_local");
                whereClause7.append(") GLOB ?");
                whereClause7.append(")");
                whereClause7.append(")");
                whereClause7.append(" AND ");
                whereClause7.append("isinpreloaddatabase");
                whereClause7.append(" = ? ");
                whereClause7.append(")");
                whereClause7.append(" AND NOT ");
                whereClause7.append("(");
                whereClause7.append("(");
                whereClause7.append("(");
                whereClause7.append("UPPER(");
                whereClause7.append("cityname");
                whereClause7.append(") GLOB ?");
                whereClause7.append(" AND NOT ");
                whereClause7.append("UPPER(");
                whereClause7.append("cityname");
                whereClause7.append(") GLOB ?");
                whereClause7.append(")");
                whereClause7.append(" OR ");
                whereClause7.append("(");
                whereClause7.append("UPPER(");
                whereClause7.append("cityname_local");
                whereClause7.append(") GLOB ?");
                whereClause7.append(" AND NOT ");
                whereClause7.append("UPPER(");
                whereClause7.append("cityname_local");
                whereClause7.append(") GLOB ?");
                whereClause7.append(")");
                whereClause7.append(")");
                whereClause7.append(" AND ");
                whereClause7.append("isinpreloaddatabase");
                whereClause7.append(" = ? ");
                whereClause7.append(")");

                String[] selectionArgs7 = { glob4, glob3, glob4, glob3,
                        "0", glob2, glob1, glob2, glob1, "0" };

                // Slot order defines the display order: 0 is buffered internet rows, then the odd
                // slots are preference-table queries and the even slots 2 to 8 are city-table
                // queries for tiers 1 to 4.
                mCursors = new Cursor[9];
                // Collects the rows SearchCity appended through addNewCity. The rows are filtered
                // in memory because they exist only in the shared list, not in any provider.
                MatrixCursor bufferCursor = new MatrixCursor(sProjection);
                for (int i = 0; i < SelectCityActivity.bufferCursorElements
                        .size(); i++) {
                    // Indices 1 and 3 are cityname and cityname_local. This is a case-insensitive
                    // substring test, so "ar" keeps a buffered "Paris, Ile-de-France, France".
                    if (SelectCityActivity.bufferCursorElements.get(i)[1]
                            .toUpperCase().contains(
                                    constraint.toString().toUpperCase())
                            || SelectCityActivity.bufferCursorElements.get(i)[3]
                                    .toUpperCase().contains(
                                            constraint.toString().toUpperCase())) {
                        bufferCursor
                                .addRow(SelectCityActivity.bufferCursorElements
                                        .get(i));
                    }
                }
                mCursors[0] = bufferCursor;
                // Each tier queries the preference URI before the city URI. Every query sorts by
                // cityname_local and then cityname, so ordering is stable inside each slot.
                mCursors[1] = getContentResolver()
                        .query(Cities.City.PREFERENCE_CONTENT_URI,
                                sProjection,
                                whereClause2 == null ? null : whereClause2
                                        .toString(),
                                selectionArgs2,
                                "cityname_local ASC, cityname ASC");
                mCursors[2] = getContentResolver().query(Cities.City.CONTENT_URI,
                        sProjection, whereClause1 == null ? null : whereClause1.toString(),
                        selectionArgs1,
                        "cityname_local ASC, cityname ASC");
                mCursors[3] = getContentResolver()
                        .query(Cities.City.PREFERENCE_CONTENT_URI,
                                sProjection,
                                whereClause4 == null ? null : whereClause4
                                        .toString(),
                                selectionArgs4,
                                "cityname_local ASC, cityname ASC");
                mCursors[4] = getContentResolver().query(Cities.City.CONTENT_URI,
                        sProjection, whereClause3 == null ? null : whereClause3.toString(),
                        selectionArgs3,
                        "cityname_local ASC, cityname ASC");
                mCursors[5] = getContentResolver()
                        .query(Cities.City.PREFERENCE_CONTENT_URI,
                                sProjection,
                                whereClause5 == null ? null : whereClause5
                                        .toString(),
                                selectionArgs5,
                                "cityname_local ASC, cityname ASC");
                mCursors[6] = getContentResolver().query(Cities.City.CONTENT_URI,
                        sProjection, prefixWhereClause == null ? null : prefixWhereClause.toString(),
                        prefixSelectionArgs,
                        "cityname_local ASC, cityname ASC");
                mCursors[7] = getContentResolver()
                        .query(Cities.City.PREFERENCE_CONTENT_URI,
                                sProjection,
                                whereClause7 == null ? null : whereClause7
                                        .toString(),
                                selectionArgs7,
                                "cityname_local ASC, cityname ASC");
                mCursors[8] = getContentResolver().query(Cities.City.CONTENT_URI,
                        sProjection, whereClause6 == null ? null : whereClause6.toString(),
                        selectionArgs6,
                        "cityname_local ASC, cityname ASC");

                // Kept for addNewCity's duplicate scan. A second MergeCursor over the same nine
                // cursors is what the adapter receives.
                mCityCursor = new MergeCursor(mCursors);

                Intent intent = new Intent();
                intent.setAction(MergedReceiver.ACTION_NAME);
                // The broadcast lets MergedReceiver pick its label. isMerging true means rows
                // exist, and false lets it show the "no match" text when the list is empty.
                if (mCityCursor.getCount() != 0) {
                    intent.putExtra(MergedReceiver.EXTRA_IS_MERGING, true);
                    this.sendBroadcast(intent);
                    cursor = new MergeCursor(mCursors);
                } else {
                    // Tell the receiver is not merging cursor.
                    intent.putExtra(MergedReceiver.EXTRA_IS_MERGING, false);
                    this.sendBroadcast(intent);
                }
            }
        } else {
            L.d(TAG, "FilterQueryProvider method, runQuery(CharSequence constraint), return cityCursor");
            // Null constraint: both mCityCursor and the returned cursor become full-table queries,
            // opened separately so closing one does not close the other.
            mCityCursor = getContentResolver().query(Cities.City.CONTENT_URI, sProjection,
                    null, null, null);
            cursor = getContentResolver().query(Cities.City.CONTENT_URI, sProjection, null,
                    null, null);
        }
        return cursor;
    }

    /**
     * Re-runs mCityCursor's query in place. The call is only valid while that cursor is open.
     */
    void reflashData() {
        mCityCursor.requery();
    }

    /**
     * True when the city table has at least one row with this citycode. The cursor is closed on
     * both paths before returning.
     */
    boolean isExits(String citycode) {
        // Query for Cities city list
        boolean bResult = false;
        String whereClause = "citycode=?";
        Cursor cursor = getContentResolver().query(Cities.City.CONTENT_URI, sProjection,
                whereClause, new String[] { citycode }, null);
        if (cursor.getCount() == 0) {
            bResult = false;
            cursor.close();
        } else {
            bResult = true;
            cursor.close();
        }
        return bResult;
    }

    /**
     * Runs on the search thread. It scans mCityCursor for a row with the same name, code and local
     * name, and appends the city to the shared buffer only when none matches. A city already
     * shown, for example as a buffered row from an earlier search, is therefore not added twice.
     */
    synchronized void addNewCity(String _cityname, String _citycode,
            String _locallanguagecityname) {
        L.v(TAG, "cityname = %s, citycode = %s, cityname_local = %s",
                _cityname, _citycode, _locallanguagecityname);
        if (mCityCursor != null) {
            boolean containflag = false;
            // An empty or absent cursor skips the scan, so containflag stays false and the city is
            // buffered.
            if (mCityCursor.moveToFirst()) {
                do {
                    final String cityName = mCityCursor
                            .getString(mCityCursor
                                    .getColumnIndex("cityname"));
                    final String cityCode = mCityCursor
                            .getString(mCityCursor
                                    .getColumnIndex("citycode"));
                    final String localLanguageCityName = mCityCursor
                            .getString(mCityCursor
                                    .getColumnIndex("cityname_local"));
                    if (cityName.equals(_cityname)
                            && cityCode.equals(_citycode)
                            && localLanguageCityName
                                    .equals(_locallanguagecityname)) {
                        containflag = true;
                    }
                } while (mCityCursor.moveToNext());
            }
            if (containflag == false) {
                // Buffered rows follow sProjection order, with the fixed "-1" id in slot 0.
                SelectCityActivity.bufferCursorElements
                        .add(new String[] { BUFFER_CITY_FROM_INTERNET_SEARCH,
                                _cityname, _citycode, _locallanguagecityname });
                L.d(TAG, "bufferCursorElements.size = " + SelectCityActivity.bufferCursorElements.size());

                // This notification reaches mObserver, which re-runs runQuery for the current text
                // so the new buffered row appears in slot 0 of the list.
                getContentResolver().notifyChange(Cities.City.PREFERENCE_CONTENT_URI, null);
                L.v(TAG, "city added");
            }
        }
    }

    /**
     * Synchronous GET that parses the response body as XML and returns every element named
     * "local". Network and parse failures propagate to the caller, which is getCityData's catch.
     */
    static NodeList getNodeListFromHttpURLConnectionwithDoc(URL url)
            throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                .newInstance();
        HttpURLConnection http;
        http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("GET");
        // Only the read timeout is set, so connect time is left at the platform default.
        http.setReadTimeout(ONE_MIUNTES); // milliseconds
        http.connect();
        final InputStream in = http.getInputStream();
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        final Document doc = builder.parse(in);
        NodeList nodeList = doc.getElementsByTagName("local");
        return nodeList;
    }

    /**
     * Reads the child elements of the first "local" element and joins the text of city, adminArea
     * and country with commas. Other children are ignored, and a later duplicate tag overwrites an
     * earlier one.
     */
    static String getAttributeStringFromNodeList(NodeList nodeList) {
        String mAdminArea = "";
        String mCountry = "";
        String mCity = "";
        String nodeValue = "";
        String nodeName = "";
        // With no "local" element, item(0) is null and the next line throws. Inside a search that
        // exception is caught by getCityData, which reports no result.
        Node localTag = nodeList.item(0);
        NodeList localTagChildNode = localTag.getChildNodes();
        for (int i = 0; i < localTagChildNode.getLength(); i++) {
            Node tempNode = localTagChildNode.item(i);
            nodeName = tempNode.getNodeName();
            nodeValue = tempNode.getTextContent();
            if (nodeName.equals("adminArea")) {
                mAdminArea = nodeValue;
            } else if (nodeName.equals("country")) {
                mCountry = nodeValue;
            } else if (nodeName.equals("city")) {
                mCity = nodeValue;
            }
        }
        // For example, city "Paris", adminArea "Ile-de-France" and country "France" give
        // "Paris,Ile-de-France,France". A missing tag leaves its slot empty, as in
        // "Paris,,France".
        String attributeString = mCity + "," + mAdminArea + "," + mCountry;
        L.d(TAG, "attributeString = " + attributeString);
        return attributeString;
    }

    /**
     * The runnable for one internet search. run posts the start and stop messages around
     * getCityData, and getCityData does the network work and results reporting.
     */
    private class SearchCity implements Runnable {
        private String mCity;
        /**
         * Volatile because run writes it on the worker thread while searchCity reads it on the UI
         * thread.
         */
        private volatile boolean mRunning;

        SearchCity(String city) {
            mCity = city;
        }

        /**
         * Clears the flag and posts MSG_SEARCH_STOP to reset the UI. It does not end the thread;
         * searchCity interrupts that separately.
         */
        void stop() {
            mRunning = false;
            mHandler.removeMessages(MSG_SEARCH_STOP);
            mHandler.sendEmptyMessage(MSG_SEARCH_STOP);
        }

        boolean isRunning() {
            return mRunning;
        }

        /**
         * Posts START, searches, then posts STOP. removeMessages before each send keeps at most
         * one pending copy of each message.
         */
        public void run() {
            mRunning = true;
            mHandler.removeMessages(MSG_SEARCH_START);
            mHandler.sendEmptyMessage(MSG_SEARCH_START);
            getCityData();
            mRunning = false;
            mHandler.removeMessages(MSG_SEARCH_STOP);
            mHandler.sendEmptyMessage(MSG_SEARCH_STOP);
        }

        /**
         * The pipeline is: a location search in the system language, then one detail request per
         * hit, then rows built from both result lists. Any exception at any step becomes a "no
         * result" broadcast and a UI reset.
         */
        public void getCityData() {
            // parsing data
            try {
                // The city text is URL-encoded as UTF-8. The langid value comes from
                // Cities.chooseLangIdBySystem and is also checked again in generateRowForListView.
                String local_encodedUrl = "http://acer5.accu-weather.com/widget/acer5/city-find.asp?location="
                        + URLEncoder.encode(mCity, "UTF-8") + "&langid="
                        + Cities.chooseLangIdBySystem();
                URL local_url = new URL(local_encodedUrl);
                // The returned strings are comma-joined
                // "city,adminArea,country,countryCode,location" records, one per hit. The second
                // list holds one "city,adminArea,country" record per hit, in the same order.
                NodeList local_nodeList = getLocalNodeListFromHttpURLConnectionwithDoc(local_url);
                ArrayList<String> local_nodeListAttributeString = getAttributeStringFromLocalNodeList(local_nodeList);
                ArrayList<String> en_nodeListAttributeString = getAttributeStringFromCityID(local_nodeListAttributeString);
                generateRowForListView(local_nodeListAttributeString,
                        en_nodeListAttributeString);
                mHandler.removeMessages(MSG_SEARCH_STOP);
                mHandler.sendEmptyMessage(MSG_SEARCH_STOP);
            } catch (Exception e) {
                // Clears the running flag so a later searchCity does not try to stop this finished
                // search.
                mRunning = false;
                e.toString();
                L.v(TAG, e.toString());
                // EXTRA_NO_RESULT makes MergedReceiver show "can't find more" as a label or a
                // toast, depending on whether the list has rows.
                AddCityActivity.this.sendBroadcast(new Intent(MergedReceiver.ACTION_NAME)
                        .putExtra(MergedReceiver.EXTRA_NO_RESULT, true));
                mHandler.removeMessages(MSG_SEARCH_STOP);
                mHandler.sendEmptyMessage(MSG_SEARCH_STOP);
            }
        }

        /**
         * Same request as the static helper above, but it selects elements named "location", the
         * top-level hits of the city search.
         */
        private NodeList getLocalNodeListFromHttpURLConnectionwithDoc(URL url)
                throws IOException, ParserConfigurationException, SAXException {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                    .newInstance();
            HttpURLConnection http;
            http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("GET");
            http.setReadTimeout(ONE_MIUNTES); // milliseconds
            http.connect();
            final InputStream in = http.getInputStream();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            final Document doc = builder.parse(in);
            NodeList nodeList = doc.getElementsByTagName("location");
            return nodeList;
        }

        /**
         * Turns each "location" element's attributes into one comma-joined record. Unknown
         * attributes are ignored, and missing ones stay empty strings.
         */
        private ArrayList<String> getAttributeStringFromLocalNodeList(
                NodeList nodeList) {
            ArrayList<String> attributeString = new ArrayList<String>();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node tmp = nodeList.item(i);
                NamedNodeMap attribute = tmp.getAttributes();
                String location = "";
                String adminArea = "";
                String countryCode = "";
                String country = "";
                String city = "";
                String attrname;
                String attrval;
                for (int j = 0; j < attribute.getLength(); j++) {
                    Node n = attribute.item(j);
                    attrname = n.getNodeName();
                    attrval = n.getNodeValue();
                    L.v(TAG, "attribute " + attrname + " = " + attrval);
                    if (attrname.equals("location")) {
                        location = attrval;
                    } else if (attrname.equals("adminArea")) {
                        adminArea = attrval;
                    } else if (attrname.equals("countryCode")) {
                        countryCode = attrval;
                    } else if (attrname.equals("country")) {
                        country = attrval;
                    } else if (attrname.equals("city")) {
                        city = attrval;
                    }
                }
                // For example, attributes city="Paris", adminArea="Ile-de-France",
                // country="France", countryCode="FR" and location="123" give
                // "Paris,Ile-de-France,France,FR,123". The id at index 4 is used as the city code.
                attributeString.add(city + "," + adminArea + "," + country
                        + "," + countryCode + "," + location);
            }
            return attributeString;
        }

        /**
         * Makes one detail request per location record and returns the results in the same order,
         * so index i of the output matches index i of the input.
         */
        private ArrayList<String> getAttributeStringFromCityID(
                ArrayList<String> local_nodeListAttributeString)
                throws IOException, ParserConfigurationException, SAXException {
            String en_Url = "http://acer5.accu-weather.com/widget/acer5/weather-data.asp?location=";
            ArrayList<String> en_nodeListAttributeString = new ArrayList<String>();
            // j is computed once when the loop starts, so it stays 4 for every record and always
            // selects the location id field.
            for (int i = 0, j = i + 4; i < local_nodeListAttributeString.size(); i++) {
                String cityId = local_nodeListAttributeString.get(i).split(",")[j];
                URL en_url = new URL(en_Url + cityId);
                L.d(TAG, "en_encodedUrl + cityId = " + en_Url + cityId);
                NodeList en_nodeList = getNodeListFromHttpURLConnectionwithDoc(en_url);
                String en_attributeString = getAttributeStringFromNodeList(en_nodeList);
                en_nodeListAttributeString.add(en_attributeString);
            }
            return en_nodeListAttributeString;
        }

        /**
         * Adds one buffered city per search hit through addNewCity, then broadcasts whether
         * anything was found. No hits gives only the no-result broadcast.
         */
        private void generateRowForListView(
                ArrayList<String> local_nodeListAttributeString,
                ArrayList<String> en_nodeListAttributeString) {
            Intent intent = new Intent();
            intent.setAction(MergedReceiver.ACTION_NAME);
            if (local_nodeListAttributeString.size() == 0) {
                intent.putExtra(MergedReceiver.EXTRA_NO_RESULT, true);
                AddCityActivity.this.sendBroadcast(intent);
            } else {
                for (int i = 0; i < local_nodeListAttributeString.size(); i++) {
                    // local attributes
                    String[] local = local_nodeListAttributeString.get(i)
                            .split(",");
                    // When the language id is "1", the English name is left empty and only the
                    // local "city, adminArea, country" name is stored. Otherwise both names are
                    // stored.
                    if (Cities.chooseLangIdBySystem().equals("1")) {
                        addNewCity("", local[4],
                                local[0] + ", " + local[1] + ", " + local[2]);
                    } else {
                        // en attributes
                        String[] en = en_nodeListAttributeString.get(i).split(
                                ",");
                        // Both names use ", " as the separator, as in "Paris, Ile-de-France,
                        // France". The code is the location id at local[4].
                        addNewCity(en[0] + ", " + en[1] + ", " + en[2],
                                local[4], local[0] + ", " + local[1] + ", "
                                        + local[2]);
                    }
                }
                // Sent after all rows are buffered. MergedReceiver then hides the label if the
                // list has rows, or shows "no match" if the list is empty and no merge is running.
                intent.putExtra(MergedReceiver.EXTRA_NO_RESULT, false);
                AddCityActivity.this.sendBroadcast(intent);
            }
        }
    };

    /**
     * Back with the search bar hidden shows the bar again and resets the search UI, without
     * passing the press to the superclass. Every other key, and Back with the bar visible, goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (mSearchLayout.getVisibility() == View.GONE) {
                mSearchLayout.setVisibility(View.VISIBLE);
                mHandler.removeMessages(MSG_SEARCH_STOP);
                mHandler.sendEmptyMessage(MSG_SEARCH_STOP);
                break;
            } else {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    /**
     * Stops any search that is still running, then starts a new "search city" thread for the
     * current text. Both fields are replaced, so only the newest search is tracked.
     */
    void searchCity() {
        // mLoader being non-null implies mCitysearch is non-null, because both are always assigned
        // together below.
        if (mLoader != null && mCitysearch.isRunning()) {
            mCitysearch.stop();
            mCitysearch = null;
            mLoader.interrupt();
            mLoader = null;
        }
        final String city = mEditText.getText().toString();
        mCitysearch = new SearchCity(city);
        mLoader = new Thread(mCitysearch, "search city");
        mLoader.start();
    }

    /**
     * Only id 1, the no-network dialog shown by onClick, is built here. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.weather_no_network_connection_title)
                    .setMessage(
                            getString(R.string.weather_no_network_connection_message))
                    .setPositiveButton(R.string.weather_no_network_connection_ok,
                            new DialogInterface.OnClickListener() {
                                // Empty handler: the button only dismisses the dialog.
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            })
                    .setNegativeButton(
                            R.string.weather_no_network_connection_settings,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Opens the Wi-Fi settings screen in a new task, so the user
                                    // can connect and then come back to search.
                                    startActivity(new Intent(
                                            android.provider.Settings.ACTION_WIFI_SETTINGS)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            }).create();
            break;
        }
        return dialog;
    }

    /**
     * Re-implements SimpleCursorAdapter's binding with its own view holders, so that setViewText
     * can color every match of the typed text. The fields mirror the base class state because the
     * overrides read these copies instead.
     */
    private class ColorfulCursorAdapter extends SimpleCursorAdapter {
        private CursorToStringConverter mCursorToStringConverter;
        /**
         * -1 means no conversion column, and convertToString then falls back to the converter or
         * the superclass.
         */
        private int mStringConversionColumn = -1;
        private int[] mFrom;
        private int[] mTo;
        private int mOddLayout;
        private String[] mOriginalFrom;
        private ViewBinder mViewBinder;
        /**
         * Stores view references to avoid repeated calls to findViewById()
         */
        private final WeakHashMap<View, View[]> mHolders = new WeakHashMap<View, View[]>();
        private LayoutInflater mInflater;
        private Context mContext;

        /**
         * from and to are kept so that findColumns can resolve column indexes again each time the
         * cursor changes.
         */
        public ColorfulCursorAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to) {
            super(context, layout, c, from, to);
            mTo = to;
            mOriginalFrom = from;
            findColumns(from);
            mOddLayout = layout;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
        }

        /**
         * Synchronized on the activity so the cursor cannot be closed or swapped by runQuery or
         * onTextChanged while a row is being bound. A fresh row is inflated on every call,
         * ignoring convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            synchronized (AddCityActivity.this) {
                View v;
                try {
                    if (!super.getCursor().moveToPosition(position)) {
                        throw new IllegalStateException("couldn't move cursor to position " + position);
                    }
                } catch (StaleDataException e) {
                    // A stale cursor yields an empty placeholder view instead of a crash. The next
                    // cursor swap redraws the list.
                    v = new View(context);
                    return v;
                }
                // The holder must be registered before bindView, which looks the views up in
                // mHolders.
                v = generateViewHolder(mInflater.inflate(mOddLayout, parent, false));
                bindView(v, mContext, super.getCursor());
                return v;
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = null;
            // Views created through the base class also get a holder, so bindView finds one for
            // them too.
            v = generateViewHolder(super.newView(context, cursor, parent));
            return v;
        }

        @Override
        public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
            View v = null;
            v = generateViewHolder(super.newDropDownView(context, cursor, parent));
            return v;
        }

        /**
         * Caches the target views for each id in mTo. The WeakHashMap drops an entry once its row
         * view is no longer referenced.
         */
        private View generateViewHolder(View v) {
            final int[] to = mTo;
            final int count = to.length;
            final View[] holder = new View[count];
            for (int i = 0; i < count; i++) {
                holder[i] = v.findViewById(to[i]);
            }
            mHolders.put(v, holder);
            return v;
        }

        /**
         * For each target, a ViewBinder gets the first chance to bind. Otherwise the column text
         * is bound, with null shown as "".
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewBinder binder = mViewBinder;
            final int count = mTo.length;
            final int[] from = mFrom;
            // Every view reaching here came from generateViewHolder, so the holder is present.
            final View[] holder = mHolders.get(view);

            for (int i = 0; i < count; i++) {
                final View v = holder[i];
                if (v != null) {
                    boolean bound = false;
                    if (binder != null) {
                        bound = binder.setViewValue(v, cursor, from[i]);
                    }
                    if (!bound) {
                        // from[i] is the index that findColumns resolved for the current cursor.
                        String text = cursor.getString(from[i]);
                        if (text == null) {
                            text = "";
                        }
                        if (v instanceof TextView) {
                            setViewText((TextView) v, text);
                        } else if (v instanceof ImageView) {
                            setViewImage((ImageView) v, text);
                        } else {
                            // Only TextView and ImageView targets can be bound. Any other view
                            // type throws IllegalStateException.
                            throw new IllegalStateException(
                                    v.getClass().getName() + " is not a " +
                                            " view that can be bounds by this SimpleCursorAdapter");
                        }

                    }
                }
            }
        }

        @Override
        public ViewBinder getViewBinder() {
            return mViewBinder;
        }

        @Override
        public void setViewBinder(ViewBinder viewBinder) {
            mViewBinder = viewBinder;
        }

        /**
         * A numeric value is treated as a drawable resource id, and anything else is parsed as a
         * URI.
         */
        @Override
        public void setViewImage(ImageView v, String value) {
            try {
                v.setImageResource(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                v.setImageURI(Uri.parse(value));
            }
        }

        /**
         * Colors every case-insensitive, literal occurrence of the current search text. With query
         * "ar" and text "Paris, Arles", spans cover 1–3 and 7–9.
         */
        @Override
        public void setViewText(TextView v, String text) {
            SpannableStringBuilder spannable= new SpannableStringBuilder(text);
            String regExpString = mEditText.getText().toString();
            // 2 is Pattern.CASE_INSENSITIVE
            Pattern p = Pattern.compile(Pattern.quote(regExpString),2);
            // Pattern.quote makes characters such as "." or "(" in the query match literally. An
            // empty query matches only zero-length positions, which color nothing.
            Matcher m = p.matcher(text);
            int highlighttextcolor = getResources().getColor(
                    R.color.color_ics_blue);
            while (m.find()) {
                CharacterStyle span = new ForegroundColorSpan(
                        highlighttextcolor);
                spannable.setSpan(span, m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            v.setText(spannable);
        }

        @Override
        public int getStringConversionColumn() {
            return mStringConversionColumn;
        }

        @Override
        public void setStringConversionColumn(int stringConversionColumn) {
            mStringConversionColumn = stringConversionColumn;
        }

        @Override
        public CursorToStringConverter getCursorToStringConverter() {
            return mCursorToStringConverter;
        }

        @Override
        public void setCursorToStringConverter(CursorToStringConverter cursorToStringConverter) {
            mCursorToStringConverter = cursorToStringConverter;
        }

        /**
         * Precedence is: an explicit converter, then a set column index, then the superclass.
         * onCreate sets index 1, so cityname is used.
         */
        public  CharSequence convertToString(Cursor cursor) {
            return mCursorToStringConverter != null ? mCursorToStringConverter
                    .convertToString(cursor) : mStringConversionColumn > -1 ? cursor
                    .getString(mStringConversionColumn) : super.convertToString(cursor);
        }

        /**
         * Resolves the from column names against the current cursor. A missing column throws, and
         * a null cursor leaves mFrom null.
         */
        private void findColumns(String[] from) {
            if (super.getCursor() != null) {
                final int count = from.length;
                if (mFrom == null || mFrom.length != count) {
                    mFrom = new int[count];
                }
                for (int i = 0; i < count; i++) {
                    mFrom[i] = super.getCursor().getColumnIndexOrThrow(from[i]);
                }
            } else {
                mFrom = null;
            }
        }

        /**
         * If the base swap hits a stale cursor, an empty cursor with the same columns is installed
         * instead, so the list shows nothing rather than crashing. mAdapter is this same adapter.
         */
        public void changeCursor(Cursor c) {
            try {
                super.changeCursor(c);
            } catch (StaleDataException e) {
                // The nested changeCursor resolves the columns for the empty cursor itself, which
                // is why this path returns early.
                synchronized(mAdapter) {
                    mAdapter.changeCursor(new MatrixCursor(sProjection));
                }
                return;
            }
            findColumns(mOriginalFrom);
        }

        /**
         * Swaps the from names and the to ids before resolving columns, so bindView uses the new
         * mapping.
         */
        public void changeCursorAndColumns(Cursor c, String[] from, int[] to) {
            mOriginalFrom = from;
            mTo = to;
            super.changeCursor(c);
            findColumns(mOriginalFrom);
        }
    }

    /**
     * Runs on the main thread through the Handler passed in onCreate. It re-runs the current query
     * so rows that addNewCity buffered become visible.
     */
    private class Observer extends ContentObserver {
        public Observer(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            L.d(TAG, "onChange");
            super.onChange(selfChange);
            // The current text goes straight through runQuery, so an empty field installs a null
            // cursor.
            mAdapter.changeCursor(runQuery(mEditText.getText().toString()));
        }
    }

    // Interval in milliseconds for repeating the loading message
    private static final long LOADING_DELAY = 100;
    private static final int MSG_SHOW_LOADING = 2;
    /**
     * Created when the activity is constructed, so its messages are handled on the UI thread. The
     * search thread talks to the views only through these messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            // Restores the idle UI and ends the loading loop. The clear button is shown only when
            // there is text to clear.
            case MSG_SEARCH_STOP:
                mStatusProgressBar.setVisibility(View.GONE);
                mEditText.setEnabled(true);
                mSearchButton.setVisibility(View.VISIBLE);
                if (mEditText.getText().length() == 0) {
                    mClearButton.setVisibility(View.GONE);
                } else {
                    mClearButton.setVisibility(View.VISIBLE);
                }
                removeMessages(MSG_SHOW_LOADING);
                break;
            // Re-shows the "searching" text and reposts itself every 100 ms until a STOP, a START
            // or onStop removes it. Any label change made by MergedReceiver meanwhile is
            // overwritten until then.
            case MSG_SHOW_LOADING:
                tvEmpty.setText(R.string.add_city_searching);
                tvEmpty.setVisibility(View.VISIBLE);
                msg = new Message();
                msg.what = MSG_SHOW_LOADING;
                sendMessageDelayed(msg, LOADING_DELAY);
                break;
            // Locks the edit field, shows the progress bar and swaps the search button for the
            // clear button. The loop is restarted so only one chain of loading messages exists.
            case MSG_SEARCH_START:
                tvEmpty.setText(R.string.add_city_searching);
                tvEmpty.setVisibility(View.VISIBLE);
                mEditText.setEnabled(false);
                mStatusProgressBar.setVisibility(View.VISIBLE);
                // When another search start then remove last MSG_SHOW_LOADING message
                removeMessages(MSG_SHOW_LOADING);
                msg = new Message();
                msg.what = MSG_SHOW_LOADING;
                sendMessageDelayed(msg, LOADING_DELAY);
                mSearchButton.setVisibility(View.GONE);
                mClearButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Picks the empty-state text from the list's row count and the flags sent by runQuery and
     * SearchCity.
     */
    private class MergedReceiver extends BroadcastReceiver {
        final static String ACTION_NAME = "com.galdador.android.widget.digitalclock2.action.mergedReceiver";
        final static String EXTRA_IS_MERGING = "isMerging";
        final static String EXTRA_NO_RESULT = "noResult";
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Missing extras default to isMerging true and noResult false, so a broadcast carrying
            // only one flag cannot trigger the other flag's branch.
            final boolean isMerging = intent.getBooleanExtra(EXTRA_IS_MERGING, true);
            final boolean noResult = intent.getBooleanExtra(EXTRA_NO_RESULT, false);
            // Nothing is shown before the first non-empty query has filled mCursors.
            if (action.equals(ACTION_NAME) && mCursors != null) {
                // A failed search with an empty list shows "can't find more" as a label. The same
                // outcome with rows present shows it as a centered toast instead, leaving the list
                // visible.
                if (AddCityActivity.this.getListView().getCount() == 0 && noResult) {
                    tvEmpty.setText(R.string.add_city_cant_find_more);
                    tvEmpty.setVisibility(View.VISIBLE);
                } else if (AddCityActivity.this.getListView().getCount() != 0 && noResult) {
                    tvEmpty.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context, R.string.add_city_cant_find_more, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (AddCityActivity.this.getListView().getCount() == 0 && !isMerging) {
                    tvEmpty.setText(R.string.add_city_no_match);
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Search starts only while the active network reports CONNECTED. Otherwise the no-network
     * dialog with id 1 is shown.
     */
    public void onClick(View v) {
        if (v == mSearchButton) {
            ConnectivityManager cm =
                    (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if ((netInfo != null)&&(netInfo.getState().equals(NetworkInfo.State.CONNECTED))) {
                searchCity();
            } else {
                showDialog(1);
            }
        } else if (v == mClearButton) {
            // Resets the progress UI first. Clearing the text then fires onTextChanged with empty
            // text, which hides the list and disables search.
            mHandler.removeMessages(MSG_SEARCH_STOP);
            mHandler.sendEmptyMessage(MSG_SEARCH_STOP);
            mEditText.setText("");
        }
	}

}
