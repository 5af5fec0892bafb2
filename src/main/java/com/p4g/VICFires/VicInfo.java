package com.p4g.VICFires;

import com.p4g.FiresLibrary.Info;

/**
 * The app's Info screen: FiresLibrary's Info as it is.
 */
public class VicInfo extends Info {
}
