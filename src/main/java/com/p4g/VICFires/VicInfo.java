package com.p4g.VICFires;

import android.content.Intent;
import android.view.MenuItem;

import androidx.core.app.NavUtils;

import com.p4g.FiresLibrary.Info;

/**
 * The app's Info screen: Up returns to VicMainActivity.
 */
public class VicInfo extends Info {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpTo(this, new Intent(this, VicMainActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
