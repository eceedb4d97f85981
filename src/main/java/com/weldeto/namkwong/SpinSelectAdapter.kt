/*
 * Spinner adapter over a string array using item_spinselect rows: the selected view gets a
 * transparent background and the drop-down rows get a white one.
 */
package com.weldeto.namkwong

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

internal class SpinSelectAdapter(
    activity: LoginActivity,
    stringArray: Array<out String>
) : ArrayAdapter<String>(activity, R.layout.item_spinselect, stringArray) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // The background is set on every call because super may return a reused convertView.
        view.setBackgroundResource(R.color.transparent)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val dropDownView = super.getDropDownView(position, convertView, parent)
        dropDownView.setBackgroundResource(R.color.white)
        return dropDownView
    }
}
