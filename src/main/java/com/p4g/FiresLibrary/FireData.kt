/*
 * Shows one fire's details as a list of label and value rows, then appends a history section when
 * a history request reports back. The fire being shown lives in a companion field, set by
 * newInstance or updateFire and mirrored to FireGlobalData.fire. screenList turns that fire into
 * DetailLine rows, and DetailLineAdapter draws each row as a section title, a history entry or a
 * plain field. onResume and updateFire start a GetFireHistoryData request with this fragment as
 * listener, and onFireUpdatesFound appends the results at most once per built list. A MenuProvider
 * registered in onViewCreated offers a map link, a more-info page that depends on App.appType, and
 * a share intent that is rebuilt whenever the fire changes.
 */
package com.p4g.FiresLibrary

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.view.MenuItemCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.ListFragment
import androidx.lifecycle.Lifecycle
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class FireData : ListFragment(), MapSelectionDialog.MapTypeCallback,
    GetFireHistoryData.OnFireUpdatesListener {

    /**
     * Captured in onCreateMenu. It stays as it was when the fire is a SatFire, because the share
     * item is hidden then. Until the menu exists it is null, and setShareIntent does nothing.
     */
    private var mShareActionProvider: ShareActionProvider? = null

    /**
     * Backing list for the adapter. screenList builds it in onCreate and updateFire, and
     * onFireUpdatesFound appends history rows to the same list.
     */
    var scrData: ArrayList<DetailLine>? = null

    /**
     * Set once history rows are appended, so a later onResume request does not add a second copy.
     * updateFire resets it because it builds a new list without history.
     */
    var updatesShown = false

    override fun onStop() {
        super.onStop()
    }

    /**
     * Needs at least two updates, so a single update is never shown. It appends one "History"
     * title row and then one row per update, all taken from the FireUpdate fields. The activity
     * check comes before requireActivity is used to create the adapter.
     */
    override fun onFireUpdatesFound(updates: List<FireUpdate>) {

        Log.i(TAG, "We have updates")
        if ((updates != null) && (updates.size > 1) && !updatesShown && activity != null) {
            val hd = DetailLine()
            hd.title = "History"
            scrData!!.add(hd)

            for (u in updates) {
                val update = DetailLine()
                update.reportDate = u.reportDate
                update.status = u.status
                update.size = u.size
                update.expectedContainment = u.expectedContainment
                // Outside NSW the vehicle count is always set. In NSW a count of 0 leaves vehicles
                // null, so the adapter hides that line: NSW with 0 shows no vehicles line, and NSW
                // with 3 shows "3".
                if ((App.appType != App.AppType.NSW) or (u.vehicles!! > 0)) {
                    val s = java.lang.String.format("%d", u.vehicles)
                    update.vehicles = s
                }

                scrData!!.add(update)
            }
            // The adapter is created again over the same list, so the title and update rows show
            // below the fire's detail rows.
            listAdapter = DetailLineAdapter(requireActivity(), R.layout.detaillist, scrData!!)
            updatesShown = true
        }

    }

    /**
     * Picks a layout for each row by which DetailLine field is set. A non-null title wins first,
     * then a non-null reportDate makes a history entry, and anything else is a field and value
     * pair. Because rows are recycled across these kinds, every branch sets the visibility of each
     * block itself.
     */
    private inner class DetailLineAdapter(
        context: Context,
        textViewResourceId: Int,
        private val items: ArrayList<DetailLine>
    ) : ArrayAdapter<DetailLine>(context, textViewResourceId, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled convertView may hold another row kind's visibility and text, which is why
            // each branch below resets the blocks it uses.
            val v: View? = if (convertView == null) {
                val vi = activity!!.layoutInflater
                vi.inflate(R.layout.detaillist, null)
            } else {
                convertView
            }

            val o = items[position]
            val field = v!!.findViewById<View>(R.id.field) as TextView
            val value = v.findViewById<View>(R.id.value) as TextView
            val llh = v.findViewById<View>(R.id.llHistory) as LinearLayout
            val llFullWidth = v.findViewById<View>(R.id.llFullWidth) as LinearLayout
            val title = v.findViewById<View>(R.id.title) as TextView
            // Title rows return early with only the title visible. The history and full-width
            // blocks are hidden, so their old text does not matter.
            if (o.title != null) {
                title.text = o.title
                title.visibility = View.VISIBLE
                llh.visibility = View.GONE
                llFullWidth.visibility = View.GONE
                return v
            }
            title.visibility = View.GONE
            if (o.reportDate != null) { // History
                llFullWidth.visibility = View.GONE
                llh.visibility = View.VISIBLE
                val reportingDate = v.findViewById<View>(R.id.reportingDate) as TextView
                // Date and time use the default locale's formats, joined by a single space.
                reportingDate.text = DateFormat.getDateInstance()
                    .format(o.reportDate) + " " + DateFormat.getTimeInstance()
                    .format(o.reportDate)
                val llstatus = v.findViewById<View>(R.id.llstatus) as LinearLayout
                if (o.status != null) {
                    llstatus.visibility = View.VISIBLE
                    val status = v.findViewById<View>(R.id.status) as TextView
                    status.text = o.status
                    // The text colour comes from the status string parsed through Fire.Status, so
                    // history entries use the same colouring as the fire's own status.
                    status.setTextColor(
                        Fire.Status.determinStatus(o.status!!, null, null)
                            .statusColour()
                    )
                } else {
                    // Each optional history field hides its whole line when the value is null, and
                    // shows it again when a recycled row has one.
                    llstatus.visibility = View.GONE
                }
                val llsize = v.findViewById<View>(R.id.llsize) as LinearLayout
                if (o.size != null) {
                    llsize.visibility = View.VISIBLE
                    val size = v.findViewById<View>(R.id.size) as TextView
                    size.text = o.size
                } else {
                    llsize.visibility = View.GONE
                }
                val llvehicles = v.findViewById<View>(R.id.llvehicles) as LinearLayout
                if (o.vehicles != null) {
                    llvehicles.visibility = View.VISIBLE
                    val vehicles = v.findViewById<View>(R.id.vehicles) as TextView
                    vehicles.text = o.vehicles
                } else {
                    llvehicles.visibility = View.GONE
                }
                val llcontainment = v.findViewById<View>(R.id.llcontainment) as LinearLayout
                if (o.expectedContainment != null) {
                    llcontainment.visibility = View.VISIBLE
                    val containment = v.findViewById<View>(R.id.containment) as TextView
                    containment.text = o.expectedContainment
                } else {
                    llcontainment.visibility = View.GONE
                }
            } else {
                llh.visibility = View.GONE
                llFullWidth.visibility = View.VISIBLE
                field.text = o.dlField
                // Only the Status, Incident and Alert labels set a value colour. Status and
                // Incident use the fire's status colour, and Alert uses the colour of
                // fire.sortAlert. These read the companion fire, which is the same fire screenList
                // built the rows from.
                when (o.dlField) {
                    "Status:" -> value.setTextColor(fire!!.statusColour())
                    "Incident:" -> value.setTextColor(fire!!.statusColour())
                    "Alert:" -> value.setTextColor(fire!!.sortAlert.colour())
                }
                value.text = o.dlValue
            }
            return v
        }

    }

    /**
     * Returns null for a null fire. Otherwise it returns rows in a fixed order, each added only
     * when its value is non-null. Some rows have extra filters: Identifier appears only for QLD,
     * an alert of exactly "Not Applicable" is dropped, and a category containing "other" in any
     * case is dropped. SatFire adds satellite-specific rows, and the distance row comes last.
     */
    private fun screenList(data: Fire?): ArrayList<DetailLine>? {
        val scrData = ArrayList<DetailLine>()
        if (data == null) {
            return null
        }
        if ((data.fireId != null) && (App.appType === App.AppType.QLD)) {
            val f = DetailLine()
            f.dlField = "Identifier:"
            f.dlValue = data.fireId
            scrData.add(f)
        }
        if (data.name != null) {
            val f = DetailLine()
            f.dlField = "Incident:"
            f.dlValue = data.name
            scrData.add(f)
        }
        // contentEquals needs an exact, case-sensitive match, so only the literal "Not Applicable"
        // is dropped.
        if ((data.alert != null) && !data.alert!!.contentEquals("Not Applicable")) {
            val f = DetailLine()
            f.dlField = "Alert:"
            f.dlValue = data.alert
            scrData.add(f)
        }
        if (data.fireLocation != null) {
            val f = DetailLine()
            f.dlField = "Location:"
            f.dlValue = data.fireLocation
            scrData.add(f)
        }
        if (data.region != null) {
            val f = DetailLine()
            f.dlField = "Fire District:"
            f.dlValue = data.region
            scrData.add(f)
        }
        if (data.municipality != null) {
            val f = DetailLine()
            f.dlField = "Council Area:"
            f.dlValue = data.municipality
            scrData.add(f)
        }
        if (data.type != null) {
            val f = DetailLine()
            f.dlField = "Fire Type:"
            f.dlValue = data.type
            scrData.add(f)
        }
        if (data.status != null) {
            val f = DetailLine()
            f.dlField = "Status:"
            f.dlValue = data.status
            scrData.add(f)
        }
        if (data.size != null) {
            val f = DetailLine()
            f.dlField = "Size:"
            f.dlValue = data.size
            scrData.add(f)
        }
        if (data.agency != null) {
            val f = DetailLine()
            f.dlField = "Agency:"
            f.dlValue = data.agency
            scrData.add(f)
        }
        if (data.fire != null) {
            val f = DetailLine()
            f.dlField = "Fire:"
            f.dlValue = data.fire
            scrData.add(f)
        }
        // The text is parsed only to choose singular or plural, and the original text is
        // displayed. For example, "1" gives "1 vehicle", "4" gives "4 vehicles", and non-numeric
        // text keeps the count at 0, so "two" gives "two vehicles".
        if (data.vehicles != null) {
            val f = DetailLine()
            f.dlField = "Attending:"
            var vehicles = 0
            try {
                vehicles = data.vehicles!!.toInt()
            } catch (nfe: NumberFormatException) {
            }
            if (vehicles == 1) {
                f.dlValue = data.vehicles + " vehicle"
            } else {
                f.dlValue = data.vehicles + " vehicles"
            }
            scrData.add(f)
        }
        if (data.reportDate != null) {
            val f = DetailLine()
            f.dlField = "Last update:"
            f.dlValue = DateFormat.getDateInstance().format(
                data.reportDate
            ) + " " + DateFormat.getTimeInstance().format(data.reportDate)
            scrData.add(f)
        }
        if (data.originDate != null) {
            val f = DetailLine()
            f.dlField = "Detection Date:"
            f.dlValue = DateFormat.getDateInstance().format(
                data.originDate
            ) + " " + DateFormat.getTimeInstance().format(data.originDate)
            scrData.add(f)
        }
        // Any category whose lower-cased text contains "other" is left out. For example, "Other"
        // and "OTHER FIRE" are both skipped.
        if ((data.category1 != null) && !data.category1!!.lowercase(Locale.getDefault())
                .contains("other")
        ) {
            val f = DetailLine()
            f.dlField = "Category1:"
            f.dlValue = data.category1
            scrData.add(f)
        }
        if ((data.category2 != null) && !data.category2!!.lowercase(Locale.getDefault())
                .contains("other")
        ) {
            val f = DetailLine()
            f.dlField = "Category2:"
            f.dlValue = data.category2
            scrData.add(f)
        }
        // Values are formatted with String.format in the default locale. FRP and temperature keep
        // one decimal and confidence none, so a confidence of 87.6 shows as "88 %" and a
        // temperature of 412.34 as "412.3 °C".
        if (data is SatFire) {
            val satFire = data
            if (satFire.frp != null) {
                val f = DetailLine()
                f.dlField = "Fire Radiation Power:"
                val s = java.lang.String.format("%1.1f", satFire.frp)
                f.dlValue = "$s MegaWatts per square km"
                scrData.add(f)
            }
            if (satFire.confidence != null) {
                val f = DetailLine()
                f.dlField = "Confidence %:"
                val s = java.lang.String.format("%1.0f", satFire.confidence)
                f.dlValue = "$s %"
                scrData.add(f)
            }
            if (satFire.temperatureCelcius != null) {
                val f = DetailLine()
                f.dlField = "Temperature:"
                val s = java.lang.String.format("%1.1f", satFire.temperatureCelcius)
                f.dlValue = "$s °C"
                scrData.add(f)
            }
            if (satFire.satellite != null) {
                val f = DetailLine()
                f.dlField = "Satellite:"
                f.dlValue = satFire.satellite
                scrData.add(f)
            }
            if (satFire.sensor != null) {
                val f = DetailLine()
                f.dlField = "Sensor:"
                f.dlValue = satFire.sensor
                scrData.add(f)
            }
        }
        // A stored positive distance is shown directly. A null or zero distance falls through to
        // the next branch, which computes it from the current location and writes it back into
        // data.distance, so later builds reuse it. Either way the value is divided by 1000 with
        // one decimal: 12345.0 becomes "12.3 km".
        if ((data.distance != null) && (data.distance!! > 0.0)) {
            val f = DetailLine()
            f.dlField = "Distance away:"
            val s = java.lang.String.format("%1.1f", data.distance!! / 1000)
            f.dlValue = "$s km"
            scrData.add(f)
        } else if ((FireGlobalData.getInstance().currentLocation != null) && (data.location != null)) {
            data.distance =
                data.location!!.distanceTo(FireGlobalData.getInstance().currentLocation)
            val f = DetailLine()
            f.dlField = "Distance away:"
            val s = java.lang.String.format("%1.1f", data.distance!! / 1000)
            f.dlValue = "$s km"
            scrData.add(f)
        }
        return scrData
    }

    /**
     * newFire must be non-null, because sourceId is read from it for the history request. Without
     * an activity the list is cleared instead of rebuilt. The new list has no history yet, so the
     * new fire's history is added when it arrives.
     */
    fun updateFire(newFire: Fire?) {
        // Both the companion field and the global copy are set before screenList, and the adapter
        // reads the companion field when colouring rows.
        fire = newFire
        FireGlobalData.fire = newFire
        scrData = screenList(fire)
        updatesShown = false
        if ((activity != null) && (scrData != null)) {
            listAdapter = DetailLineAdapter(requireActivity(), R.layout.detaillist, scrData!!)
        } else {
            listAdapter = null
        }
        // Refreshes the share text for the new fire. This has an effect only if the menu has
        // already captured the share provider.
        actionProvider()

        val hu =
            GetFireHistoryData(FireGlobalData.getAppContext(), this)
        // sourceId overrides fireId, as in onResume.
        hu.executeRequest(fire!!.sourceId ?: fire!!.fireId)
    }

    /**
     * Registers the menu against viewLifecycleOwner with state RESUMED, so it must be called after
     * the view exists. The entries are added while the view is resumed and removed when it drops
     * below that state.
     */
    private fun createMenu() {
        requireActivity().addMenuProvider(
            object : MenuProvider {

                // more_info is shown when the description is non-empty. Otherwise it is shown
                // together with cfa_special when cfaId is set, and hidden when neither holds.
                // cfa_special starts hidden so that it appears only in that middle case.
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.activity_fire_detail, menu)
                    val lookAt = menu.findItem(R.id.more_info)
                    val cfaSpecial = menu.findItem(R.id.cfa_special)
                    if (cfaSpecial != null) {
                        cfaSpecial.isVisible = false
                    }
                    if (lookAt != null) {
                        if ((fire?.description != null) && !fire!!.description!!
                                .contentEquals("")
                        ) {
                            lookAt.isVisible = true
                        } else {
                            if (fire?.cfaId != null) {
                                lookAt.isVisible = true
                                if (cfaSpecial != null) {
                                    cfaSpecial.isVisible = true
                                }
                            } else {
                                lookAt.isVisible = false
                            }
                        }
                    }
                    val share = menu.findItem(R.id.menu_item_share)
                    // For a SatFire the share item is hidden, and the method returns before
                    // capturing the provider, so no share intent is set.
                    if (fire is SatFire) {
                        share?.isVisible = false
                        return
                    }
                    // The share item's action provider must be a ShareActionProvider.
                    // actionProvider then fills it immediately, because earlier calls ran while it
                    // was still missing.
                    mShareActionProvider =
                        MenuItemCompat.getActionProvider(share) as ShareActionProvider

                    actionProvider()

                }

                // Returns true for every item, including ids it does not handle, so all selections
                // are treated as consumed here.
                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    val itemId = menuItem.itemId
                    if (itemId == android.R.id.home) {
                        return true
                    }
                    if (itemId == R.id.exapp_fire) {
                        // A geo URI with 0,0 as centre and the coordinates in the query, followed
                        // by the display name in parentheses as the pin label.
                        val uri = Uri.parse("geo:0,0?q=${fire!!.latitude},${fire!!.longitude} (${fire!!.displayName()})")
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                        return true
                    }
                    if (itemId == R.id.more_info) {
                        // For QLD the description is HTML, converted to text by fromHtml and shown
                        // in MyWebView. twoScreens decides whether it replaces the details pane or
                        // the main container, and the back stack entry lets Back return to this
                        // list.
                        if (App.appType === App.AppType.QLD) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                val w = MyWebView.newInstance(fromHtml(fire!!.description).toString())
                                if (FireGlobalData.twoScreens()) {
                                    requireActivity().supportFragmentManager.beginTransaction()
                                        .replace(R.id.details_container, w).addToBackStack(null)
                                        .commit()
                                } else {
                                    requireActivity().supportFragmentManager.beginTransaction()
                                        .replace(R.id.main_container, w).addToBackStack(null)
                                        .commit()
                                }
                            } else {
                                TODO("VERSION.SDK_INT < N")
                            }
                        } else if (App.appType === App.AppType.VIC) {
                            if (fire!!.cfaId != null) {
                                if (fire!!.eventId != null) {
                                    val w = MyWebView.newInstanceEvent(fire!!.eventId)
                                    if (FireGlobalData.twoScreens()) {
                                        requireActivity().supportFragmentManager.beginTransaction()
                                            .replace(R.id.details_container, w).addToBackStack(null)
                                            .commit()
                                    } else {
                                        requireActivity().supportFragmentManager.beginTransaction()
                                            .replace(R.id.main_container, w).addToBackStack(null)
                                            .commit()
                                    }
                                }
                            }
                        } else {
                            // All other app types open the fire's href with whatever app handles
                            // ACTION_VIEW for that URI.
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(fire!!.href)
                            startActivity(intent)
                        }
                        return true
                    }
                    if (itemId == R.id.cfa_special) {
                        if (fire!!.cfaId != null) {
                            val w = CfaWebView.newInstanceEvent(fire!!.cfaId)
                            if (FireGlobalData.twoScreens()) {
                                requireActivity().supportFragmentManager.beginTransaction()
                                    .replace(R.id.details_container, w).addToBackStack(null)
                                    .commit()
                            } else {
                                requireActivity().supportFragmentManager.beginTransaction()
                                    .replace(R.id.main_container, w).addToBackStack(null).commit()
                            }
                        }
                    }
                    return true
                }

            }, viewLifecycleOwner, Lifecycle.State.RESUMED
        )
    }

    /**
     * Does nothing while the provider is null, which is why actionProvider is called again once
     * the menu has captured it.
     */
    private fun setShareIntent(shareIntent: Intent?) {
        mShareActionProvider?.setShareIntent(shareIntent)
    }

    /**
     * Builds a plain-text message from the fire's display name (empty when there is no fire), the
     * app type's source URL and the store string resource. It is called from onViewCreated,
     * onCreateMenu and updateFire, whichever runs after the provider exists.
     */
    private fun actionProvider() {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT ,
            "Fire: " + (fire?.displayName() ?: "") + " url: " + App.appType.sourcURL() + "\n\n  " + getString(R.string.GoogleStore))
        setShareIntent(sendIntent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A right-to-left gradient from transparent through red to transparent, so each one-pixel
        // divider fades out at both ends.
        val gradient: Drawable =
            GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, intArrayOf(
                    0x00000000,  // transparent
                    Color.RED,
                    0x00000000
                )
            )

        listView.divider = gradient
        listView.dividerHeight = 1

        // The menu is registered here rather than in onCreate because it needs viewLifecycleOwner.
        createMenu()
        actionProvider()
    }

    /**
     * Builds the list from the companion fire set by newInstance. It also sets the action bar
     * title to the incident, which requires the host to be an AppCompatActivity with a support
     * action bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (fire != null) {
            scrData = screenList(fire)
            if ((activity != null) && (scrData != null)) {
                listAdapter = DetailLineAdapter(requireActivity(), R.layout.detaillist, scrData!!)
            } else {
                listAdapter = null
            }
            if (fire!!.incident != null) {
                val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
                (actionBar as androidx.appcompat.app.ActionBar).title = fire!!.incident
            }
        }
     }

    override fun onResume() {
        super.onResume()
        // Forces the menu to be rebuilt, so item visibility matches the current fire.
        requireActivity().invalidateOptionsMenu()

        val hu =
            GetFireHistoryData(FireGlobalData.getAppContext(), this)
        // sourceId overrides fireId. Starting from an empty string means no request is sent when
        // neither is set, or when there is no fire (the shared fire is gone after the process was
        // recreated).
        var id: String? = ""
        if (fire?.fireId != null) {
            id = fire!!.fireId
        }
        if (fire?.sourceId != null) {
            id = fire!!.sourceId
        }
        if (id!!.isEmpty()) return     // We can't request history without an id
        hu.executeRequest(id)
    }

    /**
     * Handles the same items as the MenuProvider in createMenu, through the deprecated
     * options-menu callback. Unlike there, the QLD branch has no SDK-level check.
     */
    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            return true
        }
        if (itemId == R.id.exapp_fire) {
            val uri = Uri.parse("geo:0,0?q=${fire!!.latitude},${fire!!.longitude} (${fire!!.displayName()})")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            return true
        }
        if (itemId == R.id.more_info) {
            if (App.appType === App.AppType.QLD) {
                val w = MyWebView.newInstance(fromHtml(fire!!.description).toString())
                if (FireGlobalData.twoScreens()) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.details_container, w).addToBackStack(null).commit()
                } else {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.main_container, w).addToBackStack(null).commit()
                }
            } else if (App.appType === App.AppType.VIC) {
                if (fire!!.cfaId != null) {
                    if (fire!!.eventId != null) {
                        val w = MyWebView.newInstanceEvent(fire!!.eventId)
                        if (FireGlobalData.twoScreens()) {
                            requireActivity().supportFragmentManager.beginTransaction()
                                .replace(R.id.details_container, w).addToBackStack(null).commit()
                        } else {
                            requireActivity().supportFragmentManager.beginTransaction()
                                .replace(R.id.main_container, w).addToBackStack(null).commit()
                        }
                    }
                }
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(fire!!.href)
                startActivity(intent)
            }
            return true
        }
        if (itemId == R.id.cfa_special) {
            if (fire!!.cfaId != null) {
                val w = CfaWebView.newInstanceEvent(fire!!.cfaId)
                if (FireGlobalData.twoScreens()) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.details_container, w).addToBackStack(null).commit()
                } else {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.main_container, w).addToBackStack(null).commit()
                }
            }
        }
        return true
    }

    /**
     * The map-type callback needs no change to this screen.
     */
    override fun onChangeMenu() {}

    /**
     * The fire is held statically, so every FireData instance shows whichever fire newInstance or
     * updateFire set last.
     */
    companion object {       // Equivalent of Java class statics
        private var fire: Fire? = null
        const val POSITION = "Position"
        var TAG = "FireData"
        @SuppressLint("SimpleDateFormat")
        val historyDate = SimpleDateFormat("HH:mm dd/MM")
        @JvmStatic
        fun newInstance(inFire: Fire?): FireData {
            val f = FireData()
            fire = inFire
            FireGlobalData.fire = fire
            return f
        }

        /**
         * Uses the two-argument Html.fromHtml overload, which needs API 24. That matches the
         * Build.VERSION_CODES.N check in onMenuItemSelected.
         */
        fun fromHtml(html: String?): Spanned {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        }
    }
}
