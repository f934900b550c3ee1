/*
 * A preference row, built from the password layout, whose type TextView names the stored
 * password_type. "0" or no value shows password_type1, and "1" and "2" show type2 and type3. The
 * view is found again on each bind, and the listener calls notifyChanged when password_type
 * changes so the row rebinds with the new label.
 */
package com.zaldavo.vrlockscreen.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;

public class MyPreference extends Preference {

	/**
	 * Set from the bound view in onBindView. It is null before the first bind, so setType must not
	 * run earlier.
	 */
	private TextView type;
	private Context context;

	private SharedPreferences mPref;

	private SharedPreferences.Editor mEditor;

	/**
	 * Rebinds the row when the password type changes while the list shows, so onBindView shows the
	 * new type. Kept in a field because SharedPreferences holds its listeners weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener typeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("password_type".equals(key))
				notifyChanged();
		}
	};

	public MyPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setLayoutResource(R.layout.password);

		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		mEditor = mPref.edit();
		mPref.registerOnSharedPreferenceChangeListener(typeListener);
	}

	public MyPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		type = (TextView) view.findViewById(R.id.type);
		setType();
	}

	public void setType() {
		// Any other stored value, such as "3", matches no branch and leaves the text unchanged.
		String passwordType = mPref.getString("password_type", null);
		if (passwordType != null && passwordType.equals("0")) {
			type.setText(context.getString(R.string.password_type1));
		} else if (passwordType != null && passwordType.equals("1")) {
			type.setText(context.getString(R.string.password_type2));
		} else if (passwordType != null && passwordType.equals("2")) {
			type.setText(context.getString(R.string.password_type3));
		} else if (passwordType == null) {
			type.setText(context.getString(R.string.password_type1));
		}
	}
}
