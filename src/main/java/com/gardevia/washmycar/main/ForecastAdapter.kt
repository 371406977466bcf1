/*
 * Shows a RecyclerView list of daily forecast points, at most seven rows. Each row is a
 * ForecastViewHolder inflated from adapter_forecast_item and filled by its bind method.
 */
package com.gardevia.washmycar.main

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.gardevia.washmycar.R
import com.gardevia.washmycar.data.model.DailyPoint

class ForecastAdapter(forecastItems: ArrayList<DailyPoint>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val maxItemCount = 7
    private var items = forecastItems


    /**
     * Stores the new list reference and redraws every row, since no per-item change is computed.
     */
    fun updateItems(forecastItems: ArrayList<DailyPoint>) {
        items = forecastItems
        notifyDataSetChanged()
    }

    /**
     * Caps the row count at maxItemCount, so 10 points give 7 rows and 3 points give 3. Only the
     * first seven list entries are ever bound.
     */
    override fun getItemCount(): Int {
        return  if (items.size > 0) {
            Math.min(items.size, maxItemCount)
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ForecastViewHolder) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val inflater = LayoutInflater.from(parent?.context)

        return ForecastViewHolder(inflater.inflate(R.layout.adapter_forecast_item, parent, false))
    }
}
