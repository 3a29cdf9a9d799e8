/* Replacement for the unserved com.devlomi.record_view OnRecordListener, written from the app's callers. */
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
