/*
 * Tells the user a newer version exists, shows the installed version name beside the offered
 * version code, and sends the user to the store page for this app's own package.
 */
package org.welvoria.school.view.fragment.authentication

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.Update

/** A newer version is out: shows the installed and the new version and opens the app's store page. */
class UpdateFragment : Fragment() {
    companion object {
        /**
         * The Update travels as a Serializable argument, so it is still there when the fragment is
         * recreated from its arguments.
         */
        fun newInstance(update: Update) = UpdateFragment().apply { arguments = Bundle().apply { putSerializable("update", update) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val update = requireArguments().getSerializable("update") as Update
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // The text reads "installed → offered" and takes the installed name from
            // MApp.packageInfo.
            addView(TextView(context).apply { text = "${MApp.packageInfo?.versionName} → ${update.versionCode}" })
            addView(Button(context).apply {
                setText(R.string.ok_btn)
                setOnClickListener {
                    // A market: URI is handed to ACTION_VIEW, so whichever app handles store links
                    // opens the page for this package.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
                }
            })
        }
    }
}
