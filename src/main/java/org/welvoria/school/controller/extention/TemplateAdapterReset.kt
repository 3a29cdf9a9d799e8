/*
 * When invoked, empties the MoreAdapter and reloads it with the one tile model given at
 * construction.
 */
package org.welvoria.school.controller.extention

import android.content.Context
import com.werb.library.MoreAdapter
import org.welvoria.school.model.TileAdapterModel

class TemplateAdapterReset(private val templateAdapter: MoreAdapter, private val hList: TileAdapterModel) :
    (Context) -> Unit {
    override fun invoke(it: Context) {
        templateAdapter.removeAllData()
        templateAdapter.loadNewData(hList)
    }
}
