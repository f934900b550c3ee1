/*
 * A ListPreference whose choice dialog uses its own adapter: each row shows the entry text, an
 * optional icon and a radio button on the selected entry. The icons come from the array resource
 * given in the entryIcons attribute. The constructor reads the key's stored string from the
 * default SharedPreferences and turns it into an index, mPosition, which sets the summary and the
 * checked row. Tapping a row or its radio button commits that entry's value, calls setValue,
 * updates the summary and dismisses the dialog. onClick then colours the title divider of the open
 * dialog.
 */
package com.zaldavo.vrlockscreen.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;

public class MyListPreference extends ListPreference {

	private Context mContext;

	private String mKey;

	/**
	 * Drawable ids that match mEntries by index, or null if no icon array was given. getView reads
	 * mEntryIcons[position] for each row, so the array needs at least as many items as mEntries.
	 */
	private int[] mEntryIcons;

	/**
	 * Index of the selected entry, read by getView to check one radio button and changed by the
	 * row click listeners.
	 */
	private int mPosition;

	private SharedPreferences mPref;

	/**
	 * Created once and reused by every click listener for its commit.
	 */
	private SharedPreferences.Editor mEditor;

	private CharSequence[] mEntries;

	private CharSequence[] mEntryValues;

	public MyListPreference(Context context) {
		this(context, null);
	}

	public MyListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyListPreference);
		// -1 means no icon array was given, so mEntryIcons stays null.
		int iconId = typedArray.getResourceId(R.styleable.MyListPreference_entryIcons, -1);
		if (iconId != -1) {
			setEntryIcons(iconId);
		}

		// Read after super, so the android:key from the XML attributes is already set.
		mKey = getKey();
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		mEditor = mPref.edit();

		mEntries = getEntries();
		mEntryValues = getEntryValues();

		String value = mPref.getString(mKey, "");
		// findIndexOfValue gives -1 when no entry value equals the stored string, for example the
		// "" default when nothing is stored yet. In that case the first row shows as checked and
		// the summary is left as it was.
		mPosition = findIndexOfValue(value);
		if (mPosition != -1) {
			setSummary(mEntries[mPosition]);
		} else {
			mPosition = 0;
		}
		typedArray.recycle();
	}
	
	private void setEntryIcons(int[] entryIcons) {
		mEntryIcons = entryIcons;
	}

	public void setEntryIcons(int entryIconsResId) {
		TypedArray icons = getContext().getResources().obtainTypedArray(
				entryIconsResId);
		int[] resIds = new int[icons.length()];
		for (int i = 0; i < icons.length(); i++) {
			// An item that is not a resource reference yields -1.
			resIds[i] = icons.getResourceId(i, -1);
		}

		setEntryIcons(resIds);

		icons.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Super prepares the stock single-choice list. setAdapter then supplies the custom rows,
		// and its null listener leaves selection to the listeners set in getView.
		super.onPrepareDialogBuilder(builder);
		TextView colorLineTV = (TextView) LayoutInflater.from(mContext)
				.inflate(R.layout.my_dialog_title, null, false);
		colorLineTV.setText(getTitle());
		builder.setCustomTitle(colorLineTV);
		
		MylistPreferenceAdapter adapter = new MylistPreferenceAdapter(mContext);

		builder.setAdapter(adapter, null);
	}

	@Override
	protected void onClick() {
		super.onClick();
		try {
			// Runs after super.onClick so the dialog already exists. The platform divider is
			// looked up by name, and any failure, such as the view not being found, is swallowed
			// so the dialog still shows.
			int divierId = mContext.getResources().getIdentifier(
					"android:id/titleDivider", null, null);
			View divider = getDialog().findViewById(divierId);
			divider.setBackgroundColor(mContext.getResources().getColor(
					R.color.ksw_md_solid_checked));
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the outer fields mEntries, mEntryIcons and mPosition directly. getItem and getItemId
	 * return fixed values because each row handles its own clicks.
	 */
	public class MylistPreferenceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MylistPreferenceAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mEntries.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view already holds its ViewHolder in its tag, so inflation and lookups
			// happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.my_list_preference_adapter, parent, false);

				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.icon_layout);
				holder.img = (ImageView) convertView
						.findViewById(R.id.icon_img);
				holder.info = (TextView) convertView
						.findViewById(R.id.icon_info);
				holder.check = (RadioButton) convertView
						.findViewById(R.id.icon_check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.info.setText(mEntries[position]);
			if (mEntryIcons != null)
				holder.img.setImageResource(mEntryIcons[position]);
			// Only the row at mPosition is checked. Every click dismisses the dialog, so the
			// checks never need redrawing after a change.
			holder.check.setChecked(mPosition == position);
			
			final int fpos = position;
			// The RadioButton takes its own clicks, so the row and the button each get a listener
			// that does the same steps.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPosition = fpos;
					// commit writes to storage synchronously before setValue updates the
					// preference's own value.
					mEditor.putString(mKey, mEntryValues[fpos].toString());
					mEditor.commit();	
					setValue(mEntryValues[fpos].toString());
					setSummary(mEntries[fpos]);
					getDialog().dismiss();
				}
			});
			
			holder.check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPosition = fpos;
					mEditor.putString(mKey, mEntryValues[fpos].toString());
					mEditor.commit();	
					setValue(mEntryValues[fpos].toString());
					setSummary(mEntries[fpos]);
					getDialog().dismiss();
				}
			});
			
			return convertView;

		}

		private final class ViewHolder {
			LinearLayout layout;
			ImageView img;
			TextView info;
			RadioButton check;
		}
	}
}
