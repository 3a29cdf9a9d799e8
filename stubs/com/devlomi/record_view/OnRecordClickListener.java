/* Replacement for the unserved com.devlomi.record_view OnRecordClickListener, written from the app's callers. */
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}
