/*
 * Builds a coroutine block that reads the stored profile on the IO dispatcher. It then fills the
 * drawer's name, picture and score views back on the calling context. The profile is read from
 * MApp.database, so the database must be set before the block runs.
 */
package org.welvoria.school.view

import android.view.View
import android.widget.ImageView
import ir.hamiResane.lib.view.CircleImageView
import ir.hamiResane.lib.view.MTextView
import ir.hamiResane.lib.view.MTextViewBold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.createPicProfileRand
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.Profile

fun ProfileDetailsBlock(activity: MainActivity): suspend CoroutineScope.() -> Unit = { with(activity) {
    var profile:Profile?=null
    withContext(Dispatchers.IO) {
        // The !! throws NullPointerException if MApp.database is still null.
        profile=MApp.database!!.profileDao.getProfile()
    }
    // A missing profile or name field shows up as the text "null", because Kotlin string templates
    // print null references that way.
    findViewById<MTextViewBold>(R.id.tv_drawer_user_name).text="${profile?.fname} ${profile?.lname}"
    val userPic=profile?.pic?:""
    // Hide the profile avatar when the drawer picture cannot be loaded
    findViewById<CircleImageView>(R.id.imv_drawer_user_pic).loadImage(this,userPic.createPicProfileRand(),null,onLoadFailed = {
        findViewById<ImageView>(R.id.imv_profile_avatar).visibility=View.GONE
    })
    // The score gets the same treatment, so with no profile this reads "null" followed by the
    // score label.
    findViewById<MTextView>(R.id.tv_drawer_score).text="${profile?.score} ${getString(R.string.score)}"
} }
