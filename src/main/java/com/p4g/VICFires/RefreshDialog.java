/*
 * Shows a dialog whose SeekBar sets the auto-refresh interval in minutes, stored as the
 * "RefreshTime" int in the default shared preferences. The bar starts at the saved value, where 0
 * means no refresh, and every movement writes the new value at once. The callback passed in must
 * implement RefreshCallbacks, or the cast throws ClassCastException.
 */
package com.p4g.VICFires;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

public class RefreshDialog {
	public interface RefreshCallbacks {
		void onChangeRefresh();
	}

	private Context mContext;
	private RefreshCallbacks mCallback;
	
	public void createRefreshDialog(Context context, Object callback) {
		mContext = context;
		mCallback = (RefreshCallbacks) callback;
		
		Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.timedialog);
		dialog.setTitle("Select refresh time:");
		
		final SeekBar seek = (SeekBar) dialog.findViewById(R.id.Selector);
		final TextView minutes = (TextView) dialog.findViewById(R.id.Minutes);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		final int progress = settings.getInt("RefreshTime", 0);
		// The label rule is shared with the listener: 0 shows "No refresh", 1 shows "1 minute",
		// and larger values use "minutes".
		if (progress==0) minutes.setText("No refresh");
		else if (progress>1) minutes.setText(progress + " minutes");
		else minutes.setText(progress + " minute");
		seek.setProgress(progress);
		
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
				if (newProgress == 0) minutes.setText("No refresh");
				else if (newProgress > 1) minutes.setText(newProgress + " minutes");
				else minutes.setText(newProgress + " minute");
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor edit = settings.edit();
				edit.remove("RefreshTime");
				edit.putInt("RefreshTime",newProgress);
				edit.commit();
				// progress is the value read when the dialog opened, not the previous step.
				// Dragging back to the starting value fires no callback, while every other step
				// fires one; for example, 5 to 6 to 7 fires twice.
				if (progress!=newProgress) {
					mCallback.onChangeRefresh();
				}
			}
		});
		dialog.show();
	}


}
