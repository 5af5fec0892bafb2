/*
 * Binds each FilterItem to a row showing its name, icon and a checkbox, and saves a tapped
 * checkbox straight to shared preferences under the item's settingsName. A tap does not change the
 * FilterItem's own onOff, so the stored preference, not the list, holds the current choice until
 * FilterOptionsFragment rebuilds its items.
 */
package com.p4g.VICFires

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.Adapter] that can display a [FilterItem].
 */
class MyFilterOptionsRecyclerViewAdapter(
    private val values: List<FilterItem>, private val context: FragmentActivity,
) : RecyclerView.Adapter<MyFilterOptionsRecyclerViewAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.filter_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.name.text = item.name
        holder.onOff.isChecked = item.onOff

        // By the time this listener runs, the checkbox has already toggled, so isChecked is the
        // new state. commit writes it before returning.
        holder.onOff.setOnClickListener {
            val sharedPref= context.getSharedPreferences(context.packageName +"_preferences", Context.MODE_PRIVATE)
            val prefedit=sharedPref.edit()
            prefedit.remove(item.settingsName)
            prefedit.putBoolean(item.settingsName,holder.onOff.isChecked)
            prefedit.commit()
        }
        // Rows built with image 0 have a null image, so their ImageView is not given a drawable
        // here.
        if (item.image!=null) {
            holder.image.setImageDrawable(item.image)
        }
    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val name: TextView = view.findViewById(R.id.filter_name)
        val onOff: CheckBox = view.findViewById(R.id.filter_onoff)

        /**
         * Adds the filter name so one holder can be told apart from another in logs or the
         * debugger.
         */
        override fun toString(): String {
            return super.toString() + " '" + name.text + "'"
        }
    }
}
