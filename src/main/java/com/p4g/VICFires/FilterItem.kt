package com.p4g.VICFires

import android.graphics.drawable.Drawable

/**
 * A single filter option shown in the filter list.
 */
class FilterItem {
    var name: String = ""
    var image: Drawable? = null
    /**
     * Starts on; newFilter replaces it with the stored preference under settingsName.
     */
    var onOff: Boolean = true
    var settingsName: String = ""
}
