/*
 * Holds a click listener for filter check boxes. It saves each box's checked state as a boolean in
 * the default shared preferences, then tells the callback given to the constructor that the filter
 * changed.
 */
package com.p4g.VICFires;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

public class VicFilterDialog {
	public interface VicFilterCallbacks {
		void onChangeFilter();
	}

	private VicFilterCallbacks mCallback;
	private Context mContext;

	public VicFilterDialog(Context context, VicFilterCallbacks callback) {
		mContext = context;
		mCallback = callback;
	}

	View.OnClickListener changeFilter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("DEBUG", "change filter");
			CheckBox checkBox = (CheckBox) v;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor edit = settings.edit();
			String key;
			// Each view id maps to one preference key. An unlisted id is stored under "nothing",
			// and the callback still runs.
			switch (v.getId()) {
				case R.id.Going:
					key = "GOING";
					break;
				case R.id.Planned:
					key = "PLANNED";
					break;
				case R.id.Safe:
					key = "SAFE";
					break;
				case R.id.Other:
					key = "OTHER";
					break;
				case R.id.MFB:
					key = "MFB";
					break;
				case R.id.satrequired:
					key = "SATELLITES";
					break;
				case R.id.windrequired:
					key = "WIND";
					break;
				default:
					key = "nothing";
			}
			edit.remove(key);
			edit.putBoolean(key, checkBox.isChecked());
			edit.commit();

			mCallback.onChangeFilter();
		}
	};
}
