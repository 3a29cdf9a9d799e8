/*
 * Invoking this private function object shows a fixed long-duration toast using the
 * application-wide context from MApp.
 */
package org.welvoria.school.controller.extention

import android.widget.Toast
import org.welvoria.school.controller.MApp

private object NewVersionToast : () -> Unit {
    override operator fun invoke() {
            Toast.makeText(MApp.applicationContext(), "این بخش در نسخه جدید فعال میگردد", Toast.LENGTH_LONG).show()
    }
}
