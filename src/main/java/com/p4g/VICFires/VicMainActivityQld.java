/*
 * Bare activity that only inflates its layout, with no state, data loading or menu handling.
 */
package com.p4g.VICFires;

import android.app.Activity;
import android.os.Bundle;

public class VicMainActivityQld extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vic_main_activity_qld);
	}

}
