// Written here in place of the kotlin-android-extensions compiler plugin's generated accessors:
// the views of item_view_online_members that OnlineMembersAdapter reads from a row's view.
package kotlinx.android.synthetic.main.item_view_online_members.view

import android.view.View
import android.widget.TextView
import ir.hamiResane.lib.view.CircleImageView
import org.welvoria.school.R

val View.imv_message_avatar: CircleImageView get() = findViewById(R.id.imv_message_avatar)
val View.tv_online_member_name: TextView get() = findViewById(R.id.tv_online_member_name)
