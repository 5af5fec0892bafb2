/*
 * Shows the filter options as a list of checkbox rows and tells its caller when the screen is
 * left. Each time the view is created, initialiseItems builds a fresh list of FilterItem objects
 * through newFilter, which reads each item's saved on/off state from the app's shared preferences.
 * That list goes to MyFilterOptionsRecyclerViewAdapter, which writes toggles back to the same
 * preference file. When the fragment pauses, the callback is notified so it can reapply the
 * filters.
 */
package com.p4g.VICFires

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.p4g.FiresLibrary.App.AppType
import kotlin.jvm.JvmStatic

/**
 * A fragment representing a list of filter options.
 * The given [FilterOptionsFragment.FilterCallbacks] is notified when the fragment is paused. One
 * the system recreates (no-argument constructor) has none, and notifies no one.
 */
class FilterOptionsFragment(val callback: FilterCallbacks = object : FilterCallbacks {
    /**
     * An empty default lets a fragment built without a listener still call onChangeFilter in
     * onPause.
     */
    override fun onChangeFilter() {}
}) : Fragment() {
    // Stays at 1, a single-column list, unless the arguments set by newInstance give another
    // count.
    private var columnCount = 1
    private var mCallback: FilterCallbacks? = null
    private var items: List<FilterItem>? = null


    fun getItems(): List<FilterItem>? {
        return items
    }

    fun setItems(items: List<FilterItem>?) {
        this.items = items
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key reads as 0, which onCreateView treats like 1, so the result is a
            // linear list.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The list is rebuilt on every view creation, so the checkbox states match what is saved
        // in preferences now, including toggles made the last time the screen was shown.
        items = initialiseItems()

        val view = inflater.inflate(R.layout.filter_item_list, container, false)
        (activity as AppCompatActivity).supportActionBar!!.title="Filter Options"

        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                // Any count above 1 gives a grid; for example, 2 puts two filters on each row.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // Without an attached activity no adapter is set, and the list shows nothing.
                adapter = if (items != null && activity != null) {
                    MyFilterOptionsRecyclerViewAdapter(
                    items!!, activity!!
                )
                } else {
                    null
                }
            }
        }
        return view
    }

    // Items appear on screen in the order they are added. The four status filters are always
    // added, the agency filters only in the VIC build, and the map-layer filters last.
    fun initialiseItems(): MutableList<FilterItem> {
        val items = mutableListOf<FilterItem>()
        items.add(newFilter("Going", R.drawable.goingfire,"GOING"))
        items.add(newFilter("Other", R.drawable.otherfire,"OTHER"))
        items.add(newFilter("Safe", R.drawable.safefire,"SAFE"))
        items.add(newFilter(App.appType.planned(), R.drawable.permittedflame,"PLANNED"))

        if(AppType.appType() == AppType.VIC) {
            // Image 0 means these agency rows carry no icon.
            items.add(newFilter("AU/BOM", 0, "AUBOM"))
            items.add(newFilter("NSW/RFS", 0, "NSWRFS"))
            items.add(newFilter("SA/CFS", 0, "SACFS"))
            items.add(newFilter("VIC/CFA", 0, "VICCFA"))
            items.add(newFilter("VIC/DELWP", 0, "VICDELWP"))
            items.add(newFilter("VIC/ESTA", 0, "VICESTA"))
            items.add(newFilter("VIC/FRV", 0, "VICFRV"))
            items.add(newFilter("VIC/SES", 0, "VICSES"))
        }

        // The activity cast runs only when the callback is not a VicMapView, because || stops at
        // the first side that is true.
        if(callback::class.java.simpleName == "VicMapView" || (activity as VicMainActivity).mTwoPane ) {
            items.add(newFilter("Watch Zones", R.drawable.openeye3, "WATCHZONES"))
            items.add(newFilter("Satellites", R.drawable.frp_gt_400, "SATELLITES"))
            items.add(newFilter("Wind", R.drawable.arrow3, "WIND"))
        }

        return items
    }


    fun newFilter(name: String, image: Int, settingsName: String):FilterItem {
        val filter = FilterItem()
        // The packageName + "_preferences" file is the same one the adapter writes to when a
        // checkbox is tapped.
        val sharedPref= activity?.getSharedPreferences(activity?.packageName+"_preferences", Context.MODE_PRIVATE)
        // Resource ids are positive, so passing 0 leaves image null.
        if (image>0) {
            filter.image = resources.getDrawable(image, activity?.theme)
        }
        filter.name=name
        filter.settingsName=settingsName
        // A missing key, or a fragment with no activity, both count as switched on.
        filter.onOff=sharedPref?.getBoolean(settingsName,true)?: true
        return filter
    }


    interface FilterCallbacks {
        fun onChangeFilter()
    }

    override fun onPause() {
        super.onPause()
        // This runs on every pause, whether or not any checkbox was changed.
        callback.onChangeFilter()
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int, callback: FilterCallbacks) =
            FilterOptionsFragment(callback).apply {
                // The column count is stored in arguments so onCreate can read it again after the
                // system recreates the fragment. The callback is passed only to the constructor.
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
