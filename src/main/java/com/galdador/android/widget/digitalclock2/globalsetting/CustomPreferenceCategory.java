/*
 * Non-selectable preference group drawn with the app's own category layout, used to group settings
 * rows under a heading.
 */
package com.galdador.android.widget.digitalclock2.globalsetting;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

import com.galdador.android.widget.digitalclock2.R;

public class CustomPreferenceCategory extends PreferenceGroup {
	public CustomPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_category_layout);
		setSelectable(false);
	}		
}
