/*
 * Victorian incident list screen built on the shared IncidentListFragment. The sort dialog's radio
 * buttons save the chosen order as a string under the firesequence preference and immediately
 * re-sort mFireItems with CompareFire. The filter menu item opens FilterOptionsFragment, and
 * refresh requests are passed on to the hosting activity. Several methods cast getActivity() to
 * VicMainActivity, so the fragment must be hosted there.
 */
package com.p4g.VICFires;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.p4g.FiresLibrary.App.AppType;
import com.p4g.FiresLibrary.CompareFire;
import com.p4g.FiresLibrary.IncidentListFragment;

import java.util.Collections;

public class VicIncidentListFragment extends IncidentListFragment implements
		VicFilterDialog.VicFilterCallbacks, com.p4g.FiresLibrary.RefreshDialog.RefreshCallbacks,
		FilterOptionsFragment.FilterCallbacks {
	int mNum;

	public View.OnClickListener changeSort = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("DEBUG", "change sort");
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor edit = settings.edit();
			// The preference holds the text of a string resource, not its id. The dialog below
			// reads it back by comparing against the same strings.
			int id = v.getId();
			int sortId;
			if (id == R.id.distance) {
				sortId = R.string.distance;
			} else if (id == R.id.status) {
				sortId = R.string.status;
			} else if (id == R.id.alert) {
				sortId = R.string.alert;
			} else if (id == R.id.time) {
				sortId = R.string.time;
			} else if (id == R.id.vehicle) {
				sortId = R.string.vehicle;
			} else if (id == R.id.agency) {
				sortId = R.string.agency;
			} else {
				sortId = 0;
			}
			// sortId stays 0 for an unknown view, so a click on any other view leaves the
			// preference and the list untouched.
			if (sortId > 0) {
				edit.remove(getString(R.string.firesequence));
				edit.putString(getString(R.string.firesequence), getString(sortId));
				edit.commit();

				// The list is sorted in place and the adapter notified, so the visible list
				// reorders without reloading.
				Collections.sort(mFireItems, new CompareFire(mContext));
				fireAdapter.notifyDataSetChanged();
			}
		}
	};

	static VicIncidentListFragment newInstance(int num) {
		VicIncidentListFragment f = new VicIncidentListFragment();

		Bundle args = new Bundle();
		// num is kept in the fragment arguments so that it survives fragment recreation.
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (updatedRecently() && mFireItems.size() != 0) {
			fireAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void createSortDialog() {
		final FragmentActivity activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.NewDialog);
		dialog.setContentView(R.layout.sortdialog);

		RadioButton distance = (RadioButton) dialog.findViewById(R.id.distance);
		// Every button starts unchecked, and the saved order is applied only after all of them are
		// set up.
		distance.setChecked(false);
		distance.setOnClickListener(changeSort);

		RadioButton status = (RadioButton) dialog.findViewById(R.id.status);
		status.setChecked(false);
		status.setOnClickListener(changeSort);

		RadioButton alert = (RadioButton) dialog.findViewById(R.id.alert);
		// For the VIC app the alert option is hidden rather than removed and gets no listener. A
		// saved alert order would still check it.
		if (App.appType == AppType.VIC) {
			alert.setVisibility(View.INVISIBLE);
		} else {
			alert.setChecked(false);
			alert.setOnClickListener(changeSort);
		}

		RadioButton time = (RadioButton) dialog.findViewById(R.id.time);
		time.setOnClickListener(changeSort);
		time.setChecked(false);

		RadioButton agency = (RadioButton) dialog.findViewById(R.id.agency);
		// Agency is labelled "Agency" for VIC, hidden for TAS, and labelled "Fire District" for
		// any other app type. Its listener is attached in every case.
		if (AppType.appType() == AppType.VIC) {
			agency.setText("Agency");
		} else if (AppType.appType() == AppType.TAS) {
			agency.setVisibility(View.INVISIBLE);
		} else {
			agency.setText("Fire District");
		}
		agency.setOnClickListener(changeSort);
		agency.setChecked(false);

		// the vehicle option is only present in some layouts
		RadioButton vehicle = null;
		// Any exception while looking up the vehicle button is ignored and leaves vehicle null,
		// which the check below skips.
		try {
			if (dialog.findViewById(R.id.vehicle) != null) {
				RadioButton current = (RadioButton) dialog.findViewById(R.id.vehicle);
				if (current != null) {
					current.setOnClickListener(changeSort);
					current.setChecked(false);
				}
				vehicle = current;
			}
		} catch (Exception e) {
		}

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Without a saved value the order defaults to distance. A saved value that matches no
		// button leaves every button unchecked.
		String sort = settings.getString(
			getString(R.string.firesequence),
			getString(R.string.distance));
		if (sort.contentEquals(getString(R.string.distance))) {
			distance.setChecked(true);
		} else if (sort.contentEquals(getString(R.string.status))) {
			status.setChecked(true);
		} else if (sort.contentEquals(getString(R.string.alert))) {
			alert.setChecked(true);
		} else if (agency != null && sort.contentEquals(getString(R.string.agency))) {
				agency.setChecked(true);
		} else if (time != null && sort.contentEquals(getString(R.string.time))) {
				time.setChecked(true);
		} else if (vehicle != null && sort.contentEquals(getString(R.string.vehicle))) {
				vehicle.setChecked(true);
		}

		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		if (id == R.id.newfilter) {
			((VicMainActivity) getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);

			FilterOptionsFragment newFragment = new FilterOptionsFragment(this);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

			// In two-pane mode the filter screen replaces the details pane; otherwise it replaces
			// the main list container. Adding the transaction to the back stack lets Back return
			// to the list.
			if (((VicMainActivity) getActivity()).mTwoPane) {
				transaction.replace(R.id.details_container, newFragment);
			} else {
				transaction.replace(R.id.main_container, newFragment);
			}

			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			return super.onOptionsItemSelected(item);
		}

		// Returning true marks the filter item as handled, while every other item goes to the base
		// class.
		return true;
	}

	@Override
	public void onChangeRefresh() {
		((VicMainActivity) getActivity()).onChangeRefresh();
	}

	@Override
	public void onRefresh() {
		// The base refresh runs first, and then the call is passed to the hosting activity.
		super.onRefresh();
		Log.d("Debug", "refresh");
		((VicMainActivity) getActivity()).onRefresh();
	}
}
