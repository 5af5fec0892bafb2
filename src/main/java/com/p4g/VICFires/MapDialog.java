/*
 * Alert dialog that keeps a popup id passed in at construction.
 */
package com.p4g.VICFires;

import android.app.AlertDialog;
import android.content.Context;

public class MapDialog extends AlertDialog {

    int popId;
	public MapDialog(Context context, int _popId) {
		super(context);
		popId = _popId;
	}

}
