/*
 * Extends the shared definition list with five warning-level entries, added only when the running
 * app type is VIC. Each entry has type "Warning", explanatory text, and an icon name from
 * Alert.IconName for the matching AlertType. The entries are appended after the base class's
 * entries.
 */
package com.p4g.VICFires;

import com.p4g.FiresLibrary.App.AppType;
import com.p4g.FiresLibrary.Definition;
import com.p4g.FiresLibrary.DefinitionFragment;

import java.util.ArrayList;

public class VicDefinitionFragment extends DefinitionFragment {
	public static VicDefinitionFragment newInstance() {
		VicDefinitionFragment fragment = new VicDefinitionFragment();
		return fragment;
	}

	public VicDefinitionFragment() {
	}

	@Override
	public ArrayList<Definition> createData() {
		// The base list is extended in place and returned. For any other app type it comes back
		// unchanged.
		ArrayList<Definition> mDefinitions = super.createData();

		// AppType.appType() is checked on every call, so the extra entries follow the app type
		// current at that moment.
		if (AppType.appType() == AppType.VIC) {
			Definition definition = new Definition();
			definition.type = "Warning";
			definition.text = "Emergency Warning: You may be in danger and need to take action immediately. Any delay now puts your life at risk.";
			definition.imageName = Alert.IconName(Alert.AlertType.EMERGENCY);
			mDefinitions.add(definition);

			definition = new Definition();
			definition.type = "Warning";
			definition.text = "Watch and Act: A heightened level of threat. Conditions are changing; you need to start taking action now to protect you and your family.";
			definition.imageName = Alert.IconName(Alert.AlertType.WATCHACT);
			mDefinitions.add(definition);

			definition = new Definition();
			definition.type = "Warning";
			definition.text = "Advice: A fire has started - there is no immediate danger";
			definition.imageName = Alert.IconName(Alert.AlertType.ADVICE);
			mDefinitions.add(definition);

			definition = new Definition();
			definition.type = "Warning";
			definition.text = "Community Update: Specific information and updates for affected communities regarding a particular event or incident";
			definition.imageName = Alert.IconName(Alert.AlertType.COMMUNITYUPDATE);
			mDefinitions.add(definition);

			definition = new Definition();
			definition.type = "Warning";
			definition.text = "Permitted Burn: Permitted Burn to reduce fuel load in the area";
			definition.imageName = Alert.IconName(Alert.AlertType.PERMITTEDBURN);
			mDefinitions.add(definition);
		}

		return mDefinitions;
	}
}
