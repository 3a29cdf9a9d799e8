/* Replacement for the unserved com.smartarmenia.dotnetcoresignalrclientjava HubEventListener, written from the app's callers. */
package com.smartarmenia.dotnetcoresignalrclientjava;

/** Hears the hub's messages to one target. */
public interface HubEventListener {
    void onEventMessage(HubMessage message);
}
