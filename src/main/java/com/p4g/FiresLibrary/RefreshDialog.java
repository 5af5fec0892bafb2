/*
 * Shows a dialog with a seek bar for choosing a refresh interval in minutes, kept as the int
 * "RefreshTime" in the default shared preferences. The stored value, 0 when absent, sets the label
 * and bar position when the dialog opens. Each later move of the bar updates the label, stores the
 * new value at once and may notify the caller through RefreshCallbacks.
 */
package com.p4g.FiresLibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

public class RefreshDialog {
	
	public interface RefreshCallbacks {
		public void onChangeRefresh();
	}
	
	private RefreshCallbacks mCallback;
    private Context mContext;
    
    public void createRefreshDialog(Context activity, Object obj){
        mContext = activity;
        // obj must implement RefreshCallbacks, or this cast throws ClassCastException before the
        // dialog is built.
        mCallback = (RefreshCallbacks) obj;
        final Dialog dlg = new Dialog(mContext);
        dlg.setContentView(R.layout.timedialog);
        dlg.setTitle("Select refresh time:");
        final SeekBar timeSelector = (SeekBar)dlg.findViewById(R.id.Selector);
        final TextView timeText = (TextView)dlg.findViewById(R.id.Minutes);
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        int refreshTime = mySharedPreferences.getInt("RefreshTime", 0);
        if (refreshTime == 0){
        	timeText.setText("No refresh");
        } else if (refreshTime > 1){
        	timeText.setText(refreshTime + " minutes");
        } else {
        	timeText.setText(refreshTime + " minute");
        }
		
		// The position is set before the listener is attached, so opening the dialog neither
		// stores a value nor calls back.
		timeSelector.setProgress(refreshTime);
		timeSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {}
		
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {}
		
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress,
		            boolean fromUser) {
		        if (progress == 0){
		        	timeText.setText("No refresh");
		        } else if (progress > 1){
		        	timeText.setText(progress + " minutes");
		        } else {
		        	timeText.setText(progress + " minute");
		        }
		        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		        editor.remove("RefreshTime");
		        editor.putInt("RefreshTime", progress);
		        editor.commit();
		        // refreshTime is the value read when the dialog opened, not the last one stored:
		        // opened at 5, moving to 6 calls back, and moving back to 5 does not.
		        if (refreshTime != progress){
		        	mCallback.onChangeRefresh();
		        }
		    }
		});
        dlg.show();
    }

}
