package org.welvoria.school.controller.adapter.home

import android.view.View

import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.view.BannerView

import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel

class SimpleHolderClickListener(
    private val data: TileAdapterModel
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // ClickMiddle sends the click to the tile the middle slider is showing, not to this tile's
        // own data.
        if (data.event == "ClickMiddle") {
            if (AppSchema.instance.middleSlider != null) {
                val currentPos =
                    (AppSchema.instance.middleSlider[AppSchema.instance.homeId] as BannerView?)?.sliderPosition ?: return
                // If either map is null or has no entry for this page, the click is ignored; slider
                // position 3 selects tile index 2.
                if (AppSchema.instance.sliderTiles != null) {
                    // Slider positions are 1-based
                    ((AppSchema.instance.sliderTiles[AppSchema.instance.homeId] as List<Any>?)?.get(
                        currentPos - 1
                    ) as TileAdapterModel?)?.let { eventClick(it) }
                }
            }
        } else {
            eventClick(
                data
            )
        }
    }
}
